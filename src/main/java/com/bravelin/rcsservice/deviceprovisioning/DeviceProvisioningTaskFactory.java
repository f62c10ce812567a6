/*
 * Singleton factory that maps an integer task code to a new provisioning task for one slot,
 * passing the mechanism and listener list to that task's constructor. Codes are contiguous from
 * TASK_CODE_START (0) to TASK_CODE_END (5), each with its own case. Codes outside that range are
 * rejected before the switch.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.deviceprovisioning.task.TaskFactory;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class DeviceProvisioningTaskFactory implements
        TaskFactory<DeviceProvisioning, List<IDeviceProvisioningListener>, DeviceProvisioningTask> {
    private static final String TAG = "[DEVP]";

    /**
     * TASK_CODE_START and TASK_CODE_END bound the accepted range, and TASK_CODE_END is also
     * TASK_NOTIFY_EVENT. A code added after notify-event must raise TASK_CODE_END, or build will
     * reject it.
     */
    private static final int TASK_CODE_START = 0;
    public static final int TASK_CODE_END = 5;

    public static final int TASK_START = TASK_CODE_START;
    public static final int TASK_START_BY_USER = 1;
    public static final int TASK_STOP = 2;
    public static final int TASK_STOP_BY_USER = 3;
    public static final int TASK_REQUEST_FORCED = 4;
    public static final int TASK_NOTIFY_EVENT = TASK_CODE_END;

    /**
     * Created eagerly at class initialization. The private constructor leaves this as the only
     * instance.
     */
    private static final DeviceProvisioningTaskFactory sMe = new DeviceProvisioningTaskFactory();

    public static DeviceProvisioningTaskFactory get() {
        return sMe;
    }

    private DeviceProvisioningTaskFactory() {
    }

    public DeviceProvisioningTask build(
            int taskCode, int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> consumer) {
        // Logging comes before validation, so rejected codes still show up in the log.
        SLogger.dbg(TAG, slotId, "build, taskCode: " + taskCode);
        // Example: taskCode 6 fails 5 < 6 and taskCode -1 fails -1 < 0. Both throw
        // IllegalArgumentException with no message.
        if (taskCode < TASK_CODE_START || TASK_CODE_END < taskCode) {
            throw new IllegalArgumentException();
        }
        // Every call returns a new task object; nothing is cached or reused.
        DeviceProvisioningTask task = null;
        switch (taskCode) {
            case DeviceProvisioningTaskFactory.TASK_START:
                task = new DevProvTaskStart(slotId, mechanism, consumer);
                break;
            case DeviceProvisioningTaskFactory.TASK_START_BY_USER:
                task = new DevProvTaskStartByUser(slotId, mechanism, consumer);
                break;
            case DeviceProvisioningTaskFactory.TASK_STOP:
                task = new DevProvTaskStop(slotId, mechanism, consumer);
                break;
            case DeviceProvisioningTaskFactory.TASK_STOP_BY_USER:
                task = new DevProvTaskStopByUser(slotId, mechanism, consumer);
                break;
            case DeviceProvisioningTaskFactory.TASK_REQUEST_FORCED:
                task = new DevProvTaskRequestForced(slotId, mechanism, consumer);
                break;
            // The caller casts this result to DevProvTaskNotifyEvent and attaches the event with
            // setEvent after build returns.
            case DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT:
                task = new DevProvTaskNotifyEvent(slotId, mechanism, consumer);
                break;
            default:
                break;
        }
        return task;
    }

}
