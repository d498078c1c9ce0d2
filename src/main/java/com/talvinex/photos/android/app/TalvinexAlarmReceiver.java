package com.talvinex.photos.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.talvinex.photos.android.app.network.BackgroundService;

/**
 * Fired every 15 minutes by the alarm SettingsFragment sets, with the extras "token" and "usrId":
 * asks the server for new notifications. Registered at run time for connectivity changes too,
 * which it passes to the screen being shown.
 */
public class TalvinexAlarmReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;
    private static Context appContext;
    // The application the connectivity receiver is registered with.
    private static Context registeredIn;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context.getApplicationContext();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The state at registration comes as a sticky broadcast; only changes are passed on.
            if (!isInitialStickyBroadcast() && connectivityReceiverListener != null) {
                connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
            }
            return;
        }

        String token = intent.getStringExtra("token");
        String userId = intent.getStringExtra("usrId");
        // The alarm set while signed out carries empty extras.
        if (token == null || token.isEmpty() || userId == null || userId.isEmpty()) {
            return;
        }
        PendingResult result = goAsync();
        BackgroundService.checkNotifications(context, userId, () -> {
            if (result != null) result.finish();
        });
    }

    /**
     * The screen being shown (set as it resumes, see Utility's navigation) gets connectivity
     * changes. The receiver is registered once per application.
     */
    public static void setConnectivityListener(Context context, ConnectivityReceiverListener listener) {
        Context application = context.getApplicationContext();
        appContext = application;
        if (registeredIn != application) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(new TalvinexAlarmReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                application.registerReceiver(new TalvinexAlarmReceiver(), filter);
            }
            registeredIn = application;
        }
        connectivityReceiverListener = listener;
    }

    public static boolean isConnected() {
        return appContext != null && Utility.isConnected(appContext);
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
