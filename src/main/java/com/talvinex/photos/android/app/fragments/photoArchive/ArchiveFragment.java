/*
 * Hosts a two-tab photo archive screen and a floating action menu that moves to other screens.
 * onAttach stores the host activity, which must be an AppCompatActivity. onCreateView locks
 * portrait, finds the views, then in action() registers with EventBus, wires the menu buttons and
 * attaches a pager adapter built on the child fragment manager. The EventBus registration and
 * pager visibility follow the lifecycle: onStop hides the pager and unregisters, and onResume
 * shows it again and re-registers. Notification events received through EventBus recolor the menu
 * and notification buttons on the UI thread.
 */
package com.talvinex.photos.android.app.fragments.photoArchive;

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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArchiveFragment extends Fragment implements RealTimeNotification {
    private Context mContext;
    private FloatingActionButton camerafab;
    private FloatingActionButton competitionfab;
    private FloatingActionButton homefab;
    private FloatingActionButton notificationfab;
    private FloatingActionButton profilefab;
    private View rootView;
    private TabLayout tabLayout;
    private OfflineInfo offlineInfo;
    private ViewPager mViewPager;
    private Toolbar toolbarComp;
    private FloatingActionButton searchFab;
    private FloatingActionMenu menuDown;
    private Activity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
        this.mContext = context;

    }

    public ArchiveFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The orientation is requested on each view creation, so the host activity stays in
        // portrait while this screen is built.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_photo_archive, container, false);

        initialize(rootView);
        action(rootView);
        return rootView;
    }

    private void action(View rootView) {
        // The isRegistered check avoids registering twice, because onResume also registers and
        // action() runs on each onCreateView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setHasOptionsMenu(true);
        Utility.showTitle(mContext, rootView);
        // On devices with on-screen navigation keys the menu is lifted above the bar; for example,
        // a bar height of 48 gives a bottom padding of 64 instead of 16.
        if (Utility.hasSoftKeys(mContext)) {
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else
            menuDown.setPadding(0, 0, 16, 16);

        toolbarComp.setNavigationIcon(R.drawable.custom_back);
        toolbarComp.setNavigationOnClickListener(v -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        offlineInfo = new OfflineInfo(mContext);

        menuDown.setClosedOnTouchOutside(true);
        profilefab.setImageResource(R.drawable.ic_user);
        competitionfab.setImageResource(R.drawable.competition_white);
        camerafab.setImageResource(R.drawable.ic_fab_upload);
        searchFab.setImageResource(R.drawable.ic_search);

        profilefab.setOnClickListener(v -> {
            menuDown.close(true);
            // The profile shown is the one for the user id stored in OfflineInfo, and the
            // transaction is added to the back stack.
            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
        });

        homefab.setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                // Popping the whole back stack inclusively before the replace leaves the main feed
                // as the bottom screen with nothing to go back to.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            menuDown.close(true);
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));
        });

        notificationfab.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture", false));
            menuDown.close(true);
        });

        camerafab.setOnClickListener(v -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));
        });

        searchFab.setOnClickListener(v -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, SearchResultsFragment.newInstance());
        });

        // This button only closes the menu and opens no screen.
        competitionfab.setOnClickListener(v -> {
            menuDown.close(true);
        });

        // The child fragment manager keeps the tab fragments nested in this fragment, so they are
        // removed when this fragment is.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // With only two pages, a limit of 2 keeps both tab fragments alive while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Maps pager positions to the two archive tabs; getItem and getPageTitle must agree on the
     * order, with 0 for photos and 1 for contests.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built per position; the pager caches it, so this runs when a page
            // is first needed.
            switch (position) {
                case 0: {
                    return new PhotoArchiveGaleryFragment();
                }
                case 1: {
                    return new ContestArchiveGaleryFragment();
                }

                // getCount returns 2, so the pager never asks for this case.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Photos";
                case 1:
                    return "Contests";
            }
            return null;
        }

    }


    private void initialize(View rootView) {
        offlineInfo = new OfflineInfo(mContext);
        camerafab = rootView.findViewById(R.id.cameraFAB);
        competitionfab = rootView.findViewById(R.id.competitionFAB);
        profilefab = rootView.findViewById(R.id.profileFAB);
        notificationfab = rootView.findViewById(R.id.notificationFAB);
        homefab = rootView.findViewById(R.id.homeFAB);
        searchFab = rootView.findViewById(R.id.searchFAB);
        menuDown = rootView.findViewById(R.id.menu_down);
        mViewPager = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);
        toolbarComp = rootView.findViewById(R.id.comptoolbar);

        // Setting up the menu animation here means it is ready before action() adds the click
        // listeners.
        Utility.createCustomAnimation(menuDown);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pager and tabs are hidden here and shown again in onResume. Unregistering pairs with
        // the register calls in action() and onResume.
        mViewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores what onStop hid; the check keeps a first resume, when the views are already
        // visible, from changing them.
        if (mViewPager.getVisibility() == View.GONE) {
            mViewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Passes the notification button and the menu to Utility.getUnseen each time the screen
        // comes back.
        Utility.getUnseen(notificationfab, mContext, menuDown);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // Clears every child of the container that holds rootView, so the old layout is not
            // left attached when the view is destroyed.
            if (parent != null) parent.removeAllViews();
        }
    }

    @Override
    @Subscribe
    public void followerNotification(FollowerNotification followerNotification) {
        // EventBus may deliver on the posting thread, so view changes are posted to the UI thread.
        mActivity.runOnUiThread(() -> {
            // Only events for the user stored in OfflineInfo recolor the buttons; ids are compared
            // ignoring case.
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationfab.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Override
    @Subscribe
    public void picNotification(PicNotification picNotification) {
        mActivity.runOnUiThread(() -> {
            // Same rule as for follower events: a picture notification for another user leaves the
            // menu unchanged.
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationfab.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Override
    @Subscribe
    public void seenFollowerNotification(SeenFollowerNotification seenNotification) {
        // Seen events reset the colors for any user, with no id check; the icons stay the same and
        // only the colors change.
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationfab.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Override
    @Subscribe
    public void seenPictureNotification(SeenPicNotification seenNotification) {
        // Mirrors seenFollowerNotification, so either kind of seen event returns both buttons to
        // the normal fab color.
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationfab.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    private void logEvents() {
        Bundle params = new Bundle();
        // The logged screen name and class are fixed strings and differ from this class's own
        // name.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PhotoArchive");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PhotoArchiveFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

}
