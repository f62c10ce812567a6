/*
 * Platform provisioning callback that forwards changed integer and string IMS provisioning values
 * to the owner's adaptor, one key per call. It forwards a value only when the key's
 * ProvisionedDataType is in the owner's mTargetKeys.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.external;

import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Map;

class ImsConfigListener extends ProvisioningManager.Callback {
    final ExtConfigFrameworkThrough owner;

    ImsConfigListener(ExtConfigFrameworkThrough owner) {
        this.owner = owner;
    }

    @Override
    public void onProvisioningIntChanged(int key, int value) {
        transferConfiguration(key, value);
    }

    @Override
    public void onProvisioningStringChanged(int key, String value) {
        transferConfiguration(key, value);
    }

    /**
     * The raw int key, not the enum, goes into the map, boxed as an Integer, with the value as
     * received; keys outside mTargetKeys are dropped without logging.
     */
    private void transferConfiguration(int key, Object value) {
        ProvisionedDataType dataType = ProvisionedDataType.getEnum(key);
        if(owner.mTargetKeys.contains(dataType)) {
            SLogger.dbg("[DEVP]", owner.mSlotId, "ImsConfig change is detected, key: " + key + ", value: " + value, LoggerTopic.MODULE);
            Map extConfigs = new HashMap();
            extConfigs.put(key, value );
            owner.mAdaptor.transferConfiguration(extConfigs, null);
        }
    }
}
