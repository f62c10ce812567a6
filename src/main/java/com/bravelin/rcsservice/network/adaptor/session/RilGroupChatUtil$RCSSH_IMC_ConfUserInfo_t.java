package com.bravelin.rcsservice.network.adaptor.session;

import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;

/**
 * Per-user conference data. mUserState starts null, and the int fields start at 0.
 */
public class RilGroupChatUtil$RCSSH_IMC_ConfUserInfo_t {
    String mUserEntityUri;
    ConfEntityState mUserState;
    String mDisplayText;
    /**
     * mIsAdmin and mGpMange are ints rather than booleans. Setters store any value unchanged, with
     * no range check.
     */
    int mIsAdmin;
    int mGpMange;
    int mEndPointCount;

    public RilGroupChatUtil$RCSSH_IMC_ConfUserInfo_t(RilGroupChatUtil util) {
        mUserEntityUri = null;
        mDisplayText = null;
    }

    public void setUserEntityUri(String uri) {
        mUserEntityUri = uri;
    }

    public void setUserState(ConfEntityState state) {
        mUserState = state;
    }

    public void setDisplayText(String text) {
        mDisplayText = text;
    }

    public void setIsAdmin(int value) {
        mIsAdmin = value;
    }

    public void setGpMange(int value) {
        mGpMange = value;
    }

    public void setEndPointCount(int count) {
        mEndPointCount = count;
    }


    public String getUserEntityUri() {
        return mUserEntityUri;
    }

    public ConfEntityState getUserState() {
        return mUserState;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public int getIsAdmin() {
        return mIsAdmin;
    }

    public int getGpMange() {
        return mGpMange;
    }

    public int getEndPointCount() {
        return mEndPointCount;
    }
}
