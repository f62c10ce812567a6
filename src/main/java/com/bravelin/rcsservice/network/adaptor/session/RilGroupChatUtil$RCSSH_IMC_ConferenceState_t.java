package com.bravelin.rcsservice.network.adaptor.session;

/**
 * Active and locked are plain ints, not booleans. All three fields default to 0, and setters store
 * values without range checks.
 */
public class RilGroupChatUtil$RCSSH_IMC_ConferenceState_t {
    int mConfState_Active;
    int mConfState_Locked;
    int mConfState_ConfUserCount;

    public RilGroupChatUtil$RCSSH_IMC_ConferenceState_t(RilGroupChatUtil util) {

    }

    public void setConfState_ConfUserCount(int count) {
        mConfState_ConfUserCount = count;
    }

    public void setConfState_Active(int active) {
        mConfState_Active = active;
    }

    public void setConfState_Locked(int locked) {
        mConfState_Locked = locked;
    }


    public int getConfState_ConfUserCount() {
        return mConfState_ConfUserCount;
    }

    public int getConfState_Active() {
        return mConfState_Active;
    }

    public int getConfState_Locked() {
        return mConfState_Locked;
    }
}
