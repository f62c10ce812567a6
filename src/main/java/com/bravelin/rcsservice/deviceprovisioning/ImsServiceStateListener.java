package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Map;

/**
 * This class is for monitoring any changes of registration status & reception of association
 * with SIP server. <br/>
 * To handle concurrent events, we adopt the below mechanism
 * - IMS framework notifies service-prepared event <br/>
 * -- In case that an event is received already,  ignore this <br/>
 * - IMS framework notifies service-unpreparing event - when this is registered as listener, <br/>
 * -- immediately, its result is replied - in order to guarantee the service is stopped safely. <br/>
 */
public class ImsServiceStateListener implements IRcsServiceProxyListener {

    private static final String TAG = "[DEVP]";
    private final int mSlotId;
    private final IDevProvRule mRule;
    private final DeviceProvisioningService mService;
    private final Object mSync = new Object();
    /**
     * Guarded by mSync. It is true from the first handled prepare until unpreparing or unprepared
     * clears it.
     */
    private boolean mIsNotified;

    /**
     * This is never cleared by unprepare, so re-preparing with the same msisdn does not notify the
     * service again.
     */
    private String mCachedMsisdn;

    /**
     * Constructs a new {@code this} with the specified collaborators
     *
     * @param slotId     the phone identifier
     * @param rule       the local rule
     * @param service    the service for request coordination
     */
    public ImsServiceStateListener(
            int slotId,
            IDevProvRule rule,
            DeviceProvisioningService service) {

        mSlotId = slotId;
        mRule = rule;
        mService = service;
    }

    /**
     * This method is invoked when ImsService prepares the specified RCS service.
     * The service is notified only once per preparation, and only if the msisdn has changed.
     *
     * @param mmtelServiceState the registration information
     */
    @Override
    public void onServicePrepared(RegistrationInfo mmtelServiceState) {

        synchronized (mSync) {

            try {

                // Exceptions serve as early exits here; the catch below only logs them at debug
                // level.
                if (mIsNotified) {

                    throw new IllegalStateException("Once IMS registration event is notified");
                }

                // The flag is set before the msisdn checks, so a prepare with an empty msisdn
                // still uses up this preparation. Later prepares are ignored until the flag is
                // reset.
                mIsNotified = true;

                String msisdn = mRule.getMyContactId();
                if (StringUtil.isEmpty(msisdn)) {

                    throw new IllegalStateException("msisdn is not exist");
                }

                if (msisdn.equals(mCachedMsisdn)) {

                    throw new IllegalStateException("cached msisdn is same");
                }

                mCachedMsisdn = msisdn;
                // This runs while mSync is held, so the unpreparing callbacks wait until the
                // service call returns.
                mService.OnRegistrationContextChanged(mSlotId);

            } catch (IllegalStateException e) {

                SLogger.dbg(TAG, mSlotId, e.getMessage(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * This method is invoked when ImsService unprepares the specified RCS service.
     */
    @Override
    public void onServiceUnpreparing() {

        synchronized (mSync) {

            mIsNotified = false;
        }

        // The reply is scheduled outside mSync, right after the flag is cleared, so unpreparing is
        // acknowledged without waiting on provisioning work.
        IRcsServiceProxy.getInstance(mSlotId).scheduleReplyUnpreparing(this,0);
    }

    /**
     * This method is invoked when ImsService is unprepared.
     */
    @Override
    public void onServiceUnprepared() {

        synchronized (mSync) {

            mIsNotified = false;
        }
    }

    /**
     * Only the prepare and unprepare events affect this listener; the remaining callbacks do
     * nothing.
     */
    @Override
    public void onServiceRecovered() {

    }

    @Override
    public void onServicePreparing(RegistrationInfo mmtelServiceState) {

    }

    @Override
    public void onProxyMessage(ProvisioningMessage request, Map extras) {

    }

    @Override
    public void onNetworkInfoChanged(RegistrationInfo mmtelServiceState) {

    }
}
