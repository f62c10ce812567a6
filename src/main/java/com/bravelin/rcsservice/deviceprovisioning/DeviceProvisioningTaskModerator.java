/*
 * Runs device provisioning tasks one at a time, posting each to the handler of the HandlerThread
 * given to the superclass. load adds a task to the inherited mTaskQueue and starts it at once only
 * when nothing is running. notifyResult reports the running task's outcome to its listeners,
 * updates the throttling timestamps and starts the next queued task. Tasks that need throttling
 * control are spaced apart by a delay read from the slot's RCS profile. A second queue holds tasks
 * from loadAsPendingTask until flushPendingTasks moves them over. The public entry points lock
 * this instance, so mRunning, both queues and the timestamps change under one lock.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.bravelin.rcsservice.deviceprovisioning.task.TaskModerator;
import com.bravelin.rcsservice.deviceprovisioning.task.UnitTask;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceProvisioningTaskModerator extends TaskModerator {
    private static final String TAG = "[DEVP]";
    private final Context mContext;
    /**
     * Scheduled start time of the latest throttled task. It is moved into the future when a task
     * is delayed, and later tasks are spaced from it.
     */
    private Date mTriggeringNetworkTransaction;
    /**
     * Copy of the trigger time taken when a throttled task ends in a counted outcome. A failed
     * task rolls the trigger time back to this value.
     */
    private Date mLastNetworkTransaction;

    /**
     * The task posted to the handler whose result has not yet been reported; null means idle.
     */
    private DeviceProvisioningTask mRunning;
    /**
     * Tasks held back from mTaskQueue until flushPendingTasks runs.
     */
    private final Queue mPendingTask;
    public DeviceProvisioningTaskModerator(Context context, HandlerThread runner) {
        super(runner);
        mContext = context;
        mPendingTask = new ConcurrentLinkedQueue<DeviceProvisioningTask>();
    }

    @Override
    public void load(UnitTask task) {
        // The cast is outside the try in the overload, so a task of another type throws
        // ClassCastException to the caller.
        load((DeviceProvisioningTask) task);
    }

    public synchronized void load(DeviceProvisioningTask task) {
        try {
            // A resetting task drops only the ignorable queued tasks of its own slot, but every
            // pending task of that slot, whether ignorable or not.
            if(task.needTaskQueueReset()) {
                SLogger.dbg(TAG, task.mSlotId, "load, This task need TaskQueueReset, waiting and pending task needs to be invalid");
                for (DeviceProvisioningTask t : (Queue<DeviceProvisioningTask>) mTaskQueue){
                    if (t.mSlotId == task.mSlotId){
                        if (t.isIgnorable()) {
                            SLogger.dbg(TAG, task.mSlotId, "load, removing... " + t, LoggerTopic.MODULE);
                            mTaskQueue.remove(t);
                        }
                    }
                }

                mPendingTask.removeIf(t -> ((DeviceProvisioningTask)t).mSlotId == task.mSlotId);
            }

            mTaskQueue.offer(task);
            // task manage routine
            if (mRunning == null && mTaskQueue.size() == 1) {
                SLogger.dbg("[DEVP][NOTE]", task.mSlotId,"Task is loaded:" + task);
                run((DeviceProvisioningTask) mTaskQueue.remove());
            } else {
                SLogger.dbg("[DEVP][NOTE]", task.mSlotId,"Holding:" + task + " Waiting:" + mTaskQueue.size() + " Running:" + mRunning);
                // Warns only when the count is exactly 10, not on every larger size.
                if(mTaskQueue.size() == 10) {
                    SLogger.dbg("[DEVP][NOTE]", task.mSlotId,"Too much tasks are waiting", LoggerTopic.ABNORMAL_EVENT);
                }
            }
        } catch (RuntimeException e) {
            SLogger.dbg("[DEVP][NOTE]", task.mSlotId, e.getMessage(), LoggerTopic.MODULE);
        }
    }

    private void run(final DeviceProvisioningTask task) {
        Date now = new Date(System.currentTimeMillis());
        if (task.needThrottlingControl()) {
            SLogger.dbg(TAG, task.mSlotId, "run, This task could be under controlled by throttling policy");
            // The first throttled task only records the current time and runs without delay.
            if (mTriggeringNetworkTransaction == null) {
                SLogger.dbg(TAG, task.mSlotId, "run, last network transaction is none");
                mTriggeringNetworkTransaction = now;
            } else {
                long throttlingSpan = 0;
                try {
                    throttlingSpan = IRcsProfileManager.getInstance(mContext, task.mSlotId).getProfile()
                            .getDeviceProvisioningRule().getServerRequestThrottlingDelayMilli();
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, task.mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
                }

                // A zero delay from the profile, or a profile that is not ready, turns off spacing
                // for this task.
                if(throttlingSpan == 0) {
                    SLogger.dbg(TAG, task.mSlotId, "run, This operator does not manage throttling control");
                } else {
                    // Example: delay 5000, last trigger at 1000, now 3000, so span is 2000. The
                    // trigger moves to 3000 + 5000 - 2000 = 6000, which is 5000 after the previous
                    // one, and the task starts then.
                    long span = (now.getTime()) - mTriggeringNetworkTransaction.getTime();
                    if (span < throttlingSpan) {
                        SLogger.dbg(TAG, task.mSlotId, "run, Throttling Delay(milli): " + throttlingSpan
                                + ", Now: " + now
                                + ", Triggering Transaction at: " + mTriggeringNetworkTransaction
                                + ", Last Transaction at: " + (mLastNetworkTransaction == null ? "none" : mLastNetworkTransaction));
                        // The Date is changed in place, so mStartToRun gets a clone rather than
                        // the shared object.
                        mTriggeringNetworkTransaction.setTime(now.getTime() + throttlingSpan - span);
                        task.mStartToRun = (Date) mTriggeringNetworkTransaction.clone();
                    } else {
                        mTriggeringNetworkTransaction = now;
                    }
                }
            }
        }

        SLogger.dbg("[DEVP][NOTE]", task.mSlotId, "Now running task:" + task, LoggerTopic.MODULE);
        mRunning = task;
        // Tasks without a start time are posted at once. A start time already in the past is
        // clamped to a zero delay.
        if(task.mStartToRun == null) {
            ((HandlerThread)mRunner).getThreadHandler().post(task);
        } else {
            long delay = task.mStartToRun.getTime() - System.currentTimeMillis();
            if (delay <= 0) {
                delay = 0;
            }
            ((HandlerThread)mRunner).getThreadHandler().postDelayed(task, delay);
        }
    }

    /**
     * Returns true only when the running task had listeners and all of them were called without a
     * RemoteException. After logging, it starts the next queued task either way. Any
     * RuntimeException, for example when nothing is running, is logged and gives false.
     */
    public synchronized boolean notifyResult(int slotId, State state, ReasonCode reasonCode, String reason) {
        boolean retVal = false;
        try {
            String summary = "Task is completed:" + mRunning.toString()
                            + ", state: " + state
                            + ", reasonCode: " + reasonCode.name()
                            + ", reasonDetail: " + reason;

            try {
                List<IDeviceProvisioningListener> listeners = (List<IDeviceProvisioningListener>) mRunning.getListener();
                if (listeners != null && !listeners.isEmpty()) {
                    for (IDeviceProvisioningListener listener : listeners) {
                        switch (state) {
                            case PROVISIONED:
                                listener.onProvisioned();
                                updateThrottlingState(mRunning, true);
                                break;

                            case UNPROVISIONED:
                                listener.onUnprovisioned();
                                updateThrottlingState(mRunning, true);
                                break;

                            case FAILED:
                                listener.onFailed();
                                // A failure counts as a real network transaction unless its reason
                                // is ILLEGAL_STATE, in which case the trigger time is rolled back.
                                updateThrottlingState(mRunning, !reasonCode.equals(ReasonCode.ILLEGAL_STATE));
                                break;

                            case UNSPECIFIED:
                            case IDLE:
                            case PROVISIONING:
                                break;

                            default:
                                SLogger.dbg(TAG, slotId, "Unexpected state:" + state);
                                break;
                        }
                    }
                    retVal = true;
                }
                else {
                    SLogger.dbg(TAG, slotId, "notifyResult, Task with no listeners");
                }
            } catch (RemoteException e) {
                summary += "->Exception on consumer of DeviceProvisioningManager:" + e.getMessage();
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, summary, LoggerTopic.MODULE);
            }
            // When the queue is empty, remove throws NoSuchElementException, which the next catch
            // uses to mark the moderator idle.
            run((DeviceProvisioningTask) mTaskQueue.remove());
        } catch (NoSuchElementException e) {
            SLogger.dbg(TAG, slotId, "notifyResult, TaskQueue is empty. All tasks are processed");
            mRunning = null;
        } catch (IllegalStateException e) {
            SLogger.dbg(TAG, slotId, "notifyResult, Illegal state" + e.getMessage(), LoggerTopic.MODULE);
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, slotId, "notifyResult, " + e.getMessage(), LoggerTopic.MODULE);
        }
        return retVal;
    }

    /**
     * Called once per listener; repeated calls give the same result. A counted outcome makes the
     * current trigger time the restore point. Otherwise the trigger reverts to that point, or to
     * null if none exists, so the next throttled task is spaced from the last counted one.
     */
    private void updateThrottlingState(DeviceProvisioningTask task, boolean success) {
        if (task.needThrottlingControl()) {
            if (success) {
                mLastNetworkTransaction = (Date) mTriggeringNetworkTransaction.clone();
            } else {
                mTriggeringNetworkTransaction = mLastNetworkTransaction == null
                        ? null : (Date) mLastNetworkTransaction.clone();
            }
        }
    }

    public synchronized void loadAsPendingTask(final DeviceProvisioningTask task) {
        SLogger.dbg(TAG, task.mSlotId, "loadAsPendingTask, task: " + task);
        // Notify-event tasks are dropped here rather than held.
        if (!(task instanceof DevProvTaskNotifyEvent)) {
            mPendingTask.offer(task);
        }
    }

    /**
     * Moves pending tasks into the queue in FIFO order. If no task is running, it starts the first.
     */
    public void flushPendingTasks() {
        synchronized (this) {
            SLogger.dbg(TAG, -1, "flushPendingTasks");
            try {
                // Drains every pending task in FIFO order. Once the pending queue is empty, the
                // head of mTaskQueue is started only if nothing is running.
                while (true){
                    if(mPendingTask.isEmpty()) {
                        if (mRunning == null && !mTaskQueue.isEmpty()) {
                            run((DeviceProvisioningTask) mTaskQueue.remove());
                        }
                        return;
                    }
                    mTaskQueue.offer((DeviceProvisioningTask) mPendingTask.remove());
                }
            } catch (NoSuchElementException e) {
                SLogger.dbg(TAG, -1, "flushPendingTasksAll Pending Tasks are loaded", LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }
}
