/*
 * Binds a list of UserInfo search results into RecyclerView rows. Each row shows a profile
 * picture, a badge, a full name, a country, a winner tag and a relationship button.
 * onCreateViewHolder inflates a row, MyViewHolder looks up its views once, and onBindViewHolder
 * fills them from the entry at the given position. Tapping a row hides the keyboard over rootView
 * and opens that user's profile. The relationship button hands its current label and the entry to
 * the iChangeRelationship callback.
 */
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels.UserInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.iChangeRelationship;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchPeopleAdapter extends RecyclerView.Adapter<SearchPeopleAdapter.MyViewHolder> {

    private LayoutInflater layoutInflater;
    private List<UserInfo> searchItemUsrs;
    private Context mContext;
    private View rootView;
    private iChangeRelationship iChangeRelationship;
    /**
     * Read on each bind to compare the stored user id with the row's id, so the signed-in user's
     * own row gets no relationship button.
     */
    private OfflineInfo offlineInfo;

    public SearchPeopleAdapter(Context mContext, List<UserInfo> searchItemUsrs, View rootView, iChangeRelationship iChangeRelationship) {
        this.mContext = mContext;
        this.rootView = rootView;
        this.iChangeRelationship = iChangeRelationship;
        this.searchItemUsrs = searchItemUsrs;
        this.layoutInflater = LayoutInflater.from(mContext);
        offlineInfo = new OfflineInfo(mContext);
    }

    @Override
    public int getItemCount() {
        return searchItemUsrs.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = layoutInflater.inflate(R.layout.model_search_item, viewGroup, false);
        return new MyViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        try {

            final UserInfo userInfo = searchItemUsrs.get(position);
            // A recycled holder may still have a Picasso load pending from its earlier row.
            // Cancelling it and clearing the image keeps that older picture out of this row, and
            // leaves the view empty when no load is started below.
            Picasso.get().cancelRequest(holder.ivProfilePicture);
            holder.ivProfilePicture.setImageResource(0);
            holder.ivProfilePicture.setImageDrawable(null);

            // No load is started when the path equals one of the four listed thumbnail paths (two
            // file names, each in two capitalizations); any other path is loaded. The comparison
            // is exact, so any other capitalization of those names is still loaded.
            if (!userInfo.getProfilemediumPath().equals("/Content/Profile/Thumbs/male.jpg")
                    && !userInfo.getProfilemediumPath().equals("/Content/Profile/Thumbs/Male.jpg")
                    && !userInfo.getProfilemediumPath().equals("/Content/Profile/Thumbs/female.jpg")
                    && !userInfo.getProfilemediumPath().equals("/Content/Profile/Thumbs/Female.jpg")) {
                Picasso.get().load(userInfo.getProfilemediumPath()).into(holder.ivProfilePicture);
            }

            // Brand ambassador wins over verified: an entry with both flags gets the red badge,
            // and the badge is hidden only when neither is set.
            if (userInfo.getIsBrandAmbassador()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
            } else if (userInfo.getIsVerified()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.ivBadge.setVisibility(View.GONE);
            }

            // A null last name is left out, so the rest of this row is still bound.
            String name = userInfo.getLastName() == null ? userInfo.getName()
                    : userInfo.getName().concat(" ").concat(userInfo.getLastName());
            holder.tvName.setText(name);
            holder.tvCountry.setText(userInfo.getCountry());
            holder.llResult.setOnClickListener(view -> {
                Utility.hideSoftKeyBoard(mContext, rootView);
                Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(userInfo.getId()));
            });
            if (!offlineInfo.getUserId().equalsIgnoreCase(userInfo.getId())) {
                holder.btnFollow.setVisibility(View.VISIBLE);
                // The label is chosen in a fixed order: mutual, then following, then follower,
                // then follow. For example, is_mutual and me_follow both true shows the mutual
                // text. This text is what the click handler below sends to the callback.
                if(userInfo.getIs_mutual()) {
                    holder.btnFollow.setText(mContext.getString(R.string.txt_mutual));
                } else if (userInfo.getMe_follow()) {
                    holder.btnFollow.setText(mContext.getString(R.string.txt_following));
                } else if (userInfo.getHe_follow()) {
                    holder.btnFollow.setText(mContext.getString(R.string.txt_follower));
                } else {
                    holder.btnFollow.setText(mContext.getString(R.string.txt_follow));
                }
            } else {
                holder.btnFollow.setVisibility(View.GONE);
            }

            // Both branches are needed because a recycled row may still show the tag from an
            // earlier winner.
            if (userInfo.getWinner()) {
                holder.ivWinningTag.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivWinningTag.setVisibility(View.GONE);
            }

            // The label is read at click time, so the callback gets the text set by the latest
            // bind of this holder.
            holder.btnFollow.setOnClickListener(view -> {
                iChangeRelationship.changeRelations(holder.btnFollow.getText().toString(), userInfo);
            });
        }
        catch (Exception e) {
            // Any exception while binding, such as a null name or picture path, is printed, and
            // the row keeps whatever was set before it was thrown.
            e.printStackTrace();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivProfilePicture;
        private TextView tvName;
        private TextView tvCountry;
        private Button btnFollow;
        private ImageView ivWinningTag;
        private ImageView ivBadge;
        private LinearLayout llResult;

        public MyViewHolder(View view) {
            super(view);
            ivProfilePicture = view.findViewById(R.id.propicSearchModel);
            tvName = view.findViewById(R.id.tv_users_name);
            tvCountry = view.findViewById(R.id.tv_country);
            btnFollow = view.findViewById(R.id.btn_follow_people_search);
            ivWinningTag = view.findViewById(R.id.iv_winning_tag);
            ivBadge = view.findViewById(R.id.iv_badge);
            llResult = view.findViewById(R.id.ll_people_search_result);
        }
    }
}
