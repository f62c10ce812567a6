/*
 * Plain mutable bean with no checks: each setter stores its argument as is, and each getter
 * returns it. Its fields line up with PresRlmiInfo's, but the subscription state here is a
 * Subscriber.State enum rather than a raw int, and there is an extra retry-after value.
 */
package com.bravelin.rcsservice.uce;

/**
 * The list-level part of a list NOTIFY: the RLMI list attributes, and the subscription state,
 * expiry or termination taken from the NOTIFY itself.
 */
public class ResourceListMetaInfo {
    private String mUri;
    private int mVersion;
    private boolean mFullState;
    private String mListName;
    /**
     * Starts as UNSPECIFIED rather than null, so getSubState has a value even when no state was
     * set. setSubState(null) can still clear it.
     */
    private Subscriber.State mSubState = Subscriber.State.UNSPECIFIED;
    private int mSubExpires;
    private String mSubTerminatedReason;
    /**
     * Zero until set; no unit is applied here.
     */
    private int mResourceSubTerminatedRetryAfter;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public boolean isFullState() {
        return mFullState;
    }

    public void setFullState(boolean fullState) {
        mFullState = fullState;
    }

    public String getListName() {
        return mListName;
    }

    public void setListName(String listName) {
        mListName = listName;
    }

    public Subscriber.State getSubState() {
        return mSubState;
    }

    public void setSubState(Subscriber.State subState) {
        mSubState = subState;
    }

    public int getSubExpires() {
        return mSubExpires;
    }

    public void setSubExpires(int subExpires) {
        mSubExpires = subExpires;
    }

    public String getSubTerminatedReason() {
        return mSubTerminatedReason;
    }

    public void setSubTerminatedReason(String reason) {
        mSubTerminatedReason = reason;
    }

    public int getResourceSubTerminatedRetryAfter() {
        return mResourceSubTerminatedRetryAfter;
    }

    public void setResourceSubTerminatedRetryAfter(int retryAfter) {
        mResourceSubTerminatedRetryAfter = retryAfter;
    }
}
