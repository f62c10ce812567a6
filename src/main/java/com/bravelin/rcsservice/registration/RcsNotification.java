/*
 * Keeps one RcsNotification per SIM slot in a static SparseArray, created on first request by
 * getInstance. updateNotification adds timestamped text to a rolling list of the five most recent
 * messages and posts it as an ongoing notification, but only on Samsung builds that are not user
 * builds. setRegState only picks the icon, so a new icon appears on the next updateNotification
 * call. The notification manager, pending intent and built notification are static and shared by
 * all slots, and every post uses the same notification id.
 */
package com.bravelin.rcsservice.registration;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.SparseArray;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.log.SLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RcsNotification {
    private static final String TAG = "[REGI]";
    private final String channelName = "ShannonRcsService";
    /**
     * The same id is used to create the channel and to build each notification, so both must stay
     * equal.
     */
    private static final String channelId = "com.bravelin.rcsservice.";
    /**
     * These static fields are overwritten by each post from any slot.
     */
    private static Notification notification;
    private static NotificationManager nm;
    private static PendingIntent pendingIntent;
    private final Context mContext;
    private final int mSlotId;
    int regIcon = R.drawable.ic_rcs_off;
    ArrayList<String> messageList = new ArrayList<>();
    private final int maxMessageListCnt = 5;
    /**
     * Counts every message added since creation, not only the five kept, and is shown in the
     * title.
     */
    int cnt = 0;

    public static final SparseArray<RcsNotification> sMe = new SparseArray<>();

    private RcsNotification(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Posting recreates the channel each time; Android keeps an existing channel with the same id.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel chan;
        chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.enableLights(true);
        notificationManager.createNotificationChannel(chan);
    }

    private void showIcon(int iconId, String textString) {
        if (mContext != null) {
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(nm);
            Intent notificationIntent = new Intent();

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post,
            // wrapping an empty Intent.
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(mContext,
                    channelId);
            builder.setChannelId(channelId);

            builder.setSmallIcon(iconId);
            // Only the registered icon gets the orange accent colour; any other icon is shown in
            // white.
            if (iconId == R.drawable.ic_rcs_on) {
                builder.setColor(0xFF8C00);
            } else {
                builder.setColor(Color.WHITE);
            }
            CharSequence ticker = "Notification.Builder";
            builder.setTicker(ticker);

            builder.setContentTitle(cnt + " message(s)");

            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so the user cannot swipe it away.
            builder.setOngoing(true);
            builder.setShowWhen(true);
            builder.setSubText("RCS");

            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(textString);
            builder.setStyle(bigTextStyle);

            notification = builder.build();
            // The fixed id 12345 makes each post replace the previous one, including one posted
            // for another slot.
            nm.notify(12345, notification);
        }
    }

    public static synchronized RcsNotification getInstance(Context context, int slotId) {
        // A negative index means no instance exists yet for this slot; the context from the first
        // call is the one kept.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsNotification(context, slotId));
        }

        return sMe.get(slotId);
    }

    public synchronized void updateNotification(String message) {
        SLogger.dbg(TAG, mSlotId, "updateNotification, message: " + message);
        try {
            if (Build.MANUFACTURER.startsWith("Samsung") && !Build.IS_USER) {
                // With five entries already stored, the oldest is dropped before the new one is
                // added, so the list never exceeds five.
                if (messageList.size() >= maxMessageListCnt) {
                    messageList.remove(0);
                }

                cnt++;
                long currentMillis = System.currentTimeMillis();

                SimpleDateFormat formatter;
                // Only minutes, seconds and milliseconds are kept, such as "04:07.250 text", so
                // hours do not show.
                formatter = new SimpleDateFormat("mm:ss.SSS", Locale.getDefault());
                messageList.add(formatter.format(currentMillis) + " " + message);
                StringBuilder strBuilder = new StringBuilder();
                for (String s : messageList) {
                    strBuilder.append(s).append("\n");
                }
                // The list always has at least one entry here, so this strips only the final
                // newline.
                strBuilder.deleteCharAt(strBuilder.length() - 1);
                showIcon(regIcon, strBuilder.toString());
            }
        } catch (Exception e) {
            // Any failure while building or posting is printed and swallowed, so callers never see
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Changes only the stored icon; nothing is posted until the next updateNotification call.
     */
    synchronized void setRegState(boolean success) {
        SLogger.dbg(TAG, mSlotId, "setRegState: " + success);
        if (success) {
            regIcon = R.drawable.ic_rcs_on;
        } else {
            regIcon = R.drawable.ic_rcs_off;
        }
    }
}
