/*
 * Sends plain SMS text from one SIM slot through the platform SmsManager, sending a message either
 * to one number or to each number in a list in turn.
 */
package com.bravelin.rcsservice.connection.sms;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.SimUtils;

import java.util.ArrayList;
import java.util.List;

public class SmsSender {
    private static final String TAG = "[SMS#]";
    private final int mSlotId;

    public SmsSender(int slotId) {
        mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor");
    }

    public void sendMessage(List<String> participantList, String message) {
        SLogger.dbg(
                TAG,
                mSlotId,
                "sendMessage, ParticipantNumber: " + participantList + ", message: " + message,
                LoggerTopic.MODULE);
        // Each number gets its own separate multipart send. An empty list sends nothing, and a
        // null list throws a NullPointerException here.
        for (String participantNumber : participantList) {
            sendMessage(participantNumber, message);
        }
    }

    public void sendMessage(String participantNum, String message) {
        SLogger.info(
                TAG,
                mSlotId,
                "sendMessage, participantNum: " + participantNum + ", message: " + message,
                LoggerTopic.MODULE);
        // A null message stops after logging, before any SmsManager lookup is made.
        if (message == null) {
            SLogger.err(TAG, mSlotId, "message is null", LoggerTopic.MODULE);
            return;
        }
        int subId = SimUtils.getSubId(mSlotId);
        // Falls back to the default SmsManager when the slot has no valid subscription id.
        SmsManager smsManager = subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID
                ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts. An empty result leaves nothing
        // to send, so the method returns early.
        ArrayList<String> messageList = smsManager.divideMessage(message);
        if (messageList.size() < 1) {
            SLogger.err(TAG, mSlotId, "divided message size is invalid", LoggerTopic.MODULE);
            return;
        }
        // The null service centre uses the default one, and the null intent lists request no sent
        // or delivery callbacks.
        smsManager.sendMultipartTextMessage(participantNum, null, messageList, null, null);
    }
}
