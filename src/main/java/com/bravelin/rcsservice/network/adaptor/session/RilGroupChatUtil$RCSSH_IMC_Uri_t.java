package com.bravelin.rcsservice.network.adaptor.session;

public class RilGroupChatUtil$RCSSH_IMC_Uri_t {

    String mUri;

    public RilGroupChatUtil$RCSSH_IMC_Uri_t(RilGroupChatUtil util) {
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }
}
