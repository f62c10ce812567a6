/*
 * Models a solicited geolocation request and its response. The caller fills optional request
 * fields through setters; generateRilReqFrame appends only those that are set after the common
 * header, treating null, or -1 for accuracy, as absent. When the reply arrives, update builds the
 * three-byte response layout with generateRilRespFrame, reads the data against it and decodes
 * respOperationType, status and cause. Request getters return what was set, while
 * getRespOperationType, getStatus and getCause return the decoded reply.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.os.Looper;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqGLGeo extends SolicitedRcsMsg {
    /**
     * Request fields; each starts absent and is left out of the request frame unless a setter gave
     * it a value.
     */
    private GeolocAdaptor.OperationType mReqOperationType;
    private String mReqUserFreeText = null;
    private String mReqLabel = null;
    private byte[] mReqTimeOffsetUntil = null;
    private byte[] mReqTimeOffset = null;
    /**
     * -1 marks accuracy as absent, so an accuracy of -1 cannot be sent.
     */
    private int mReqAccuracy = -1;
    private String mReqContributionID = null;
    private String mReqConversationID = null;
    private byte[] mReqGeopriv_data = null;
    private String mReqCalledNumber = null;

    /**
     * Response fields, null until update decodes a reply, and also null when the received byte has
     * no matching constant.
     */
    private GeolocAdaptor.OperationType respOperationType;
    private GeolocAdaptor.Status status;
    private GeolocAdaptor.Cause cause;

    public RilReqGLGeo(int slotId, Looper looper) {
        super(slotId, looper);
    }

    /**
     * Returns the request format set held in the inherited mSolRilReqFormatSet.
     */
    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return this.mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {

        this.resetAndGenerateRilCommonFrame(formatSet);

        if (this.mReqOperationType != null) {
            formatSet.addPayload("operationType", 1, RilPayloadFormat.PayloadMode.FIXED,
                    this.mReqOperationType.getCode(), DataType.BYTE);
        }
        if (this.mReqUserFreeText != null) {
            formatSet.addPayload("userFreeText", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                    this.mReqUserFreeText, DataType.STRING);
        }
        if (this.mReqLabel != null) {
            formatSet.addPayload("label", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.mReqLabel,
                    DataType.STRING);
        }
        if (this.mReqTimeOffsetUntil != null) {
            formatSet.addPayload("timeOffsetUntil", 12, RilPayloadFormat.PayloadMode.FIXED,
                    this.mReqTimeOffsetUntil, DataType.BYTE_ARRAY);
        }
        if (this.mReqTimeOffset != null) {
            formatSet.addPayload("timeOffset", 12, RilPayloadFormat.PayloadMode.FIXED,
                    this.mReqTimeOffset, DataType.BYTE_ARRAY);
        }
        if (this.mReqAccuracy != -1) {
            formatSet.addPayload("accuracy", 4, RilPayloadFormat.PayloadMode.FIXED, this.mReqAccuracy,
                    DataType.INTEGER);
        }
        if (this.mReqContributionID != null) {
            formatSet.addPayload("contributionID", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                    this.mReqContributionID, DataType.STRING);
        }
        if (this.mReqConversationID != null) {
            formatSet.addPayload("conversationID", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                    this.mReqConversationID, DataType.STRING);
        }
        if (this.mReqGeopriv_data != null) {
            formatSet.addPayload("geopriv_data", 32, RilPayloadFormat.PayloadMode.FIXED,
                    this.mReqGeopriv_data, DataType.BYTE_ARRAY);
        }
        if (this.mReqCalledNumber != null) {
            formatSet.addPayload("calledNumber", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                    this.mReqCalledNumber, DataType.STRING);
        }
    }

    /*+
        | respOperationType(1) |_status(1)_|__cause(1)__|
    +*/
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        // The response is three single bytes after the header. A response field that is still
        // null contributes a 0 placeholder, since only the layout matters before parsing.
        this.resetAndGenerateRilCommonFrame(formatSet);
        formatSet.addPayload("respOperationType", 1, RilPayloadFormat.PayloadMode.FIXED,
                this.respOperationType == null ? 0 : this.respOperationType.getCode(),
                DataType.BYTE);
        formatSet.addPayload("status", 1, RilPayloadFormat.PayloadMode.FIXED,
                this.status == null ? 0 : this.status.getCode(),
                DataType.BYTE);
        formatSet.addPayload("cause", 1, RilPayloadFormat.PayloadMode.FIXED,
                this.cause == null ? 0 : this.cause.getCode(),
                DataType.BYTE);
    }

    @Override
    protected void update(byte[] data, int length) {
        RilPayloadFormatSet payloadSet = new RilPayloadFormatSet(mSlotId);

        this.generateRilRespFrame(payloadSet);

        DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length);
        HashSet set = payloadSet.getRilConvFormat();
        this.updateAll(reader, set);

        Iterator itr = set.iterator();
        itr = this.rilCommonFrameUpdate(itr);

        this.respOperationType = GeolocAdaptor.OperationType.getEnum(handleByteTypeUpdate(itr));
        this.status = GeolocAdaptor.Status.getEnum(handleByteTypeUpdate(itr));
        // A cause or status byte of 0 has no matching constant and yields null, as does any byte
        // above the defined codes.
        this.cause = GeolocAdaptor.Cause.getEnum(handleByteTypeUpdate(itr));
        SLogger.dbg("[NETW]", mSlotId, "update, opType: " + this.respOperationType + ", status: " +
                this.status + ", cause: " + this.cause);
    }

    /**
     * Returns the requested type, not the reply's type; getRespOperationType gives the latter.
     */
    public GeolocAdaptor.OperationType getOperationType() {
        return mReqOperationType;
    }

    public void setOperationType(GeolocAdaptor.OperationType requestOperationType) {
        this.mReqOperationType = requestOperationType;
    }

    public String getUserFreeText() {
        return mReqUserFreeText;
    }

    public void setUserFreeText(String requestUserFreeText) {
        this.mReqUserFreeText = requestUserFreeText;
    }

    public String getLabel() {
        return mReqLabel;
    }

    public void setLabel(String requestLabel) {
        this.mReqLabel = requestLabel;
    }

    /**
     * Named with the field's m prefix, unlike the other accessors; GeolocAdaptor calls the
     * matching setmReqTimeOffsetUntil.
     */
    public byte[] getmReqTimeOffsetUntil() {
        return mReqTimeOffsetUntil;
    }

    public void setmReqTimeOffsetUntil(byte[] requestTimeOffsetUntil) {
        this.mReqTimeOffsetUntil = requestTimeOffsetUntil;
    }

    public byte[] getTimeOffset() {
        return mReqTimeOffset;
    }

    public void setTimeOffset(byte[] requestTimeOffset) {
        this.mReqTimeOffset = requestTimeOffset;
    }

    /**
     * Returns -1 when accuracy was never set.
     */
    public int getAccuracy() {
        return mReqAccuracy;
    }

    public void setAccuracy(int requestAccuracy) {
        this.mReqAccuracy = requestAccuracy;
    }

    public String getContributionID() {
        return mReqContributionID;
    }

    public void setContributionID(String requestContributionID) {
        this.mReqContributionID = requestContributionID;
    }

    public String getConversationID() {
        return mReqConversationID;
    }

    public void setConversationID(String requestConversationID) {
        this.mReqConversationID = requestConversationID;
    }

    public byte[] getGeopriv_data() {
        return mReqGeopriv_data;
    }

    public void setGeopriv_data(byte[] requestGeopriv_data) {
        this.mReqGeopriv_data = requestGeopriv_data;
    }

    public String getCalledNumber() {
        return mReqCalledNumber;
    }

    public void setCalledNumber(String requestCalledNumber) {
        this.mReqCalledNumber = requestCalledNumber;
    }

    public GeolocAdaptor.OperationType getRespOperationType() {
        return respOperationType;
    }

    public GeolocAdaptor.Status getStatus() {
        return status;
    }

    public GeolocAdaptor.Cause getCause() {
        return cause;
    }

}
