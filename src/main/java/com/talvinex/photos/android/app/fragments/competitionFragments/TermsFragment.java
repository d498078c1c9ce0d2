/*
 * Shows the static terms layout in portrait and logs one screen-view event to Firebase Analytics
 * each time its view is created; it makes no requests and holds no data.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments;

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
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TermsFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity mActivity;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException; the
        // reference is kept for the orientation call.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait is requested on every view creation, before inflation.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_termscomp, container, false);

        // getContext() is non-null here because the fragment is attached by the time onCreateView
        // runs.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Terms");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TermsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        return view;
    }


}
