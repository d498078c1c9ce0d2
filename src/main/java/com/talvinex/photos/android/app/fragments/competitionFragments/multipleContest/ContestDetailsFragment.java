/*
 * Shows one contest, passed in as a Parcelable argument: its header, a join button or a submission
 * count, and tabs in a ViewPager. The lifecycle sets it up in order: onAttach stores the host,
 * onCreate reads the contest, and onCreateView finds the views and then calls action() to fill
 * them. While the fragment is started, PhotoUploadable events from EventBus set isUploadable. That
 * flag changes the join button's background and decides whether a tap opens the upload screen or
 * shows the max-photo dialog.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Timestamp;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContestDetailsFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ITEM_CONTEST = "contest";
    private Activity mActivity;
    private Context mContext;
    private View rootView;
    private ImageView iv_back, iv_contest_image;
    private TextView tv_contest_title, tv_contest_name, tv_contest_date, tv_contest_submission, tv_contest_limit;
    private Button btn_contest_join;
    private ItemContest itemContest;
    private ContestViewPageAdapter contestViewPageAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Stays false until a PhotoUploadable event arrives, so a join tap before that shows the
     * dialog.
     */
    private boolean isUploadable = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Dialog maxPhotoDialog;


    public ContestDetailsFragment() {

    }

    private void action() {
        // The dialog is built before the join listener is set, so maxPhotoDialog is not null when
        // the button is tapped.
        maxPhotoDialog();
        contestViewPageAdapter = new ContestViewPageAdapter(getChildFragmentManager());
        contestViewPageAdapter.removeAllFragment();

        // itemContest is null when no arguments were set. Then no tabs or header are set, but the
        // analytics event is still logged.
        if (itemContest != null) {
            // Tab order depends on state. A running contest gives Own photos, All photos, Prizes,
            // More (4 tabs). An ended contest with a jury gives Winners, All photos, Prizes,
            // Juries, More (5 tabs).
            if (itemContest.isRunning) {
                contestViewPageAdapter.addFragment(ContestDetailsGalleryFragment.newInstance("myImage", itemContest), "Own photos");
            }
            else {
                contestViewPageAdapter.addFragment(WinnersFragment.newInstance(itemContest.getId()), "Winners");
            }

            contestViewPageAdapter.addFragment(ContestDetailsGalleryFragment.newInstance("allImage", itemContest), "All photos");

            contestViewPageAdapter.addFragment(RecognitionFragment2.newInstance(itemContest.getId()), "Prizes");
            if(!itemContest.isRunning && itemContest.isJuryAvailable) {
                contestViewPageAdapter.addFragment(JuriesFragment.newInstance(itemContest), "Juries");
            }
            contestViewPageAdapter.addFragment(MoreFragment.newInstance(itemContest), "More");

            // The adapter is attached only after every tab is added. setupWithViewPager then
            // builds the tabs from the adapter's titles.
            viewPager.setAdapter(contestViewPageAdapter);
            tabLayout.setupWithViewPager(viewPager);
            contestViewPageAdapter.notifyDataSetChanged();


            iv_back.setOnClickListener(v -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());
            // One catch covers the whole header, so an exception at any step leaves the later
            // steps undone.
            try {
                tv_contest_title.setText(itemContest.getTitle());
                tv_contest_name.setText(itemContest.getTitle());
                Picasso.get().load(itemContest.getBackgroundImagePath()).into(iv_contest_image);
               tv_contest_date.setText(dateReturn());

                if (itemContest.isRunning()) {
                    tv_contest_date.setText(Timestamp.getIntervalUpcoming(Timestamp.getOwnZoneDateTime(itemContest.endDate), itemContest.utc));
                    btn_contest_join.setVisibility(View.VISIBLE);
                    tv_contest_submission.setVisibility(View.GONE);
                    btn_contest_join.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Connectivity is checked before isUploadable, so offline taps only
                            // show the no-connection message.
                            if (Utility.isConnected(mContext)) {
                                if(!isUploadable)
                                {
                                    maxPhotoDialog.show();
                                }
                                else
                                    Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(true, itemContest));
                            } else {
                                Utility.noConnetionMsg(mContext);
                            }
                        }
                    });
                } else {
                    tv_contest_date.setText(dateReturn());
                    btn_contest_join.setVisibility(View.GONE);
                    tv_contest_submission.setVisibility(View.VISIBLE);
                    // The submission count is formatted by Utility.convertToK and then followed by
                    // " submissions".
                    tv_contest_submission.setText(Utility.convertToK(itemContest.submission).concat(" submissions"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every view creation, whether or not a contest was passed.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    // Formats the contest period as "MMM dd - MMM dd"
    private String dateReturn() {
        // Stays empty and is returned as is if parsing throws ParseException or yields null.
        String originalDate = "";

        try {
            // The input pattern has no zone, so both dates are read in the device's default time
            // zone and locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd");

            Date parsedFirstDate = simpleDateFormat.parse(itemContest.getStartDate());
            Date parsedSecondDate = simpleDateFormat.parse(itemContest.getEndDate());

            if (parsedFirstDate != null && parsedSecondDate != null) {
                String firstFormatedDate = simpleDateFormat2.format(parsedFirstDate);
                String secondFormatedDate = simpleDateFormat2.format(parsedSecondDate);
                originalDate = firstFormatedDate.concat(" - ").concat(secondFormatedDate);
            }

            return originalDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return originalDate;
    }

    /**
     * Must run before action(), which uses every field set here.
     */
    private void initialize(View v) {
        tv_contest_title = v.findViewById(R.id.tv_contest_title);
        iv_back = v.findViewById(R.id.iv_back);
        iv_contest_image = v.findViewById(R.id.iv_contest_image);
        tv_contest_date = v.findViewById(R.id.tv_contest_date);
        tv_contest_name = v.findViewById(R.id.tv_contest_name);
        tv_contest_submission = v.findViewById(R.id.tv_contest_submission);
        tv_contest_limit = v.findViewById(R.id.tv_contest_limit);
        btn_contest_join = v.findViewById(R.id.btn_contest_join);
        tabLayout = v.findViewById(R.id.tablayout_id);
        viewPager = v.findViewById(R.id.viewpager_id);
    }
    /**
     * Logs a screen_view event with a fixed screen name and class.
     */
    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ContestDetails");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ContestDetailsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
    /**
     * A new dialog is built on each view creation. Its button only dismisses it.
     */
    private void maxPhotoDialog() {
        maxPhotoDialog = new Dialog(mContext);

        maxPhotoDialog.setContentView(R.layout.layout_maxphoto_dialog);
        Button gotIt = maxPhotoDialog.findViewById(R.id.btn_got_it);
        gotIt.setOnClickListener(view -> {
            maxPhotoDialog.dismiss();
        });

    }

    /**
     * The contest goes into the arguments Bundle rather than a field, so onCreate can read it
     * again when the fragment is recreated.
     */
    public static ContestDetailsFragment newInstance(ItemContest itemContest) {
        ContestDetailsFragment contestDetailsFragment = new ContestDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ITEM_CONTEST, itemContest);
        contestDetailsFragment.setArguments(args);
        return contestDetailsFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Left null if the Bundle has no entry for the key.
            itemContest = getArguments().getParcelable(ITEM_CONTEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contest_details, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks keep register and unregister from running twice. Events reach
        // this fragment only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing is dismissed before the view goes, so its window is not left
        // attached after the fragment's view is gone.
        if (maxPhotoDialog != null && maxPhotoDialog.isShowing()) {
            maxPhotoDialog.dismiss();
        }
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadable(PhotoUploadable photoUploadable)
    {
        // Delivered on the main thread because it changes the button and the limit text.
        isUploadable = photoUploadable.isUploadable;
        if (isUploadable) {
            btn_contest_join.setBackgroundResource(R.drawable.uploadbutton);
        } else {
            btn_contest_join.setBackgroundResource(R.drawable.uploadbutton_inactive);
        }
        // The limit is set at most once: only while the view is still GONE and contestLimit is not
        // empty. contestLimit must not be null, or equals throws.
        if(tv_contest_limit.getVisibility() == View.GONE) {
            if(!photoUploadable.contestLimit.equals("")) {
                tv_contest_limit.setText("Submission limit: " +  photoUploadable.contestLimit);
                tv_contest_limit.setVisibility(View.VISIBLE);
            }

        }
    }
}
