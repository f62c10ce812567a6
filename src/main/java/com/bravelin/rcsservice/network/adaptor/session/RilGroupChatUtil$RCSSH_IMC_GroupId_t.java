package com.bravelin.rcsservice.network.adaptor.session;

public class RilGroupChatUtil$RCSSH_IMC_GroupId_t {

    /**
     * A single byte that defaults to 0 until setMethod is called.
     */
    byte mMethod;

    public RilGroupChatUtil$RCSSH_IMC_GroupId_t(RilGroupChatUtil util) {
    }

    public byte getMethod() {
        return mMethod;
    }

    public void setMethod(byte method) {
        mMethod = method;
    }

}
