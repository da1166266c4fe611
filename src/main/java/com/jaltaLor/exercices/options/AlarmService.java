/*
 * Builds a reminder notification that opens SliderActivity when tapped, posts it, and stops itself
 * after each start; binding is not offered, since onBind returns null.
 */
package com.jaltaLor.exercices.options;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.catalog.SliderActivity;

/**
 * Posts the reminder to exercise, which opens the main menu, and stops.
 */
public class AlarmService extends Service {

    /**
     * A fixed id means a new reminder replaces one still showing instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, SliderActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.text_notify))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        // Stopping by startId keeps the service alive if a later start has already arrived.
        stopSelf(startId);
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
