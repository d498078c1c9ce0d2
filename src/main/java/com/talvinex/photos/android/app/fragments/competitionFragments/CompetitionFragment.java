/*
 * Builds a portrait-only competition screen with three tabbed pages, a floating action menu that
 * swaps in other screens, and notification handlers that recolor that menu. onAttach stores the
 * activity and context, and onCreateView needs both. onCreateView then looks up the views in
 * initialize before action wires the listeners, the pager and the analytics. The fragment is
 * registered on the default EventBus in action and onResume, so its four subscriber methods change
 * the menu's colors only while it is registered. onStop hides the pager and tabs, and onResume
 * shows them again.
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
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.AllWinnersFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.JoinViewContestFragment;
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

@SuppressWarnings("ConstantConditions")
public class CompetitionFragment extends Fragment implements RealTimeNotification {

    private View rootView;
    /**
     * Set in onAttach by casting the context to AppCompatActivity, so attaching to any other kind
     * of activity throws ClassCastException there.
     */
    private Activity mActivity;
    private Context mContext;

    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private FloatingActionButton camerafab;
    private FloatingActionButton profilefab;
    private FloatingActionButton homefab;
    private FloatingActionButton notificationfab;
    private FloatingActionButton competitionfab;
    private FloatingActionButton searchFab;
    private FloatingActionMenu menuDown;
    private Toolbar toolbarComp;
    private OfflineInfo offlineInfo;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built anew on each call to action and handed out by the pager as its first page, so the
     * pager shows the same instance this field holds.
     */
    private JoinViewContestFragment joinViewContestFragment;


    public CompetitionFragment() {
    }

    /**
     * Sets no arguments, so a fragment made here behaves the same as one made with the public
     * constructor.
     */
    public static CompetitionFragment newInstance() {
        CompetitionFragment fragment = new CompetitionFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses mActivity, which onAttach has already set because the fragment lifecycle attaches
        // before it creates the view.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_competition, container, false);
        // The order matters: action reads the view fields that initialize fills, and calling it
        // first would throw NullPointerException.
        initialize(rootView);
        action(rootView);
        return rootView;
    }


    /**
     * Fills the view fields from the inflated layout. menuDown must be found before
     * Utility.createCustomAnimation receives it.
     */
    private void initialize(View v) {
        offlineInfo = new OfflineInfo(mContext);
        camerafab = v.findViewById(R.id.cameraFAB);
        competitionfab = v.findViewById(R.id.competitionFAB);
        profilefab = v.findViewById(R.id.profileFAB);
        notificationfab = v.findViewById(R.id.notificationFAB);
        homefab = v.findViewById(R.id.homeFAB);
        searchFab = v.findViewById(R.id.searchFAB);
        menuDown = v.findViewById(R.id.menu_down);
        mViewPager = v.findViewById(R.id.container);
        tabLayout = v.findViewById(R.id.tabs);
        toolbarComp = v.findViewById(R.id.comptoolbar);
        Utility.createCustomAnimation(menuDown);
    }

    private void action(View v) {
        // The check prevents a second registration, because onResume also registers and EventBus
        // rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setHasOptionsMenu(true);
        Utility.showTitle(mContext,v);
        joinViewContestFragment = new JoinViewContestFragment();

        // With on-screen navigation keys, the bottom padding grows by the navigation bar height so
        // the menu stays above it. For example, a height of 48 gives bottom padding 64 instead of
        // 16.
        if (Utility.hasSoftKeys(mContext))
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        else
            menuDown.setPadding(0, 0, 16, 16);

        toolbarComp.setNavigationIcon(R.drawable.custom_back);
        // Back pops a single back-stack entry. If the fragment is detached, getFragmentManager
        // returns null and the click does nothing.
        toolbarComp.setNavigationOnClickListener(v1 -> {

            FragmentManager fragmentManager1 = getFragmentManager();
            if (fragmentManager1 != null) {
                getFragmentManager().popBackStack();
            }
        });

        offlineInfo = new OfflineInfo(mContext);

        menuDown.setClosedOnTouchOutside(true);
        profilefab.setImageResource(R.drawable.ic_user);
        competitionfab.setImageResource(R.drawable.competition_white);
        camerafab.setImageResource(R.drawable.ic_fab_upload);
        searchFab.setImageResource(R.drawable.ic_search);

        profilefab.setOnClickListener(v1 -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
        });

        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack. The
        // feed then replaces the container without a back-stack entry, so Back from the feed
        // cannot return to this screen.
        homefab.setOnClickListener(v1 -> {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            menuDown.close(true);
            MainFeedFragment mainFeedFragment = MainFeedFragment.newInstance("Nothing");
            Utility.replaceFramgentWithoutBackStack(mActivity, mainFeedFragment);
        });

        notificationfab.setOnClickListener(v1 -> {
            Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture", false));
            menuDown.close(true);

        });

        camerafab.setOnClickListener(v1 -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));

        });

        searchFab.setOnClickListener(v1 -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, SearchResultsFragment.newInstance());

        });

        // This screen is already on show, so the competition button only closes the menu.
        competitionfab.setOnClickListener(v1 -> menuDown.close(true));

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // There are three pages, so a limit of 3 keeps every other page within range of the
        // current one. No page is destroyed while the user swipes between tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }


    /**
     * Logs one screen_view event for each call to action, which means once per view creation.
     */
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Competition");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CompetitionFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Supplies the pages through the child fragment manager. FragmentPagerAdapter calls getItem
     * only when no fragment is yet stored for a position, so later swipes reuse the fragments it
     * already created.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Returns the field instead of a new fragment, so the outer fragment keeps a
                    // reference to the first page.
                    return joinViewContestFragment;
                case 1:
                    return new AllWinnersFragment();
                case 2:
                    return new TermsFragment();
                // Never reached in practice, because the pager asks only for positions 0 to 2,
                // which getCount sets.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle. A larger count would let getItem
            // return null.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Join & View";
                case 1:
                    return "Winners";
                case 2:
                    return "Terms";
            }
            return null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Undoes the hiding done in onStop, so a screen that returns from the back stack shows its
        // pages and tabs again.
        if (mViewPager.getVisibility() == View.GONE) {
            mViewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Utility.getUnseen(notificationfab, mContext,menuDown);

    }


    @Override
    public void onStop() {
        super.onStop();
        mViewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        // Unregistering here; onResume registers again, so events arrive only while the fragment
        // is between a resume and the next stop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every child of the container that held the root view, not only the root view
        // itself. That container can hold other views too.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Subscribe
    @Override
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {
        // Subscriber methods run on the thread that posted the event, so the view changes are
        // moved to the main thread.
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationfab.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Subscribe
    @Override
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {
        mActivity.runOnUiThread(() -> {
            // Both "seen" events reset the menu and notification button to the normal fabColor and
            // the default icons.
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationfab.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Subscribe
    @Override
    public void followerNotification(FollowerNotification followerNotification) {
        mActivity.runOnUiThread(() -> {
            // Highlights the menu only when the notification is for the signed-in user, comparing
            // ids without regard to case. If userId is null, this throws NullPointerException
            // inside the posted runnable.
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationfab.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationfab.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Subscribe
    @Override
    public void picNotification(PicNotification picNotification) {
        mActivity.runOnUiThread(() -> {
            // Same user check as in followerNotification. A match switches the menu and
            // notification button to the translucent dark primary color.
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationfab.setColorNormal
                        (ContextCompat.getColor
                                (mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationfab.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }
}
