/*
 * Builds deferred telephony actions: each factory method checks its arguments at once and throws
 * if they are bad, then returns a lambda that, when run later, reads platform state and wraps it
 * in a TelephonyEvent with a TelephonyEventData payload under fixed string keys. The SIM action
 * queries TelephonyManager and SubscriptionManager. The carrier-config action copies a
 * CarrierConfigManager bundle. The default-data action only records the slot. No state is shared
 * between the actions, so the factory itself holds nothing.
 */
package com.bravelin.rcsservice.util.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * Factory class for creating TelephonyEventAction instances.
 * <p>
 * This class provides methods to create different types of telephony event actions
 * such as SIM events, carrier configuration events, default data events etc.
 */
public class TelephonyEventActionFactory {

    private static final String TAG = "[UTIL][TELE]";
    /**
     * Both sentinels are -1, so only that exact value is rejected; other negative ids pass
     * validation.
     */
    private static final int INVALID_SUBSCRIPTION_INDEX = -1;
    private static final int INVALID_PHONE_INDEX = -1;

    /**
     * Creates a new SIM event action with the specified parameters.
     *
     * @param context        Application context.
     * @param phoneId        Phone ID index of the SIM card.
     * @param subscriptionId Subscription index.
     * @param simState       Current state of the SIM card.
     * @return A TelephonyEventAction for handling SIM state changes.
     * @throws IllegalArgumentException if any required parameter is invalid.
     */
    public TelephonyEventAction newSimEventAction(Context context, int phoneId, int subscriptionId,
            String simState) throws IllegalArgumentException, IllegalStateException {
        // Validation runs when the action is created, not when it runs, so a bad argument surfaces
        // at the call site before any platform query happens.
        if (context == null || phoneId == INVALID_PHONE_INDEX
                || subscriptionId == INVALID_SUBSCRIPTION_INDEX || StringUtil.isEmpty(simState)) {
            // Every failing check is added before throwing. For example, a null context and a
            // phoneId of -1 give the message "context is null,invalid phoneId[-1]".
            StringJoiner joiner = new StringJoiner(",");
            if (context== null) {
                joiner.add("context is null");
            }
            if (phoneId == INVALID_PHONE_INDEX) {
                joiner.add("invalid phoneId[" + phoneId + "]");
            }
            if (subscriptionId == INVALID_SUBSCRIPTION_INDEX) {
                joiner.add("invalid subscriptionId[" + subscriptionId + "]");
            }
            if (StringUtil.isEmpty(simState)) {
                joiner.add("iccState is empty");
            }
            throw new IllegalArgumentException(joiner.toString());
        }
        return () -> {
            try {
                TelephonyEventData data = new TelephonyEventData();

                data.putInteger("shannon.rcsservice.userequipment.ed_slotId", phoneId);
                data.putInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId", subscriptionId);
                // Only these four states are stored. Any other state is logged as a warning and
                // the simState key is left out of the data, while the event is still built and
                // returned.
                switch (simState) {
                    case "ABSENT":
                    case "LOADED":
                    case "NOT_READY":
                    case "READY":
                        data.putString("shannon.rcsservice.userequipment.sim.ed_simState", simState);
                        break;
                    default:
                        SLogger.warn(TAG, phoneId,
                                "onSimStateChanged, unhandled simState: " + simState);
                        break;
                }

                var telephonyManager = context.getSystemService(TelephonyManager.class);
                if (telephonyManager != null) {
                    String msisdn = telephonyManager.getMsisdn(subscriptionId);
                    String imsi = telephonyManager.getSubscriberId(subscriptionId);
                    // The ISIM values are read through a TelephonyManager bound to subscriptionId,
                    // while getImei is keyed by phoneId (the slot), not by subscription.
                    String impi = telephonyManager.createForSubscriptionId(subscriptionId).getIsimImpi();
                    String[] impus = telephonyManager.createForSubscriptionId(subscriptionId).getIsimImpu();
                    String domain = telephonyManager.createForSubscriptionId(subscriptionId).getIsimDomain();
                    String imei = telephonyManager.getImei(phoneId);

                    // The identifiers are registered with SensitiveDataUtil before the verbose log
                    // line that prints them.
                    SensitiveDataUtil.addSensitiveData(impus);
                    SensitiveDataUtil.addSensitiveData(imsi);
                    SensitiveDataUtil.addSensitiveData(imei);
                    SensitiveDataUtil.addSensitiveData(msisdn);
                    SensitiveDataUtil.addSensitiveData(impi);

                    SLogger.vrb("[SPCF]", phoneId,
                            "SimEvent" + ", slotId: " + phoneId + ", subId: " + subscriptionId
                                    + ", IMSI: " + imsi + ", IMEI: " + imei + ", MSISDN: " + msisdn
                                    + ", IMPI: " + impi + ", IMPUs:" + Arrays.toString(impus)
                                    + ", domain: " + domain, LoggerTopic.MODULE);

                    // Missing identifiers are gathered into one error line such as "No MSISDN/ISIM
                    // domain". This is only logged, and the values, even null ones, are still put
                    // into the data below.
                    StringJoiner joiner = new StringJoiner("/");
                    if (StringUtil.isEmpty(msisdn)) joiner.add("MSISDN");
                    if (StringUtil.isEmpty(imsi)) joiner.add("IMSI");
                    if (StringUtil.isEmpty(impi)) joiner.add("ISIM IMPI");
                    if (impus == null || impus.length == 0) joiner.add("ISIM IMPUs");
                    if (StringUtil.isEmpty(domain)) joiner.add("ISIM domain");
                    if (StringUtil.isEmpty(imei)) joiner.add("IMEI");
                    if(joiner.length() != 0) {
                        SLogger.err(TAG, phoneId,
                                "From TelephonyManager, No " + joiner.toString() , LoggerTopic.ABNORMAL_EVENT);
                    }
                    // Only a LOADED SIM must have an IMSI. This check is for null only, so an
                    // empty IMSI passes. The exception is caught by the catch below and rethrown
                    // wrapped.
                    if ("LOADED".equals(simState))
                        if(imsi == null)
                            throw new IllegalStateException("mandatory EF is null");
                    data.putString("shannon.rcsservice.userequipment.sim.ed_imsi", imsi);
                    data.putString("shannon.rcsservice.userequipment.sim.ed_imei", imei);
                    data.putString("shannon.rcsservice.userequipment.sim.ed_msisdn", msisdn);
                    data.putString("shannon.rcsservice.userequipment.sim.ed_impi", impi);
                    data.putStringArray("shannon.rcsservice.userequipment.sim.ed_impus", impus);
                    data.putString("shannon.rcsservice.userequipment.sim.ed_domain", domain);
                }

                var subscriptionManager = context.getSystemService(SubscriptionManager.class);
                if (subscriptionManager != null) {
                    // The permission is checked only when a SubscriptionManager exists. A denial
                    // throws SecurityException, which the outer catch turns into an
                    // IllegalStateException.
                    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE")
                            != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("READ_PRIVILEGED_PHONE_STATE permission denied");
                    }
                    SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(subscriptionId);
                    if(subscriptionInfo != null) {
                        String mcc = subscriptionInfo.getMccString();
                        String mnc = subscriptionInfo.getMncString();
                        // For a LOADED SIM, an empty MCC or MNC aborts the action. For other
                        // states they are stored as returned, possibly empty or null.
                        if ("LOADED".equals(simState))
                            if(StringUtil.isEmpty(mcc) || StringUtil.isEmpty(mnc))
                                throw new IllegalStateException("invalid mcc and mnc");
                        data.putString("shannon.rcsservice.userequipment.sim.ed_mcc", mcc);
                        data.putString("shannon.rcsservice.userequipment.sim.ed_mnc", mnc);
                    } else {
                        SLogger.dbg(TAG, phoneId, "subscription info is null");
                    }
                }

                var event = new TelephonyEvent(
                        "shannon.rcsservice.userequipment.sim.e_simStateChanged");
                event.setData(data);

                return event;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /**
     * Creates a new default data event action with the specified parameters.
     *
     * @param phoneId     Phone ID index of the SIM card.
     * @param isAvailable true if default data became available; false if it is being lost.
     * @return A TelephonyEventAction for handling default data changes.
     * @throws IllegalArgumentException if phoneId is invalid.
     */
    public TelephonyEventAction newDefaultDataEventAction(int phoneId, boolean isAvailable)
            throws IllegalArgumentException {
        if (phoneId == INVALID_PHONE_INDEX) {
            throw new IllegalArgumentException("invalid phoneId");
        }

        // The event name carries the availability flag, and the payload holds only the slot id.
        return () -> {
            var event = new TelephonyEvent(
                    isAvailable ? "shannon.rcsservice.userequipment.ue.default_data_on_available"
                            : "shannon.rcsservice.userequipment.ue.default_data_on_losing");

            TelephonyEventData data = new TelephonyEventData();

            data.putInteger("shannon.rcsservice.userequipment.ed_slotId", phoneId);
            event.setData(data);

            return event;
        };
    }

    /**
     * Creates a new carrier configuration event action with the specified parameters.
     *
     * @param context        Application context.
     * @param phoneId        Phone ID index of the SIM card.
     * @param subscriptionId Subscription index.
     * @return A TelephonyEventAction for handling carrier configuration changes.
     * @throws IllegalStateException    if any required parameter is invalid.
     */
    public TelephonyEventAction newCarrierConfigEventAction(Context context, int phoneId,
            int subscriptionId) throws IllegalArgumentException {
        if (context == null || phoneId == INVALID_PHONE_INDEX
                || subscriptionId == INVALID_SUBSCRIPTION_INDEX) {
            StringJoiner joiner = new StringJoiner(",");
            if (context== null) {
                joiner.add("context is null");
            }
            if (phoneId == INVALID_PHONE_INDEX) {
                joiner.add("invalid phoneId[" + phoneId + "]");
            }
            if (subscriptionId == INVALID_SUBSCRIPTION_INDEX) {
                joiner.add("invalid subscriptionId[" + subscriptionId + "]");
            }
            // This factory reports invalid arguments with IllegalStateException, unlike
            // newSimEventAction, which throws IllegalArgumentException for the same checks.
            throw new IllegalStateException(joiner.toString());
        }
        return () -> {
            var configManager = (CarrierConfigManager) context.getSystemService(
                    Context.CARRIER_CONFIG_SERVICE);

            if (configManager == null) {
                throw new IllegalStateException("CarrierConfigManager is null");
            }

            PersistableBundle persistableBundle = configManager.getConfigForSubId(subscriptionId);

            // The keys are copied once and the values are read in that same order, so index i of
            // the keys array and index i of the values array always describe the same config
            // entry.
            ArrayList<String> keys = new ArrayList<>(persistableBundle.keySet());
            List<Object> values = new ArrayList<>();

            for (String key : keys) {
                values.add(persistableBundle.get(key));
            }

            TelephonyEvent event = new TelephonyEvent(
                    "shannon.rcsservice.userequipment.ue.platform_carrier_config_changed");

            TelephonyEventData data = new TelephonyEventData();

            data.putInteger("shannon.rcsservice.userequipment.ed_slotId", phoneId);
            data.putStringArray("shannon.rcsservice.userequipment.provisioning.data_config_keys",
                    keys.toArray(new String[0]));
            data.putObjectArray("shannon.rcsservice.userequipment.provisioning.data_config_values",
                    values.toArray());

            event.setData(data);

            return event;
        };
    }
}
