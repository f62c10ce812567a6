/*
 * Serves one slot's shared RCS configuration to Binder clients, with one cached instance per slot
 * id. getInstance builds an instance the first time a slot is requested and keeps it in sMe, so
 * later callers for that slot share it, along with the context passed on that first call. Every
 * call forwards to the ICommonConfiguration for the same slot. Enum-typed settings cross the
 * Binder as ints: getters read them with getValue, and setters turn them back into enums with
 * getEnumByInt.
 */
package com.bravelin.rcsservice.gsma;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.MinimumBatteryLevel;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

public class CommonServiceConfigurationImpl extends ICommonServiceConfiguration.Stub {

    private static final String TAG = "[GSMA]";
    private final ICommonConfiguration mCommonConfiguration;
    private final int mSlotId;

    /**
     * Keyed by slot id and filled by getInstance.
     */
    public static final SparseArray<CommonServiceConfigurationImpl> sMe = new SparseArray<>();

    private CommonServiceConfigurationImpl(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        // The backing configuration is resolved once here, so each instance stays bound to the
        // same slot's ICommonConfiguration.
        mCommonConfiguration = ICommonConfiguration.getInstance(context, slotId);
    }

    /***
     * Get provider instance for the slotId
     */
    public static synchronized CommonServiceConfigurationImpl getInstance(final Context context, final int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new CommonServiceConfigurationImpl(context, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public String getMyDisplayName() {
        // The backing getter runs once for this log line and again for the returned value, and the
        // getters below repeat this pattern.
        SLogger.dbg(TAG, mSlotId, "getMyDisplayName: " + mCommonConfiguration.getMyDisplayName());
        return mCommonConfiguration.getMyDisplayName();
    }

    @Override
    public void setMyDisplayName(String displayName) {
        SLogger.dbg(TAG, mSlotId, "setMyDisplayName: " + displayName);
        mCommonConfiguration.setMyDisplayName(displayName);
    }

    @Override
    public ContactId getMyContactId() {
        SLogger.dbg(TAG, mSlotId, "getMyContactId: " + mCommonConfiguration.getMyContactId().toString());
        // Returns the converted GSMA form, while the log above prints the backing object's
        // toString.
        return mCommonConfiguration.getMyContactId().getGsmaContactId();
    }

    @Override
    public boolean isConfigValid() {
        SLogger.dbg(TAG, mSlotId, "isConfigValid: " + mCommonConfiguration.isConfigValid());
        return mCommonConfiguration.isConfigValid();
    }

    @Override
    public int getMessagingUX() {
        SLogger.dbg(TAG, mSlotId, "getMessagingUX: " + mCommonConfiguration.getMessagingUX().getValue());
        return mCommonConfiguration.getMessagingUX().getValue();
    }

    @Override
    public int getDefaultMessagingMethod() {
        SLogger.dbg(TAG, mSlotId, "getDefaultMessagingMethod: " + mCommonConfiguration.getDefaultMessagingMethod().getValue());
        return mCommonConfiguration.getDefaultMessagingMethod().getValue();
    }

    @Override
    public void setDefaultMessagingMethod(int messagingMethod) {
        SLogger.dbg(TAG, mSlotId, "setDefaultMessagingMethod: " + messagingMethod);
        // The int is mapped to a MessagingMethod through getEnumByInt, the counterpart of the
        // getValue used by getDefaultMessagingMethod.
        mCommonConfiguration.setDefaultMessagingMethod(MessagingMethod.getEnumByInt(messagingMethod));
    }

    @Override
    public int getMinimumBatteryLevel() {
        SLogger.dbg(TAG, mSlotId, "getMinimumBatteryLevel: " + mCommonConfiguration.getMinimumBatteryLevel().getValue());
        return mCommonConfiguration.getMinimumBatteryLevel().getValue();
    }

    @Override
    public void setMinimumBatteryLevel(int batteryLevel) {
        SLogger.dbg(TAG, mSlotId, "setMinimumBatteryLevel: " + batteryLevel);
        mCommonConfiguration.setMinimumBatteryLevel(MinimumBatteryLevel.getEnumByInt(batteryLevel));
    }

    @Override
    public String getProvisionedValue(String key) {
        // Unlike the other accessors, this read is not logged.
        return mCommonConfiguration.getProvisionedValue(key);
    }

    @Override
    public void setProvisionedValue(String key, String value) {
        SLogger.dbg(TAG, mSlotId, "setProvisionedValue, key: " + key + ", value: " + value);
        mCommonConfiguration.setProvisionedValue(key, value);
    }

    @Override
    public Map getProvisionedValues(){
        SLogger.dbg(TAG, mSlotId, "getProvisionedValues");
        return mCommonConfiguration.getProvisionedValues();
    }
    @Override
    public void setProvisionedValues(Map config){
        SLogger.dbg(TAG, mSlotId, "setProvisionedValues");
        mCommonConfiguration.setProvisionedValues(config);
    }
}
