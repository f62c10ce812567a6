/*
 * A per-slot scheduled job that, when it fires, hands a stored provisioning task back to the
 * moderator to be loaded again. The schedule is keyed by the task's slot id and this class's name,
 * and toString returns that id for logs.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.schedule.PhoneIdBasedSchedule;

class DeviceProvisioningRetryTask extends PhoneIdBasedSchedule {
    private final DeviceProvisioningTaskModerator mTaskModerator;
    private final DeviceProvisioningTask mTask;

    DeviceProvisioningRetryTask(DeviceProvisioningTaskModerator taskModerator, DeviceProvisioningTask task) {
        // The task's slot id is read here, so a null task fails in the constructor.
        super(task.mSlotId, DeviceProvisioningRetryTask.class.getSimpleName());
        this.mTaskModerator = taskModerator;
        this.mTask = task;
    }

    @Override
    public void onTime() {
        if (mTaskModerator != null && mTask != null) {
            // The same task instance goes back through the moderator.
            this.mTaskModerator.load(this.mTask);
        } else {
            SLogger.dbg("[DEVP]", mPhoneId, "Schedule is failed.");
        }
    }

    @Override
    public String toString() {
        return getId();
    }
}
