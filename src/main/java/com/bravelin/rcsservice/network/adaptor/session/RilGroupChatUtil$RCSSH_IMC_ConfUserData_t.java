package com.bravelin.rcsservice.network.adaptor.session;

/**
 * Carries only a user count, which is 0 until setConfUserCount is called.
 */
public class RilGroupChatUtil$RCSSH_IMC_ConfUserData_t {

    int mConfUserCount;

    public RilGroupChatUtil$RCSSH_IMC_ConfUserData_t(RilGroupChatUtil util) {

    }

    public void setConfUserCount(int count) {
        mConfUserCount = count;
    }

    public int getConfUserCount() {
        return mConfUserCount;
    }

}
