/*
 * Implements the platform's IMS registration stub for RCS SIP delegates on one slot, running every
 * request on the supplied executor. Update and deregistration requests compare the capability
 * bitmask from the registrar with the one the SIP transport wants, and build a task only when
 * there is work to do. The task runs at once when the transport's registration state allows it;
 * otherwise it is pushed onto mRegistrationTasks. triggerPendingRegistrationTasks later runs the
 * most recently pushed task and discards the rest. A full network re-registration request is
 * passed straight to the SIP delegate adaptor as a REREGISTER request.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.ims.stub.ImsRegistrationImplBase;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.Executor;

public class ShannonImsRcsRegistration extends ImsRegistrationImplBase {
    private static final String TAG = "[SIPD]";

    /**
     * The SIM slot id
     */
    private final int mSlotId;
    private final ISipDelegateAdaptor mSipDelegateAdaptor;
    private final SipTransportImpl mSipTransport;

    private final IRegistrarConnection mRegistrarConnection;
    private final Executor mExecutor;
    /**
     * Tasks held back while the transport is in a state that does not allow them to run; push adds
     * at the head, so the newest task is the one polled first.
     */
    private final Deque<IRegistrationTask> mRegistrationTasks = new LinkedList<>();

    public ShannonImsRcsRegistration(int slotId, ISipDelegateAdaptor sipDelegateAdaptor,
            SipTransportImpl sipTransport, IRegistrarConnection registrarConnection,
            Executor executor) {
        super(executor);
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        this.mSipTransport = sipTransport;
        this.mSipDelegateAdaptor = sipDelegateAdaptor;
        mRegistrarConnection = registrarConnection;
        // Registering as a listener lets the registrar connection report registration changes to
        // this stub.
        mRegistrarConnection.addImsRegistrationListener(this);
        this.mExecutor = executor;
    }

    @Override
    public void updateSipDelegateRegistration() {
        this.mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "updateSipDelegateRegistration");

            final long delegateCapabilityBitmask = mSipTransport.getDelegateCapability();
            final long registeredCapabilityBitmask
                    = mRegistrarConnection.getSipDelegateCapability();

            // Equal bitmasks mean no re-registration is needed, but the feature tag state and
            // latest delegate configuration are still sent so the framework sees the current
            // state.
            if (delegateCapabilityBitmask == registeredCapabilityBitmask) {
                SLogger.dbg(TAG, mSlotId, "updateSipDelegateRegistration, no change "
                        + "in registration bitmask", LoggerTopic.MODULE);

                mSipTransport.notifyFeatureTagRegistrationState();

                mSipTransport.triggerLatestDelegateConfigUpdate();
            } else {
                SLogger.dbg(TAG, mSlotId, "delegateCapabilityBitmask : "
                                + delegateCapabilityBitmask
                                + ", registeredCapabilityBitmask : "
                                + registeredCapabilityBitmask,
                        LoggerTopic.MODULE);

                final IRegistrationTask task = new UpdateSipDelegateRegistrationTask(
                        mSlotId, mSipTransport, mRegistrarConnection);

                // Only these three states run the task immediately; any other state queues it for
                // triggerPendingRegistrationTasks.
                switch (mSipTransport.getRegistrationState()) {
                    case REGISTERED:
                    case DEREGISTERED:
                    case UNSPECIFIED:
                        task.execute();
                        break;
                    default:
                        mRegistrationTasks.push(task);
                }
            }
        });
    }

    @Override
    public void triggerSipDelegateDeregistration() {
        this.mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "triggerSipDelegateDeregistration");

            final long registeredCapabilityBitmask
                    = mRegistrarConnection.getSipDelegateCapability();

            // A zero bitmask means no delegate capability is registered, so there is nothing to
            // deregister.
            if (registeredCapabilityBitmask == 0) {
                SLogger.dbg(TAG, mSlotId, "triggerSipDelegateDeregistration, no "
                        + "delegate is registered, deregistration not required",
                        LoggerTopic.MODULE);
            } else {
                SLogger.dbg(TAG, mSlotId, "triggerSipDelegateDeregistration, "
                                + "registeredCapabilityBitmask : "
                                + registeredCapabilityBitmask, LoggerTopic.MODULE);

                IRegistrationTask task = new TriggerSipDelegateDeregistrationTask(
                        mSlotId, mSipTransport, mRegistrarConnection);

                // Unlike the update path, DEREGISTERED is not in the immediate list, so a
                // deregistration requested while already deregistered is queued.
                switch (mSipTransport.getRegistrationState()) {
                    case REGISTERED:
                    case UNSPECIFIED:
                        task.execute();
                        break;
                    default:
                        mRegistrationTasks.push(task);
                }
            }
        });
    }

    @Override
    public void triggerFullNetworkRegistration(int sipCode,
            String sipReason) {
        this.mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "triggerNetworkReregistration : "
                    + sipCode + ", sipReason : " + sipReason,
                    LoggerTopic.MODULE);

            // The SIP code and reason are passed through unchanged.
            mSipDelegateAdaptor.triggerNetworkReregistration(
                    RegisterReqType.REREGISTER, sipCode, sipReason);
        });
    }

    public void triggerPendingRegistrationTasks() {
        this.mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "triggerPendingRegistrationTasks");
            // pollFirst returns the newest pushed task, or null when the queue is empty, so
            // nothing runs then. For example, if an update and then a deregistration were queued,
            // only the deregistration runs and clear drops the update.
            IRegistrationTask task = mRegistrationTasks.pollFirst();

            if (task != null) {
                task.execute();
            }

            mRegistrationTasks.clear();
        });
    }
}
