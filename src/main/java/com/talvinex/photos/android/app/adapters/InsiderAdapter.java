/*
 * Binds a list of Insider records into rows of the item_insider layout for a RecyclerView shown by
 * an InsiderListFragment. Each row shows a profile picture loaded with Picasso, the full name, an
 * @username and a badge. Tapping the picture or the name first calls iInsider.viewProfileClick,
 * then swaps in a UserProfileFragment for that insider's id, keeping the current screen on the
 * back stack. The add/remove button has one label for every row, and a tap hands the tapped
 * insider and that label back to fragment.addRemoveClick.
 */
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.insiderList.InsiderListFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.iInsider;
import com.talvinex.photos.android.app.models.Insider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InsiderAdapter extends RecyclerView.Adapter<InsiderAdapter.MyViewHolder> {
    /**
     * The adapter keeps this list by reference and reads it on every call, so its size is the row
     * count and later changes to it only show once the owner notifies the adapter.
     */
    private ArrayList<Insider> insiders;
    private Context context;
    private InsiderListFragment fragment;
    /**
     * Button text shared by all rows; the same string goes back to addRemoveClick as the requested
     * action.
     */
    private String addRemove;
    private iInsider iInsider;

    public InsiderAdapter(InsiderListFragment fragment, Context context, ArrayList<Insider> insiders, String addnremove, iInsider i) {
        this.fragment = fragment;
        this.context = context;
        this.insiders= insiders;
        this.addRemove = addnremove;
        this.iInsider = i;
    }



    @Override
    public int getItemCount() {
        return this.insiders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // An exception while binding one row is printed and swallowed. That row stays partly bound
        // instead of crashing the whole list.
        try {
            final Insider insider = insiders.get(position);
            Picasso.get().load(insider.getProfilemediumPath()).into(holder.profilePic);
            holder.profilePic.setOnClickListener(v -> {
                iInsider.viewProfileClick();
                Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(insiders.get(position).getId()));
            });
            holder.nameText.setOnClickListener(v -> {
                iInsider.viewProfileClick();
                Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(insiders.get(position).getId()));
            });
            // A null first or last name is shown as empty text.
            holder.nameText.setText((insider.getName() == null ? "" : insider.getName()).concat(" ").concat(insider.getLastName() == null ? "" : insider.getLastName()));
            // Brand ambassador takes precedence over verified, so a user who is both gets only the
            // red badge. The last branch hides the badge because a recycled holder may still show
            // one from an earlier row.
            if (insider.getIsBrandAmbassador()) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.ic_badge_red);
            } else if (insider.getIsVerified())  {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            holder.addRemoveButton.setText(addRemove);

            // An empty or null username shows a single space instead of a bare "@".
            if (insider.getUserName() == null || insider.getUserName().equals("")){
                holder.usernameText.setText(" ");
            } else {
                holder.usernameText.setText("@" + insider.getUserName());
            }
            // The listener captures this row's insider, so addRemoveClick receives exactly the
            // object bound here along with the shared label.
            holder.addRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.addRemoveClick(insider, addRemove);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap elsewhere on the row only logs the insider under the tag "data" and
                    // does not navigate.
                    Log.d("data", "onClick: " + insider.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insider, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Holds the row's child views, looked up by id once when the holder is created, so each bind
     * only updates them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView profilePic;
        View rootView;
        TextView nameText;
        TextView usernameText;
        Button addRemoveButton;
        ImageView badgeView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            badgeView = itemView.findViewById(R.id.iv_badge);
            profilePic = rootView.findViewById(R.id.propicfollow);
            nameText = itemView.findViewById(R.id.namefollow);
            usernameText = itemView.findViewById(R.id.username);
            addRemoveButton = itemView.findViewById(R.id.add_remove);
        }
    }
}
