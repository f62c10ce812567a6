package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.deviceprovisioning.task.UnitTask;

import java.util.Date;
import java.util.List;

/**
 * Base of the per-slot tasks run by DeviceProvisioningTaskModerator; subclasses override the flag
 * methods to opt into queue reset or throttling.
 */
public abstract class DeviceProvisioningTask extends UnitTask {

    protected int mSlotId;

    /**
     * When a task is under throttled controlled, the task run timestamp is delayed
     */
    Date mStartToRun;

    public DeviceProvisioningTask(int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> listener) {
        super(mechanism, listener);
        mSlotId = slotId;
    }

    /**
     * Whether loading this task drops the pending tasks of the same slot
     */
    public boolean needTaskQueueReset() {
        return false;
    }

    /**
     * Whether this task is subject to the server request throttling policy
     */
    public boolean needThrottlingControl() {
        return false;
    }

    /**
     * Whether this task, while waiting, is removed when a task of the same slot resets the queue
     */
    public boolean isIgnorable() {
        return false;
    }

    /**
     * Task information
     */
    @Override
    public String toString() {
        String id = mId.toString();
        StringBuilder sb = new StringBuilder();
        // Prints at most the first 8 characters of the id; a 36-character id shows its first 8.
        sb.append("Id:").append(id.substring(0, Math.min(8, id.length() - 1)));
        sb.append(" ").append("Name:").append(this.getClass().getSimpleName());
        sb.append(" ").append("SlotId: ").append(mSlotId);
        // A null start time means the task was posted without delay.
        sb.append(mStartToRun != null ? " StartAt:" + mStartToRun : " Instant");
        return sb.toString();
    }

    /**
     * get SlotId
     */
    public int getSlotId() {
        return mSlotId;
    }
}
