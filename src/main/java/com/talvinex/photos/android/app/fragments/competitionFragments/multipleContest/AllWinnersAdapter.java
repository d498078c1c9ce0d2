/*
 * Adapter for the all-winners list. Each row shows a contest title with its date range above a
 * nested three-column grid of that contest's winning photos. Rows read straight from the list
 * passed in, so the owning fragment appends to it and calls notifyDataSetChanged.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.enam.PhotoAccessType;

import java.util.ArrayList;

public class AllWinnersAdapter extends RecyclerView.Adapter<AllWinnersAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<AllWinner> allWinners;

    /**
     * The list is kept by reference, not copied, so the caller's later additions show up after a
     * notify.
     */
    public AllWinnersAdapter(Context mContext, ArrayList<AllWinner> allWinners) {
        this.mContext = mContext;
        this.allWinners = allWinners;
    }

    @Override
    public int getItemCount() {
        return allWinners.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // Each bind builds a new child adapter and layout manager from this row's photo list,
            // so a recycled row never keeps a previous contest's photos.
            CompetitionData2 compAdapter = new CompetitionData2(mContext, allWinners.get(position).getPhotoList(), "", 1, true, PhotoAccessType.NON_ARCHIVE,false);
            holder.rvAllWinnersChild.setHasFixedSize(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
            holder.rvAllWinnersChild.setLayoutManager(mLayoutManager);
            holder.rvAllWinnersChild.setAdapter(compAdapter);
            // The title is rendered in bold, followed by two spaces and then "start - end" in
            // small text. For example, start S and end E display as "S - E".
            holder.tvContestTitle.setText(TextUtils.concat(Html.fromHtml("<b>" + allWinners.get(position).getTitle() + "</b>"), "  ", Html.fromHtml("<small>" + allWinners.get(position).getStartDate() + " - " + allWinners.get(position).getEndDate() + "</small>")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allwinner_parent, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rvAllWinnersChild;
        TextView tvContestTitle, tvContestDate;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rvAllWinnersChild = itemView.findViewById(R.id.rv_all_winners_child);
            tvContestTitle = itemView.findViewById(R.id.tv_contest_title);
            tvContestDate = itemView.findViewById(R.id.tv_contest_date);
        }
    }
}
