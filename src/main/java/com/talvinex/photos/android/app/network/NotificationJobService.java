package com.talvinex.photos.android.app.network;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.talvinex.photos.android.app.database.OfflineInfo;

/**
 * The periodic job Utility.scheduleJob sets from API 23 on: asks the server for new notifications
 * and posts them on EventBus, as BackgroundService does below 23.
 */
public class NotificationJobService extends JobService {

    public static final int JOB_ID = 1001;

    @Override
    public boolean onStartJob(JobParameters params) {
        OfflineInfo offlineInfo = new OfflineInfo(this);
        if (offlineInfo.getToken().isEmpty() || offlineInfo.getUserId().isEmpty()) {
            return false;
        }
        BackgroundService.checkNotifications(this, offlineInfo.getUserId(), () -> jobFinished(params, false));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
