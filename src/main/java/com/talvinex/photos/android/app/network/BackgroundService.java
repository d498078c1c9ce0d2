/*
 * Polls the server once a minute for activity and follower notifications while a token and user id
 * are stored, and turns what is new into EventBus events. A main-thread Runnable reposts itself
 * and calls checkNotifications. That method chains two GET requests through loadNotifications and
 * readList, the follower request going out only after the activity one has been answered. It then
 * walks each list from oldest to newest and remembers in OfflineInfo the highest id already
 * posted, so a later poll skips it. Seen events are posted before the new ones, and an optional
 * done callback ends the call.
 */
package com.talvinex.photos.android.app.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Below API 23 (MainFeedFragment starts it) this service asks the server for new notifications
 * every minute while the user is signed in; from 23 on NotificationJobService does it. What is new
 * goes out on EventBus to the screens.
 */
public class BackgroundService extends Service {

    /**
     * 60 000 ms. The next poll is scheduled right after the check starts, not after its answers
     * arrive.
     */
    private static final long POLL_INTERVAL = 60 * 1000;
    // The newest notification ids already posted, so each one goes out once.
    private static final String LAST_PIC_NOTIFICATION = "last_pic_notification_id";
    private static final String LAST_FOLLOWER_NOTIFICATION = "last_follower_notification_id";

    /**
     * Runs the poll on the main thread, where OfflineInfo is read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            OfflineInfo offlineInfo = new OfflineInfo(BackgroundService.this);
            // An empty token or user id means no one is signed in. The service stops and the
            // Runnable is not reposted, so polling ends.
            if (offlineInfo.getToken().isEmpty() || offlineInfo.getUserId().isEmpty()) {
                stopSelf();
                return;
            }
            checkNotifications(BackgroundService.this, offlineInfo.getUserId(), null);
            // Reposting itself keeps the loop alive; onDestroy removes it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any pending poll first keeps a repeated start from running two chains, which
        // would poll twice a minute.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY lets the system recreate the service after killing it. onStartCommand then
        // runs again, possibly with a null intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    public interface NotificationsListener {
        /**
         * Page 1 of the activity and follower notifications, newest first; null for a list the
         * server did not give.
         */
        void onNotifications(JsonArray activityNotifications, JsonArray followerNotifications);
    }

    /**
     * Both URLs ask for page 1. The follower request is sent only after the activity request has
     * answered or failed, and the listener is called once with both lists, either of which may be
     * null.
     */
    public static void loadNotifications(Context context, String userId, NotificationsListener listener) {
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);
        readList(apiService, "https://www.photoshare.example/api/notifications/GetActivityNotification/" + userId + "/1",
                "activityNotifications", activity ->
                        readList(apiService, "https://www.photoshare.example/api/notifications/GetFollowerNotification/" + userId + "/1",
                                "followerNotifications", follower -> listener.onNotifications(activity, follower)));
    }

    private interface ListListener {
        void onList(JsonArray list);
    }

    /**
     * Calls listener exactly once, from onResponse or onFailure, on whatever thread Retrofit uses
     * for callbacks.
     */
    private static void readList(TalvinexApiInterface apiService, String url, String key, ListListener listener) {
        apiService.commonGetRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Stays null for a non-2xx answer or an empty body. It is also null when key is
                // absent, or when resultPayload is missing (the NullPointerException from the
                // chained call is caught), or when a value is not an object or array (the cast
                // exception is caught).
                JsonArray list = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        list = response.body().getAsJsonObject().getAsJsonObject("resultPayload").getAsJsonArray(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onList(list);
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                listener.onList(null);
            }
        });
    }

    /**
     * A notification counts as unseen only when it has a "seen" member that is non-null and false.
     * A missing or null "seen" counts as seen, and a null list gives false.
     */
    public static boolean hasUnseen(JsonArray notifications) {
        if (notifications != null) {
            for (JsonElement notification : notifications) {
                JsonElement seen = notification.getAsJsonObject().get("seen");
                if (seen != null && !seen.isJsonNull() && !seen.getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts the unseen notifications not posted before (oldest first, as the screens put each new
     * one on top), a FollowInfo for each new follower, and the seen events when the server has
     * nothing unseen. done (may be null) runs when the answers are handled.
     */
    public static void checkNotifications(Context context, String userId, Runnable done) {
        // Everything below runs in the listener after both requests have finished.
        loadNotifications(context, userId, (activity, follower) -> {
            try {
                OfflineInfo offlineInfo = new OfflineInfo(context);
                Gson gson = new Gson();
                ArrayList<Object> events = new ArrayList<>();

                if (activity != null) {
                    // For example, with last 40 and ids [45, 43, 40] newest first, the loop goes
                    // 40 (skipped, as 40 <= 40), 43 (posted), 45 (posted), and 45 is saved.
                    int last = offlineInfo.getIntByKey(LAST_PIC_NOTIFICATION);
                    int newest = last;
                    // Walked from the end because the server lists newest first, so the events are
                    // queued oldest first.
                    for (int i = activity.size() - 1; i >= 0; i--) {
                        JsonObject item = activity.get(i).getAsJsonObject();
                        PicNotification notification = gson.fromJson(item, PicNotification.class);
                        // The screens match userId against the signed-in user.
                        if (notification.seen || notification.id <= last || notification.userId == null) continue;
                        // Gson matches field names case by case, so the lower-case
                        // "picturePrivacy" is copied by hand into PicturePrivacy.
                        if (item.has("picturePrivacy") && !item.get("picturePrivacy").isJsonNull()) {
                            notification.PicturePrivacy = item.get("picturePrivacy").getAsString();
                        }
                        events.add(notification);
                        newest = Math.max(newest, notification.id);
                    }
                    // Saved even when nothing was new, in which case newest still equals last.
                    // Seen or skipped items never raise it.
                    offlineInfo.saveIntByKey(LAST_PIC_NOTIFICATION, newest);
                }

                if (follower != null) {
                    int last = offlineInfo.getIntByKey(LAST_FOLLOWER_NOTIFICATION);
                    int newest = last;
                    for (int i = follower.size() - 1; i >= 0; i--) {
                        JsonObject item = follower.get(i).getAsJsonObject();
                        FollowerNotification notification = gson.fromJson(item, FollowerNotification.class);
                        // Follower items use followerNotificationId, a counter separate from the
                        // activity ids.
                        if (notification.seen || notification.followerNotificationId <= last
                                || notification.userId == null) continue;
                        // The JSON name differs from the field name, so the flag is copied by
                        // hand.
                        if (item.has("isBrandAmbassador") && !item.get("isBrandAmbassador").isJsonNull()) {
                            notification.isAmbassador = item.get("isBrandAmbassador").getAsBoolean();
                        }
                        events.add(notification);
                        newest = Math.max(newest, notification.followerNotificationId);

                        // originatedById started following userId; the flags say who follows whom
                        // now, as the screens read them.
                        if (notification.originatedById != null) {
                            // Queued right after its notification, so screens get the notification
                            // before the follow state.
                            FollowInfo followInfo = new FollowInfo();
                            followInfo.originatedById = notification.originatedById;
                            followInfo.destinationById = notification.userId;
                            followInfo.destinationFollowOriginate = notification.he_follow;
                            followInfo.originateFollowDestination = notification.me_follow;
                            followInfo.isMutual = notification.is_mutual;
                            events.add(followInfo);
                        }
                    }
                    offlineInfo.saveIntByKey(LAST_FOLLOWER_NOTIFICATION, newest);
                }

                // Runs only when both lists arrived. If either request failed, the stored seen
                // flag stays as it was and no seen events go out.
                if (activity != null && follower != null) {
                    boolean unseen = hasUnseen(activity) || hasUnseen(follower);
                    offlineInfo.saveUserNotificationSeen(!unseen);
                    if (!unseen) {
                        EventBus.getDefault().post(new SeenPicNotification(String.valueOf(true)));
                        // Carries the id of follower.get(0), the newest follower notification, or
                        // "" when the list is empty.
                        EventBus.getDefault().post(new SeenFollowerNotification(follower.size() > 0
                                ? String.valueOf(gson.fromJson(follower.get(0), FollowerNotification.class).followerNotificationId)
                                : ""));
                    }
                }
                // Posted after the seen events, in the order gathered: all activity notifications,
                // then each follower notification with its FollowInfo.
                for (Object event : events) {
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                // An exception skips every later step, including all posting; ids saved before it
                // stay saved.
                e.printStackTrace();
            }
            // Runs whether or not handling succeeded; NotificationJobService ends its job here.
            if (done != null) done.run();
        });
    }
}
