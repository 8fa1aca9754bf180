/*
 * Runs as a started foreground service whose ongoing notification shows the driver's current work
 * status. start launches it with ContextCompat.startForegroundService, and onCreate promotes it
 * with startForeground. Each later start posts the notification again under the same id with fresh
 * text. START_STICKY asks the system to recreate the service if it is killed. stop ends the
 * service and removes the notification.
 */
package com.torsavio.module.business.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bralevex.library.DriverSessionCache;
import com.torsavio.module.business.R;

/**
 * Keeps the app in the foreground while the home screen lives, with the work status in its notification.
 */
public class ForegroundService extends Service {

    /**
     * startForeground and notify share this id, so a refresh replaces the notification instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "driver_work_status";

    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ForegroundService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8. Low importance keeps the notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.str_work_status_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // After startForegroundService, Android 8 and later require a prompt startForeground call,
        // or the system raises an error. Calling it in onCreate covers the first start.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start refreshes the notification with the current status.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // true removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started and stopped.
        return null;
    }

    private Notification buildNotification() {
        int textRes;
        // Maps the enum's ordinal through the WORK_STATUS table to a case number. Cases 1, 2 and 3
        // choose the on-service, offline and online texts, and any other value shows the unknown
        // text.
        switch (ServiceWorkStatusSwitchMap.WORK_STATUS[DriverSessionCache.getInstance().getWorkStatus().ordinal()]) {
            case 1:
                textRes = R.string.str_work_status_on_service;
                break;
            case 2:
                textRes = R.string.str_work_status_offline;
                break;
            case 3:
                textRes = R.string.str_work_status_online;
                break;
            default:
                textRes = R.string.str_work_status_unknown;
                break;
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(textRes))
                .setOngoing(true)
                .build();
    }
}
