/*
 * Presents the user's notifications as three tabs (photo activity, followers, news) in a custom
 * pager, with a floating menu for jumping to other screens. onAttach stores the host, onCreate
 * reads the requested notification type, and onCreateView runs initialize to find the views and
 * then action to wire listeners, build the adapter and open the tab matching that type. While
 * started, the fragment listens on the default EventBus: new picture or follower notifications for
 * the signed-in user tint the notification button, and "seen" events restore its normal color.
 */
package com.talvinex.photos.android.app.fragments.notificationFragments;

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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.others.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class NotificationFragment extends Fragment implements RealTimeNotification, TalvinexAlarmReceiver.ConnectivityReceiverListener {

    /**
     * Set in onCreate from the "notification_type" argument; action uses it to pick the first tab,
     * and SectionsPagerAdapter passes it on to the photo and follower pages.
     */
    private String notificationType;
    private FloatingActionButton cameraFAB, competitionFAB, profileFAB, notificationFAB, homeFAB, searchFAB;
    private FloatingActionMenu menuDown;
    private Context mContext;
    private Activity mActivity;
    /**
     * Created in action; the event handlers and the profile button read the signed-in user's id
     * from it, so they depend on action having run first.
     */
    private OfflineInfo offlineInfo;
    private TabLayout tabLayout;
    private CustomViewPager mViewPager;
    private Toolbar toolbarNoti;

    /**
     * Needs every view found by initialize, so it must run after it; it also records in
     * OfflineInfo that the user's notifications were seen as soon as the screen is built.
     */
    private void action() {
        offlineInfo = new OfflineInfo(mContext);
        offlineInfo.saveUserNotificationSeen(true);

        // Guarded because onResume registers too, and EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        mViewPager.beginFakeDrag();
        mViewPager.fakeDragBy(120f);
        mViewPager.endFakeDrag();

        // The back arrow pops one entry off the activity's back stack, returning to the screen
        // that pushed this one.
        toolbarNoti.setNavigationOnClickListener(view -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        menuDown.setClosedOnTouchOutside(true);

        profileFAB.setImageResource(R.drawable.ic_user);
        competitionFAB.setImageResource(R.drawable.competition_white);
        cameraFAB.setImageResource(R.drawable.ic_fab_upload);
        searchFAB.setImageResource(R.drawable.ic_search);

        // Clears the whole back stack (null name with POP_BACK_STACK_INCLUSIVE) before showing the
        // main feed without a back-stack entry, so Back from the feed does not return here; the
        // other buttons push an entry instead, so Back does return here.
        homeFAB.setOnClickListener(v -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager()
                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));
            menuDown.close(true);
        });

        competitionFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, new CompetitionFragment());
            menuDown.close(true);
        });

        profileFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
            menuDown.close(true);
        });

        cameraFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));
            menuDown.close(true);
        });

        searchFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, SearchResultsFragment.newInstance());
            menuDown.close(true);
        });

        notificationFAB.setOnClickListener(v -> {
            menuDown.close(true);
        });

        // The child fragment manager ties the three pages to this fragment's lifecycle rather than
        // the activity's.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Paging is turned off on the custom pager; the tab strip linked below still changes pages
        // through setCurrentItem.
        mViewPager.setPagingEnabled(false);

        toolbarNoti.setNavigationIcon(R.drawable.custom_back);
        // Matching ignores case: "picture" or "picture_push" opens tab 0 (Activity), "follow" or
        // "follow_push" tab 1 (Followers), "admin" or "admin_push" tab 2 (News). Each match also
        // sets the menu's bottom padding to the navigation-bar height plus 16, with 16 on the
        // right; any other type leaves the pager on its current page and the padding unchanged.
        if (notificationType.equalsIgnoreCase("picture")) {

            mViewPager.setCurrentItem(0);
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else if (notificationType.equalsIgnoreCase("follow")) {

            mViewPager.setCurrentItem(1);
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else if (notificationType.equalsIgnoreCase("admin")) {

            mViewPager.setCurrentItem(2);
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else if (notificationType.equalsIgnoreCase("picture_push")) {

            mViewPager.setCurrentItem(0);
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else if (notificationType.equalsIgnoreCase("follow_push")) {

            mViewPager.setCurrentItem(1);
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else if (notificationType.equalsIgnoreCase("admin_push")) {

            mViewPager.setCurrentItem(2);
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        }

        // Linked only after the adapter is set, so the tabs take their titles from getPageTitle
        // and start on the page chosen above.
        tabLayout.setupWithViewPager(mViewPager);
    }


    private void initialize(View view) {
        cameraFAB = view.findViewById(R.id.cameraFAB);
        competitionFAB = view.findViewById(R.id.competitionFAB);
        profileFAB = view.findViewById(R.id.profileFAB);
        notificationFAB = view.findViewById(R.id.notificationFAB);
        homeFAB = view.findViewById(R.id.homeFAB);
        searchFAB = view.findViewById(R.id.searchFAB);
        menuDown = view.findViewById(R.id.menu_down);

        mViewPager = view.findViewById(R.id.container);
        tabLayout = view.findViewById(R.id.tabs);

        toolbarNoti = view.findViewById(R.id.toolbarNotificaion);

        Utility.createCustomAnimation(menuDown);
    }


    /**
     * Mandatory Constructor
     */
    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NotificationFragment.
     */

    public static NotificationFragment newInstance(String notification_type, boolean isFromPush) {

        // Required arguments to this fragment
        NotificationFragment fragment = new NotificationFragment();
        // Both values go into the arguments Bundle so they survive the fragment being recreated;
        // onCreate reads back only the type.
        Bundle args = new Bundle();
        args.putString("notification_type", notification_type);
        args.putBoolean("is_from_push", isFromPush);

        // Set the Fragment's Arguments
        fragment.setArguments(args);
        // Now Return the Instance
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is an AppCompatActivity; the back-stack calls
        // in action rely on that type.
        this.mActivity = (AppCompatActivity) context;
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before onCreateView, so that action and the pager adapter see the value.
        if (getArguments() != null) {
            notificationType = getArguments().getString("notification_type");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Locks the whole host activity to portrait, not just this fragment's view.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        initialize(view);
        action();
        return view;
    }

    /**
     * Only a lost connection is reported, as a message; regaining it does nothing here.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Utility.noConnetionMsg(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (mViewPager.getVisibility() == View.GONE) {
            mViewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // The pager and tabs are hidden while stopped; onResume shows them again and re-registers
        // for events.
        mViewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Under EventBus's default thread mode this runs on the posting thread, so the view changes
     * are moved to the UI thread. Only notifications for the signed-in user, with ids compared
     * ignoring case, switch the menu and notification button to colorPrimaryDark_trans.
     */
    @Override
    @Subscribe
    public void followerNotification(FollowerNotification followerNotification) {
        mActivity.runOnUiThread(() -> {
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    /**
     * Gives the same highlight as followerNotification, triggered by a new picture notification
     * for the signed-in user.
     */
    @Override
    @Subscribe
    public void picNotification(PicNotification picNotification) {
        mActivity.runOnUiThread(() -> {
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    /**
     * Restores fabColor on the menu and notification button for every seen event, without checking
     * the user id.
     */
    @Override
    @Subscribe
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Override
    @Subscribe
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    /**
     * An inner, non-static class, so getItem reads the enclosing fragment's notificationType when
     * a page is first built. FragmentPagerAdapter keeps created pages in the child fragment
     * manager and calls getItem only for a position it has not created yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                // Positions match getCount and getPageTitle: 0 photos, 1 followers, 2 news; the
                // news page takes no type.
                case 0:
                    return NotificationPhotoFragment.newInstance(notificationType);
                case 1:
                    return NotificationFollowersFragment.newInstance(notificationType);
                case 2:
                    return NotificationNewsFragment.newInstance();
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Activity";
                case 1:
                    return "Followers";
                case 2:
                    return "News";
                default:
                    return null;
            }
        }
    }
}
