/*
 * Routes results from provisioning mechanisms back to the service and its clients. Each listener
 * fan-out and retry change runs while holding the service's mSync lock, and reads the per-slot
 * maps mTaskModerators, mListeners, mScheduledTaskHolder and mSelectedMechanisms that belong to
 * the service. A state report is first offered to the slot's task moderator, and goes to the
 * listeners only when the moderator does not take it. HTTP errors, user consent and configuration
 * data go to all listeners directly. Retry requests schedule a per-slot stored task on the service
 * handler through ScheduleManager, and cancellation cancels that stored task.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.os.RemoteException;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.schedule.ScheduleManager;
import com.bravelin.rcsservice.util.schedule.ScheduledTask;

import java.util.Date;
import java.util.List;

public class DeviceProvisioningCallback implements IDeviceProvisioningCallback {

  static final String TAG = "[DEVP]";
  DeviceProvisioningService mParent;

  public DeviceProvisioningCallback(DeviceProvisioningService parent) {
    mParent = parent;
  }

  @Override
  public void onProvisioningState(int slotId, State state, ReasonCode reasonCode, String reason) {
    SLogger.dbg(
        TAG, slotId, "onProvisioningState, phoneId: " + slotId + ", reasonCode: " + reasonCode.name());
    synchronized (mParent.mSync) {
      // check if a task moderator exists
      DeviceProvisioningTaskModerator taskModerator = mParent.mTaskModerators.get(slotId);

      // With no moderator for the slot, the result is handed neither to a task nor to listeners;
      // only the broadcasts after the lock still run.
      if (taskModerator == null) {
        SLogger.dbg(TAG, slotId, "TaskModerator is not prepared. Check SIM state",
            LoggerTopic.MODULE);
      } else if (!taskModerator.notifyResult(slotId, state, reasonCode, reason)) {
        SLogger.dbg(
            TAG, slotId, "onProvisioningState, Notify for all listener because of a task without callback");
        // No task took the result, so notify all registered listeners
        List<IDeviceProvisioningListener> listeners = mParent.mListeners.get(slotId);
        if (listeners != null && !listeners.isEmpty()) {
          for (IDeviceProvisioningListener listener : listeners) {
            try {
              // Only PROVISIONED and UNPROVISIONED are forwarded; PROVISIONING, FAILED or any
              // other state reaches no listener in this path.
              if (state == State.PROVISIONED) {
                listener.onProvisioned();
              } else if (state == State.UNPROVISIONED) {
                listener.onUnprovisioned();
              }
            } catch (RemoteException e) {
              // A RemoteException from one listener is logged and the loop goes on to the next, so
              // one dead client does not block the rest.
              SLogger.dbg(
                  TAG,
                  slotId,
                  "onProvisioningState, Remote exception is occurred while unhandled notification",
                  LoggerTopic.ABNORMAL_EVENT);
            }
          }
        } else {
          SLogger.dbg(
              TAG,
              slotId,
              "onProvisioningState, Illegal Listener chain. It will be handled when "
                  + "new listener is registered. Ignore.",
              LoggerTopic.MODULE);
        }
      }
    }

    // Broadcasts are sent after the lock is released and whatever the moderator answered:
    // PROVISIONING and PROVISIONED each send their own broadcast, and other states send none.
    if (state == State.PROVISIONING) {
      DeviceProvisioningServiceIntents.broadCastProvisioning(slotId, mParent.getApplicationContext());
    } else if (state == State.PROVISIONED) {
      DeviceProvisioningServiceIntents.broadcastProvisioned(slotId, mParent.getApplicationContext());
    }
  }

  @Override
  public void onHttpErrorResponseReceived(int slotId, int statusCode, String reason) {
    // Delivered to every registered listener without consulting the task moderator; a client that
    // throws is logged and skipped.
    synchronized (mParent.mSync) {
      List<IDeviceProvisioningListener> listeners = mParent.mListeners.get(slotId);
      if (listeners != null && !listeners.isEmpty()) {
        for (IDeviceProvisioningListener listener : listeners) {
          try {
            listener.onHttpErrorResponseReceived(statusCode, reason);
          } catch (RemoteException e) {
            SLogger.dbg(
                TAG,
                slotId,
                "onHttpErrorResponseReceived," + e.getMessage(),
                LoggerTopic.ABNORMAL_EVENT);
          }
        }
      } else {
        SLogger.dbg(TAG, slotId, "onHttpErrorResponseReceived, Illegal Listener chain.",
            LoggerTopic.MODULE);
      }
    }
  }

  @Override
  public void onUserConsentReceived(int slotId, byte[] data) {
    // User consent data goes to every listener unmoderated; failures here are logged under the
    // onConfigurationReceived label.
    synchronized (mParent.mSync) {
      List<IDeviceProvisioningListener> listeners = mParent.mListeners.get(slotId);
      if (listeners != null && !listeners.isEmpty()) {
        for (IDeviceProvisioningListener listener : listeners) {
          try {
            listener.onUserConsentReceived(data);
          } catch (RemoteException e) {
            SLogger.dbg(TAG, slotId, "onConfigurationReceived," + e.getMessage());
          }
        }
      } else {
        SLogger.dbg(TAG, slotId, "onConfigurationReceived, Illegal Listener chain.");
      }
    }
  }

  @Override
  public void onConfigurationReceived(int slotId, byte[] data) {
    synchronized (mParent.mSync) {
      List<IDeviceProvisioningListener> listeners = mParent.mListeners.get(slotId);
      if (listeners != null && !listeners.isEmpty()) {
        for (IDeviceProvisioningListener listener : listeners) {
          try {
            listener.onConfigurationReceived(data);
          } catch (RemoteException e) {
            SLogger.dbg(TAG, slotId, "onConfigurationReceived," + e.getMessage());
          }
        }
      } else {
        SLogger.dbg(TAG, slotId, "onConfigurationReceived, Illegal Listener chain.");
      }
    }
  }

  @Override
  public void onRetryRequested(int slotId, Date date) {
    SLogger.dbg(TAG, slotId, "onRetryRequested, phoneId: " + slotId);

    synchronized (mParent.mSync) {
      // Reschedules whatever task is already held for the slot at the given date; if none is held,
      // the request is dropped, since this overload builds no task.
      ScheduledTask scheduledTask = mParent.mScheduledTaskHolder.get(slotId);
      if (scheduledTask != null) {
        ScheduleManager scheduleManager = ScheduleManager.getInstance(mParent.getApplicationContext(), slotId);
        scheduleManager.scheduleWithHandler(date, scheduledTask,
            DeviceProvisioningService.getHandler());
      }
    }
  }

  @Override
  public void onRetryRequested(int slotId, int modelNum, Date nextRetryTime) {
    synchronized (mParent.mSync) {
      // Builds a fresh task of the given model number for the slot's selected mechanism and
      // listeners. It wraps that task with the slot's moderator in a retry task and stores the
      // result in mScheduledTaskHolder, replacing any previous entry, so a later cancel or
      // date-only retry acts on this one.
      DeviceProvisioningTaskFactory factory =
          DeviceProvisioningTaskFactory.get();
      DeviceProvisioningTask nextTask =
          factory.build(modelNum, slotId, mParent.mSelectedMechanisms.get(slotId), mParent.mListeners.get(slotId));
      DeviceProvisioningRetryTask retryTask =
              new DeviceProvisioningRetryTask(mParent.mTaskModerators.get(slotId), nextTask);

      mParent.mScheduledTaskHolder.put(slotId, retryTask);

      ScheduleManager scheduleManager =
              ScheduleManager.getInstance(mParent.getApplicationContext(), slotId);
      scheduleManager.scheduleWithHandler(nextRetryTime, retryTask, DeviceProvisioningService.getHandler());
    }
  }

  @Override
  public void onRetryCancelled(int slotId) {
    SLogger.dbg(TAG, slotId, "onRetryCancelled, phoneId: " + slotId);
    synchronized (mParent.mSync) {
      // Cancels the held task but leaves it in mScheduledTaskHolder, so a following
      // onRetryRequested(slotId, date) can schedule the same task again.
      ScheduledTask scheduledTask = mParent.mScheduledTaskHolder.get(slotId);
      if (scheduledTask != null) {
        ScheduleManager scheduleManager = ScheduleManager.getInstance(mParent.getApplicationContext(), slotId);
        scheduleManager.cancelToOwner(scheduledTask);
      }
    }
  }
}
