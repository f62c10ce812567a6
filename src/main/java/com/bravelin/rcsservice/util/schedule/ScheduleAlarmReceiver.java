/*
 * Receives the alarm broadcasts set by ScheduleManager.schedule and hands each task id to every
 * per-slot manager on the service's inner looper. The id travels in the intent extra, and the
 * manager that stored the task under that id runs its onTime.
 */
package com.bravelin.rcsservice.util.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class ScheduleAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "[DEVP][SCHE]";
    /**
     * A Handler on the service's inner looper, so task callbacks run on that thread and not on the
     * thread that called onReceive.
     */
    private final Handler mBaseExecutor = new Handler(ShannonRcsService.getInnerLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is read here, before posting, so the lambda captures a plain string rather
        // than using the intent later.
        var taskId = intent.getStringExtra(ScheduleManager.EXTRA_TASK_ID);
        SLogger.dbg(TAG, -1, "onReceive ", intent, LoggerTopic.MODULE);
        String action = intent.getAction();

        if (ScheduleManager.ACTION_SCHEDULE.equals(action)) {
            // Any other action falls through to the log below; only ACTION_SCHEDULE leads to
            // dispatch.
            mBaseExecutor.post(() -> {
                if(taskId == null) {
                    SLogger.dbg(TAG, -1, "Task is null");
                } else {
                    SLogger.dbg(TAG, -1, "Start scheduled task");
                    // Each slot's manager looks the id up: only the one that scheduled the task
                    // holds it, and the others ignore an unknown id.
                    for (int i = 0; i < ScheduleManager.sMe.size(); i++) {
                        ((ScheduleManager) ScheduleManager.sMe.valueAt(i)).handleScheduledByPendingIntent(taskId);
                    }
                }
            });
        } else {
            // Only ACTION_SCHEDULE comes from this package's own intents, so anything else is
            // logged and dropped.
            SLogger.dbg(TAG, -1, "Unhandled: " + action, LoggerTopic.MODULE);
        }
    }
}
