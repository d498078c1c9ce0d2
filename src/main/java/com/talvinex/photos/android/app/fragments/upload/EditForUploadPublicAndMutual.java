/*
 * Runs the photo editing screen, which applies effects, brightness/contrast/saturation
 * adjustments, free-hand paint, a draggable text label and stickers on a stacked image view and
 * drawing view inside one frame. The image arrives either as a loaded bitmap for a new upload or
 * as an image string for re-editing an existing feed photo. The isFromFeed argument chooses how it
 * ends: a new upload snapshots the frame, encodes it off the UI thread and opens the publish
 * screen, while a feed edit snapshots the frame and uploads it against the photo's id. Touch
 * handlers, seek bars and tool buttons all share the fields set in initialize, so initialize must
 * run before action.
 */
package com.talvinex.photos.android.app.fragments.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.FilterAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.upload.stickerClasses.StickerImageView;
import com.talvinex.photos.android.app.fragments.upload.stickerClasses.StickerTextView;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.models.ThumbnailItem;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.ColorFilterGenerator;
import com.talvinex.photos.android.app.others.ProgressRequestBody;
import com.talvinex.photos.android.app.others.ThumbnailsManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also receives the filter-thumbnail taps from FilterAdapter and the upload progress callbacks
 * from ProgressRequestBody. The frame, the sticker lists and the sticker picker tabs are static so
 * that addSticker can reach them without an instance, which means they always point at the views
 * of the most recently created screen.
 */
public class EditForUploadPublicAndMutual extends Fragment implements
		FilterAdapter.ThumbnailsAdapterListener,ProgressRequestBody.UploadCallbacks {
	private static final String PRIVACY = "privacy";
	/**
	 * Offset between the dragged text box and the raw pointer, captured on ACTION_DOWN and added
	 * back on every ACTION_MOVE.
	 */
	public static float dX, dY;
	List<ThumbnailItem> thumbnailItems;
	private String gatedImage;
	/**
	 * Sends colour-bar changes to the text while true and to the paint brush while false; only the
	 * paint tool sets it back to false.
	 */
	private boolean isTextAdding;
	private SeekBar saturation_seek;
	private SeekBar brightness_seek;
	private SeekBar contrast_seek;
	private SeekBar paintWidthSeek;
	private static FrameLayout flDraw;
	private EditText etDraggable;
	private LinearLayout llText;
	public static StickerTextView tv_sticker;
	public static StickerImageView ivSticker;
	/**
	 * Every sticker added to the frame, in the order added; a sticker's position here plus one is
	 * its view id, which the sticker tool uses to find it among the frame's children.
	 */
	public static List<StickerImageView> stickerImageViewList;
	private FilterAdapter mAdapter;
	private RecyclerView rvThumbList;
	private LinearLayout llffadj, ll_adjustment, ll_effects, llPaint, llTools,
			llDraw, llStickerEmoji;
	private View rootView;
	private ImageView ivUpload, ivDraw;
	private TextView tvBrightness, tvContrast, tvSaturation;
	private RelativeLayout rlBrightnessSeekbar, rlContrastSeekbar,
			rlSaturationSeekbar;
	private Button txt_back, txt_next , tvEditFeedImageDone;
	private Utility.FiltersListFragmentListener listener;
	private ImageView cancel_brightness, cancel_contrast, cancel_saturation;
	private ImageView ok_brightness, ok_contrast, ok_saturation;
	private String privacy;
	private boolean isFromFeed;
	private Photo photo;
	private View effects;
	private View adjust;
	private View texts;
	private View stickers;
	private View paint;
	private ArrayList<InterestValues> interestNameList;
	private ArrayList<String> cameraTypeList;
	/**
	 * Progress values last confirmed with the OK buttons; the cancel buttons reapply these and
	 * move the seek bars back to them.
	 */
	private int previousBrightness = 0;
	private int previousContrast = 0;
	private int previousSaturation = 0;
	/**
	 * Set only for a new upload; in feed mode it stays null and bitmap is replaced once Picasso
	 * finishes loading.
	 */
	private Bitmap gatedBitmap;
	/**
	 * Unfiltered source image that every filter is applied to, so each filter choice starts over
	 * from the original pixels.
	 */
	private Bitmap bitmap;
	private RelativeLayout rlParent;
	private DonutProgress progress;
	static {
		// Runs once when the class is first loaded, before any photo filter or thumbnail is
		// processed.
		System.loadLibrary("NativeImageProcessor");
	}
	private CircleImageView ivErase;
	private Context mContext;
	/**
	 * Set when Done is tapped so a second tap cannot start another upload.
	 */
	private boolean isPublished = false ;
	public static TabLayout stickerEmojiTablayout;
	public static ViewPager stickerEmojiViewpager;
	private Activity mActivity;

	private ColorSeekBar colorSeekBar;
	/**
	 * Canvas that draws strokes into baseBitmap; both are created together on the first touch of
	 * the drawing view and then kept.
	 */
	private Canvas canvas;
	private Paint paints;
	private float startX;
	private float startY;
	private Bitmap baseBitmap;
	private double calculatedWidth, calculatedHeight;
	/**
	 * Set by any tool button; when true, the back key asks for confirmation before leaving.
	 */
	private boolean isAnyEditToolSelected = false ;
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Throws ClassCastException unless the host is an AppCompatActivity; the stored activity
		// is later used to post thumbnails to the UI thread.
		mActivity = (AppCompatActivity) context;
		mContext = context ;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@SuppressLint("SourceLockedOrientationActivity")
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The screen is held in portrait while editing, and initialize must find the views before
		// action wires listeners to them.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		rootView = inflater.cloneInContext(new ContextThemeWrapper(mContext, R.style.AppTheme_Profile)).inflate(R.layout.edit_for_upload_public_and_mutual, container, false);
		initialize(rootView);
		action();
		return rootView;
	}

	/**
	 * Feed-edit variant: "image" holds a string and the photo is kept so its id can be sent with
	 * the upload. isFromFeed is expected to be true here, because action reads "image" as a string
	 * only in that case.
	 */
	public static EditForUploadPublicAndMutual newInstance(String image, String privacy, boolean isFromFeed , Photo photo) {
		Bundle args = new Bundle();
		EditForUploadPublicAndMutual fragment = new EditForUploadPublicAndMutual();
		args.putString("image", image);
		args.putString(PRIVACY, privacy);
		args.putBoolean("isFromFeed", isFromFeed);
		args.putParcelable("photo_for_edit", photo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * New-upload variant: "image" holds a Bitmap, and the interest and camera-type lists are
	 * forwarded to the publish screen later. isFromFeed is expected to be false so that action
	 * reads "image" as a Bitmap.
	 */
	public static EditForUploadPublicAndMutual newInstance(Bitmap image, String privacy, boolean isFromFeed, ArrayList<InterestValues> interestValues, ArrayList<String> stringArrayList) {
		EditForUploadPublicAndMutual fragment = new EditForUploadPublicAndMutual();
		Bundle args = new Bundle();
		args.putParcelable("image", image);
		args.putString(PRIVACY, privacy);
		args.putBoolean("isFromFeed", isFromFeed);
		args.putParcelableArrayList("interest_values", interestValues);
		args.putStringArrayList("camera_type_list", stringArrayList);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Adds a chosen sticker to the frame on top of what is there and closes the picker. It relies
	 * on the static frame, list and tabs set by initialize, so it can run only after a screen has
	 * been created.
	 */
	static void addSticker(Context context, int imgId) {
		ivSticker = new StickerImageView(context);
		ivSticker.setImageResource(imgId);
		EditForUploadPublicAndMutual.flDraw.addView(ivSticker);
		// The id is set before the add to the list, so the first sticker gets id 1, the second id
		// 2, and so on.
		ivSticker.setId(stickerImageViewList.size() + 1);
		stickerImageViewList.add(ivSticker);
		// The sticker tool hid every earlier sticker while the picker was open; this makes every
		// child of the frame visible again, including the new one.
		for (int childCount = 0; childCount < EditForUploadPublicAndMutual.flDraw.getChildCount(); childCount++) {
			EditForUploadPublicAndMutual.flDraw.getChildAt(childCount).setVisibility(View.VISIBLE);
		}
		if (tv_sticker!=null) {
			tv_sticker.setVisibility(View.VISIBLE);
		}
		stickerEmojiTablayout.setVisibility(View.GONE);
		stickerEmojiViewpager.setVisibility(View.GONE);
	}

//	set the data
	private void action() {

		// On devices with on-screen navigation keys, bottom padding the height of the navigation
		// bar keeps the tool row above the bar.
		if (Utility.hasSoftKeys(mContext)) {
			llffadj.setPadding(0, 0, 0, Utility.getNavheight(mContext));
		}
// get arguments
		if (getArguments() != null) {
			// Every argument is read here once and then cleared below.
			privacy = getArguments().getString(PRIVACY);
			isFromFeed = getArguments().getBoolean("isFromFeed");
			if (getArguments().containsKey("photo_for_edit")){
				photo = getArguments().getParcelable("photo_for_edit");
			}
			// The "image" key is read as a string or as a Bitmap depending on this flag, so it
			// must match the newInstance variant that was used.
			if (isFromFeed){
				gatedImage = getArguments().getString("image");
			}
			else {
				gatedBitmap = getArguments().getParcelable("image");
				// The frame, both image views and the parent are sized to the bitmap's pixel size,
				// for example 1080 by 1350, so the drawing layer lines up with the image and the
				// snapshot of the frame has the same size. The parent's height is then replaced by
				// calculateFinalBitmap.
				ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.fl_draw_upload_pub).getLayoutParams();
				layoutParams.height = gatedBitmap.getHeight();
				layoutParams.width = gatedBitmap.getWidth();
				rootView.findViewById(R.id.fl_draw_upload_pub).setLayoutParams(layoutParams);
				rootView.findViewById(R.id.fl_draw_upload_pub).requestLayout();

				ViewGroup.LayoutParams ivDraw_Layout_Params = ivDraw.getLayoutParams();
				ivDraw_Layout_Params.height = gatedBitmap.getHeight();
				ivDraw_Layout_Params.width = gatedBitmap.getWidth();
				ivDraw.setLayoutParams(ivDraw_Layout_Params);
				ivDraw.requestLayout();

				ViewGroup.LayoutParams ivUpload_Layout_Params = ivUpload.getLayoutParams();
				ivUpload_Layout_Params.height = gatedBitmap.getHeight();
				ivUpload_Layout_Params.width = gatedBitmap.getWidth();
				ivUpload.setLayoutParams(ivUpload_Layout_Params);
				ivUpload.requestLayout();

				ViewGroup.LayoutParams parentLayoutParams = rlParent.getLayoutParams();
				parentLayoutParams.height = gatedBitmap.getHeight();
				parentLayoutParams.width = gatedBitmap.getWidth();
				rlParent.setLayoutParams(parentLayoutParams);
				rlParent.requestLayout();

			}
			if (getArguments().getParcelableArrayList("interest_values")!=null){
				interestNameList = getArguments().getParcelableArrayList("interest_values");
				cameraTypeList = getArguments().getStringArrayList("camera_type_list");
			}
			// Removes the entries from the fragment's own argument bundle once they are read, so
			// the image is not kept there.
			getArguments().clear();
		}
		// In feed mode this is null until the Picasso success callback replaces it with the loaded
		// drawable's bitmap.
		bitmap = gatedBitmap;
		if(isFromFeed){
			tvEditFeedImageDone.setVisibility(View.VISIBLE);
			txt_next.setVisibility(View.GONE);
			// The image string is loaded twice, once into the base view and once into the drawing
			// view, so both layers start with the same picture.
			Picasso.get().load(gatedImage).into(ivUpload, new Callback() {
				@Override
				public void onSuccess() {
					bitmap = ((BitmapDrawable)ivUpload.getDrawable()).getBitmap();
				}

				@Override
				public void onError(Exception e) {

				}
			});
			Picasso.get().load(gatedImage).into(ivDraw);

		}
		else {
			ivUpload.setImageBitmap(bitmap);
			tvEditFeedImageDone.setVisibility(View.GONE);
			txt_next.setVisibility(View.VISIBLE);
			ivDraw.setImageBitmap(bitmap);

		}
		// Runs after the bitmap sizing above, so the parent's final height comes from this call.
		calculateFinalBitmap(bitmap);

// edit image done listener
		tvEditFeedImageDone.setOnClickListener(v -> {
			// The flag is set before anything else, so a second tap does not post twice; it is
			// cleared again when nothing could be sent (offline or a failed upload).
			if (!isPublished){
				isPublished = true;
				llDraw.setVisibility(View.GONE);
				stickerEmojiViewpager.setVisibility(View.GONE);
				stickerEmojiTablayout.setVisibility(View.GONE);
				showHideSticker(false);
				showHideText(false);
				disableTextAdding();
				disableTextAdding();
				// Only when a connection is present is the frame, with image, strokes, text and
				// stickers, flattened to a file and sent; otherwise the flag is reset so Done can
				// be tapped again.
				if(Utility.isConnected(mContext)){
					Bitmap finalBitmap = takeCurrentBitmap(flDraw);
					File file = Utility.convertToFile(mContext , finalBitmap, "upload");
					uploadPhotoForFeed(photo, file);
				}
				else {
					Utility.noConnetionMsg(mContext);
					isPublished = false;
					return;
				}
				Toast.makeText(mContext, "Posting...", Toast.LENGTH_LONG).show();
			}
		});
		ll_adjustment.setOnClickListener(view -> {
			// Adjustment filter tool selected
			isAnyEditToolSelected = true ;
			adjust.setVisibility(View.VISIBLE);
			effects.setVisibility(View.GONE);
			texts.setVisibility(View.GONE);
			stickers.setVisibility(View.GONE);
			paint.setVisibility(View.GONE);
			llTools.setVisibility(View.VISIBLE);
			stickerEmojiViewpager.setVisibility(View.GONE);
			stickerEmojiTablayout.setVisibility(View.GONE);
			showHideSticker(false);
			showHideText(false);
			rvThumbList.setVisibility(View.GONE);
			llDraw.setVisibility(View.GONE);
			paintWidthSeek.setVisibility(View.GONE);
			disableTextAdding();
		});
		ll_effects.setOnClickListener(view -> {
			// Effects filter tool selected
			isAnyEditToolSelected = true ;
			adjust.setVisibility(View.GONE);
			effects.setVisibility(View.VISIBLE);
			texts.setVisibility(View.GONE);
			stickers.setVisibility(View.GONE);
			paint.setVisibility(View.GONE);
			stickerEmojiViewpager.setVisibility(View.GONE);
			stickerEmojiTablayout.setVisibility(View.GONE);
			showHideSticker(false);
			showHideText(false);
			rvThumbList.setVisibility(View.VISIBLE);
			llTools.setVisibility(View.GONE);
			llDraw.setVisibility(View.GONE);
			paintWidthSeek.setVisibility(View.GONE);
			// Effects, sticker and text tools set the brush to zero width and transparent, so
			// touches on the drawing view leave no visible mark.
			paints.setStrokeWidth(0);
			paints.setColor(Color.TRANSPARENT);

			disableTextAdding();
		});
		llStickerEmoji.setOnClickListener(view -> {
				isAnyEditToolSelected = true ;
				stickerEmojiTablayout.setVisibility(View.VISIBLE);
				stickerEmojiViewpager.setVisibility(View.VISIBLE);
				stickers.setVisibility(View.VISIBLE);

				// The lists and the pager adapter are built again on every tap of the sticker
				// tool.
				List<Integer> stickersList = new ArrayList<>();
				List<Integer> emojiList = new ArrayList<>();
				initializeEmojiAndStickers(stickersList , emojiList);
				if (tv_sticker!=null) {
					tv_sticker.setVisibility(View.GONE);
				}
				SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), stickersList, emojiList);
				stickerEmojiViewpager.setAdapter(sectionsPagerAdapter);
				stickerEmojiTablayout.setupWithViewPager(stickerEmojiViewpager);
				showHideSticker(true);
				showHideText(false);

				// Hides every frame child whose id matches a sticker id while the picker is
				// showing; addSticker makes them visible again once a sticker is picked.
				for (int childIndex = 0; childIndex < flDraw.getChildCount(); childIndex++) {
					for (int StickerListIndex = 0; StickerListIndex < stickerImageViewList.size(); StickerListIndex++) {
						if (flDraw.getChildAt(childIndex).getId() == stickerImageViewList.get(StickerListIndex).getId()) {
							flDraw.getChildAt(childIndex).setVisibility(View.GONE);
						}
					}
				}
				llTools.setVisibility(View.GONE);

				llDraw.setVisibility(View.GONE);
				paintWidthSeek.setVisibility(View.GONE);
				paints.setStrokeWidth(0);
				paints.setColor(Color.TRANSPARENT);
				rvThumbList.setVisibility(View.GONE);
				adjust.setVisibility(View.GONE);
				effects.setVisibility(View.GONE);
				texts.setVisibility(View.GONE);
				stickers.setVisibility(View.VISIBLE);
				paint.setVisibility(View.GONE);
				disableTextAdding();
		});
		txt_back.setOnClickListener(view -> {
			// getFragmentManager returns null once the fragment is detached, so the pop is skipped
			// in that case.
			if (getFragmentManager()!=null) {
				getFragmentManager().popBackStack();
			}
		});

		tvBrightness.setOnClickListener(v -> {
			tvContrast.setVisibility(View.GONE);
			tvSaturation.setVisibility(View.GONE);
			rlBrightnessSeekbar.setVisibility(View.VISIBLE);
			rlContrastSeekbar.setVisibility(View.GONE);
			rlSaturationSeekbar.setVisibility(View.GONE);

			disableTextAdding();
		});

		ok_brightness.setOnClickListener(v -> {
			tvContrast.setVisibility(View.VISIBLE);
			tvSaturation.setVisibility(View.VISIBLE);
			rlBrightnessSeekbar.setVisibility(View.GONE);
			// Confirming stores the current value as the one a later cancel returns to.
			previousBrightness = brightness_seek.getProgress();
		});
		cancel_brightness.setOnClickListener(v -> {
			tvContrast.setVisibility(View.VISIBLE);
			tvSaturation.setVisibility(View.VISIBLE);
			rlBrightnessSeekbar.setVisibility(View.GONE);
			// Cancel reapplies the last confirmed brightness to both image layers and moves the
			// seek bar back to it, which also calls its change listener with that value.
			ivUpload.setColorFilter(ColorFilterGenerator.adjustBrightness(
					previousBrightness));
			ivDraw.setColorFilter(ColorFilterGenerator.adjustBrightness(
					previousBrightness));
			brightness_seek.setProgress(previousBrightness);
		});

		tvContrast.setOnClickListener(v -> {
			tvBrightness.setVisibility(View.GONE);
			tvSaturation.setVisibility(View.GONE);
			rlBrightnessSeekbar.setVisibility(View.GONE);
			rlContrastSeekbar.setVisibility(View.VISIBLE);
			rlSaturationSeekbar.setVisibility(View.GONE);

			disableTextAdding();
		});
		ok_contrast.setOnClickListener(v -> {
			tvBrightness.setVisibility(View.VISIBLE);
			tvSaturation.setVisibility(View.VISIBLE);
			rlContrastSeekbar.setVisibility(View.GONE);
			previousContrast = contrast_seek.getProgress();
		});
		cancel_contrast.setOnClickListener(v -> {
			tvBrightness.setVisibility(View.VISIBLE);
			tvSaturation.setVisibility(View.VISIBLE);
			rlContrastSeekbar.setVisibility(View.GONE);
			// Uses the same division by 50 as the contrast seek bar, so for example a stored 75 is
			// applied as 1.5.
			ivUpload.setColorFilter(ColorFilterGenerator.adjustContrast(
					previousContrast/50F));
			ivDraw.setColorFilter(ColorFilterGenerator.adjustContrast(
					previousContrast/50F));
			contrast_seek.setProgress(previousContrast);
		});

		tvSaturation.setOnClickListener(v -> {
			tvContrast.setVisibility(View.GONE);
			tvBrightness.setVisibility(View.GONE);
			rlSaturationSeekbar.setVisibility(View.VISIBLE);

			disableTextAdding();
		});
		ok_saturation.setOnClickListener(v -> {
			tvContrast.setVisibility(View.VISIBLE);
			tvBrightness.setVisibility(View.VISIBLE);
			rlSaturationSeekbar.setVisibility(View.GONE);
			previousSaturation = saturation_seek.getProgress();
		});
		cancel_saturation.setOnClickListener(v -> {
			tvContrast.setVisibility(View.VISIBLE);
			tvBrightness.setVisibility(View.VISIBLE);
			rlSaturationSeekbar.setVisibility(View.GONE);
			ivUpload.setColorFilter(ColorFilterGenerator.adjustSaturation(
					previousSaturation));
			ivDraw.setColorFilter(ColorFilterGenerator.adjustSaturation(
					previousSaturation));
			saturation_seek.setProgress(previousSaturation);
		});

		// Text tool: any earlier text sticker is taken off the frame and a fresh one is made, so
		// only one text label exists at a time.
		llText.setOnClickListener(v -> {
			isAnyEditToolSelected = true ;
			stickerEmojiViewpager.setVisibility(View.GONE);
			stickerEmojiTablayout.setVisibility(View.GONE);
			adjust.setVisibility(View.GONE);
			effects.setVisibility(View.GONE);
			texts.setVisibility(View.VISIBLE);
			stickers.setVisibility(View.GONE);
			paint.setVisibility(View.GONE);
			showHideSticker(false);
			if (tv_sticker!=null) {
				flDraw.removeView(tv_sticker);
			}
			tv_sticker = new StickerTextView(mContext);
			rvThumbList.setVisibility(View.GONE);
			llTools.setVisibility(View.GONE);
			llDraw.setVisibility(View.VISIBLE);
			ivErase.setVisibility(View.GONE);
			paintWidthSeek.setVisibility(View.GONE);
			isTextAdding = true;
			etDraggable.setEnabled(true);
			etDraggable.setVisibility(View.VISIBLE);
			etDraggable.setCursorVisible(true);
			etDraggable.setFocusable(true);
			etDraggable.setFocusableInTouchMode(true);
			etDraggable.requestFocus();
			paints.setStrokeWidth(0);
			paints.setColor(Color.TRANSPARENT);
			Utility.showSoftKeyBoard(mContext, etDraggable);
		});

		// On Done from the keyboard, the typed text and the current colour go into the new text
		// sticker, which is then added to the frame. The handler returns true for every action id,
		// so other IME actions are consumed without effect.
		etDraggable.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				disableTextAdding();
				etDraggable.setVisibility(View.GONE);
				tv_sticker.setText(etDraggable.getText().toString());
				tv_sticker.setTextColor(colorSeekBar.getColor());
				flDraw.addView(tv_sticker);
			}
			return true;
		});

		colorSeekBar.setOnColorChangeListener((position, alphaPosition, color) -> {
			// The colour goes to the text box and text sticker while text is being added,
			// otherwise to the brush.
			if (isTextAdding) {
				etDraggable.setTextColor(color);
				tv_sticker.setTextColor(colorSeekBar.getColor());
			} else {
				paints.setColor(color);
			}
		});
		etDraggable.setOnTouchListener((v, event) -> {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etDraggable, InputMethodManager.SHOW_IMPLICIT);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Example: the box at x 100 touched at raw x 250 gives dX of -150; moving to
					// raw x 300 then puts the box at x 150, so it keeps its offset under the
					// finger.
					dX = v.getX() - event.getRawX();
					dY = v.getY() - event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					Utility.hideSoftKeyBoard(mContext, rootView);
					v.setY(event.getRawY() + dY);
					v.setX(event.getRawX() + dX);
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					// Returning false for other actions lets the view handle them normally.
					return false;
			}
			return true;
		});
		llPaint.setOnClickListener(view -> {
			isAnyEditToolSelected = true ;
			rvThumbList.setVisibility(View.GONE);
			llDraw.setVisibility(View.VISIBLE);
			ivErase.setVisibility(View.VISIBLE);
			llTools.setVisibility(View.GONE);
			paintWidthSeek.setVisibility(View.VISIBLE);
			stickerEmojiViewpager.setVisibility(View.GONE);
			stickerEmojiTablayout.setVisibility(View.GONE);
			ivDraw.setVisibility(View.VISIBLE);
			adjust.setVisibility(View.GONE);
			effects.setVisibility(View.GONE);
			texts.setVisibility(View.GONE);
			stickers.setVisibility(View.GONE);
			paint.setVisibility(View.VISIBLE);
			showHideSticker(false);
			showHideText(false);
			isTextAdding = false;
			// A new Paint drops the CLEAR mode the erase button may have set, so the paint tool
			// always starts drawing colour, at width 10, with the colour bar's current colour.
			paints = new Paint();
			paintWidthSeek.setProgress(10);
			paints.setStrokeWidth(10);
			paints.setColor(colorSeekBar.getColor());
			disableTextAdding();
		});
		// The brush starts at zero width and transparent, so nothing is drawn until the paint tool
		// is chosen.
		paints = new Paint();
		paints.setStrokeWidth(0);
		paints.setColor(Color.TRANSPARENT);
		ivDraw.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The stroke layer is created once, on the first touch, at the base image
					// view's current size, and kept for later strokes.
					if (baseBitmap == null) {
						baseBitmap = Bitmap.createBitmap(ivUpload.getWidth(), ivUpload.getHeight(), Bitmap.Config.ARGB_8888);
						canvas = new Canvas(baseBitmap);
						canvas.drawColor(Color.TRANSPARENT);
					}
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float stopX = event.getX();
					float stopY = event.getY();
					// Each move draws a segment from the last point to the new one, then the new
					// point becomes the start of the next segment.
					canvas.drawLine(startX, startY, stopX, stopY, paints);
					startX = event.getX();
					startY = event.getY();

					ivDraw.setImageBitmap(baseBitmap);
					break;
			}
			return true;
		});
		ivErase.setOnClickListener(v -> {
			// With CLEAR mode each stroke wipes pixels in the stroke layer instead of painting, at
			// the width chosen on the slider.
			paints.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paints.setStrokeWidth(paintWidthSeek.getProgress());
		});
		paintWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Width changes apply to the shared brush, including while in erase mode.
				paints.setStrokeWidth(i);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		brightness_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				// The brightness value is passed straight from the seek bar. Each setColorFilter
				// call replaces the view's current colour filter, and the same filter goes to both
				// layers so they stay matched.
				ivUpload.setColorFilter(ColorFilterGenerator.adjustBrightness(
						progress));
				ivDraw.setColorFilter(ColorFilterGenerator.adjustBrightness(
						progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		contrast_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				// Progress is divided by 50, so for example 50 gives 1.0 and 100 gives 2.0.
				ivUpload.setColorFilter(ColorFilterGenerator.adjustContrast(
						progress / 50F));
				ivDraw.setColorFilter(ColorFilterGenerator.adjustContrast(
						progress / 50F));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		saturation_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				// Saturation also takes the raw seek bar value, applied to both layers.
				ivUpload.setColorFilter(ColorFilterGenerator.adjustSaturation(
						progress));
				ivDraw.setColorFilter(ColorFilterGenerator.adjustSaturation(
						progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		txt_next.setOnClickListener(v -> {
			Log.d("log", "click");
			llDraw.setVisibility(View.GONE);
			stickerEmojiViewpager.setVisibility(View.GONE);
			stickerEmojiTablayout.setVisibility(View.GONE);
			disableTextAdding();
			showHideSticker(false);
			showHideText(false);
			// The task snapshots the frame, encodes it off the UI thread and opens the publish
			// screen.
			new SaveImage().execute();
		});
		// Thumbnails are built from whatever bitmap holds at this point.
		initFilterList(bitmap);
		// handle the back key
		rootView.setFocusableInTouchMode(true);
		// The root view needs focus to receive the key events handled below.
		rootView.requestFocus();
		rootView.setOnKeyListener((v, keyCode, event) -> {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				// Acting only on ACTION_UP keeps one back press from popping the screen or showing
				// the dialog twice.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (isAnyEditToolSelected){
						new AlertDialog.Builder(mContext)
								.setTitle("Discard changes?")
								.setPositiveButton("Yes", (dialog, whichButton) -> {
									if (getFragmentManager()!=null) {
										getFragmentManager().popBackStack();
									}
								})
								.setNegativeButton("No", (dialog, whichButton) -> dialog.dismiss())
								.create()
								.show();
					}
					// should pop the fragment from the back stack
					else {
						if (getFragmentManager()!=null) {
							getFragmentManager().popBackStack();
						}
					}
				}
				// Returning true for both the press and the release consumes the back key here, so
				// the activity does not handle it as well.
				return true;
			} else {
				return false;
			}
		});
	}
	/**
	 * Sets the parent's height from OfflineInfo and lets the base image wrap its content; the
	 * bitmap argument plays no part in the result.
	 */
	private void calculateFinalBitmap(Bitmap bitmap) {
		OfflineInfo offlineInfo = new OfflineInfo(mContext) ;
		rlParent.getLayoutParams().height = offlineInfo.getScreenHeightSeventy();
		ivUpload.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		ivUpload.requestFocus();
		rlParent.requestFocus();
	}


	/**
	 * Locks the text box and hides the keyboard; it does not change isTextAdding, so the colour
	 * bar keeps recolouring the text until the paint tool is picked.
	 */
	private void disableTextAdding() {
		etDraggable.setEnabled(false);
		etDraggable.setCursorVisible(false);
		etDraggable.setFocusable(false);
		etDraggable.setFocusableInTouchMode(false);
		Utility.hideSoftKeyBoard(mContext, rootView);
	}
	/**
	 * The adapter is bound to thumbnailItems, which prepareThumbnail later fills on the UI thread.
	 */
	private void initFilterList(Bitmap bitmap) {
		thumbnailItems = new ArrayList<>();
		mAdapter = new FilterAdapter(thumbnailItems, this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
		rvThumbList.setLayoutManager(layoutManager);
		rvThumbList.setItemAnimator(new DefaultItemAnimator());
		// spacing between filter items
		int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()); // in pixels
        // 8 dp converted to pixels for the current display density, used as the gap between
        // thumbnails.
        rvThumbList.addItemDecoration(new Utility.SpacesItemDecoration(space));
        rvThumbList.setAdapter(mAdapter);
		prepareThumbnail(bitmap);
	}

//	 initialization
	private void initialize(View view) {
		// The sticker list is static, so it is replaced here each time a screen is created.
		stickerImageViewList = new ArrayList<>();
		txt_back = view.findViewById(R.id.back_btn_public);
		txt_next = view.findViewById(R.id.next_btn_public);
		ivUpload = view.findViewById(R.id.image_edit_upload_pub);
		ivDraw = view.findViewById(R.id.iv_canvas_draw_upload_pub);
		tvBrightness = view.findViewById(R.id.brightness_public);
		tvContrast = view.findViewById(R.id.contrast_public);
		tvSaturation = view.findViewById(R.id.saturation_public);
		llffadj = view.findViewById(R.id.ll_eff_adj);
		effects = view.findViewById(R.id.line_effects);
		adjust = view.findViewById(R.id.line_adjust);
		texts = view.findViewById(R.id.line_text);
		stickers = view.findViewById(R.id.line_stickers);
		paint = view.findViewById(R.id.line_paint);
		rlBrightnessSeekbar = view.findViewById(R.id.rl_brightness_seekbar);
		rlContrastSeekbar = view.findViewById(R.id.rl_contrast_seekbar);
		rlSaturationSeekbar = view.findViewById(R.id.rl_saturation_seekbar);
		cancel_brightness = view.findViewById(R.id.iv_seekbar_cancel_brightness);
		cancel_contrast = view.findViewById(R.id.iv_seekbar_cancel_contrast);
		cancel_saturation = view.findViewById(R.id.iv_seekbar_cancel_saturation);
		ok_brightness = view.findViewById(R.id.iv_seekbar_ok_brightness);
		ok_contrast = view.findViewById(R.id.iv_seekbar_ok_contrast);
		ok_saturation = view.findViewById(R.id.iv_seekbar_ok_saturation);
		paintWidthSeek = view.findViewById(R.id.seekBar_paint_width);
		brightness_seek = view.findViewById(R.id.seekBar_brightness);
		contrast_seek = view.findViewById(R.id.seekBar_contrast);
		saturation_seek = view.findViewById(R.id.seekBar_saturation);
		etDraggable = view.findViewById(R.id.tv_draggable_upload_pub);
		llDraw = view.findViewById(R.id.ll_pub_upload_drawing);
		ll_effects = view.findViewById(R.id.ll_effects);
		ll_adjustment = view.findViewById(R.id.ll_adjust);
		llText = view.findViewById(R.id.ll_text);
		llPaint = view.findViewById(R.id.ll_paint);
		colorSeekBar = view.findViewById(R.id.colorSlider);
		// Stored in a static field so addSticker can add to it.
		flDraw = view.findViewById(R.id.fl_draw_upload_pub);
		rlParent = view.findViewById(R.id.rl_parent);
		ivErase = view.findViewById(R.id.iv_erase_pub_upload);
		llTools = view.findViewById(R.id.ll_tools);
		llStickerEmoji = view.findViewById(R.id.ll_Sticker_emoji);
		stickerEmojiTablayout = view.findViewById(R.id.tabs_sticker_emoji);
		stickerEmojiViewpager = view.findViewById(R.id.viewpager_sticker_emoji);
		rvThumbList = view.findViewById(R.id.rv_filters);
		tvEditFeedImageDone = view.findViewById(R.id.tv_edit_feed_done);
	}

// 	emoji and stickers setting on list
	private void initializeEmojiAndStickers(List<Integer> sticker, List<Integer> emoji) {
		// Items are added in this order and handed in this order to the sticker page and the emoji
		// page of the picker.
		sticker.add(R.drawable.ic_sticker_baloon_two);
		sticker.add(R.drawable.ic_sticker_coffee);
		sticker.add(R.drawable.ic_sticker_like);
		sticker.add(R.drawable.ic_sticker_dislike);
		sticker.add(R.drawable.ic_sticker_glasses);
		sticker.add(R.drawable.ic_sticker_hat);
		sticker.add(R.drawable.ic_beach);
		sticker.add(R.drawable.ic_camera);
		sticker.add(R.drawable.ic_dancing);
		sticker.add(R.drawable.ic_dog);
		sticker.add(R.drawable.ic_joint);
		sticker.add(R.drawable.ic_monkey);
		sticker.add(R.drawable.ic_moon);
		sticker.add(R.drawable.ic_palms);
		sticker.add(R.drawable.ic_rabbit);
		sticker.add(R.drawable.ic_rocket);
		sticker.add(R.drawable.ic_snow);
		sticker.add(R.drawable.ic_stanley);
		sticker.add(R.drawable.ic_illluminati);
		sticker.add(R.drawable.ic_sticker_corna);
		sticker.add(R.drawable.ic_sticker_car);
		sticker.add(R.drawable.ic_sticker_heart_red);
		sticker.add(R.drawable.ic_sticker_lips);
		sticker.add(R.drawable.ic_sticker_mog);
		sticker.add(R.drawable.ic_sticker_plane);
		sticker.add(R.drawable.ic_sticker_pizza);
		sticker.add(R.drawable.ic_sticker_pot);
		sticker.add(R.drawable.ic_sun);
		sticker.add(R.drawable.ic_stars);
		sticker.add(R.drawable.ic_sticker_thuglife);
		emoji.add(R.drawable.ic_happy);
		emoji.add(R.drawable.ic_happy_one);
		emoji.add(R.drawable.ic_happy_two);
		emoji.add(R.drawable.ic_happy_three);
		emoji.add(R.drawable.ic_happy_five);
		emoji.add(R.drawable.ic_sad);
		emoji.add(R.drawable.ic_sad_two);
		emoji.add(R.drawable.ic_sad_nine);
		emoji.add(R.drawable.ic_sad_ten);
		emoji.add(R.drawable.ic_sad_eleven);
		emoji.add(R.drawable.ic_angry);
		emoji.add(R.drawable.ic_alien);
		emoji.add(R.drawable.ic_angel);
		emoji.add(R.drawable.ic_angry_two);
		emoji.add(R.drawable.ic_angry_four);
		emoji.add(R.drawable.ic_cat);
		emoji.add(R.drawable.ic_cat_one);
		emoji.add(R.drawable.ic_cat_two);
		emoji.add(R.drawable.ic_cat_three);
		emoji.add(R.drawable.ic_cat_five);
		emoji.add(R.drawable.ic_cat_four);
		emoji.add(R.drawable.ic_cat_six);
		emoji.add(R.drawable.ic_cat_seven);
		emoji.add(R.drawable.ic_cat_eight);
		emoji.add(R.drawable.ic_clown);
		emoji.add(R.drawable.ic_cool);
		emoji.add(R.drawable.ic_cowboy);
		emoji.add(R.drawable.ic_crying);
		emoji.add(R.drawable.ic_crying_two);
		emoji.add(R.drawable.ic_demon);
		emoji.add(R.drawable.ic_demon_one);
		emoji.add(R.drawable.ic_devil);
		emoji.add(R.drawable.ic_devil_one);
		emoji.add(R.drawable.ic_embarrassed);
		emoji.add(R.drawable.ic_embarrassed_one);
		emoji.add(R.drawable.ic_embarrassed_three);
		emoji.add(R.drawable.ic_favorite);
		emoji.add(R.drawable.ic_ghost);
		emoji.add(R.drawable.ic_happy);
		emoji.add(R.drawable.ic_happy_one);
		emoji.add(R.drawable.ic_happy_two);
		emoji.add(R.drawable.ic_happy_three);
		emoji.add(R.drawable.ic_happy_five);
		emoji.add(R.drawable.ic_happy_seven);
		emoji.add(R.drawable.ic_injured);
		emoji.add(R.drawable.ic_kiss_three);
		emoji.add(R.drawable.ic_laughing);
		emoji.add(R.drawable.ic_laughing_one);
		emoji.add(R.drawable.ic_laughing_three);
		emoji.add(R.drawable.ic_laughing_two);
		emoji.add(R.drawable.ic_love);
		emoji.add(R.drawable.ic_monkey);
		emoji.add(R.drawable.ic_monkey_one);
		emoji.add(R.drawable.ic_monkey_two);
		emoji.add(R.drawable.ic_muted);
		emoji.add(R.drawable.ic_nerd);
		emoji.add(R.drawable.ic_poo);
		emoji.add(R.drawable.ic_rich);
		emoji.add(R.drawable.ic_rich_one);
		emoji.add(R.drawable.ic_sad);
		emoji.add(R.drawable.ic_sad_two);
		emoji.add(R.drawable.ic_sad_nine);
		emoji.add(R.drawable.ic_sad_eleven);
		emoji.add(R.drawable.ic_sad_ten);
		emoji.add(R.drawable.ic_secret);
		emoji.add(R.drawable.ic_shocked_four);
		emoji.add(R.drawable.ic_shocked_five);
		emoji.add(R.drawable.ic_shocked_six);
		emoji.add(R.drawable.ic_sick);
		emoji.add(R.drawable.ic_sick_one);
		emoji.add(R.drawable.ic_silent);
		emoji.add(R.drawable.ic_skull);
		emoji.add(R.drawable.ic_sleeping_one);
		emoji.add(R.drawable.ic_space_invaders);
		emoji.add(R.drawable.ic_surprised_one);
		emoji.add(R.drawable.ic_suspicious);
		emoji.add(R.drawable.ic_thinking);
		emoji.add(R.drawable.ic_thinking_one);
		emoji.add(R.drawable.ic_tongue_two);
		emoji.add(R.drawable.ic_tongue_three);
		emoji.add(R.drawable.ic_vomit);
	}
//	thumbnails
	private void prepareThumbnail(final Bitmap bitmap) {
		// Builds one unfiltered "normal" thumbnail first, then one for each filter in the pack,
		// all from the same source bitmap.
		Runnable r = () -> {
			// ThumbnailsManager is used through static calls, so its queue is emptied before the
			// new thumbnails are added.
			ThumbnailsManager.clearThumbs();
			ThumbnailItem thumbnailItem = new ThumbnailItem();
			thumbnailItem.image = bitmap;
			thumbnailItem.filterName = getString(R.string.filter_normal);
			ThumbnailsManager.addThumb(thumbnailItem);
			java.util.List<Filter> filters = FilterPack.getFilterPack(mActivity);
			for (Filter filter : filters) {
				ThumbnailItem tI = new ThumbnailItem();
				tI.image = bitmap;
				tI.filter = filter;
				ThumbnailsManager.addThumb(tI);
			}
			// Processing runs on this worker thread; only the list swap and the adapter refresh
			// happen on the UI thread.
			final List<ThumbnailItem> processed = ThumbnailsManager.processThumbs();
			// The thumbnails are made on a worker thread; the list is filled and the adapter
			// notified on the UI thread.
			mActivity.runOnUiThread(() -> {
				thumbnailItems.clear();
				thumbnailItems.addAll(processed);
				mAdapter.notifyDataSetChanged();
			});
		};
        // A plain thread is started on each call.
        new Thread(r).start();
	}

//	sticker show or hide
	private void showHideSticker(boolean is) {
		// Hiding removes each sticker's controls and disables it; showing restores both.
		if (!is) {
			if (stickerImageViewList.size() > 0) {
				for (int i = 0; i < stickerImageViewList.size(); i++) {
					stickerImageViewList.get(i).setControlItemsHidden(true);
					stickerImageViewList.get(i).setEnabled(false);
				}
			}
		} else {
			if (stickerImageViewList.size() > 0) {
				for (int i = 0; i < stickerImageViewList.size(); i++) {
					stickerImageViewList.get(i).setControlItemsHidden(false);
					stickerImageViewList.get(i).setEnabled(true);
				}
			}
		}
	}
//	text show or hide
	private void showHideText(boolean is) {
		// Does nothing when no text sticker has been made yet.
		if (tv_sticker!=null) {
			if (is) {
				tv_sticker.setControlItemsHidden(false);
				tv_sticker.setEnabled(true);
			} else {
				tv_sticker.setControlItemsHidden(true);
				tv_sticker.setEnabled(false);
			}
		}
	}
	/**
	 * Draws the view and all its children into a new ARGB bitmap of the view's current size.
	 * Bitmap.createBitmap throws when the width or height is zero, so the view must already be
	 * laid out.
	 */
	private Bitmap takeCurrentBitmap (View view){
		Bitmap bmptmp = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmptmp);
		view.draw(canvas);
		return bmptmp ;

	}
	private void uploadPhotoForFeed(Photo photo, File file) {
		// The progress dialog's donut is kept in a field so onProgressUpdate and onFinish can
		// update it while the body is written.
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.upload_progress);
		progress = dialog.findViewById(R.id.donut_progress);
		dialog.show();
		// The body reports back to this fragment through the UploadCallbacks methods as the file
		// is written.
		ProgressRequestBody imageBody = new ProgressRequestBody(file, "PNG", this);
		MultipartBody.Part imageFileName = MultipartBody.Part.createFormData("image", file.getName(), imageBody);
		TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
		// The request carries the file as the "image" part and the photo's id as a plain-text
		// part.
		Call<JsonElement> call = apiService.uploadImageAfterEdit("https://www.photoapp.example/home/UploadEdit", imageFileName, RequestBody.create(MediaType.parse("text/plain"), String.valueOf(photo.getId())));
		call.enqueue(new retrofit2.Callback<JsonElement>() {
			@Override
			public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
				dialog.dismiss();
				// Counts as an edit only when the HTTP call succeeded and the body's "status"
				// equals "ok" in any case. Then the photo's edit count goes up by one, the photo
				// is posted on the EventBus and the screen closes.
				if (response.isSuccessful()) {
					try {
						if (response.body() != null
								&& new JSONObject(response.body().toString()).getString("status").equalsIgnoreCase("ok")) {
							// edit successful
							photo.setTotalEditPhoto(photo.getTotalEditPhoto() + 1);
							EventBus.getDefault().post(photo);
							Toast.makeText(mContext, "Successfully Edited", Toast.LENGTH_LONG).show();
							if (getFragmentManager()!=null) {
								getFragmentManager().popBackStack();
							}
						}

					} catch (JSONException e) {
						// A body without a "status" string lands here and is only printed.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(@NotNull Call<JsonElement> call, @NotNull Throwable t) {
				// On a network failure the flag is cleared so the user can tap Done again.
				dialog.dismiss();
				isPublished = false;
				Toast.makeText(mContext, "Failed to post. Please try again", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clears what super wrote, so nothing from this fragment is saved in the state bundle.
		outState.clear();
	}
	@Override
	public void onFilterSelected(Filter filter) {
		// The event is forwarded only when a listener has been set; the filter is still shown
		// either way.
		if (listener != null) {
			listener.onFilterSelected(filter);
			stickerEmojiTablayout.setVisibility(View.GONE);
			stickerEmojiViewpager.setVisibility(View.GONE);
		}
		// Each layer gets its own mutable copy of the source, so filtering never alters bitmap and
		// a later filter choice does not stack on this one.
		ivUpload.setImageBitmap(filter.processFilter(bitmap.copy(bitmap.getConfig(), true)));
		ivDraw.setImageBitmap(filter.processFilter(bitmap.copy(bitmap.getConfig(), true)));
	}

	// capture the edited image and open the publish screen
	@SuppressLint("StaticFieldLeak")
	private class SaveImage extends AsyncTask<Void, Void, Void> {
		/**
		 * The snapshot is taken in onPreExecute on the UI thread, where views can be drawn, and
		 * only the encoding runs in doInBackground.
		 */
		private ProgressDialog progressDialog;
		private Bitmap finalBitmap;
		private String encodedImage;
		@Override
		protected Void doInBackground(Void... params) {
			// Turns the snapshot into a string with Utility.BitMapToString so it can be passed to
			// the publish screen.
			encodedImage = Utility.BitMapToString(finalBitmap);
			return null;
		}
//	show progress for save image and after that next fragment will load
		@Override
		protected void onPostExecute (Void aVoid){
			super.onPostExecute(aVoid);
			// Runs on the UI thread after encoding, replacing this screen with the publish screen
			// and keeping it on the back stack.
			Utility.replaceFramgentWithBackStack(mContext, PublishPicture.newInstance(encodedImage , privacy , interestNameList , cameraTypeList));
			progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute () {
			// The dialog cannot be cancelled, so the user cannot leave while the image is being
			// encoded.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("Saving image...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Taken after the dialog is shown, at the frame's current size.
			finalBitmap = takeCurrentBitmap(flDraw);
		}
	}

	@Override
	public void onProgressUpdate(int percentage) {
		// Called with the current percentage as the upload body is written, and updates the donut
		// made in uploadPhotoForFeed.
		progress.setProgress(percentage);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onFinish() {
		// Sets the donut to full once the body has been written.
		progress.setProgress(100);
	}

//	 set viewpager for sticker and emoji in one
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Serves two picker pages: stickers at position 0 and emoji at position 1.
		 */
		private List<Integer> stickerEmojiList;
		private List<Integer> emojiList;
		private SectionsPagerAdapter(FragmentManager fm, List<Integer> stickerEmojiList, List<Integer> emojiList) {
			super(fm);
			this.stickerEmojiList = stickerEmojiList;
			this.emojiList = emojiList;
		}
		@Override
		public Fragment getItem(int position) {
			// getCount is 2, so only positions 0 and 1 are asked for and the null return is never
			// reached.
			switch (position) {
				case 0:
					return StickerEmojiFragment.newInstance(stickerEmojiList);
				case 1:
					return StickerEmojiFragment.newInstance(emojiList);
			}
			return null;
		}
		@Override
		public int getCount() {
			// This fixed count must match the cases in getItem and getPageTitle.
			return 2;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.txt_stickers);
				case 1:
					return getString(R.string.txt_emoticons);
			}
			return null;
		}
	}
}
