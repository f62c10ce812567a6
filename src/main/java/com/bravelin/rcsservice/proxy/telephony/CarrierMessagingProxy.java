/*
 * Handles SMS delivered to this carrier messaging service and forwards those aimed at the
 * profile's designated port as a data-SMS-received event. onReceiveTextSms runs a fixed chain of
 * checks: the PDU list, the format, the port, the subscription and phone slot, the carrier's
 * single-registration flag, and finally the port match. Each failed check throws and is caught,
 * and a StringJoiner collects the reasons. The finally block logs the collected trail and replies
 * through respondWithResult once on every path. The result is 0 unless the event was handed to the
 * notifier, in which case it is 3.
 */
package com.bravelin.rcsservice.proxy.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.service.carrier.CarrierMessagingService;
import android.service.carrier.MessagePdu;
import android.telephony.CarrierConfigManager;
import android.telephony.SmsMessage;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * The {@link CarrierMessagingProxy} receives 3GPP and 3GPP2 format SMS sent to the
 * designated SMS port.
 */
public class CarrierMessagingProxy extends android.service.carrier.CarrierMessagingService {

    private static final String TAG = "[PROX][TELE]";

    @Override
    public void onCreate() {
        super.onCreate();
        SLogger.dbg(TAG, -1, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        SLogger.dbg(TAG, -1, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onReceiveTextSms(final MessagePdu pdu, final String format, final int destPort,
            final int subId, final ResultCallback<Integer> callback) {

        // Collects failure reasons and notes as one "->" separated trail, which is logged once in
        // the finally block together with the result.
        StringJoiner sj = new StringJoiner("->");
        // Stays 0 on every path that does not reach the dispatch, including the early return on a
        // port mismatch.
        int result = 0;

        try {
            // 1. verify expected values
            if (pdu == null || pdu.getPdus() == null || pdu.getPdus().isEmpty()) {
                throw new IllegalArgumentException("pdu is null or, pdu list is null or empty");
            }

            // Only the "3gpp" and "3gpp2" formats pass; the same string is later given to
            // SmsMessage.createFromPdu.
            if (format == null || format.isEmpty() || (!"3gpp".equals(format)
                    && !"3gpp2".equals(format))) {
                throw new IllegalArgumentException("Unsupported format:" + format);
            }

            // A port of -1 or below is rejected as not a data SMS; 0 and above pass.
            if (destPort <= -1) {
                throw new IllegalArgumentException("Invalid port or not a data SMS:" + destPort);
            }

            // 2. verify subId validity
            if (subId <= 0) {
                throw new IllegalArgumentException("Invalid subId:" + subId);
            }

            // Converts the subscription to a phone slot. A negative slot is rejected, and the slot
            // is needed for the profile lookup and the event.
            final int phoneId = TelephonyProxy.get().getReceivable().getPhoneIdFromSubId(subId);
            if (phoneId < 0) {
                throw new IllegalArgumentException("Invalid phoneId:" + phoneId);
            }

            // 3. verify imsSingleRegistrationRequired optional configuration value
            final Context context = getApplicationContext();
            CarrierConfigManager cm = context.getSystemService(CarrierConfigManager.class);
            if (cm == null) {
                throw new IllegalStateException("CarrierConfigManager is null");
            }
            PersistableBundle bundle = cm.getConfigForSubId(subId);
            if (bundle == null) {
                sj.add("config for subscription[" + subId + "] is null");
                // Without a per-subscription config the platform defaults are read, and the note
                // stays in the log trail even if processing succeeds.
                bundle = CarrierConfigManager.getDefaultConfig();
            }
            // A missing key reads as false, which rejects the SMS.
            boolean imsSingleRegistrationRequired = bundle.getBoolean(
                    "ims.ims_single_registration_required_bool", false);
            if (!imsSingleRegistrationRequired) {
                throw new IllegalStateException(
                        "IMS single registration is disabled for this carrier");
            }

            // 4. check if designated sms port in profile is matched with destination port
            IRcsProfileManager rcsProfileManager = IRcsProfileManager.getInstance(
                    getApplicationContext(), phoneId);
            // Failures while reading the profile are caught below, where a
            // RcsProfileIllegalStateException is logged as the SIM not being loaded.
            int designatedPort =
                    rcsProfileManager.getProfile().getDeviceProvisioningRule().getDesignatedSmsPort();
            if (designatedPort != destPort) {
                sj.add("Destination port is different from designated port");
                // Returning here still runs the finally block, which replies with result 0.
                return;
            }

            // 5. dispatch parsed SMS data to framework
            TelephonyProxy.get().getNotifiable().notifySmsEvent(() -> {
                TelephonyEvent event = new TelephonyEvent(
                        "shannon.rcsservice.userequipment.sms.e_dataSmsReceived");
                TelephonyEventData data = new TelephonyEventData();

                List<byte[]> pduList = pdu.getPdus();
                int totalPdus = pduList.size();
                // The PDU index is appended to each key, as in ed_userData0. Skipped PDUs leave
                // gaps: with three PDUs where the second fails to parse, keys 0 and 2 are written
                // while ed_totalPdus is still 3.
                for (int i = 0; i < totalPdus; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu(pduList.get(i), format);
                    if (smsMessage == null || smsMessage.isEmail()) {
                        // skip unparsable and email messages
                        continue;
                    }
                    byte[] userData = smsMessage.getUserData();
                    String messageBody = smsMessage.getMessageBody();
                    data.putByteArray("shannon.rcsservice.userequipment.sms.ed_userData" + i, userData);
                    data.putString(
                            "shannon.rcsservice.userequipment.sms.ed_messageBody" + i,
                            messageBody);
                }

                data.putInteger("shannon.rcsservice.userequipment.sms.ed_totalPdus", totalPdus);
                // The raw PDU byte arrays are included in their original order, including any that
                // were skipped above.
                data.putObjectArray("shannon.rcsservice.userequipment.sms.ed_pdu", pduList.toArray());
                data.putInteger("shannon.rcsservice.userequipment.ed_slotId", phoneId);
                event.setData(data);

                return event;
            });
            // RECEIVE_OPTIONS_DROP | RECEIVE_OPTIONS_SKIP_NOTIFY_WHEN_CREDENTIAL_PROTECTED_STORAGE_UNAVAILABLE
            result = 3;
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Validation failures add only their message; the generic handler below also adds the
            // stack trace.
            sj.add(e.getMessage());
        } catch (RcsProfileIllegalStateException ise) {
            sj.add("subId:" + subId).add(ise.getMessage()).add("SIM is not LOADED");
        } catch (Exception e) {
            sj.add("subId:" + subId).add(e.getMessage()).add(Arrays.toString(e.getStackTrace()));
        } finally {
            SLogger.dbg(TAG, -1, sj.add(
                            "result:" + result).toString(),
                    LoggerTopic.MODULE);
            // Replying in finally gives the callback exactly one result on every path, including
            // the early return and every caught exception.
            respondWithResult(callback, result);
        }
    }

    /**
     * Errors thrown by the callback are logged and swallowed, so they cannot escape the finally
     * block of onReceiveTextSms.
     */
    private void respondWithResult(ResultCallback<Integer> callback, int resultCode) {
        try {
            callback.onReceiveResult(resultCode);
        } catch (Exception e) {
            SLogger.dbg(TAG, -1, "Exception is occurred "
                    + "while response is being returned", e);
        }
    }
}
