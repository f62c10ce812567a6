package com.bravelin.rcsservice.network.adaptor.session;

import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;

public class RilGroupChatUtil$RCSSH_IMC_ConfInfo_t {
    String mConfigEntity;
    ConfEntityState mConfState;
    int mVersion;

    /**
     * mConfState stays null and mVersion stays 0 until they are set. The util argument is not
     * kept.
     */
    public RilGroupChatUtil$RCSSH_IMC_ConfInfo_t(RilGroupChatUtil util) {
        mConfigEntity = null;
    }

    public void setConfigEntity(String value) {
        mConfigEntity = value;
    }

    public void setConfState(ConfEntityState state) {
        mConfState = state;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getConfigEntity() {
        return mConfigEntity;
    }

    public ConfEntityState getConfState() {
        return mConfState;
    }

    public int getVersion() {
        return mVersion;
    }
}
