/*
 * Supplies a RecyclerView with one row per Photo, inflating the previous-winner row layout through
 * an inflater built once in the constructor. The holder looks up the theme image and hides the
 * theme name and week texts, so rows show only the image.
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

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.modelData.Photo;

import java.util.List;

public class CategorySearchAdapter extends RecyclerView.Adapter<CategorySearchAdapter.MyViewHolder>{

    private List<Photo>  photoList;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public CategorySearchAdapter(Context mContext,List<Photo> photoList){
        this.mContext=mContext;
        this.photoList=photoList;
        layoutInflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is held by reference and not
        // copied.
        return photoList.size();
    }

    @NonNull
    @Override
    public CategorySearchAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.model_previous_winner, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategorySearchAdapter.MyViewHolder viewHolder, final int position) {



    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivThemeImage;
        private TextView tvThemeName, tvWeekNumber;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivThemeImage=itemView.findViewById(R.id.iv_content_prev_winners);
            tvThemeName=itemView.findViewById(R.id.tv_theme_name_prev_winner);
            tvWeekNumber=itemView.findViewById(R.id.tv_week_name_prev_winner);

            // Hiding happens once per holder at creation, so recycled rows keep these texts hidden
            // unless later code shows them again.
            tvThemeName.setVisibility(View.GONE);
            tvWeekNumber.setVisibility(View.GONE);
        }
    }

}
