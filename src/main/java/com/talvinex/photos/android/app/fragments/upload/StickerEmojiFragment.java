/*
 * Shows a three-column grid of sticker images given as integer resource ids and, on a tap, passes
 * the tapped id to EditForUploadPublicAndMutual.addSticker. The list travels through the fragment
 * arguments: newInstance copies it into the bundle, onCreate reads it back, and action hands it to
 * the inner adapter, which loads each id with Glide.
 */
package com.talvinex.photos.android.app.fragments.upload;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;

import java.util.ArrayList;
import java.util.List;

public class StickerEmojiFragment extends Fragment {

    private RecyclerView rvStickersEmoji;
    private List<Integer> stickerEmojiList;

    public StickerEmojiFragment() {
        //Required Empty Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when the fragment is built with newInstance() and no list. The adapter
            // treats a null list as empty.
            stickerEmojiList = getArguments().getIntegerArrayList("sticker_list");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_emoji, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    private void action() {
        rvStickersEmoji.setHasFixedSize(true);
        // Three items per row; setHasFixedSize tells RecyclerView that changes to the items do not
        // alter its own size.
        rvStickersEmoji.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvStickersEmoji.setAdapter(new StickerEmojiAdapter(getContext(), stickerEmojiList));
    }

    private void initialize(View view) {
        rvStickersEmoji = view.findViewById(R.id.rv_stickers_emoji);
    }

    /**
     * Builds the fragment with no arguments, so onCreate reads no list and the grid shows nothing.
     */
    public static StickerEmojiFragment newInstance() {
        return new StickerEmojiFragment();
    }

    public static StickerEmojiFragment newInstance(List<Integer> stickerEmojiList) {
        StickerEmojiFragment fragment = new StickerEmojiFragment();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList, so any List implementation is accepted.
        args.putIntegerArrayList("sticker_list",
                stickerEmojiList == null ? null : new ArrayList<>(stickerEmojiList));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-static inner class, so the click handler can call the fragment's getContext(), which
     * is what is passed to addSticker instead of the adapter's stored context.
     */
    public class StickerEmojiAdapter extends RecyclerView.Adapter<StickerEmojiAdapter.MyViewHolder> {

        private List<Integer> stickerEmojiList;
        private Context mContext;
        private LayoutInflater layoutInflater;

        StickerEmojiAdapter(Context mContext, List<Integer> stickerEmojiList) {
            this.mContext = mContext;
            this.stickerEmojiList = stickerEmojiList;
            this.layoutInflater = LayoutInflater.from(mContext);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.model_stickers_emoji, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // With an Integer argument, Glide loads that value as a drawable resource id.
            Glide.with(mContext)
                    .load(stickerEmojiList.get(position))
                    .into(holder.ivStickerEmoji);
            holder.ivStickerEmoji.setOnClickListener(view ->
                    EditForUploadPublicAndMutual.addSticker(getContext(), stickerEmojiList.get(position)));
        }


        @Override
        public int getItemCount() {
            return stickerEmojiList == null ? 0 : stickerEmojiList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivStickerEmoji;

            public MyViewHolder(View view) {
                super(view);
                ivStickerEmoji = view.findViewById(R.id.iv_sticker_emoji);
            }
        }
    }
}
