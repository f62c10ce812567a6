package com.bravelin.rcsservice.network.adaptor.session;

/**
 * Conference description holder. The util argument is not stored.
 */
public class RilGroupChatUtil$RCSSH_IMC_ConfDescription_t {
    String mDisplayText;
    String mSubject;
    String mFreeText;
    int mMaxNoOfUsersSupported;

    /**
     * The three strings start null. mMaxNoOfUsersSupported keeps Java's default 0 until it is set,
     * so 0 can mean "never set".
     */
    public RilGroupChatUtil$RCSSH_IMC_ConfDescription_t(RilGroupChatUtil util) {
        mDisplayText = null;
        mSubject = null;
        mFreeText = null;
    }

    public void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setFreeText(String freeText) {
        mFreeText = freeText;
    }

    public void setMaxNoOfUsersSupported(int maxNoOfUsersSupported) {
        mMaxNoOfUsersSupported = maxNoOfUsersSupported;
    }


    public String getDisplayText() {
        return mDisplayText;
    }

    public String getFreeText() {
        return mFreeText;
    }

    public String getSubject() {
        return mSubject;
    }

    public int getMaxNoOfUsersSupported() {
        return mMaxNoOfUsersSupported;
    }
}
