/*
 * Shows a list of report reasons for a user or a picture and hands the chosen report's data to a
 * row adapter. newInstance packs the reported and uploading users' ids and names, the picture id
 * and two flags into the fragment arguments. onCreate copies them into fields and onAttach keeps
 * the host activity. onCreateView then runs initialize and action to bind the views, build the
 * reason list, attach the adapter and log a screen view. The host must be an AppCompatActivity,
 * because it is cast to one on attach and again when the back arrow pops the back stack.
 */
package com.talvinex.photos.android.app.fragments.reportFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.adapters.ReportReasonAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ReportCategoryFragment extends Fragment {


    private Toolbar toolbarReport;
    private RecyclerView rvReportReason;

    private Activity mActivity;
    private Context mContext;

    /**
     * Rebuilt empty by initialize on every onCreateView, so a recreated view does not collect the
     * reasons twice.
     */
    private List<String> reasonList;

    private String reportedUserId, pictureId;

    private final static String REPORT_USERID = "reported_user_id";
    private final static String REPORT_PICTURE_ID = "picture_id";

    private String reportedUserName;

    private final static String REPORT_USER_NAME = "reported_user_name";
    private final static String REPORT_UPLOADED_USER_ID = "uploaded_user_id";
    private final static String REPORT_UPLOADED_USER_NAME = "uploaded_user_name";

    private final static String IS_FROM_COMP = "is_from_comp";

    private String uploadedUserId,uploadedUserName;

    /**
     * Defaults to true, so with no arguments at all the full reason list is shown; newInstance
     * always stores the flag, and that value then overrides this default.
     */
    private boolean isAllOptionsNeeded = true;
    private final static String REPORT_OPTIONS="report_options";

    private boolean isFromCompetitionWinner = false;

    private FirebaseAnalytics mFirebaseAnalytics;


    public ReportCategoryFragment() {
        // Required empty public constructor
    }


    /**
     * Needs initialize to have run first, since it reads the toolbar, the recycler view and the
     * empty list that initialize sets up.
     */
    private void action() {

        toolbarReport.setNavigationIcon(R.drawable.custom_back);
        toolbarReport.setNavigationOnClickListener(v -> ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack());

        // With the flag off only one reason is offered, and it is the same as the last of the nine
        // entries in the full list.
        if(isAllOptionsNeeded) {
            reasonList.add("I just don't like it");
            reasonList.add("Nudity or pornography");
            reasonList.add("Hate speech or symbols");
            reasonList.add("Violence or threat of violence");
            reasonList.add("Sale or promotion of firearms");
            reasonList.add("Sale or promotion of drugs");
            reasonList.add("Harassment or bullying");
            reasonList.add("Self injury");
            reasonList.add("Intellectual property violation");
        }else{
            reasonList.add("Intellectual property violation");
        }

        // The adapter gets every id and name exactly as read from the arguments, including null
        // values when onCreate found no arguments.
        ReportReasonAdapter adapter = new ReportReasonAdapter(mContext,reasonList,reportedUserId,reportedUserName,uploadedUserId,uploadedUserName,pictureId,isFromCompetitionWinner);
        rvReportReason.setHasFixedSize(true);
        rvReportReason.setLayoutManager(new LinearLayoutManager(mContext));
        rvReportReason.setAdapter(adapter);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();

    }

    private void initialize(View view) {

        reasonList = new ArrayList<>();

        toolbarReport = view.findViewById(R.id.toolbar_report);
        rvReportReason = view.findViewById(R.id.rv_report_category);

    }

    /**
     * The argument keys match those read back in onCreate; recentUserId and recentUserName are
     * stored under the uploaded user's id and name keys.
     */
    public static ReportCategoryFragment newInstance(String reportedUserId, String reportedUserName, String recentUserId,String recentUserName,String picId,boolean isAllOptionsNeeded,boolean isFromCompetitionWinner) {
        ReportCategoryFragment fragment = new ReportCategoryFragment();
        Bundle args = new Bundle();
        args.putString(REPORT_USERID, reportedUserId);
        args.putString(REPORT_USER_NAME,reportedUserName);
        args.putString(REPORT_UPLOADED_USER_ID,recentUserId);
        args.putString(REPORT_UPLOADED_USER_NAME,recentUserName);
        args.putString(REPORT_PICTURE_ID,picId);
        args.putBoolean(REPORT_OPTIONS,isAllOptionsNeeded);
        args.putBoolean(IS_FROM_COMP,isFromCompetitionWinner);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity)context;
        mContext = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null and the two flags keep their field defaults.
        if(getArguments() != null) {
            reportedUserId = getArguments().getString(REPORT_USERID);
            reportedUserName = getArguments().getString(REPORT_USER_NAME);
            uploadedUserId = getArguments().getString(REPORT_UPLOADED_USER_ID);
            uploadedUserName = getArguments().getString(REPORT_UPLOADED_USER_NAME);
            pictureId = getArguments().getString(REPORT_PICTURE_ID);
            isAllOptionsNeeded = getArguments().getBoolean(REPORT_OPTIONS);
            isFromCompetitionWinner = getArguments().getBoolean(IS_FROM_COMP);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity in portrait each time the view is created; nothing here restores
        // the orientation when the fragment leaves.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view =  inflater.inflate(R.layout.fragment_report_category, container, false);

        initialize(view);
        action();

        return view;
    }

    private void logEvents(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Report's Category Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"ReportCategoryFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,bundle);
    }

}
