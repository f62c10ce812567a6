package com.bravelin.rcsservice.network.adaptor.session;

import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;

public class RilGroupChatUtil$RCSSH_IMC_ConfEndPoint_t {

    String mEntity;
    ConfEntityState mEndpointState;
    String mDisplayText;

    /**
     * Only mEntity is set explicitly. mEndpointState and mDisplayText are null by default, so
     * callers of their getters must handle null.
     */
    public RilGroupChatUtil$RCSSH_IMC_ConfEndPoint_t(RilGroupChatUtil util) {
        mEntity = null;
    }

    public void setEntity(String value) {
        mEntity = value;
    }

    public void setEndpointState(ConfEntityState state) {
        mEndpointState = state;
    }

    public void setDisplayText(String text) {
        mDisplayText = text;
    }

    public String getEntity() {
        return mEntity;
    }

    public ConfEntityState getEndpointState() {
        return mEndpointState;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

}
