package com.bravelin.rcsservice.network.adaptor.session;

/**
 * Holds only a version number, which is 0 until it is set.
 */
public class RilGroupChatUtil$RCSSH_IMC_GroupList_t {
    int mVersion;

    public RilGroupChatUtil$RCSSH_IMC_GroupList_t(RilGroupChatUtil util) {
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }
}
