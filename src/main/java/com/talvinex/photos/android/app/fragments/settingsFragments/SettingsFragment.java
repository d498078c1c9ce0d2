/*
 * Shows the settings screen and routes each of its entries to another screen. onAttach stores the
 * host, then onCreateView locks portrait, inflates the layout, looks the views up in initialize
 * and wires them in action, in that order, because action uses every view that initialize found.
 * Settings rows and the floating menu buttons open other fragments through Utility helpers, and
 * the toolbar arrow pops one back-stack entry. action also creates the OfflineInfo that the logout
 * handler and scheduleAlarm read, starts a repeating 15-minute broadcast alarm and logs a
 * screen-view analytics event.
 */
package com.talvinex.photos.android.app.fragments.settingsFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.blockFragments.BlockListFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.insiderList.InsiderListFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.photoArchive.ArchiveFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.tag.TagPermissionFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.EditProfileFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsFragment extends Fragment {

    /**
     * Holds the same object as mActivity, because onAttach sets both from one context.
     */
    private Context mContext;
    private TextView updateProfile,tagPermission,aboutus,archive,faq,dataprivacy,contactus,Terms,logout, blockList,tv_insiders;
    private Toolbar toolbarSettings;
    /**
     * Cast to AppCompatActivity in the back and home handlers, so the host must be an
     * AppCompatActivity or those clicks throw ClassCastException.
     */
    private Activity mActivity;
    /**
     * Created in action before any click can happen. Both the logout handler and scheduleAlarm
     * read it.
     */
    private OfflineInfo offlineInfo;

    private FloatingActionButton cameraFAB,competitionFAB,profileFAB,notificationFAB,homeFAB,searchFAB;
    private  FloatingActionMenu menuDown;
    private FirebaseAnalytics mFirebaseAnalytics;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * findViewById returns null for an id missing from fragment_settings, and action would then
     * throw NullPointerException on that field.
     */
    private void initialize(View view){
        updateProfile=view.findViewById(R.id.tv_update_profile);
        tagPermission=view.findViewById(R.id.tv_tag_permission);
        aboutus=view.findViewById(R.id.aboutus);
        archive=view.findViewById(R.id.archive);
        faq=view.findViewById(R.id.FAQ);
        dataprivacy=view.findViewById(R.id.dataprivacy);
        contactus=view.findViewById(R.id.contactus);
        Terms=view.findViewById(R.id.termsset);
        logout=view.findViewById(R.id.logoutset);
        toolbarSettings=view.findViewById(R.id.toolbarSettings);

        cameraFAB=view.findViewById(R.id.cameraFAB);
        competitionFAB=view.findViewById(R.id.competitionFAB);
        profileFAB=view.findViewById(R.id.profileFAB);
        notificationFAB=view.findViewById(R.id.notificationFAB);
        homeFAB=view.findViewById(R.id.homeFAB);
        searchFAB=view.findViewById(R.id.searchFAB);
        menuDown=view.findViewById(R.id.menu_down);
        blockList = view.findViewById(R.id.tv_block_list);
        tv_insiders = view.findViewById(R.id.tv_insiders);



    }
    private  void action(){
        offlineInfo=new OfflineInfo(mContext);
        // Lets this fragment take part in the options menu even though its toolbar is not set as
        // the activity's action bar.
        setHasOptionsMenu(true);

        toolbarSettings.setNavigationIcon(R.drawable.custom_back);
        toolbarSettings.setTitle("Settings");
        toolbarSettings.setTitleTextColor(Color.WHITE);
        // The back arrow pops only the top back-stack entry and returns to whatever screen opened
        // Settings.
        toolbarSettings.setNavigationOnClickListener(v->{
            ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack();
        });

        // Lifts the menu above an on-screen navigation bar. For example, if getNavheight returned
        // 48, the bottom padding would be 64 instead of 16.
        if (Utility.hasSoftKeys(mContext))
            menuDown.setPadding(0,0,16,16+ Utility.getNavheight(mContext));
        else
            menuDown.setPadding(0,0,16,16);
        menuDown.setClosedOnTouchOutside(true);

        updateProfile.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new EditProfileFragment());
        });


        tagPermission.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new TagPermissionFragment());
        });

        tv_insiders.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new InsiderListFragment());
        });
        aboutus.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new AboutUsFragment());
        });
        archive.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new ArchiveFragment());
        });
        Terms.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new TermsOfUseFragment());
        });
        faq.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, new FAQsFragment());
        });
        dataprivacy.setOnClickListener(v ->{
            Utility.replaceFramgentWithBackStack(mActivity, new DataPrivacyFragment());
        });
        contactus.setOnClickListener(v->{
            // Checks connectivity before opening the contact screen. When offline it shows the
            // no-connection message and stays here.
            if (!Utility.isConnected(mContext))
                Utility.noConnetionMsg(mContext);
            else
                Utility.replaceFramgentWithBackStack(mActivity, new ContactUsFragments());
        });
        blockList.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity,BlockListFragment.newInstance());
        });

        logout.setOnClickListener(v->
        {
            // Both dialog buttons share this one listener, and which tells them apart. Log out
            // goes to removeFirebaseTokenFromServer, and every other button value dismisses the
            // dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Utility.removeFirebaseTokenFromServer(mActivity,mContext,offlineInfo);
                        //Yes button clicked
                        break;

                    default:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage("Are you sure?").setPositiveButton("Log out", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        });

        //FloatingNavigation menu//
        profileFAB.setImageResource(R.drawable.ic_user);

     // A null name with POP_BACK_STACK_INCLUSIVE clears every back-stack entry. The main feed then
     // replaces the content without a back-stack entry, so it becomes the bottom screen.
     homeFAB .setOnClickListener(v->{
         ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));

        });
        cameraFAB.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));

            menuDown.close(true);

        });

        // The profile button only pops one entry, so it returns to the screen beneath Settings.
        profileFAB.setOnClickListener(v->{
            ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack();
            menuDown.close(true);
        });
        notificationFAB.setOnClickListener(v->{

           Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture",false));
            menuDown.close(true);
        });
        competitionFAB.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity,  new CompetitionFragment());
            menuDown.close(true);
        });
        searchFAB.setOnClickListener(v->{
            Utility.replaceFramgentWithBackStack(mActivity, SearchResultsFragment.newInstance());
            menuDown.close(true);
        });
        // Passes the notification button and the menu to Utility.getUnseen, which runs only while
        // menuDown is non-null.
        if(menuDown!=null)
            Utility.getUnseen(notificationFAB,mContext,menuDown);

        // Runs on every onCreateView and must come after offlineInfo is created, because it reads
        // the token and user id from it.
        scheduleAlarm();
        // The analytics instance must exist before logEvents uses it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Sends a SCREEN_VIEW event with a fixed screen name and class each time the view is built.
     */
    private void logEvents(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,bundle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Throws ClassCastException during attach if the context is not an Activity.
        mActivity=(Activity) context;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requests portrait before inflating, so this screen is laid out in portrait only.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_settings, container, false);
        initialize(view);
        action();
        return view;
    }

    /**
     * Registers a repeating broadcast to TalvinexAlarmReceiver that carries the stored token and
     * user id. Request code 12345 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on
     * each call and replaces its extras, and AlarmManager cancels any alarm already set for that
     * PendingIntent. So repeated calls keep one alarm with the newest extras instead of adding
     * more.
     */
    private void scheduleAlarm() {
        Intent alarmIntent = new Intent(mContext, TalvinexAlarmReceiver.class);
        alarmIntent.putExtra("token", offlineInfo.getToken());
        alarmIntent.putExtra("usrId", offlineInfo.getUserId());

        PendingIntent pending = PendingIntent.getBroadcast(mContext, 12345, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //to fire every 15 minutes
        long firstMillis = System.currentTimeMillis();
        // getSystemService can return null, and in that case no alarm is set and nothing reports
        // it.
        if (alarm != null) {
            // Fires first at the current time and then about every 900000 ms (15*60*1000).
            // RTC_WAKEUP can wake the device, and the inexact mode lets the system shift delivery.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, (15*60*1000) , pending);
        }
    }
}
