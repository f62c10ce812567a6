/*
 * Builds and shows an ongoing Android notification for one SIM slot. The constructor derives a
 * per-slot channel id, registers the channel and builds the Notification once.
 * showUserNotification posts it under the given id, and removeUserNotification cancels it. With a
 * null context nothing is built, and both calls only log an error.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.log.SLogger;

public class UserNotification {

    private static final String TAG = "[SHAN]";

    private final Context mContext;
    private final int mSlotId;

    private final String mChannelId;
    private final String mChannelName;
    private final int mNotificationId;
    private final int mImportance;
    private final int mRegIcon;

    private final String mContentTitle;
    private final String mContentText;

    private final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build();

    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel;

    private Notification.Builder mBuilder;

    private Notification mNotification;

    public UserNotification(Context context, int phoneId, String channelId, String channelName,
            int notificationId, int importance, int regIcon, String title, String text) {
        mContext = context;
        mSlotId = phoneId;
        // Appends the phone id and a dot, so "prov" with phone 1 gives "prov1.", and each slot
        // gets its own channel.
        mChannelId = channelId + phoneId + ".";
        mChannelName = channelName;
        mNotificationId = notificationId;
        mImportance = importance;
        mRegIcon = regIcon;
        mContentTitle = title;
        mContentText = text;

        // Channel creation must run before createNotification, which reads mChannel and would fail
        // if it were still null.
        if (context != null) {
            mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel();
            createNotification();
        } else {
            SLogger.dbg(TAG, mSlotId, "Context is not ready");
        }
    }

    private void createNotificationChannel() {
        SLogger.dbg(TAG, mSlotId, "createNotificationChannel");
        mChannel = new NotificationChannel(mChannelId, mChannelName, mImportance);
        mChannel.enableLights(true);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    private void createNotification() {
        SLogger.dbg(TAG, mSlotId, "createNotification");

        mBuilder = new Notification.Builder(mContext, mChannelId);

        mBuilder.setSmallIcon(mRegIcon);
        mBuilder.setColor(Color.WHITE);

        mBuilder.setContentTitle(mContentTitle);
        mBuilder.setContentText(mContentText);

        // Ongoing and not auto-cancelled, so the user cannot dismiss it; only
        // removeUserNotification clears it.
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        mBuilder.setShowWhen(true);
        mBuilder.setSubText(mContext.getResources().getString(R.string.notification_sub_text));

        mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                audioAttributes);

        // The big-text style shows the whole content text when expanded, instead of a single
        // truncated line.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
                .bigText(mContentText);
        mBuilder.setStyle(bigTextStyle);

        mNotification = mBuilder.build();
    }

    public void showUserNotification() {
        if (mNotificationManager != null) {
            // Posting again with the same id updates the existing notification rather than adding
            // a second one.
            mNotificationManager.notify(mNotificationId, mNotification);
        } else {
            SLogger.err(TAG, mSlotId, "mNotificationManager is null");
        }
    }

    public void removeUserNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationId);
        } else {
            SLogger.err(TAG, mSlotId, "mNotificationManager is null");
        }
    }
}
