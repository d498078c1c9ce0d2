/*
 * Binds jury members to list rows, showing each member's photo, name, country and description. A
 * see-profile link appears only for members with a user id and pushes that user's profile screen
 * onto the back stack.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.modelData.Juri;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class JuriesAdapter extends RecyclerView.Adapter<JuriesAdapter.MyViewHolder> {



    private Context mContext;
    private ArrayList<Juri> juriList;

    public JuriesAdapter(Context mContext, ArrayList<Juri> juriList) {
        this.mContext = mContext;
        this.juriList = juriList;

    }

    @Override
    public int getItemCount() {
        return juriList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
       // An exception anywhere in the bind stops it and leaves the row partly filled from this
       // member and partly from the previous one.
       try{

           final Juri juri = juriList.get(position);
           Picasso.get().load(juri.getProfilePhotoUrl()).noPlaceholder().into(holder.profileImage);
           holder.usernameText.setText(juri.getName());
           holder.locationText.setText(juri.getCountry());
           holder.detailsText.setText(juri.getDescription());
           // The profile link is made visible and clickable only for members with a user id, and
           // hidden otherwise.
           if (juri.getUserId()!=null){
               holder.seeProfileText.setVisibility(View.VISIBLE);
               holder.seeProfileText.setOnClickListener((view)-> {
                       Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(juri.getUserId()));
               });
           } else {
               // Clearing the listener matters because holders are recycled: without it a hidden
               // link would keep the earlier member's click handler.
               holder.seeProfileText.setVisibility(View.GONE);
               holder.seeProfileText.setOnClickListener(null);
           }
       }catch (Exception e){
           e.printStackTrace();

       }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_juries, parent, false);

        return new MyViewHolder(itemView);
    }



    /**
     * Caches the row's child views once per inflated item layout so that each bind only sets their
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView usernameText, locationText, seeProfileText, detailsText;

        public MyViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.iv_profile_pic);
            usernameText = view.findViewById(R.id.tv_profileUsername);
            locationText = view.findViewById(R.id.tv_location);
            seeProfileText = view.findViewById(R.id.tv_see_profile);
            detailsText = view.findViewById(R.id.tv_details);


        }
    }
}
