package com.bravelin.rcsservice.network.adaptor.session;

/**
 * Holds one time value, which stays 0 until setWhenTime is called.
 */
public class RilGroupChatUtil$RCSM_MiscTimeInfo_t {
    long mWhenTime;

    public RilGroupChatUtil$RCSM_MiscTimeInfo_t(RilGroupChatUtil util) {

    }

    void setWhenTime(long time) {
        mWhenTime = time;
    }

    long getWhenTime() {
        return mWhenTime;
    }
}
