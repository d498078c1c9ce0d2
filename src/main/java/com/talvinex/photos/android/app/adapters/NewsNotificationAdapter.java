/*
 * Shows ActivityNotification entries as rows of the model_notification layout. Each bind fills a
 * row with the app icon and app name as the title, the notification's picture loaded with Glide,
 * its description, and a relative time built from its date through Timestamp. It also sets a badge
 * with the same ambassador-before-verified rule used elsewhere. Taps on the title or icon open the
 * profile of the user who originated the notification. Taps on the description or picture go
 * through redirectTo, which chooses a destination from the notification's redirect code.
 */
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
import com.talvinex.photos.android.app.Timestamp;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.models.ActivityNotification;

import java.util.List;

public class NewsNotificationAdapter extends RecyclerView.Adapter<NewsNotificationAdapter.MyViewHolder> {
    private List<ActivityNotification> notfications;
    public Context context;

    public NewsNotificationAdapter(List<ActivityNotification> notfications, Context context) {
        this.notfications = notfications;
        this.context = context;
    }

    /**
     * Code 0 does nothing, codes 1 and 2 both open a new CompetitionFragment, and code 3 opens a
     * profile. Any other code falls through every branch and also does nothing.
     */
    private void redirectTo(ActivityNotification activityNotification) {
        if (activityNotification.getRedirectTo() == 0){

        } else if (activityNotification.getRedirectTo() == 1){
            Utility.replaceFramgentWithBackStack(context, CompetitionFragment.newInstance());
        } else if (activityNotification.getRedirectTo() == 2) {
            Utility.replaceFramgentWithBackStack(context, CompetitionFragment.newInstance());
        } else if (activityNotification.getRedirectTo() == 3) {
            // For code 3 the profile shown belongs to the user id read from OfflineInfo, not to
            // the notification's originator.
            OfflineInfo offlineInfo = new OfflineInfo(context);
            Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(offlineInfo.getUserId()));
        }
    }

    @Override
    public int getItemCount() {
        return notfications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // An exception while binding one notification is printed and swallowed, so that row stays
        // partly filled and the list keeps running.
        try {

            ActivityNotification noti = notfications.get(position);
            // The icon is always the launcher icon, never the originator's picture, even though
            // tapping it opens the originator's profile.
            holder.profilePic.setImageResource(R.mipmap.ic_launcher_round);

            Glide.with(context).load(noti.getPicUrl()).into(holder.postPreview);
            holder.titleText.setText(context.getString(R.string.app_name));
            holder.bannerText.setText(noti.getDescription());
            holder.timeText.setText(Timestamp.getInterval(Timestamp.getOwnZoneDateTime(noti.getDate())));
            // Both banners are cleared on every bind, so a recycled row never keeps text from an
            // earlier notification.
            holder.minBannerText.setText("");
            holder.hourBannerText.setText("");
            holder.titleText.setOnClickListener(v -> {
                Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(noti.getOriginatedById()));
            });
            holder.profilePic.setOnClickListener(v -> {
                Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(noti.getOriginatedById()));
            });
            holder.bannerText.setOnClickListener(v -> {
                // For example, a notification with redirect code 2 opens CompetitionFragment,
                // while one with code 0 ignores the tap.
                redirectTo(noti);
            });
            holder.postPreview.setOnClickListener(v -> {
                redirectTo(noti);
            });
            // Ambassador is checked first, so a notification flagged both ways shows the red
            // badge. The final branch hides the badge, since recycled rows may still carry one.
            if (noti.getBrandAmbassador()) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.ic_badge_red);
            } else if (noti.getVerified()) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to RecyclerView, while the parent
        // still supplies its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_notification, parent, false);
        return new MyViewHolder(v);

    }

    /**
     * Looks up the row's child views by id once, when the holder is created, so each bind only
     * sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView profilePic,postPreview;
        TextView titleText, bannerText, minBannerText, hourBannerText, timeText;

        ImageView badgeView;
        public MyViewHolder(View view) {
            super(view);
            profilePic = view.findViewById(R.id.propicNOTI);
            postPreview = view.findViewById(R.id.postpreviewNOTI);
            titleText = view.findViewById(R.id.nameNOTI);
            bannerText = view.findViewById(R.id.notiBanner);
            minBannerText = view.findViewById(R.id.minbannerNOTI);
            hourBannerText = view.findViewById(R.id.hourbannerNOTI);
            timeText = view.findViewById(R.id.timeNOTI);
            this.badgeView = view.findViewById(R.id.iv_badge);

        }
    }
}
