/*
 * Shows an FAQ screen locked to portrait, with a toolbar whose back arrow pops the fragment back
 * stack. onAttach keeps the host activity. onCreateView inflates the layout, finds the toolbar in
 * initialize and wires it in action. action also asks for an options menu and logs a screen-view
 * event to Firebase Analytics.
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

public class FAQsFragment extends Fragment {

	private Activity mActivity;
	private Toolbar toolbar_faq;
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException unless the host is an AppCompatActivity, which the
		// back-arrow handler casts to again.
		this.mActivity = (AppCompatActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The portrait request covers the whole host activity and nothing here undoes it when this
		// fragment leaves.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.fragments_faqs, container, false);
		initialize(view);
		action();
		return view;
	}

	private void initialize(View view) {
		toolbar_faq = view.findViewById(R.id.toolbar_faq);
	}

	private void action() {
		// No menu callbacks are overridden in this class, so the request adds no items of its own.
		setHasOptionsMenu(true);
		toolbar_faq.setNavigationIcon(R.drawable.custom_back);
		// popBackStack only queues the pop; the fragment leaves on a later main-thread pass.
		toolbar_faq.setNavigationOnClickListener(v ->
				((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());
		// Must be set before logEvents, which uses it without a null check.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		logEvents();
	}
	private void logEvents() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FAQ Screen");
		// Each call to onCreateView logs one such event, so rebuilding the view counts the screen
		// again.
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FAQFragment");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}
}
