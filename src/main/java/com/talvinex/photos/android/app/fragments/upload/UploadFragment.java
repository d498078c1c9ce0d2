/*
 * Lets the user pick a photo, frame it and move on to the next step of posting. On view creation
 * the fragment loads an image with no user action. That image is the path passed in the arguments,
 * or else the first path from a media-store query, and a first-run tutorial goes before it. The
 * gallery button (EasyImage) and the camera button (Pix) replace that image. Every image is
 * decoded, scaled, turned upright from its EXIF tag and then shown. The field `file` must name the
 * source of the current bitmap before getBitmapForRotateImage runs, because that method reads the
 * EXIF tag from it. Next either captures the framed area for a normal post or compresses the plain
 * image for a competition, then opens the following fragment with the privacy value and the
 * interest and camera-type lists that loadInterests fills in the background.
 */
package com.talvinex.photos.android.app.fragments.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.github.clans.fab.FloatingActionButton;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.GalleryImageClickListener;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.ZoomableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import needle.Needle;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadFragment extends Fragment implements GalleryImageClickListener {

    /**
     * Sent as the screen class in the analytics screen-view event.
     */
    private final String TAG = "UploadFragment";
    private Activity mActivity;
    private ArrayList<InterestValues> interestNameList;
    private ArrayList<String> cameraTypeList;

    private int displayWidth, displayHeight;
    private FloatingActionButton btnUploadGallery, btnUploadCamera, btnRotate;
    /**
     * modifiedBitmap holds the last decoded, resized and rotated image; bitmap is set only when
     * Next reads the competition image back from its view.
     */
    private Bitmap modifiedBitmap, bitmap;
    private Button back_button, next_button;
    private ZoomableImageView zoomableImage;
    /**
     * Holds "public", "friends" or "competition" and is passed to the next fragment; the empty
     * check on Next looks for the initial value.
     */
    private String privacy = "";
    private FrameLayout frUpload;
    /**
     * Fitted size from calculateFinalBitmap; cropping falls back on it when the zoomable view
     * reports a zero content size.
     */
    float scaledWidth, scaledHeight;
    /**
     * Every request from takePermission uses this one code, whichever action started it, so
     * onRequestPermissionsResult has to use the flags below to tell the callers apart.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 12345;


    private RadioButton rbPublic;
    private RadioButton rbInsider;
    /**
     * isFromCompetition and isFromPhoneGallery come from the arguments in onCreate; the two
     * uploading flags are set by the gallery and camera buttons so a granted permission can resume
     * the right action.
     */
    private boolean isFromCompetition = false;
    private boolean isFromPhoneGallery = false;
    private boolean isUploadingFromGallery = false;
    private boolean isUploadingFromCamera = false;


    private TextView tvPostPrivacy;
    private ImageView ivImageForCompetition;

    /**
     * Image paths from the media-store query in reverse row order; index 0 is the image that loads
     * on its own.
     */
    private ArrayList<String> allPhoneGalleryPhoto;
    private OfflineInfo offlineInfo;
    /**
     * Source file of the current image; getBitmapForRotateImage reads the EXIF orientation from
     * here.
     */
    private File file;
    private Bitmap originalBitmap;
    private LinearLayout llPrivacy;
    private LinearLayout llCompTerms;
    private LinearLayout llRotateGalleryBtn;
    private LinearLayout llPinchZoom;
    /**
     * Loading dialog shown while openPicFromGallery decodes; every permission-result branch
     * dismisses it if it is still showing.
     */
    private ProgressDialog openingPd;
    /**
     * Path or URI string from the arguments; it stays empty unless newInstance(String) was used.
     */
    private String phoneGalleryImagePath = "";
    private int rotateValue = 0;
    private final int PHOTO_EDITOR_REQUEST_CODE = 231;
    private String imageType = "";
    private ItemContest itemContest;
    /**
     * Tutorial overlays, kept so onStop can close them.
     */
    private TutoShowcase tutoShowcase;
    private TutoShowcase tutoShowcaseFingure;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;


    /**
     * The host must be an Activity, or the cast throws ClassCastException; both fields then refer
     * to the same object.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mActivity = (Activity) context;
        this.mContext = context;
    }

    /**
     * Arguments go in through the newInstance factories and are read back in onCreate.
     */
    public UploadFragment() {
        // Required empty public constructor
    }

    /**
     * Locks the screen to portrait and inflates with the profile theme layered over the activity.
     * initialize must run before action, because action uses the views and OfflineInfo that
     * initialize sets up.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mActivity, R.style.AppTheme_Profile);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = localInflater.inflate(R.layout.upload_new, container, false);
        initialize(view);
        action();
        return view;
    }

    /**
     * Sets the layout for normal or competition mode, starts the first image load, wires the
     * buttons and starts the interests request and the analytics event.
     */
    private void action() {
        // The frame takes the same height that calculateFinalBitmap and cropping use as their
        // upper limit.
        frUpload.getLayoutParams().height = offlineInfo.getScreenHeightSeventy();
        frUpload.requestLayout();
        openingPd = new ProgressDialog(mContext);
        openingPd.setMessage("Loading image...");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;
        // The zoomable view neither saves nor restores its own state, so it shows only what the
        // loading code sets.
        zoomableImage.setSaveEnabled(false);
        zoomableImage.setSaveFromParentEnabled(false);

        // Competition mode hides the privacy choice and shows the plain image view instead of the
        // zoomable one, and it loads the first image at once.
        if (isFromCompetition) {
            llPrivacy.setVisibility(View.GONE);
            tvPostPrivacy.setVisibility(View.GONE);
            llCompTerms.setVisibility(View.VISIBLE);
            ivImageForCompetition.setVisibility(View.VISIBLE);
            zoomableImage.setVisibility(View.GONE);
            privacy = "competition";
            llPinchZoom.setVisibility(View.GONE);
            openPicFromGallery();
        } else {
            llCompTerms.setVisibility(View.GONE);
            llPrivacy.setVisibility(View.VISIBLE);
            tvPostPrivacy.setVisibility(View.VISIBLE);
            ivImageForCompetition.setVisibility(View.GONE);
            zoomableImage.setVisibility(View.VISIBLE);
            privacy = "public";
            // On first use, two tutorials run in a row. The first one's listener saves the shown
            // flag and opens the pinch-zoom tutorial, and only that second listener loads the
            // image.
            if (!offlineInfo.getUploadShowcaseShown()) {
                tutoShowcase = TutoShowcase.from((Activity)mContext).
                        setContentView(R.layout.content_showcase_profile)
                        .setListener(() -> {
                            offlineInfo.saveUploadShowcaseShown(true);
                            tutoShowcaseFingure = TutoShowcase.from(mActivity)
                                    .setContentView(R.layout.content_showcase_pinch_zoom)
                                    .setListener(() -> {
                                        openPicFromGallery();
                                    });
                            tutoShowcaseFingure.show();
                        });
                tutoShowcase.show();
            } else {
                openPicFromGallery();
            }

        }
        // The flags are set before the permission check so that, if a request is needed,
        // onRequestPermissionsResult opens the gallery afterwards.
        btnUploadGallery.setOnClickListener(view -> {
            isUploadingFromGallery = true;
            isUploadingFromCamera = false;
            if (checkPermission()) {
                EasyImage.openGallery(this, 0);
            } else {
                takePermission();
            }
        });

        // Checked by default to match the "public" value that was just set.
        rbPublic.setChecked(true);
        back_button.setOnClickListener(view -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        rbInsider.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                ivImageForCompetition.setVisibility(View.GONE);
            }
        });

        rbPublic.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                ivImageForCompetition.setVisibility(View.GONE);
            }
        });


        // Checks for a connection first. The privacy value is then taken again from the radio
        // buttons, and it keeps its old value if neither is checked.
        next_button.setOnClickListener(view -> {
            if (Utility.isConnected(mContext)) {
                if (!isFromCompetition) {
                    if (rbInsider.isChecked()) {
                        privacy = "friends";
                    } else if (rbPublic.isChecked()) {
                        privacy = "public";
                    }
                } else {
                    privacy = "competition";
                }
                if (privacy.equals("")) {
                    Toast.makeText(mContext, "Please select privacy", Toast.LENGTH_SHORT).show();
                } else {
                    // Hidden while the next screen is prepared; the catch below shows it again if
                    // that fails.
                    btnUploadCamera.setVisibility(View.GONE);
                    try {
                        if (privacy.equalsIgnoreCase("competition")) {
                            // If the view holds no bitmap drawable, this throws and the catch
                            // below reports it and shows the camera button again.
                            bitmap = ((BitmapDrawable) ivImageForCompetition.getDrawable()).getBitmap();
                            // Chain for competitions: view bitmap, then a file through Utility,
                            // then a compressed bitmap from Compressor, then a string, which goes
                            // to PublishPicture with the contest item.
                            goToThePublishPage(PublishPicture.newInstance(Utility.BitMapToString(new Compressor(mContext).compressToBitmap(Utility.convertToFile(mContext, bitmap, "Snapvault"))), "competition", interestNameList, cameraTypeList, itemContest));
                        } else {
                            cropping();
                        }
                    } catch (Exception e) {
                        btnUploadCamera.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "Please try again", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

            } else {
                Utility.noConnetionMsg(mContext);
            }
        });
        btnUploadCamera.setOnClickListener(view -> {
            isUploadingFromGallery = false;
            isUploadingFromCamera = true;
            if (checkPermission()) {
                cameraIntent();
            } else {
                takePermission();
            }
        });
        // Runs in the background, so the interest and camera lists may still be empty if Next is
        // pressed before the response comes.
        loadInterests();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        logEvents();


    }

    /**
     * Logs one screen-view event, naming this screen and TAG as its class.
     */
    private void logEvents() {
        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Upload Screen");
        eventBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, TAG);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, eventBundle);
    }


    /**
     * Fits the image inside the screen width and the frame height while keeping its aspect ratio.
     * The image is then shown and the view heights reset. For example, with width 1080 and height
     * 1400, a 3000x4000 portrait becomes 1050x1400 and a 4000x3000 landscape becomes 1080x810. A
     * square image takes the landscape branch. The fitted size is only stored here, for cropping.
     */
    private void calculateFinalBitmap(Bitmap modifiedBitmap) {
        float modifiedHeight = modifiedBitmap.getHeight();
        float modifiedWidth = modifiedBitmap.getWidth();
        if (modifiedHeight > modifiedWidth) {
            scaledHeight = offlineInfo.getScreenHeightSeventy();
            // Dividing an int by the float height gives float division, so the ratio is not cut
            // off.
            scaledWidth = (float) (modifiedBitmap.getWidth() / modifiedHeight * scaledHeight);
            // A tall but wide image can still exceed the screen width; in that case width decides
            // and the height is worked out again from it.
            if (scaledWidth > offlineInfo.getScreenWidth()) {
                scaledWidth = (float) offlineInfo.getScreenWidth();
                scaledHeight = (float) (scaledWidth / (float) modifiedBitmap.getWidth() * modifiedHeight);
            }


        } else {
            scaledWidth = (float) offlineInfo.getScreenWidth();
            scaledHeight = (float) (modifiedBitmap.getHeight() / modifiedWidth * scaledWidth);
            // The landscape branch's mirror check, where height decides if the width-based height
            // is too tall.
            if (scaledHeight > offlineInfo.getScreenHeightSeventy()) {
                scaledHeight = offlineInfo.getScreenHeightSeventy();
                scaledWidth = (float) (scaledHeight / (float) modifiedBitmap.getHeight() * modifiedWidth);
            }

        }
        zoomableImage.setImageBitmap(modifiedBitmap);
        frUpload.getLayoutParams().height = offlineInfo.getScreenHeightSeventy();
        zoomableImage.getLayoutParams().height = offlineInfo.getScreenHeightSeventy();
        frUpload.requestFocus();
        zoomableImage.requestFocus();

    }


    /**
     * Creates the lists and OfflineInfo that action and the loaders use, then looks up the views
     * by id.
     */
    private void initialize(View view) {
        offlineInfo = new OfflineInfo(mContext);
        allPhoneGalleryPhoto = new ArrayList<>();
        interestNameList = new ArrayList<>();
        cameraTypeList = new ArrayList<>();
        llPinchZoom = view.findViewById(R.id.ll_pinch_zoom);
        ivImageForCompetition = view.findViewById(R.id.iv_upload_image_for_competition);
        back_button = view.findViewById(R.id.back_btn);
        next_button = view.findViewById(R.id.next_btn);
        rbInsider = view.findViewById(R.id.rb_insider);
        rbPublic = view.findViewById(R.id.rb_public);
        btnUploadCamera = view.findViewById(R.id.btn_upload_camera);
        llPrivacy = view.findViewById(R.id.privacyHolder);
        llRotateGalleryBtn = view.findViewById(R.id.ll_rotate_gallery);
        llCompTerms = view.findViewById(R.id.llCompTerms);
        btnRotate = view.findViewById(R.id.btn_rotate);
        btnUploadGallery = view.findViewById(R.id.tv_gallery_image_see_all);
        zoomableImage = view.findViewById(R.id.zoomable_image);
        frUpload = view.findViewById(R.id.fr_upload);
        tvPostPrivacy = view.findViewById(R.id.tv_post_privacy);
    }

    /**
     * Works out the crop size, frHeight x frWidth, starting from the frame size sh x sw, then
     * captures that centered area of the frame and opens the edit fragment. In each branch that
     * matches, each side becomes the smaller of the view's value and the frame's. For example,
     * with sh=1400, sw=1080, h=1400 and w=900, the crop is 900x1400. If h and w are both below the
     * frame, no branch matches and the full frame size is kept.
     */
    private void cropping() {
        float h, w, sh, sw;
        h = zoomableImage.cHeight;
        w = zoomableImage.cWidth;
        sh = offlineInfo.getScreenHeightSeventy();
        sw = (float) offlineInfo.getScreenWidth();

        int frHeight = (int) sh, frWidth = (int) sw;
        Log.d("log", "log h" + h + " w " + w + " sh" + sh + " sw" + sw);
        // When the zoomable view reports zero for both sides, the fitted size from
        // calculateFinalBitmap is used instead, limited to the frame.
        if (h == 0.0f && w == 0.0f) {
            frHeight = (int) scaledHeight;
            frWidth = (int) scaledWidth;

            if (frHeight > sh)
                frHeight = (int) sh;
            if (frWidth > sw)
                frWidth = (int) sw;
            Log.d("log", "log0 h" + frHeight + " w " + frWidth + " sh" + sh + " sw" + sw);
        } else if (h == sh) {
            if (w <= sw) {
                frHeight = (int) h;
                frWidth = (int) w;
                Log.d("log", "log1 h" + h + " w " + w + " sh" + sh + " sw" + sw);
            } else {
                frHeight = (int) h;
                Log.d("log", "log2 h" + h + " w " + w + " sh" + sh + " sw" + sw);
            }
        } else if (w == sw) {
            if (h <= sh) {
                frHeight = (int) h;
                Log.d("log", "log3 h" + h + " w " + w + " sh" + sh + " sw" + sw);
            } else {
                Log.d("log", "log4 h" + h + " w " + w + " sh" + sh + " sw" + sw);
            }

        } else if ((h >= sh && w >= sw)) {
            Log.d("log", "log5 h" + h + " w " + w + " sh" + sh + " sw" + sw);
        } else if (h >= sh && w <= sw) {
            frWidth = (int) w;
            Log.d("log", "log6 h" + h + " w " + w + " sh" + sh + " sw" + sw);
        } else if (w >= sw && h <= sh) {
            frHeight = (int) h;
            Log.d("log", "log7 h" + h + " w " + w + " sh" + sh + " sw" + sw);
        }


        // The capture is taken from frUpload, so it holds whatever is drawn there at this moment,
        // zoom and pan included.
        Bitmap mainBitmap = takeCurrentBitmap(frUpload, frHeight, frWidth);

        EditForUploadPublicAndMutual fragment = EditForUploadPublicAndMutual.newInstance(mainBitmap, privacy, false, interestNameList, cameraTypeList);
        Utility.replaceFramgentWithBackStack(mContext, fragment);
    }

    /**
     * Replaces the main container and adds the change to the back stack under the new fragment's
     * class name. commitAllowingStateLoss avoids the IllegalStateException that commit throws once
     * the activity has saved its state.
     */
    private void goToThePublishPage(Fragment fragmentN) {
        FragmentTransaction transaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_activity_main, fragmentN);
        transaction.addToBackStack(fragmentN.getClass().getName());
        transaction.commitAllowingStateLoss();

    }

    /**
     * Only read access to storage is checked, and the camera button uses the same test.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads the image shown first. Without permission, it requests the permissions and leaves the
     * load to onRequestPermissionsResult. With permission, it posts the work to the main thread
     * through Needle, because it updates views and the dialog.
     */
    private void openPicFromGallery() {

        if (checkPermission()) {
            Needle.onMainThread()
                    .execute(() -> {

                        try {
                            openingPd.show();
                            // A null list means the query ran out of memory; the list is then left
                            // as it was.
                            if (getAllShownImagesPath() != null) {
                                allPhoneGalleryPhoto.addAll(getAllShownImagesPath());
                            }
                            zoomableImage.setVisibility(View.VISIBLE);
                            // Without a passed-in path, the first listed image is loaded when the
                            // list holds at least one path; otherwise the gallery button is hidden.
                            if (!isFromPhoneGallery) {
                                if (!(allPhoneGalleryPhoto.size() > 0)) {
                                    btnUploadGallery.setVisibility(View.GONE);
                                    openingPd.dismiss();
                                } else {
                                    file = new File(allPhoneGalleryPhoto.get(0));

                                    originalBitmap = BitmapFactory.decodeFile(allPhoneGalleryPhoto.get(0));
                                    try {
                                        Bitmap bitmap = getResizedBitmap(originalBitmap, 5000);
                                        modifiedBitmap = getBitmapForRotateImage(bitmap);
                                        if (!isFromCompetition) {
                                            calculateFinalBitmap(modifiedBitmap);
                                        } else {
                                            ivImageForCompetition.setImageBitmap(modifiedBitmap);
                                        }
                                    } catch (OutOfMemoryError e) {
                                        Toast.makeText(mContext, "Out of memory error! please try another photo", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    openingPd.dismiss();
                                }
                            } else {
                                // The string is used both as a file path, for the EXIF read, and
                                // as a URI for decoding, so both forms must refer to the same
                                // image.
                                file = new File(phoneGalleryImagePath);

                                Uri uri = Uri.parse(phoneGalleryImagePath);
                                originalBitmap = gettingPathfromUri(uri);
                                try {
                                    // If gettingPathfromUri returned null, this call throws, and
                                    // the catch below absorbs it before the dialog is dismissed.
                                    Bitmap bitmap = getResizedBitmap(originalBitmap, 5000);
                                    modifiedBitmap = getBitmapForRotateImage(bitmap);

                                    if (!isFromCompetition) {
                                        calculateFinalBitmap(modifiedBitmap);
                                    } else {
                                        ivImageForCompetition.setImageBitmap(modifiedBitmap);
                                    }
                                } catch (OutOfMemoryError e) {
                                    Toast.makeText(mContext, "Out of memory error! please try another photo", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                openingPd.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } else {
            takePermission();
        }
    }

    private void removePreviousTempImagefromDerectory() {
        try {
            File file = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
                            getAbsolutePath());
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String name : children) {
                    if (name.endsWith(".jpg") || name.endsWith(".png")) {
                        File myFile = new File(file, name);
                        myFile.delete();
                        if (myFile.exists()) {
                            myFile.getCanonicalFile().delete();
                            if (myFile.exists()) {
                                mContext.getApplicationContext().deleteFile(myFile.getName());
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the whole view into an ARGB bitmap of its own size, then cuts out a centered
     * changeWidth x changeHeight area. For example, a 1080x1400 view with a 900x1400 crop starts
     * at x=90, y=0. The view must be laid out, and the crop must fit inside it, or createBitmap
     * throws IllegalArgumentException. The unit scale matrix leaves the pixels as they are.
     */
    private Bitmap takeCurrentBitmap(View view, int changeHeight, int changeWidth) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, 1.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, (int) ((view.getWidth() / 2) - (changeWidth / 2)), (int) ((view.getHeight() / 2) - (changeHeight / 2)), changeWidth, changeHeight, matrix, true);
        return rotatedBitmap;
    }

    /**
     * Queries the external image collection with no filter or sort order and reads the DATA column
     * of each row as a path. The list is returned in reverse order, empty when the cursor is null,
     * and null only after an OutOfMemoryError.
     */
    private ArrayList<String> getAllShownImagesPath() {

        try {
            Uri uri;
            Cursor cursor;
            int column_index_data;
            ArrayList<String> listOfAllImages = new ArrayList<String>();
            String absolutePathOfImage = null;
            uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {};
            // From Android Q onward, the projection names the path and bucket columns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                projection = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            }

            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            column_index_data = 0;
            if (cursor != null) {
                column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    absolutePathOfImage = cursor.getString(column_index_data);
                    listOfAllImages.add(absolutePathOfImage);
                }
                cursor.close();
            }
            Collections.reverse(listOfAllImages);
            return listOfAllImages;
        } catch (OutOfMemoryError e) {
            Toast.makeText(mContext, "Too large file, please try again after resizing the photo", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return null;
        }
    }

    // calling camera intent from here
    private void cameraIntent() {
        // Request code 100 and a count of 1 match the check in onActivityResult, which reads only
        // the first returned path.
        Pix.start(this, Options.init().setRequestCode(100).setCount(1));
    }


    /**
     * Decodes the image at the URI through the content resolver and applies the EXIF rotation from
     * the current file. It returns null when the fragment has no activity or the read fails.
     */
    private Bitmap gettingPathfromUri(Uri picturePath) {
        Bitmap bitmap = null;
        try {
            if (getActivity() != null) {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), picturePath);
                bitmap = getBitmapForRotateImage(bitmap);
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * On API 23 and above, all listed permissions are requested under one code. Below that,
     * nothing is requested, since runtime permissions start at API 23.
     */
    private void takePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perm = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA, Manifest.permission.MEDIA_CONTENT_CONTROL};
                requestPermissions(perm, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Inserts the bitmap into the media store as a new image and returns the string that
     * insertImage gives back, parsed as a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Snapvault", null);
        return Uri.parse(path);
    }


    /**
     * Scales so the longer side equals maxSize and the other side keeps the ratio, cut to an int.
     * A smaller image is enlarged and a larger one shrunk. For example, 4000x3000 gives a ratio of
     * 1.333 and becomes 5000x3750, and 3000x4000 becomes 3750x5000. A square takes the else branch
     * and becomes maxSize x maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Every result goes to EasyImage first, for gallery picks, and is then checked against the
     * camera picker's code 100 with RESULT_OK (-1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EasyImage.handleActivityResult(requestCode, resultCode, data, (Activity) mContext, new DefaultCallback() {
            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                super.onCanceled(source, type);
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                super.onImagePickerError(e, source, type);
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                try {
                    // file is set before getBitmapForRotateImage runs, because that method reads
                    // the EXIF tag from it. The competition view is cleared so the old image does
                    // not stay up if the decode fails.
                    rotateValue = 0;
                    file = imageFile;
                    originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ivImageForCompetition.setImageResource(0);
                    try {
                        Bitmap bitmap = getResizedBitmap(originalBitmap, 5000);
                        modifiedBitmap = getBitmapForRotateImage(bitmap);
                        if (!isFromCompetition) {
                            calculateFinalBitmap(modifiedBitmap);
                        } else {
                            ivImageForCompetition.setImageBitmap(modifiedBitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(mContext, "Out of memory error! please try another photo", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (resultCode == -1 && requestCode == 100) {

            // Only the first returned path is used, which matches the count of 1 set in
            // cameraIntent. A path that no longer exists is ignored.
            ArrayList<String> returnValues = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            if (returnValues != null) {
                File file = new File(returnValues.get(0));
                if (file.exists()) {
                    this.file = file;
                    originalBitmap = BitmapFactory.decodeFile(this.file.getAbsolutePath());
                    ivImageForCompetition.setImageResource(0);
                    try {
                        Bitmap bitmap = getResizedBitmap(originalBitmap, 5000);
                        modifiedBitmap = getBitmapForRotateImage(bitmap);

                        if (!isFromCompetition) {
                            calculateFinalBitmap(modifiedBitmap);
                        } else {
                            ivImageForCompetition.setImageBitmap(modifiedBitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(mContext, "Out of memory error! please try another photo", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the EXIF orientation of the current file and rotates by 90, 180 or 270 degrees to
     * match. Other tag values, flips among them, give an unrotated copy. For example, a 4000x3000
     * bitmap tagged ROTATE_90 comes back as 3000x4000. On any failure, a missing file among them,
     * the input is returned unchanged.
     */
    private Bitmap getBitmapForRotateImage(Bitmap modifiedBitmap) {
        Bitmap returnedBitmap = modifiedBitmap;
        try {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);

            }
            returnedBitmap = Bitmap.createBitmap(modifiedBitmap, 0, 0, modifiedBitmap.getWidth(), modifiedBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Toast.makeText(mContext, "Too large file, please try again after resizing the photo", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnedBitmap;
    }

    /**
     * Decides on the first grant result together with a fresh check of storage read permission. It
     * then resumes the camera, the gallery, the path from the arguments, or the first-image load,
     * in that order of priority.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // The flags set by the camera and gallery buttons record which action the
                        // permission request interrupted. With neither set, the request came from
                        // the automatic load, and the passed-in image or else the first gallery
                        // image is loaded here.
                        if (isUploadingFromCamera) {
                            cameraIntent();
                        } else if (isUploadingFromGallery) {
                            EasyImage.openGallery(this, 0);
                        } else if (isFromPhoneGallery) {
                            openPicFromGallery();
                        } else {
                            try {
                                // The list is queried only if empty. If it is still empty, get(0)
                                // throws, and the generic catch shows "Please try again".
                                if (allPhoneGalleryPhoto.size() == 0) {
                                    allPhoneGalleryPhoto.addAll(getAllShownImagesPath());
                                }
                                file = new File(allPhoneGalleryPhoto.get(0));

                                if (!isFromPhoneGallery) {
                                    originalBitmap = BitmapFactory.decodeFile(allPhoneGalleryPhoto.get(0));
                                    try {
                                        Bitmap bitmap = getResizedBitmap(originalBitmap, 5000);
                                        modifiedBitmap = getBitmapForRotateImage(bitmap);
                                        if (!isFromCompetition) {
                                            calculateFinalBitmap(modifiedBitmap);
                                        } else {
                                            ivImageForCompetition.setImageBitmap(modifiedBitmap);
                                        }
                                    } catch (OutOfMemoryError e) {
                                        Toast.makeText(mContext, "Out of memory error! please try another photo", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                                // Each branch closes the loading dialog if it is still up, so
                                // openPicFromGallery's dialog does not stay on screen.
                                if (openingPd.isShowing()) {
                                    openingPd.dismiss();
                                }
                            } catch (IllegalStateException e) {
                                if (openingPd.isShowing()) {
                                    openingPd.dismiss();
                                }
                                Toast.makeText(mContext, "Please try again", Toast.LENGTH_LONG).show();
                                e.printStackTrace();

                            } catch (Exception e) {
                                if (openingPd.isShowing()) {
                                    openingPd.dismiss();
                                }
                                Toast.makeText(mContext, "Please try again", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        }
                    } else {
                        if (openingPd.isShowing()) {
                            openingPd.dismiss();
                        }
                        Toast.makeText(mContext, "Permission denied", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (openingPd.isShowing()) {
                        openingPd.dismiss();
                    }
                    Toast.makeText(mContext, "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;

            }
        }
    }

    /**
     * Normal or competition upload with no preselected image.
     */
    public static UploadFragment newInstance(boolean isCompetition) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_COMP", isCompetition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Competition upload. The contest item goes in as a Parcelable, and onCreate reads it only
     * when the key is present.
     */
    public static UploadFragment newInstance(boolean isCompetition, ItemContest itemContest) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_COMP", isCompetition);
        args.putParcelable("CONTESTID", itemContest);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Normal upload of a given image. The string must work both as a file path and as a URI, since
     * openPicFromGallery uses it both ways.
     */
    public static UploadFragment newInstance(String image) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_COMP", false);
        args.putString("phone_gallery_image", image);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so the mode flags and the image path are set before action reads
     * them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromCompetition = getArguments().getBoolean("IS_COMP");
            if (getArguments().containsKey("CONTESTID")) {
                itemContest = getArguments().getParcelable("CONTESTID");
            }
            if (getArguments().getString("phone_gallery_image") != null) {
                isFromPhoneGallery = true;
                phoneGalleryImagePath = getArguments().getString("phone_gallery_image");
            }
        }

    }

    /**
     * Clears the rotation value and shows the rotate and gallery button row each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        rotateValue = 0;
        llRotateGalleryBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Closes any tutorial still open when the fragment stops. The first tutorial's listener is
     * cleared after it is dismissed.
     */
    @Override
    public void onStop() {
        super.onStop();
        rotateValue = 0;
        if (tutoShowcase != null) {
            tutoShowcase.dismiss();
            tutoShowcase.setListener(null);
        }
        if (tutoShowcaseFingure != null) {
            tutoShowcaseFingure.dismiss();
        }
    }


    /**
     * Decodes the clicked path directly, with no resizing and no EXIF rotation, unlike the other
     * loading paths, and shows it in the current mode's view.
     */
    @Override
    public void onItemClickGalleryImage(String path) {
        Bitmap clickedBitmap = BitmapFactory.decodeFile(path);
        if (!isFromCompetition) {
            calculateFinalBitmap(clickedBitmap);
        } else {
            ivImageForCompetition.setImageBitmap(clickedBitmap);
        }

    }

    /**
     * Fetches interest and camera-type data with a Retrofit GET. It parses
     * resultPayload.interestFeedData into InterestValues and resultPayload.cameraType into
     * strings, and appends both to the fragment's lists. A null body leaves the lists empty, and a
     * missing key raises JSONException, which is caught.
     */
    private void loadInterests() {
        TalvinexApiInterface client = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> callPostList = client.commonGetRequestWithUrl("https://photos-app.example/android/api/feed/interest-new");
        callPostList.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    Gson gson = new Gson();
                    ArrayList<InterestValues> interestValuesList = null;
                    ArrayList<String> cameraTypes = null;

                    if (response.body() != null) {
                        JSONObject responseJsonObj = new JSONObject(response.body().toString());
                        interestValuesList = gson.fromJson(responseJsonObj.getJSONObject("resultPayload").getJSONArray("interestFeedData").toString(), new TypeToken<ArrayList<InterestValues>>() {
                        }.getType());
                        cameraTypes = gson.fromJson(responseJsonObj.getJSONObject("resultPayload").getJSONArray("cameraType").toString(), new TypeToken<ArrayList<String>>() {
                        }.getType());
                        interestNameList.addAll(interestValuesList);
                        cameraTypeList.addAll(cameraTypes);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }


}
