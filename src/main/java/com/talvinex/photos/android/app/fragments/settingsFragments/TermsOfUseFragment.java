/*
 * Shows a static terms-of-use screen. onCreateView locks portrait, inflates the layout, then
 * initialize finds the toolbar and action gives it a back arrow that pops one back-stack entry and
 * logs a screen-view analytics event.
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

public class TermsOfUseFragment extends Fragment {
    private Activity mActivity;
    private Toolbar toolbarTerms;
    private FirebaseAnalytics mFirebaseAnalytics;

    public TermsOfUseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity or attaching throws ClassCastException. The back
        // handler depends on this cast.
        mActivity=(AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflate the layout for this fragment
        View view=  inflater.inflate(R.layout.fragments_terms_of_use, container, false);
        // initialize must run first, because action dereferences toolbarTerms.
        initialize(view);
        action();
        return view;
    }


    private void initialize(View view){
        toolbarTerms=view.findViewById(R.id.toolbar_terms);
    }

    private void action(){
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);

        toolbarTerms.setNavigationIcon(R.drawable.custom_back);
        toolbarTerms.setNavigationOnClickListener(v->{
            ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack();
        });
        // getContext is non-null here because the fragment is attached while its view is created.
        // The instance is assigned before logEvents uses it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        logEvents();

    }
    /**
     * Logs a SCREEN_VIEW event with this screen's fixed name and class each time the view is
     * built.
     */
    private void logEvents(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Terms Of Use Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TermsOfUseFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

}
