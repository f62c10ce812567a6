/*
 * Parses an unsolicited geolocation data indication into plain fields. update builds a layout
 * frame with generateRilIndFrame, lets updateAll read the received bytes against it, then walks
 * the converted entries past the common header and assigns each field in the order the frame
 * declares them. The frame is kept in mUnsolRilIndFormatSet for getRilIndFormatSet, and the
 * getters expose the parsed values; the setters only change local fields.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndGlGeoDataMt extends UnsolicitedRcsMsg {

    /**
     * Each field mirrors one payload in generateRilIndFrame and keeps its value until the next
     * update or setter call.
     */
    private GeolocAdaptor.OperationType operationType;
    private String userFreeText;
    private String label;
    private byte[] timeOffsetUntil;
    private byte[] timeOffset;
    private int accuracy;
    private String contributionID;
    private String conversationID;
    private byte[] geopriv_data;
    private String calledNumber;

    /**
     * Sets the RIL message id and indication id that identify this parser; RilIndGlGeoPullAuthMt
     * uses the same RIL message id with a different indication id.
     */
    public RilIndGlGeoDataMt(Context context, int slotId) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CONTENT_SHARE;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_GL_GEODATA_MT;
    }

    /**
     * Returns the frame stored by the latest update call.
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return this.mUnsolRilIndFormatSet;
    }

    /**
     * Lays out the common header followed by ten payloads; for fixed payloads the size argument is
     * the byte count, so each time offset takes 12 bytes, accuracy 4 and geopriv_data 32. When
     * called from update it supplies the layout, not the values.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet ret = new RilPayloadFormatSet(this.mSlotId);
        this.generateRilCommonFrame(ret);

        // An unset operationType is written as 0, since update builds this frame before it is
        // read.
        ret.addPayload("operationType", 1, RilPayloadFormat.PayloadMode.FIXED,
                this.operationType == null ? 0 : this.operationType.getCode(),
                DataType.BYTE);
        ret.addPayload("userFreeText", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.userFreeText,
                DataType.STRING);
        ret.addPayload("label", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.label,
                DataType.STRING);
        ret.addPayload("timeOffsetUntil", 12, RilPayloadFormat.PayloadMode.FIXED, this.timeOffsetUntil,
                DataType.BYTE_ARRAY);
        ret.addPayload("timeOffset", 12, RilPayloadFormat.PayloadMode.FIXED, this.timeOffset,
                DataType.BYTE_ARRAY);
        ret.addPayload("accuracy", 4, RilPayloadFormat.PayloadMode.FIXED, this.accuracy,
                DataType.INTEGER);
        ret.addPayload("contributionID", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.contributionID,
                DataType.STRING);
        ret.addPayload("conversationID", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.conversationID,
                DataType.STRING);
        ret.addPayload("geopriv_data", 32, RilPayloadFormat.PayloadMode.FIXED, this.geopriv_data,
                DataType.BYTE_ARRAY);
        ret.addPayload("calledNumber", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.calledNumber,
                DataType.STRING);
        return ret;
    }

    @Override
    public void update(byte[] data, int length) {
        DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length);
        RilPayloadFormatSet payloadSet = this.generateRilIndFrame();

        // Stored before parsing so getRilIndFormatSet returns the same set the values were read
        // from.
        this.mUnsolRilIndFormatSet = payloadSet;

        HashSet set = payloadSet.getRilConvFormat();

        this.updateAll(reader, set);
        Iterator itr = set.iterator();
        itr = this.rilCommonFrameUpdate(itr);

        // A byte other than 0 or 1 makes operationType null.
        this.operationType = GeolocAdaptor.OperationType.getEnum(this.handleByteTypeUpdate(itr));
        // The reads below follow the exact payload order of generateRilIndFrame; reordering either
        // side shifts every later field onto its neighbour's entry.
        this.userFreeText = this.handleStringTypeUpdate(itr);
        this.label= this.handleStringTypeUpdate(itr);
        this.timeOffsetUntil = this.handleByteArrayTypeUpdate(itr);
        this.timeOffset = this.handleByteArrayTypeUpdate(itr);
        this.accuracy = this.handleIntegerTypeUpdate(itr);
        this.contributionID = this.handleStringTypeUpdate(itr);
        this.conversationID = this.handleStringTypeUpdate(itr);
        this.geopriv_data = this.handleByteArrayTypeUpdate(itr);
        this.calledNumber = this.handleStringTypeUpdate(itr);
    }

    /**
     * Accessors return the stored references directly; arrays are not copied here.
     */
    public GeolocAdaptor.OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(GeolocAdaptor.OperationType operationType) {
        this.operationType = operationType;
    }

    public String getUserFreeText() {
        return userFreeText;
    }

    public void setUserFreeText(String userFreeText) {
        this.userFreeText = userFreeText;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] getTimeOffsetUntil() {
        return timeOffsetUntil;
    }

    public void setTimeOffsetUntil(byte[] timeOffsetUntil) {
        this.timeOffsetUntil = timeOffsetUntil;
    }

    public byte[] getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(byte[] timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getContributionID() {
        return contributionID;
    }

    public void setContributionID(String contributionID) {
        this.contributionID = contributionID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public byte[] getGeopriv_data() {
        return geopriv_data;
    }

    public void setGeopriv_data(byte[] geopriv_data) {
        this.geopriv_data = geopriv_data;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

}
