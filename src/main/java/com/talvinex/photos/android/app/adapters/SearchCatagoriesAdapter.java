/*
 * Lists search categories, each row showing the interest name and a photo count formatted by
 * Utility.convertToKDec with " photos" appended. Tapping either the title or the count opens the
 * category image fragment on the back stack. It passes the category ID as a string and the
 * interest name. The follow text view is emptied on every bind.
 */
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.searchFragments.CategoryImageFragment;
import com.talvinex.photos.android.app.modelData.Category;

import java.util.List;

public class SearchCatagoriesAdapter extends RecyclerView.Adapter<SearchCatagoriesAdapter.MyViewHolder> {
    private Context mContext;

    private List<Category> categoryList;

    public SearchCatagoriesAdapter(Context mContext, List<Category> categoryList) {
        this.mContext = mContext;
        this.categoryList = categoryList;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Any exception while binding is printed and the row may stay partly filled; later clicks
        // are outside this try.
        try {
            Category category = categoryList.get(position);

            holder.tv_category_title.setText(category.getInterestName());
            // The exact count format comes from Utility.convertToKDec; only the " photos" suffix
            // is added here.
            String photoCountStr = Utility.convertToKDec(category.getPhotoCount()) + " photos";
            holder.tv_category_photo_count.setText(photoCountStr);
            // Clearing the text on each bind stops a reused holder from showing an earlier row's
            // follow text.
            holder.tv_category_follow.setText("");
            holder.tv_category_follow.setOnClickListener((v) -> {
            });

            // Appending "" turns the category ID into its string form before it is passed on. The
            // title and the count views open the same screen with the same arguments.
            holder.tv_category_title.setOnClickListener((View v) -> Utility.replaceFramgentWithBackStack(mContext, CategoryImageFragment.newInstance(category.getPictureCategoryId() + "", category.getInterestName())));
            holder.tv_category_photo_count.setOnClickListener((v) -> Utility.replaceFramgentWithBackStack(mContext, CategoryImageFragment.newInstance(category.getPictureCategoryId() + "", category.getInterestName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context instead of the stored one, and a new inflater is
        // fetched on every call.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catagory, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Caches the three text views so each bind avoids repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_category_title;
        private TextView tv_category_photo_count;
        private TextView tv_category_follow;

        public MyViewHolder(View view) {
            super(view);
            tv_category_title = view.findViewById(R.id.tv_category_title);
            tv_category_photo_count = view.findViewById(R.id.tv_category_photo_count);
            tv_category_follow = view.findViewById(R.id.tv_category_follow);
        }
    }
}
