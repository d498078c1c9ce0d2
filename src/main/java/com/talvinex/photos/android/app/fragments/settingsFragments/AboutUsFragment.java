/*
 * Shows an About Us screen locked to portrait, with a toolbar whose back arrow pops the fragment
 * back stack. onAttach keeps the host activity. onCreateView inflates the layout, finds the
 * toolbar in initialize and wires it in action. action ends by logging a screen-view event to
 * Firebase Analytics.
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

public class AboutUsFragment extends Fragment {
	private Activity mActivity;
	private Toolbar toolbarAbout;
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast requires an AppCompatActivity host, otherwise it throws ClassCastException; the
		// back-arrow handler casts mActivity the same way.
		this.mActivity = (AppCompatActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The request applies to the whole host activity, not just this fragment, and nothing here
		// resets it when the fragment leaves.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.fragment_about_us, container, false);
		initialize(view);
		action();
		return view;
	}

	private void initialize(View view) {
		toolbarAbout = view.findViewById(R.id.toolbar_about_us);
	}

	private void action() {
		toolbarAbout.setNavigationIcon(R.drawable.custom_back);
		// popBackStack is asynchronous, so the fragment is removed on a later pass of the main
		// thread, not during this click.
		toolbarAbout.setNavigationOnClickListener(v -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());
		// Must be set before logEvents, which uses the field without a null check.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		logEvents();
	}
	/**
	 * Runs once per onCreateView, so each time the view is rebuilt another screen-view event is
	 * logged.
	 */
	private void logEvents() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "About Us Screen");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AboutUsFragment");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}
}
