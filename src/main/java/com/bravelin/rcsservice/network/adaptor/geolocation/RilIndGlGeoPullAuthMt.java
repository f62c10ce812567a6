/*
 * Parses an unsolicited geolocation pull authorisation indication carrying a user, an AuthType and
 * a Status. update follows the same steps as the geodata indication: it builds a layout frame,
 * lets updateAll read the bytes against it, skips the common header and then reads mUser,
 * mAuthType and mStatus in frame order. Every getter and setter writes a debug log line with the
 * value it returns or receives.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndGlGeoPullAuthMt extends UnsolicitedRcsMsg {

    private String mUser;
    private AuthType mAuthType;
    private Status mStatus;

    /**
     * Shares its RIL message id with RilIndGlGeoDataMt and differs only by the indication id.
     */
    public RilIndGlGeoPullAuthMt(Context context, int slotId) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CONTENT_SHARE;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_GL_GEOPULL_AUTH_MT;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return this.mUnsolRilIndFormatSet;
    }

    /**
     * Header, then a string user, a one-byte auth type and a four-byte status; update must read
     * them in this same order.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet ret = new RilPayloadFormatSet(this.mSlotId);
        this.generateRilCommonFrame(ret);
        ret.addPayload("mUser", 2, RilPayloadFormat.PayloadMode.VARIABLE, this.mUser,
                DataType.STRING);
        // An unset mAuthType or mStatus is written as 0, since update builds this frame before
        // either is read.
        ret.addPayload("mAuthType", 1, RilPayloadFormat.PayloadMode.FIXED,
                this.mAuthType == null ? 0 : this.mAuthType.getCode(),
                DataType.BYTE);
        ret.addPayload("mStatus", 4, RilPayloadFormat.PayloadMode.FIXED,
                this.mStatus == null ? 0 : this.mStatus.getCode(),
                DataType.INTEGER);
        return ret;
    }

    @Override
    public void update(byte[] data, int length) {
        DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length);
        RilPayloadFormatSet payloadSet = this.generateRilIndFrame();

        // Kept so getRilIndFormatSet returns the frame the values were parsed against.
        this.mUnsolRilIndFormatSet = payloadSet;

        HashSet set = payloadSet.getRilConvFormat();

        this.updateAll(reader, set);
        Iterator itr = set.iterator();
        itr = this.rilCommonFrameUpdate(itr);

        this.mUser = this.handleStringTypeUpdate(itr);
        // A byte outside 0 to 2, such as 3, makes mAuthType null.
        this.mAuthType = AuthType.getEnum(this.handleByteTypeUpdate(itr));
        // Status is read as a 4-byte integer, unlike the one-byte GeolocAdaptor.Status. An unknown
        // value becomes null.
        this.mStatus = Status.getEnum(this.handleIntegerTypeUpdate(itr));
    }

    /**
     * Each access logs, so frequent callers add debug output.
     */
    public String getUser() {
        SLogger.dbg("[NETW]", mSlotId, "getUser: " + this.mUser);
        return this.mUser;
    }

    public void setUser(String user) {
        SLogger.dbg("[NETW]", mSlotId, "setUser: " + user);
        this.mUser = user;
    }

    public AuthType getAuthType() {
        SLogger.dbg("[NETW]", mSlotId, "getAuthType: " + this.mAuthType);
        return this.mAuthType;
    }

    public void setAuthType(AuthType authType) {
        SLogger.dbg("[NETW]", mSlotId, "setAuthType: " + authType);
        this.mAuthType = authType;
    }

    public Status getStatus() {
        SLogger.dbg("[NETW]", mSlotId, "getStatus: " + this.mStatus);
        return this.mStatus;
    }

    public void setStatus(Status status) {
        SLogger.dbg("[NETW]", mSlotId, "setStatus: " + status);
        this.mStatus = status;
    }
}
