/*
 * Sends a geolocation push request for one SIM slot and defines the byte code enums that the
 * geolocation messages write and read. setGeolocPush copies its field arguments onto a new
 * RilReqGLGeoPush, attaches a callback that only logs the returned status, and hands the request
 * to mNetwork. The connection and listener hooks are empty, so this adaptor keeps no state beyond
 * what AdaptorChannel holds.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.interfaces.network.adaptor.geolocation.IGeolocAdaptor;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;

public class GeolocAdaptor extends RcsNetworkAdaptor.AdaptorChannel implements IGeolocAdaptor {

    public GeolocAdaptor(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void initListener() {}

    @Override
    public void onConnected() {}

    @Override
    public void onDisconnected() {}

    /**
     * Nothing is returned and nothing waits for the reply; the outcome shows up only in the debug
     * log written by the response consumer. The request is built with this channel's own mSlotId
     * and looper.
     */
    @Override
    public void setGeolocPush(int slotId,
        GeolocAdaptor.OperationType operationType, String userFreeText,
        String label, byte[] timeOffsetUntil,
        byte[] timeOffset, int accuracy, String contributionID, String conversationID,
        byte[] geopriv_data, String calledNumber){
        RilReqGLGeoPush reqGeolocPush = new RilReqGLGeoPush(mSlotId, getLooper());
        reqGeolocPush.setResponseConsumer((OemRilConstants.Status status) -> {
            SLogger.dbg("[NETW]", mSlotId, "RilReqGLGeoPush " + status);
        });

        reqGeolocPush.setOperationType(operationType);
        reqGeolocPush.setUserFreeText(userFreeText);
        reqGeolocPush.setLabel(label);
        reqGeolocPush.setmReqTimeOffsetUntil(timeOffsetUntil);
        reqGeolocPush.setTimeOffset(timeOffset);
        reqGeolocPush.setAccuracy(accuracy);
        reqGeolocPush.setContributionID(contributionID);
        reqGeolocPush.setConversationID(conversationID);
        reqGeolocPush.setGeopriv_data(geopriv_data);
        reqGeolocPush.setCalledNumber(calledNumber);

        SLogger.dbg("[NETW]", mSlotId, "Set RilReqGLGeoPush request");

        // Sending comes last so the request is fully populated before mNetwork receives it.
        mNetwork.sendRequest(reqGeolocPush);
    }

    /**
     * Failure reasons decoded from one byte of the RilReqGLGeo response; codes start at 1, so a
     * cause byte of 0 maps to null through getEnum.
     */
    public enum Cause {

        NOT_SUPPORT_CAPABILITY((byte) 1),
        TIMEOUT((byte) 2),
        RECEIVE_REJECT_FROM_MT((byte) 3),
        BLOCK_BY_PULLBLOCK_TIMER((byte) 4);

        public byte mCode;
        private Cause(byte code) {
            mCode = code;
        }

        public byte getCode() {
            return mCode;
        }

        public static GeolocAdaptor.Cause getEnum(byte code) {
            for (GeolocAdaptor.Cause e : GeolocAdaptor.Cause.values()) {
                if (e.getCode() == code) {
                    return e;
                }
            }

            return null;
        }
    }

    /**
     * Distinguishes push (0) from pull (1); the same codes are written into request frames and
     * read back from responses and indications.
     */
    public enum OperationType {
        GEOLOC_PUSH_TYPE((byte) 0),
        GEOLOC_PULL_TYPE((byte) 1);

        private final byte mCode;
        private OperationType(byte code) {
            mCode = code;
        }

        public byte getCode() {
            return mCode;
        }

        public static GeolocAdaptor.OperationType getEnum(byte code) {
            for (GeolocAdaptor.OperationType e : GeolocAdaptor.OperationType.values()) {
                if (e.getCode() == code) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Result code read as one byte from a RilReqGLGeo response; distinct from the top-level Status
     * enum, whose codes are four-byte integers used for pull authorisation.
     */
    public enum Status {
        SUCCESS((byte) 1),
        FAILURE((byte) 2);

        private final byte mCode;
        private Status(byte code) {
            mCode = code;
        }

        public byte getCode() {
            return mCode;
        }

        public static GeolocAdaptor.Status getEnum(byte code) {
            for (GeolocAdaptor.Status e : GeolocAdaptor.Status.values()) {
                if (e.getCode() == code) {
                    return e;
                }
            }
            return null;
        }
    }
}
