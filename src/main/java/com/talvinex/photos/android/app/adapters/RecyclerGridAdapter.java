/*
 * Shows photos as a grid of medium-size images and opens the full photo viewer when one is tapped.
 * Each tap first saves the photo type under the "photo_type" key in OfflineInfo. It then opens
 * PrivateOrPublicPhotoViewFragment on the back stack with the whole list, the tapped position, the
 * load URL, the feed name and the toolbar text. The feed name picks the access mode: the ARCHIVE
 * name gives archive access, "search" gives normal access only while
 * SearchResultsFragment.isClickable is set, and any other name gives normal access.
 */
package com.talvinex.photos.android.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.modelData.Photo;

import java.util.ArrayList;

public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerGridAdapter.MyViewHolder> {

  private LayoutInflater layoutInflater;
  private ArrayList<Photo> ImgUrls;
  private String loadUrl;
  private Context mContext;
  private String photoType;
  private String feedView;
  private Activity mActivity;
  private String toolbarText;
  private OfflineInfo offlineInfo;

  public RecyclerGridAdapter(Activity activity, Context context,
      ArrayList<Photo> imgUrls, FragmentManager fragmentManager, String loadUrl, int position,
      String feedView, String photoType, String toolbarText, boolean is_private) {
    mContext = context;
    mActivity = activity;
    ImgUrls = imgUrls;
    layoutInflater = LayoutInflater.from(context);
    this.loadUrl = loadUrl;
    this.photoType = photoType;
    this.feedView = feedView;
    this.toolbarText = toolbarText;
    offlineInfo = new OfflineInfo(mContext);
  }

  @Override
  public int getItemCount() {
    return ImgUrls.size();
  }

  @Override
  public void onBindViewHolder(@NonNull final MyViewHolder viewHolder,
      @SuppressLint("RecyclerView") final int position) {
    // Glide keeps both the source and the transformed image in its disk cache, so scrolling back
    // to a row does not need a new download.
    String url = ImgUrls.get(position).getPicUrlMedium();

    Glide.with(mContext)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(viewHolder.ivPostedImage);

    viewHolder.ivPostedImage.setOnClickListener(v -> {
      offlineInfo.saveStringByKey("photo_type", photoType);
      // This check uses case-sensitive equals against the enum name, while the search check below
      // ignores case.
      if (feedView.equals(PhotoAccessType.ARCHIVE.toString())) {
        Utility.replaceFramgentWithBackStack(mActivity,
            PrivateOrPublicPhotoViewFragment.newInstance(ImgUrls, position, loadUrl, feedView,
                toolbarText, PhotoAccessType.ARCHIVE));
      } else if (feedView.equalsIgnoreCase("search")) {
        // While this flag is false, a tap in search results does nothing.
        if (SearchResultsFragment.isClickable) {
          Utility.replaceFramgentWithBackStack(mActivity,
              PrivateOrPublicPhotoViewFragment.newInstance(ImgUrls, position, loadUrl,
                  feedView, toolbarText, PhotoAccessType.NON_ARCHIVE));
        }
      } else {
        Utility.replaceFramgentWithBackStack(mActivity,
            PrivateOrPublicPhotoViewFragment.newInstance(ImgUrls, position, loadUrl, feedView,
                toolbarText, PhotoAccessType.NON_ARCHIVE));
      }
    });
  }

  @NonNull
  @Override
  public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int Viewtype) {
    View view = layoutInflater.inflate(R.layout.postimages, viewGroup, false);
    return new MyViewHolder(view);
  }

  /**
   * Both methods return the position, so every position is its own view type, and a holder made
   * for one row is never rebound to another row's image.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return position;
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView ivPostedImage;

    public MyViewHolder(View itemView) {
      super(itemView);
      ivPostedImage = itemView.findViewById(R.id.iv_posted_image);
    }
  }
}
