/*
 * Keeps one factory per phone id and turns a descriptor plus telephony info into an initialized
 * RcsProfile. The device code set on a factory is stamped on every profile it builds later, and
 * each build records its parameters in the logger monitor for that phone.
 */
package com.bravelin.rcsservice.profile;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.LinkedHashMap;

public class RcsProfileFactory {
    /**
     * Maps phone id to factory; getInstance creates an entry at most once per id while holding the
     * array's lock.
     */
    public final static SparseArray sMe = new SparseArray();

    private final Context mContext;

    private String mApprovedDeviceCode = "";

    public static RcsProfileFactory getInstance(Context context, int phoneId) {
        synchronized (sMe) {
            if(sMe.indexOfKey(phoneId) < 0){
                sMe.put(phoneId, new RcsProfileFactory(context, phoneId));
            }
            return (RcsProfileFactory)sMe.get(phoneId);
        }
    }

    private RcsProfileFactory(Context context, int phoneId) {
        mContext = context;
    }

    public void setDeviceCode(String code) {
        // Null becomes "" so the profile and its rule factories always receive a non-null code.
        this.mApprovedDeviceCode = code == null ? "" : code;
    }

    public RcsProfile build(RcsProfileDescriptor descriptor, TelephonyInfo telephonyInfo) {
        RcsProfile rcsProfile = new RcsProfile(mContext, descriptor.mVersion, descriptor.mProfileVersion, telephonyInfo, descriptor.mTag);
        // Must come before init, which passes mDeviceCode to each rule factory.
        rcsProfile.mDeviceCode = mApprovedDeviceCode;
        rcsProfile.init();

        // Runs only after init succeeds; the logged values come from the descriptor and device
        // code, not from later overrides.
        remarkCurrentRcsProfile(telephonyInfo, descriptor, mApprovedDeviceCode);

        return rcsProfile;
    }

    private void remarkCurrentRcsProfile(TelephonyInfo telephonyInfo, RcsProfileDescriptor descriptor, String deviceCode) {
        LinkedHashMap logParameter = new LinkedHashMap();
        logParameter.put("mcc", String.valueOf(telephonyInfo.getMcc()));
        logParameter.put("mnc", String.valueOf(telephonyInfo.getMnc()));
        logParameter.put("PhoneId", String.valueOf(telephonyInfo.getPhoneId()));
        logParameter.put("SubId", String.valueOf(telephonyInfo.getSubId()));
        logParameter.put("Version", String.valueOf(descriptor.mVersion.mReflectiveName));
        logParameter.put("ProfileVersion", String.valueOf(descriptor.mProfileVersion.mReflectiveName));
        logParameter.put("Tag", String.valueOf(descriptor.mTag));
        logParameter.put("DeviceCode", String.valueOf(deviceCode));
        LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag("[PROF]")).getContainer(telephonyInfo.getPhoneId())
                .updateParameterList(logParameter);
    }
}
