/*
 * Keeps one scheduler per phone slot and sets exact wall-clock alarms through AlarmManager in two
 * ways. schedule fires a broadcast PendingIntent that ScheduleAlarmReceiver turns back into a call
 * to handleScheduledByPendingIntent, with the task kept in mTable until it runs or is cancelled.
 * scheduleWithHandler instead registers an OnAlarmListener run on the caller's Handler and tracks
 * it in mTickets. Each path has its own cancel method: cancel for schedule, cancelToOwner for
 * scheduleWithHandler.
 */
package com.bravelin.rcsservice.util.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ScheduleManager {
    public static final String ACTION_SCHEDULE = "com.bravelin.rcsservice.util.schedule.ACTION_SCHEDULE";
    public static final String EXTRA_TASK_ID = "com.bravelin.rcsservice.util.schedule.EXTRA_TASK_ID";
    private static final String TAG = "[DEVP][SCHE]";
    /**
     * Slot id to manager; ScheduleAlarmReceiver walks all its values to dispatch a fired task id.
     */
    final public static SparseArray sMe = new SparseArray();
    private final Context mContext;
    private AlarmManager mAlarmManager;
    /**
     * PendingIntent to task for the broadcast path; entries leave when the task fires or is
     * cancelled.
     */
    private final Hashtable mTable;
    /**
     * Task to its OnAlarmListener for the handler path, so cancelToOwner can find the listener to
     * cancel.
     */
    private final Hashtable mTickets;

    /**
     * Synchronized on the class so two callers cannot create two managers for one slot; the
     * context given on the first call for a slot is the one kept.
     */
    public synchronized static ScheduleManager getInstance(Context context, int slotId) {
        if (sMe.get(slotId) == null) {
            sMe.put(slotId, new ScheduleManager(context));
        }

        return (ScheduleManager) sMe.get(slotId);
    }

    private ScheduleManager(Context context) {
        mContext =  context;

        // With a null context no AlarmManager is fetched, so scheduling and cancelling need a
        // manager built with a real context.
        if (context != null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }

        mTable = new Hashtable();
        mTickets = new Hashtable();
    }

    public void schedule(Date date, ScheduledTask scheduledTask) {
        SLogger.dbg(TAG, -1, "schedule, date: " + date.toString() + ", task: " + scheduledTask.getId());

        Intent intent = new Intent(mContext, ScheduleAlarmReceiver.class);
        intent.setAction(ACTION_SCHEDULE);
        intent.putExtra(EXTRA_TASK_ID, scheduledTask.getId());
        // The request code comes from the id's hashCode, so scheduling the same id again yields
        // the matching PendingIntent and AlarmManager replaces the earlier alarm rather than
        // adding one.
        var pi = PendingIntent.getBroadcast(mContext, scheduledTask.getId().hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP takes wall-clock milliseconds from the Date and wakes the device when the
        // time comes.
        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pi);

        // An equal PendingIntent key overwrites the earlier entry, so a task id rescheduled here
        // stays in the table only once.
        mTable.put(pi, scheduledTask);
    }

    public void scheduleWithHandler(Date date, ScheduledTask scheduledTask, Handler receivedHandler) {
        SLogger.dbg(TAG, -1, "scheduleWithHandler, date: " + date.toString() + ", task: " + scheduledTask.getId());

        try {
            if (receivedHandler == null) throw new IllegalArgumentException("handler is null");

            // The ticket is removed before onTime, so an onTime that schedules the same task again
            // keeps its new ticket.
            AlarmManager.OnAlarmListener listener = () -> {
                SLogger.dbg(TAG, -1, "handleScheduledByListener, task: " + scheduledTask.getId());
                mTickets.remove(scheduledTask);
                scheduledTask.onTime();
            };

            // The task id is the alarm's tag, and the listener runs on receivedHandler's thread.
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), scheduledTask.getId(), listener, receivedHandler);

            mTickets.put(scheduledTask, listener);
        } catch (IllegalArgumentException ex) {
            SLogger.dbg(TAG, -1, ex.getMessage());
        }
    }

    /**
     * Matches by object identity, not by id, and only looks in mTable, so tasks set with
     * scheduleWithHandler are not cancelled here.
     */
    public void cancel(ScheduledTask scheduledTask) {
        if (scheduledTask != null) {
            SLogger.dbg(TAG, -1, "cancel, task: " + scheduledTask.getId());

            Iterator iterator = mTable.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = (Map.Entry) iterator.next();
                if (entry.getValue() == scheduledTask) {
                    SLogger.dbg(TAG, -1, "Cancel scheduled task is found");
                    var pendingIntent = (PendingIntent) entry.getKey();
                    mTable.remove(pendingIntent);
                    mAlarmManager.cancel(pendingIntent);
                    // Breaking right after the removal keeps the iterator from moving on over a
                    // table that has just changed.
                    break;
                }
            }
        } else {
            SLogger.dbg(TAG, -1, "cancel, task is null");
        }
    }

    /**
     * Counterpart of scheduleWithHandler; the task must be non-null, and a task with no ticket is
     * only logged.
     */
    public void cancelToOwner(ScheduledTask task) {
        SLogger.dbg(TAG, -1, "cancelToOwner, scheduledTask: " + task.getId());
        AlarmManager.OnAlarmListener listener = (AlarmManager.OnAlarmListener) mTickets.remove(task);
        if (listener != null) {
            mAlarmManager.cancel(listener);
        }
    }

    /**
     * Called for every slot's manager; a manager whose table lacks the id does nothing. The entry
     * is removed before onTime so the task can schedule itself again from inside onTime.
     */
    void handleScheduledByPendingIntent(String taskId) {
        SLogger.dbg(TAG, -1, "handleScheduledByPendingIntent, tid: " + taskId);
        if (taskId != null) {
            Iterator iterator = mTable.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = (Map.Entry) iterator.next();
                var task = (ScheduledTask) entry.getValue();
                if (((ScheduledTask) entry.getValue()).getId().equals(taskId)) {
                    SLogger.dbg(TAG, -1, "Handle scheduled task is found");
                    var pendingIntent = (PendingIntent) entry.getKey();
                    mTable.remove(pendingIntent);
                    task.onTime();
                    break;
                }
            }
        }
    }
}
