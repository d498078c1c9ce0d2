/*
 * Shows a privacy policy screen locked to portrait, with a toolbar whose back arrow pops the
 * fragment back stack. onAttach keeps the host activity. onCreateView inflates the layout, finds
 * the toolbar in initialize and then runs action. action wires the back arrow, asks for an options
 * menu and logs a screen-view event to Firebase Analytics.
 */
package com.talvinex.photos.android.app.fragments.settingsFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DataPrivacyFragment extends Fragment {
	private Activity mActivity;
	private Toolbar toolbar_data;
	private FirebaseAnalytics mFirebaseAnalytics;


	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException unless the host is an AppCompatActivity, which the
		// back-arrow handler also relies on.
		this.mActivity = (AppCompatActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This sets the orientation of the whole host activity, and the setting stays after this
		// fragment is popped.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.fragment_data_privacy, container, false);
		initialize(view);
		action();
		return view;
	}

	private void initialize(View view) {
		toolbar_data = view.findViewById(R.id.toolbar_data_privacy);
	}


	private void action() {
		toolbar_data.setNavigationIcon(R.drawable.custom_back);
		toolbar_data.setNavigationOnClickListener(v ->
				((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());
		// Asks the host to include this fragment's options menu; this class overrides no menu
		// callbacks, so no items come from here.
		setHasOptionsMenu(true);
		// Must be assigned before logEvents, which dereferences it without a null check.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		logEvents();
	}
	private void logEvents() {
		Bundle bundle = new Bundle();
		// SCREEN_NAME and SCREEN_CLASS label the event in Analytics reports; each view creation
		// logs one more event.
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Privacy Policy Screen");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DataPrivacyFragment");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}
}
