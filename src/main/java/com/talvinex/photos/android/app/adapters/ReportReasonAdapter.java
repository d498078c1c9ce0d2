/*
 * Lists report reasons as text rows. Tapping a row opens the report submit fragment on the back
 * stack. It passes the chosen reason with the same report context for every row: the reported
 * user's ID and name, the uploader's ID and name, the picture ID and the competition-winner flag.
 * Only the reason string differs between rows.
 */
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportSubmitFragment;

import java.util.List;

public class ReportReasonAdapter extends RecyclerView.Adapter<ReportReasonAdapter.MyViewHolder> {
    private Context context;
    private List<String> reasonList;
    private LayoutInflater layoutInflater;
    private boolean isFromCompetitionWinner;
    private String reportedUserId;
    private String reportedUserName;
    private String uploadedUserId;
    private String uploadedUserName;
    private String pictureId;

    /**
     * The reported and uploaded user pairs are kept apart and handed to the fragment in the same
     * order they arrive here. Swapping arguments at the call site would silently swap who gets
     * reported.
     */
    public ReportReasonAdapter(Context context, List<String> reasonList, String reportedUserId, String reportedUserName, String uploadedUserId, String uploadedUserName, String pictureId, boolean isFromCompetitionWinner) {
        this.context = context;
        this.reasonList = reasonList;
        layoutInflater = LayoutInflater.from(context);
        this.isFromCompetitionWinner = isFromCompetitionWinner;
        this.reportedUserId = reportedUserId;
        this.reportedUserName = reportedUserName;
        this.uploadedUserId = uploadedUserId;
        this.uploadedUserName = uploadedUserName;
        this.pictureId = pictureId;
    }

    @Override
    public int getItemCount() {
        return reasonList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.tvReportReason.setText(reasonList.get(position));

        // The reason is looked up again at click time, using the position captured when the row
        // was bound, and opens with a back-stack entry so pressing back returns to this list.
        holder.rlReason.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, ReportSubmitFragment.newInstance(reasonList.get(position), reportedUserId, reportedUserName, uploadedUserId, uploadedUserName, pictureId, isFromCompetitionWinner)));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.content_report_reason, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Holds the row container, which takes the click, and the text view showing the reason.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvReportReason;
        public RelativeLayout rlReason;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlReason = itemView.findViewById(R.id.rl_reason_list);
            tvReportReason = itemView.findViewById(R.id.tv_report_reason_text);
        }
    }
}
