/*
 * Supplies a RecyclerView with one row per SearchItemUsr entry, inflated from the same search-item
 * layout that SearchPeopleAdapter uses.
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
import com.talvinex.photos.android.app.models.SearchItemUsr;

import java.util.ArrayList;

public class TagSearchAdapter extends RecyclerView.Adapter<TagSearchAdapter.MyViewHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<SearchItemUsr> searchItemUsrs;
    private Context mContext;
    private View rootView;

    public TagSearchAdapter(Context mContext, ArrayList<SearchItemUsr> searchItemUsrs, View rootView) {
        this.mContext = mContext;
        this.rootView = rootView;
        this.searchItemUsrs = searchItemUsrs;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // The count follows the list held by reference, so the caller has to notify the adapter
        // after changing that list.
        return searchItemUsrs.size();
    }

    @NonNull
    @Override
    public TagSearchAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = layoutInflater.inflate(R.layout.model_search_item, viewGroup, false);
        return new TagSearchAdapter.MyViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final TagSearchAdapter.MyViewHolder holder, final int position) {

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private Button btnFollow;
        private TextView usrName;
        private ImageView ivBadge;
        private LinearLayout llResult;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;

        }
    }
}
