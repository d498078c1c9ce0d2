/*
 * Static helpers shared by the app's screens: navigation in the main fragment container,
 * connectivity and keyboard checks, status and navigation bar control, the floating menu's icon
 * animation and unseen-notification tint, account and push-token requests, the periodic
 * notification job, the photo options dialog with its hide and delete calls, bitmap conversions
 * and count formatting. Every navigation call goes through watch(), which finds the
 * FragmentActivity behind a context and, once per fragment manager, hooks fragment lifecycle
 * events so the resumed screen that implements ConnectivityReceiverListener is handed to
 * TalvinexAlarmReceiver and dropped again when it pauses. The weak reference to that manager is
 * the only state the class holds itself. Most requests are enqueued Retrofit calls whose callbacks
 * navigate, show a toast or update a list, and some ignore the answer entirely. Hidden and deleted
 * photos are posted on EventBus as RemovePhoto so other screens can drop the same photo.
 */
package com.talvinex.photos.android.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonElement;
import com.talvinex.photos.android.app.adapters.FeedViewAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.buyNSellFrgments.AboutPhotoFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.InputCodeFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithSocialMediaFragment;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportCategoryFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.network.BackgroundService;
import com.talvinex.photos.android.app.network.NotificationJobService;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.zomato.photofilters.imageprocessors.Filter;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utility {

    // The fragment manager whose screens pass connectivity changes on (see watch()).
    private static WeakReference<FragmentManager> watchedManager = new WeakReference<>(null);

    //================================ Navigation ================================

    public static void replaceFramgentWithBackStack(Context context, Fragment fragment) {
        // Calling watch() here makes sure the connectivity hand-off is hooked on this manager
        // before the new screen resumes; the back stack entry is named by the fragment's class
        // name.
        FragmentTransaction transaction = watch(context).beginTransaction();
        transaction.replace(R.id.container_activity_main, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        // Server answers can open a screen after the state is saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * No back stack entry is recorded, so pressing back will not bring the replaced screen back;
     * it is also committed allowing state loss, like the back-stack variant.
     */
    public static void replaceFramgentWithoutBackStack(Context context, Fragment fragment) {
        FragmentTransaction transaction = watch(context).beginTransaction();
        transaction.replace(R.id.container_activity_main, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The activity's fragment manager. Once per manager it starts handing the resumed screen that
     * implements ConnectivityReceiverListener to TalvinexAlarmReceiver.
     */
    private static FragmentManager watch(Context context) {
        // Views and dialogs often hold a ContextThemeWrapper, so the chain of base contexts is
        // followed until the FragmentActivity. A context with no FragmentActivity in its chain,
        // such as the application context, makes the cast below throw ClassCastException, so
        // callers must pass a context backed by the activity.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        // Identity check: the weak reference gives null once the old manager is collected, and a
        // recreated activity has a new manager, so either case registers again. The callbacks stay
        // on the old manager, which is no longer stored.
        if (watchedManager.get() != manager) {
            watchedManager = new WeakReference<>(manager);
            // The false argument means only fragments added directly to this manager are reported,
            // not their child fragments.
            manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                    if (f instanceof TalvinexAlarmReceiver.ConnectivityReceiverListener) {
                        TalvinexAlarmReceiver.setConnectivityListener(f.requireContext(),
                                (TalvinexAlarmReceiver.ConnectivityReceiverListener) f);
                    }
                }

                @Override
                public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                    // Only the listener that this fragment set is cleared, so a listener set by a
                    // different screen is left in place.
                    if (TalvinexAlarmReceiver.connectivityReceiverListener == f) {
                        TalvinexAlarmReceiver.connectivityReceiverListener = null;
                    }
                }
            }, false);
            // Fragments already resumed before the hook was added will not get onFragmentResumed
            // again, so the current one is handed over now; if several resumed fragments are
            // listeners, the last in the list wins.
            for (Fragment fragment : manager.getFragments()) {
                if (fragment.isResumed() && fragment instanceof TalvinexAlarmReceiver.ConnectivityReceiverListener) {
                    TalvinexAlarmReceiver.setConnectivityListener(context,
                            (TalvinexAlarmReceiver.ConnectivityReceiverListener) fragment);
                }
            }
        }
        return manager;
    }

    //================================ Network checks ================================

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false; a network that
        // exists but is still connecting also gives false through isConnected().
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void noConnetionMsg(Context context) {
        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    //================================ Soft keyboard ================================

    public static void hideSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens for a null view; the keyboard is hidden from the window the view is
        // attached to.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyBoard(Context context, EditText editText) {
        // Focus is requested first because showSoftInput only acts on a view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    //================================ Screen chrome ================================

    /**
     * Shows the status bar again (portrait, and when leaving the full-screen viewer).
     */
    public static void showTitle(Context context, View view) {
        Activity activity = activity(context);
        if (activity != null) {
            // Both halves are applied separately: the window flag needs an activity, the system UI
            // flags only need a view, so either may be skipped when its input is missing.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (view != null) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Hides the status and navigation bars (the full-screen viewer in landscape).
     */
    public static void hideTitle(Context context, View view) {
        Activity activity = activity(context);
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (view != null) {
            // IMMERSIVE_STICKY lets a swipe from the edge show the bars for a while without
            // leaving full screen, so the hidden state persists.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Same unwrapping as watch(), but a context with no activity behind it returns null instead of
     * throwing, so showTitle and hideTitle only skip the window flag.
     */
    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public static int getNavheight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0 pixels.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * True when the navigation keys are on screen, taking part of the display.
     */
    public static boolean hasSoftKeys(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // The real metrics cover the whole display, while getMetrics leaves out the area the
        // system bars take. Example: real 1080x2340 against shown 1080x2208 gives true; width is
        // also compared because in landscape the keys can sit on the side.
        display.getRealMetrics(realMetrics);
        DisplayMetrics shownMetrics = new DisplayMetrics();
        display.getMetrics(shownMetrics);
        return realMetrics.heightPixels > shownMetrics.heightPixels
                || realMetrics.widthPixels > shownMetrics.widthPixels;
    }

    //================================ FAB menu ================================

    /**
     * The menu icon shrinks and grows back as the menu opens or closes, showing a close mark
     * while open.
     */
    public static void createCustomAnimation(FloatingActionMenu menu) {
        ImageView icon = menu.getMenuIconView();
        // Scale-out goes from full size to 20% in 50 ms; scale-in goes back from 20% to full size
        // in 150 ms.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(icon, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(icon, "scaleY", 0.2f, 1.0f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        // The icon is swapped at the start of scale-in, while it is at its smallest, so the change
        // is hidden by the shrink.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The menu has switched state by the time the icon grows back.
                if (menu.isOpened()) {
                    icon.setImageResource(R.drawable.fab_add);
                    // The add icon turned 45 degrees gives the close mark shown while the menu is
                    // open.
                    icon.setRotation(45);
                } else {
                    icon.setImageResource(R.drawable.ic_fab_menu);
                    icon.setRotation(0);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(scaleOutX).with(scaleOutY);
        // Scale-in is chained after scale-out, so a toggle takes 200 ms in total.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // The interpolator is set on the set and so applies to all four animators; with tension 2
        // the grow-back overshoots past full size before settling.
        set.setInterpolator(new OvershootInterpolator(2));
        menu.setIconToggleAnimatorSet(set);
    }

    /**
     * Asks the server for the first page of activity and follower notifications and tints the
     * menu and notification buttons when any is unseen.
     */
    public static void getUnseen(FloatingActionButton notificationFab, Context context, FloatingActionMenu menu) {
        // An empty stored user id means no one is signed in, so no request is made and the buttons
        // keep their colors.
        String userId = new OfflineInfo(context).getUserId();
        if (userId.isEmpty()) {
            return;
        }
        BackgroundService.loadNotifications(context, userId, (activityNotifications, followerNotifications) -> {
            // Both lists null is treated as no answer and leaves the buttons unchanged; a single
            // null list still counts, since the other list is checked on its own.
            if (activityNotifications == null && followerNotifications == null) {
                return;
            }
            boolean unseen = BackgroundService.hasUnseen(activityNotifications)
                    || BackgroundService.hasUnseen(followerNotifications);
            // Example: one unseen follower notification and no unseen activity gives the primary
            // dark color on both the menu and the notification button; none unseen restores the
            // normal button color.
            int color = ContextCompat.getColor(context, unseen ? R.color.colorPrimaryDark_trans : R.color.fabColor);
            menu.setMenuButtonColorNormal(color);
            notificationFab.setColorNormal(color);
            // The icons are reset as well, so a menu left showing the rotated close mark returns
            // to the menu icon.
            menu.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFab.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    //================================ Account and tokens ================================

    /**
     * Logout: the device's push token is removed on the server, the stored session is cleared
     * and the start page is shown with nothing to go back to. The session is cleared after the
     * answer, as the request still carries the token.
     */
    public static void removeFirebaseTokenFromServer(Activity activity, Context context, OfflineInfo offlineInfo) {
        // The request sends the stored user id and this device's push id, which is why the session
        // can only be cleared after it has been answered.
        TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class)
                .removeFirebaseToken(offlineInfo.getUserId(), offlineInfo.getFirebaseUniqueId())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        // Success and failure both sign out, so logging out never depends on the
                        // server or the network.
                        signOut(activity, offlineInfo);
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        signOut(activity, offlineInfo);
                    }
                });
    }

    private static void signOut(Activity activity, OfflineInfo offlineInfo) {
        // The stored session is cleared before the destroyed check, so the user is signed out even
        // when no screen is left to navigate.
        offlineInfo.clearAll();
        if (activity.isDestroyed()) {
            return;
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so back cannot
        // reach a signed-in screen.
        watch(activity).popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFramgentWithoutBackStack(activity, LoginWithSocialMediaFragment.newInstance("Nothing"));
    }

    public static void sendFirebaseTokenToServer(Context context, String token, String uniqueId) {
        OfflineInfo offlineInfo = new OfflineInfo(context);
        // The stored email and user id go with the new token; both the answer and any failure are
        // ignored.
        TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class)
                .sendFirebaseToken(offlineInfo.getUserEmail(), offlineInfo.getUserId(), token, uniqueId)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) { }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) { }
                });
    }

    /**
     * Asks the server to e-mail a code, then opens the code screen: flag true for a signed-in
     * account whose email is not confirmed (nothing to go back to), false for a forgotten
     * password.
     */
    public static void verifyEmail(Context context, String email, boolean flag) {
        // Uri.encode escapes characters such as '@' and '+', so the address survives as a single
        // query value.
        String url = "https://www.talvinex.com/api/forgetpassword/SendCodeAgainForEmail?email=" + Uri.encode(email);
        TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class)
                .commonGetRequestWithUrl(url)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        // A body that is not an object, or one with no "result", throws here; the
                        // exception is caught and falls through to the error toast.
                        try {
                            // As on the code screen's resend, any result but "false" means sent.
                            if (response.body() != null && !response.body().getAsJsonObject()
                                    .get("result").getAsString().equals("false")) {
                                // With flag true the code screen replaces the current one with no
                                // back entry; with false it is pushed, so back returns to the
                                // forgotten-password screen.
                                if (flag) {
                                    replaceFramgentWithoutBackStack(context, InputCodeFragment.newInstance(email, false, true));
                                } else {
                                    replaceFramgentWithBackStack(context, InputCodeFragment.newInstance(email, false, false));
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        Toast.makeText(context, "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input gives false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //================================ Background work ================================

    /**
     * The periodic notification job (every 15 minutes, the shortest period allowed), scheduled
     * once.
     */
    public static void scheduleJob(Context context) {
        // A missing job service means no job is scheduled, and nothing reports it.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        // Scheduling again with the same id would replace the pending job and restart its period,
        // so an existing job is left alone.
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == NotificationJobService.JOB_ID) {
                return;
            }
        }
        // Period: 15 * 60 * 1000 = 900000 ms; NETWORK_TYPE_ANY holds the job until some network is
        // available.
        jobScheduler.schedule(new JobInfo.Builder(NotificationJobService.JOB_ID,
                new ComponentName(context, NotificationJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(15 * 60 * 1000)
                .build());
    }

    //================================ Photo actions ================================

    /**
     * Sends the signed-in user's star (1) or its removal (0) for the photo.
     */
    public static void ratePicture(Context context, int rating, Photo photo) {
        // Both rating and photo id are sent as strings; the answer is ignored, so the screen shows
        // nothing either way.
        TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class)
                .changeRating("https://www.photoshare.example/api/images/rating", String.valueOf(rating),
                        String.valueOf(photo.getId()))
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) { }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) { }
                });
    }

    public static void showCustomDialog(Context context, Photo photo, OfflineInfo offlineInfo, ArrayList<Photo> photos) {
        // Without an adapter only the list changes, and NON_ARCHIVE makes the owner's second
        // option "Hide".
        showCustomDialog(context, photo, offlineInfo, photos, null, PhotoAccessType.NON_ARCHIVE);
    }

    /**
     * The photo options: its owner may edit, hide (unhide in the archive) or delete it; anyone
     * else may read about it or report it. A photo hidden, unhidden or deleted leaves photos (and
     * adapter, when given); hiding and deleting also tell the other screens (RemovePhoto).
     */
    public static void showCustomDialog(Context context, Photo photo, OfflineInfo offlineInfo, ArrayList<Photo> photos,
            FeedViewAdapter adapter, PhotoAccessType photoAccessType) {
        // User ids are compared ignoring case.
        boolean isOwner = offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId());
        boolean isArchived = photoAccessType == PhotoAccessType.ARCHIVE;
        String[] options;
        if (isOwner) {
            // The option order fixes the indexes used below: for the owner 0 edit, 1 hide or
            // unhide, 2 delete; for others 0 about, 1 report.
            options = new String[]{"Edit", isArchived ? context.getString(R.string.unhide) : "Hide", "Delete"};
        } else {
            options = new String[]{"About photo", "Report"};
        }

        new AlertDialog.Builder(context).setItems(options, (dialog, which) -> {
            dialog.dismiss();
            // Index 0 opens AboutPhotoFragment for the photo for the owner and for anyone else
            // alike.
            if (which == 0) {
                replaceFramgentWithBackStack(context, AboutPhotoFragment.newInstance(String.valueOf(photo.getId())));
            } else if (!isOwner) {
                // Contest entries go to the contest report, with the entry's id.
                ReportCategoryFragment report = ReportCategoryFragment.newInstance(offlineInfo.getUserId(),
                        offlineInfo.getName(), photo.getPoster().getUserId(), photo.getPoster().getName(),
                        String.valueOf(photo.getId()), true, "competition".equalsIgnoreCase(photo.getPrivacy()));
                replaceFramgentWithBackStack(context, report);
            } else {
                // Hide, unhide and delete all ask for confirmation first, and connectivity is
                // checked when "Yes" is pressed, not when the menu opened.
                new AlertDialog.Builder(context).setTitle("Are you sure?").setPositiveButton("Yes", (d, w) -> {
                    d.dismiss();
                    if (!isConnected(context)) {
                        noConnetionMsg(context);
                    } else if (which == 1) {
                        // In the archive hide is false, so the photo is unhidden; outside it the
                        // photo is hidden.
                        hidePhoto(context, photo, photos, adapter, !isArchived);
                    } else {
                        deletePhoto(context, photo, photos, adapter);
                    }
                }).setNegativeButton("No", (d, w) -> d.dismiss()).create().show();
            }
        }).show();
    }

    private static void hidePhoto(Context context, Photo photo, ArrayList<Photo> photos, FeedViewAdapter adapter,
            boolean hide) {
        TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class)
                .hideOrUnhidePhoto(photo.getId(), context.getString(R.string.hide_unhide_contest), hide)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        // Only status 200 counts; any other code and any failure leave the list as
                        // it was and show nothing.
                        if (response.code() == 200) {
                            Toast.makeText(context, hide ? R.string.hide_successful : R.string.unhide_successful,
                                    Toast.LENGTH_LONG).show();
                            // Passing hide as tellOthers means only hiding is posted to other
                            // screens; an unhidden photo just leaves the archive list.
                            removePhoto(photo, photos, adapter, hide);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) { }
                });
    }

    private static void deletePhoto(Context context, Photo photo, ArrayList<Photo> photos, FeedViewAdapter adapter) {
        // Contest entries (picture id 81) have their own delete, as in the full-screen viewer.
        String url;
        if (photo.getPictureId() == 81) {
            url = "https://www.photos.example/api/images/weeklydelete/" + photo.getId();
        } else {
            url = "https://www.photos.example/api/images/delete/" + photo.getId();
        }
        TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class)
                .commonPostRequestWithUrl(url)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        try {
                            // matches() requires the whole message to match; the text has no
                            // pattern characters, so this is the same as an exact comparison. A
                            // missing message throws and is caught, leaving the photo in place.
                            if (response.isSuccessful() && response.body() != null && response.body().getAsJsonObject()
                                    .get("message").getAsString().matches("Successfully Delete")) {
                                Toast.makeText(context, "Successfully deleted", Toast.LENGTH_LONG).show();
                                // A deletion is always posted to other screens.
                                removePhoto(photo, photos, adapter, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) { }
                });
    }

    private static void removePhoto(Photo photo, ArrayList<Photo> photos, FeedViewAdapter adapter, boolean tellOthers) {
        // Removes the first element equal to photo; if the list has none, the list is unchanged
        // but the adapter is still refreshed and the event still posted.
        photos.remove(photo);
        if (adapter != null) {
            // The whole list is redrawn because the removed position is not known here.
            adapter.notifyDataSetChanged();
        }
        if (tellOthers) {
            EventBus.getDefault().post(new RemovePhoto(photo.getId()));
        }
    }

    //================================ Bitmaps and files ================================

    /**
     * Writes the bitmap as a JPEG file named name.jpg in the app's cache folder.
     */
    public static File convertToFile(Context context, Bitmap bitmap, String name) {
        // A file with the same name in the cache is overwritten; on an IOException the file is
        // still returned and may be empty or partly written.
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality, so the file is as faithful as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; Base64.DEFAULT adds line breaks, which
        // StringToBitMap's decode with the same flag accepts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap StringToBitMap(String encoded) {
        // Bad Base64 or any other exception, including null input, gives null; bytes that are not
        // an image give null from decodeByteArray without an exception.
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //================================ Number formatting ================================

    /**
     * Whole thousands: 999 stays "999", 1500 becomes "1k".
     */
    public static String convertToK(int count) {
        // Counts below 1000, including negatives, are shown as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }
        // Integer division drops the remainder: 1999 gives "1k" and 12345 gives "12k".
        return (count / 1000) + "k";
    }

    /**
     * Thousands with one decimal: 1500 becomes "1.5k", 2000 becomes "2k".
     */
    public static String convertToKDec(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        // One decimal is rounded, then every ".0" is removed: 1500 gives "1.5k", 2000 gives "2.0"
        // and then "2k", 12340 gives "12.3k".
        return String.format(Locale.US, "%.1f", count / 1000.0).replace(".0", "") + "k";
    }

    //================================ Nested types ================================

    public interface FiltersListFragmentListener {
        /**
         * Called with the filter the user picked from the filter list.
         */
        void onFilterSelected(Filter filter);
    }

    /**
     * Spacing between the filter thumbnails of a horizontal list.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            // Every item gets the gap on its left and only the last also on its right, so
            // neighbours are separated once and both ends are padded. Example: space 8 with three
            // items gives 8 before each item and 8 after the third.
            outRect.left = space;
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.right = space;
            }
        }
    }
}
