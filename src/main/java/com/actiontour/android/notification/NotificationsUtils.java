/*
 * Posts one media-style notification under a fixed id, so each notifyMediaStateUpdate call
 * replaces the previous one and cancelMediaNotification removes it. Before posting, it creates the
 * low-importance channel on Android O and later; the system ignores the call when the channel
 * already exists. The single action is a broadcast PendingIntent limited to this app's package.
 */
package com.actiontour.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;

import javax.inject.Inject;

/**
 * Posts the media notification of the tour: tour and stop names and a play/pause action that
 * broadcasts "pause_audio" to the tour screen.
 */
public class NotificationsUtils {
    public static final String TAG = "NotificationsUtils";
    private static final String MEDIA_CHANNEL_ID = "tour_media";
    /**
     * A fixed id means repeated notify calls update the same entry instead of adding new ones.
     */
    private static final int MEDIA_NOTIFICATION_ID = 1;

    private final Context mContext;

    @Inject
    public NotificationsUtils(Context context) {
        mContext = context;
    }

    // iconRes: the play or pause icon of the action; ongoing: whether the notification can be swiped away
    public void notifyMediaStateUpdate(String tourName, String stopName, int iconRes, boolean ongoing) {
        FileLog.d(TAG, "notifyMediaStateUpdate " + tourName + " - " + stopName);
        // Called on each update, so no separate setup step is needed; creating a channel that
        // already exists has no effect.
        createMediaChannel();

        Intent pauseIntent = new Intent("pause_audio");
        // Limiting the broadcast to this package means only this app's receivers get it.
        pauseIntent.setPackage(mContext.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
        // FLAG_IMMUTABLE exists only from API 23 (M), hence the version check above.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(mContext, 0, pauseIntent, flags);

        // setShowActionsInCompactView(0) shows the single added action, play/pause, in the
        // collapsed view as well.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, MEDIA_CHANNEL_ID)
                .setSmallIcon(R.drawable.exo_notification_small_icon)
                .setContentTitle(tourName)
                .setContentText(stopName)
                .addAction(iconRes, mContext.getString(R.string.media_notification_play_pause), pausePendingIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setOngoing(ongoing);
        NotificationManagerCompat.from(mContext).notify(MEDIA_NOTIFICATION_ID, builder.build());
    }

    public void cancelMediaNotification() {
        FileLog.d(TAG, "cancelMediaNotification");
        NotificationManagerCompat.from(mContext).cancel(MEDIA_NOTIFICATION_ID);
    }

    private void createMediaChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(MEDIA_CHANNEL_ID,
                    mContext.getString(R.string.media_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
