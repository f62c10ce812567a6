package com.bravelin.rcsservice.deviceprovisioning;

import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

/**
 * This class takes charge of monitoring changes of provisioned items stored in ImsConfig
 */
class FrameworkCallback extends ProvisioningManager.Callback {

    private final int mPhoneId;
    private final DeviceProvisioningService mService;
    /**
     * Lookups pass a ProvisionedDataType, so this list must hold enum values; raw integer keys in
     * it would never match.
     */
    private final List mTargetKeys;

    /**
     * Initialize this callback with phone id, the service to notify, and the target keys
     * of which values change has to be monitored
     */
    FrameworkCallback(
            int phoneId,
            DeviceProvisioningService service,
            List targetKeys) {

        mPhoneId = phoneId;
        mTargetKeys = targetKeys;
        mService = service;
    }

    /**
     * This method is invoked when a provisioned item, which belongs to INTEGER type, has valid
     * target name, and its value has been stored already.
     *
     * @param item  integer-typed key, which belongs to provisioned item.
     * @param value the value which has been stored already
     */
    @Override
    public void onProvisioningIntChanged(int item, int value) {

        // The int value is boxed and forwarded through the same path as string values.
        OnExternalProvisioningChanged(item, value);
    }

    /**
     * This method is invoked when a provisioned item, which belongs to STRING type, has valid
     * target name, and its value has been stored already.
     *
     * @param item  integer-typed key, which belongs to provisioned item.
     * @param value the value which has been stored already
     */
    @Override
    public void onProvisioningStringChanged(int item, String value) {

        OnExternalProvisioningChanged(item, value);
    }

   /**
     * Forwards the change to the service if the item is one of the target keys
     *
     * @param item  integer-typed key which provisioned item belongs to
     * @param value the value which has been stored
     */
    private void OnExternalProvisioningChanged(int item, Object value) {

        // Changes to items missing from mTargetKeys are dropped without any log line.
        ProvisionedDataType name = ProvisionedDataType.getEnum(item);

        if (mTargetKeys.contains(name)) {

            SLogger.dbg("[DEVP]", mPhoneId, "ImsConfig change is detected,"
                    + " name: " + name
                    + ", key: " + item
                    + ", value: " + value, LoggerTopic.MODULE);

            // Each framework callback carries one item, so the service gets one-element parallel
            // arrays in which key i pairs with value i.
            mService.OnExternalProvisioningChanged(
                    mPhoneId, new Integer[]{item}, new Object[]{value});
        }
    }
}
