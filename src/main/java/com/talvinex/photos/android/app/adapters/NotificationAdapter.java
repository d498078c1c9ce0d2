// Layout R.layout.model_notification, view ids used: propicNOTI, nameNOTI, notiBanner, timeNOTI,
// minbannerNOTI, hourbannerNOTI, postpreviewNOTI, iv_badge.
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.interfaces.OnItemClickListener;
import com.talvinex.photos.android.app.models.NotificationObj;

import java.util.List;

/**
 * Lists photo notifications (stars, comments, tags on the user's photos). A tap on the row goes to
 * the first listener, a tap on the sender's picture or name to the second.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private final OnItemClickListener listener2;
    private List<NotificationObj> notfications;
    private Context context;

    public NotificationAdapter(List<NotificationObj> notfications, Context context, OnItemClickListener listener, OnItemClickListener listenerSecond) {
        this.notfications = notfications;
        this.context = context;
        this.listener = listener;
        this.listener2 = listenerSecond;
    }

    @Override
    public int getItemCount() {
        return notfications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            NotificationObj obj = notfications.get(position);
            // Recycled rows are cleared before Glide loads, so they never show the previous item.
            holder.propic.setImageDrawable(null);
            holder.postPreview.setImageDrawable(null);
            Glide.with(context).load(obj.getProfilePicURL()).into(holder.propic);
            Glide.with(context).load(obj.getPicURL()).into(holder.postPreview);

            if (obj.getBrandAmbassador()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
            } else if (obj.getVerified()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.ivBadge.setVisibility(View.GONE);
            }
            holder.name.setText(obj.getName());
            holder.notiBanner.setText(obj.getDescription());
            // The date already holds the elapsed-time text; the two banners stay blank.
            holder.timeText.setText(obj.getDate());
            holder.min.setText("");
            holder.hour.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_notification, parent, false);
        return new MyViewHolder(view, listener, listener2);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView propic;
        private ImageView postPreview;
        private TextView name;
        private TextView notiBanner;
        private TextView min;
        private TextView hour;
        private TextView timeText;
        private ImageView ivBadge;

        public MyViewHolder(View view, final OnItemClickListener listener, final OnItemClickListener listener2) {
            super(view);

            propic = view.findViewById(R.id.propicNOTI);
            postPreview = view.findViewById(R.id.postpreviewNOTI);
            name = view.findViewById(R.id.nameNOTI);
            notiBanner = view.findViewById(R.id.notiBanner);
            min = view.findViewById(R.id.minbannerNOTI);
            hour = view.findViewById(R.id.hourbannerNOTI);
            timeText = view.findViewById(R.id.timeNOTI);
            ivBadge = view.findViewById(R.id.iv_badge);
            // The position is read at click time, so a click maps to the row currently shown.
            view.setOnClickListener(v -> listener.onItemClickNotif(notfications.get(getLayoutPosition())));
            propic.setOnClickListener(v -> listener2.onItemClickNotif(notfications.get(getLayoutPosition())));
            name.setOnClickListener(v -> listener2.onItemClickNotif(notfications.get(getLayoutPosition())));
        }
    }
}
