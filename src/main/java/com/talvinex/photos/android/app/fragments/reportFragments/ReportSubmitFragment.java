/*
 * Shows a confirmation screen for one report and, when the submit button is pressed, sends the
 * report to a reporting web API. newInstance stores the category, the reported and uploading
 * users' ids and names, the picture id and a competition flag as arguments. onCreate copies them
 * into fields, and onCreateView runs initialize and then action to wire up the toolbar and the
 * button. doReport picks the endpoint and the request method from the competition flag and shows a
 * progress dialog. On a reply it reads a "res" field and either pops back or shows an error toast.
 */
package com.talvinex.photos.android.app.fragments.reportFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportSubmitFragment extends Fragment {

    private Toolbar toolbarReport;
    private Button btnSubmitReport;

    private String TAG = "ReportSubmitFragment";

    private Context mContext;
    private Activity mActivity;

    private String reportCategory,reportedUserId,pictureId;

    private final static String REPORT_CATEGORY = "report_category";
    private final static String REPORT_USERID = "reported_user_id";
    private final static String REPORT_USER_NAME = "reported_user_name";
    private final static String REPORT_UPLOADED_USER_ID = "uploaded_user_id";
    private final static String REPORT_UPLOADED_USER_NAME = "uploaded_user_name";
    private final static String REPORT_PICTURE_ID = "picture_id";
    private final static String IS_FROM_COMP = "is_from_comp";
    private boolean isFromCompetitionWinner = false;

    private String reportedUserName,uploadedUserId,uploadedUserName;

    private FirebaseAnalytics mFirebaseAnalytics;

    public ReportSubmitFragment() {
        // Required empty public constructor
    }
    /**
     * Depends on initialize having bound both views; the submit listener reads the fields filled
     * by onCreate at click time.
     */
    private void action() {
        toolbarReport.setNavigationOnClickListener(v -> ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack());

        btnSubmitReport.setOnClickListener(v -> {
            // Checks connectivity before any request is made; when offline only a short toast is
            // shown and nothing is sent.
            if (Utility.isConnected(mContext)) {
                doReport(reportCategory,reportedUserId,reportedUserName,uploadedUserId,uploadedUserName,pictureId);
            }else{
                Toast.makeText(mContext,getString(R.string.txt_count_not_refresh),Toast.LENGTH_SHORT).show();
            }
        });


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();

    }


    /**
     * Sends the request asynchronously, so the method returns before any reply arrives; the
     * progress dialog stays up until one of the two callbacks dismisses it.
     */
    private void doReport(String category ,String userId,String userName,String uploadedId,String uploadedUserName,String pictureId) {
        final String reportURL;

        // The competition flag picks the weekly endpoint for winner reports and the plain user
        // report endpoint for everything else.
        if (!isFromCompetitionWinner)
            reportURL = "https://www.reports.example/api/userreport/UserReport";
        else
            reportURL = "https://www.reports.example/api/userreport/WeeklyUserReport";
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setMessage("Reporting...");
        progress.show();
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call;

        // The winner request goes through its own API method and passes an extra literal "0"
        // before the picture id; the same flag chose the URL, so the URL and the method always
        // agree.
        if (!isFromCompetitionWinner)
            call = apiService.reportSubmit(reportURL, category,userId,userName,uploadedId,uploadedUserName,pictureId);
        else
            call = apiService.reportSubmitCompetitionWinner(reportURL, category,userId,userName,uploadedId,uploadedUserName, "0", pictureId);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progress.dismiss();
                try {
                    // A null body, which Retrofit returns for unsuccessful status codes, only
                    // dismisses the dialog and shows nothing else.
                    if (response.body() != null) {
                        JSONObject json = new JSONObject(response.body().toString());
                        String res = json.getString("res");
                        // Success needs the string value of res to be exactly "true"; any other
                        // value, for example "false", leads to the unsuccessful toast.
                        if(res.equals("true")) {

                            // On success two entries are popped off the activity's back stack, not
                            // just this screen's.
                            Toast.makeText(mContext, "Report Successful", Toast.LENGTH_LONG).show();
                            (((AppCompatActivity) mActivity).getSupportFragmentManager()).popBackStack();
                            (((AppCompatActivity) mActivity).getSupportFragmentManager()).popBackStack();
                        }else{
                            Toast.makeText(mContext,"Report Unsuccessful!! Please Try Again",Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, or has no "res", ends up here. It is
                    // logged and the user is told the report did not go through.
                    e.printStackTrace();
                    Toast.makeText(mContext,"Report Unsuccessful!! Please Try Again",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A network or conversion failure only dismisses the dialog; no message is shown
                // and the user stays on this screen.
                progress.dismiss();
            }
        });
    }


    private void initialize(View view) {

        btnSubmitReport = view.findViewById(R.id.btn_report_confirm);
        toolbarReport = view.findViewById(R.id.toolbar_report_confirm);

    }


    /**
     * The keys must match those read in onCreate; the report category key appears only in this
     * fragment.
     */
    public static ReportSubmitFragment newInstance(String reportCategory, String reportedUserId, String reportedUserName, String uploadedUserId, String uploadedUserName,String pictureId, boolean isFromCompetition) {
        ReportSubmitFragment fragment = new ReportSubmitFragment();
        Bundle args = new Bundle();
        args.putString(REPORT_CATEGORY, reportCategory);
        args.putString(REPORT_USERID, reportedUserId);
        args.putString(REPORT_USER_NAME,reportedUserName);
        args.putString(REPORT_UPLOADED_USER_ID,uploadedUserId);
        args.putString(REPORT_UPLOADED_USER_NAME,uploadedUserName);
        args.putString(REPORT_PICTURE_ID,pictureId);
        args.putBoolean(IS_FROM_COMP, isFromCompetition);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reportCategory = getArguments().getString(REPORT_CATEGORY);
            reportedUserId = getArguments().getString(REPORT_USERID);
            reportedUserName = getArguments().getString(REPORT_USER_NAME);
            uploadedUserId = getArguments().getString(REPORT_UPLOADED_USER_ID);
            uploadedUserName = getArguments().getString(REPORT_UPLOADED_USER_NAME);
            pictureId = getArguments().getString(REPORT_PICTURE_ID);
            isFromCompetitionWinner = getArguments().getBoolean(IS_FROM_COMP);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces portrait on the host activity each time the view is built.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view =  inflater.inflate(R.layout.fragment_report_submit, container, false);
        initialize(view);
        action();
        return view;
    }

    private void logEvents(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Report Submission Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"ReportSubmitFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,bundle);
    }

}
