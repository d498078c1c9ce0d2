/*
 * Fills a RecyclerView with one row per TagUser, showing the name, the @handle, a round profile
 * picture loaded by Picasso, and a badge. Tapping a row passes that TagUser to the iTagUser
 * callback given to the constructor. The adapter only reads the list it is given.
 */
package com.talvinex.photos.android.app.fragments.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.interfaces.iTagUser;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TagUserAdapter extends RecyclerView.Adapter<TagUserAdapter.MyViewHolder> {

    /**
     * The adapter keeps the caller's list reference rather than a copy, and getItemCount needs it
     * to be non-null.
     */
    private List<TagUser> tagUserList;
    private Context mContext;
    private iTagUser iTagUser;

    public TagUserAdapter(iTagUser iTagUser, Context mContext, List<TagUser> tagUserList) {
        this.mContext = mContext;
        this.tagUserList = tagUserList;
        this.iTagUser = iTagUser;
    }

    @Override
    public int getItemCount() {
        return tagUserList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.nameText.setText(tagUserList.get(position).getName());
        // The at sign is added here for display, so a userName of jane shows as @jane.
        holder.usernameText.setText("@" + tagUserList.get(position).getUserName());
        Picasso.get().load(tagUserList.get(position).getProfileImageUrl()).into(holder.profileImage);

        // The listener captures the position at bind time and hands the TagUser at that index to
        // the callback.
        holder.mentionLayout.setOnClickListener(view -> iTagUser.setOnClickTagUser(tagUserList.get(position)));

        // Brand ambassador takes precedence over verified. A user with neither gets the plain
        // white color resource, which also clears any badge left over from a recycled row.
        if (tagUserList.get(position).isBrandAmbassador())
            holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_badge_red));
        else if (tagUserList.get(position).isVerified())
            holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_badge_blue));
        else
            holder.badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.color.white));

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_mention, parent, false);
        return new MyViewHolder(view);

    }

    /**
     * Looks up the row's views once, so onBindViewHolder can reuse them each time the row is
     * recycled.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, usernameText;
        CircleImageView profileImage;
        LinearLayout mentionLayout;
        ImageView badgeImage;

        public MyViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.tv_name);
            usernameText = view.findViewById(R.id.tv_username);
            profileImage = view.findViewById(R.id.iv_profile_pic);
            mentionLayout = view.findViewById(R.id.ll_mention_lay);
            badgeImage = view.findViewById(R.id.iv_badge);

        }

    }
}
