package com.bravelin.rcsservice.network.adaptor.session;

public class RilGroupChatUtil$RCSSH_IMC_ReferredInfo_t {
    final RilGroupChatUtil mOwner;
    RilGroupChatUtil$RCSM_MiscTimeInfo_t mReferredInfoWhenTime;
    String mReferredInfoReason;
    String mReferredInfoBy;

    public RilGroupChatUtil$RCSSH_IMC_ReferredInfo_t(RilGroupChatUtil util) {
        mOwner = util;
        // Created in the constructor so the time accessors below always have a holder to delegate
        // to. Its initial time is 0.
        mReferredInfoWhenTime = new RilGroupChatUtil$RCSM_MiscTimeInfo_t(util);
        mReferredInfoReason = null;
        mReferredInfoBy = null;
    }

    /**
     * Stored inside the nested holder rather than in a long field on this object.
     */
    public void setWhenTime(long time) {
        mReferredInfoWhenTime.setWhenTime(time);
    }

    public void setReason(String reason) {
        mReferredInfoReason = reason;
    }

    public void setBy(String by) {
        mReferredInfoBy = by;
    }

    public long getWhenTime() {
        return mReferredInfoWhenTime.getWhenTime();
    }

    public String getReason() {
        return mReferredInfoReason;
    }

    public String getBy() {
        return mReferredInfoBy;
    }
}
