package com.bravelin.rcsservice.network.adaptor.session;

public class RilGroupChatUtil$RCSSH_IMC_JoinDisConnInfo_t {
    final RilGroupChatUtil mOwner;
    RilGroupChatUtil$RCSM_MiscTimeInfo_t mJoinDisConnWhenTime;
    String mJoinDisConnReason;
    String mJoinDisConnBy;

    public RilGroupChatUtil$RCSSH_IMC_JoinDisConnInfo_t(RilGroupChatUtil util) {
        mOwner = util;
        // The time holder is created eagerly so setWhenTime and getWhenTime never dereference
        // null. Its time starts at 0.
        mJoinDisConnWhenTime = new RilGroupChatUtil$RCSM_MiscTimeInfo_t(util);
        mJoinDisConnReason = null;
        mJoinDisConnBy = null;
    }

    public void setWhenTime(long time) {
        mJoinDisConnWhenTime.setWhenTime(time);
    }

    public void setReason(String reason) {
        mJoinDisConnReason = reason;
    }

    public void setBy(String by) {
        mJoinDisConnBy = by;
    }

    /**
     * Returns 0 if setWhenTime was never called.
     */
    public long getWhenTime() {
        return mJoinDisConnWhenTime.getWhenTime();
    }

    public String getReason() {
        return mJoinDisConnReason;
    }

    public String getBy() {
        return mJoinDisConnBy;
    }
}
