/*
 * Mutable holder for one presence subscription: the URIs it targets, its type, state and timing,
 * and an optional raw payload. The constructor starts every enum field at UNSPECIFIED and the
 * reason at an empty string. Because of that, toString can call name() and getValue() on the enums
 * without null checks, as long as no setter stores null. The nested ContentType enum maps its
 * constants to ints and back.
 */
package com.bravelin.rcsservice.uce;

import java.util.ArrayList;

public class SubscriptionInfo {
    /**
     * Stays null until setUris is called, and in that case toString leaves out the URI section.
     */
    private ArrayList<String> mUris;
    private Subscriber.OpType mOpType;
    private Subscriber.State mState;
    /**
     * mExpire and mRetryAfter start at 0 and change only through their setters. toString prints
     * the expiry but not retry-after.
     */
    private int mExpire;
    private int mRetryAfter;
    private String mTerminatedReason;
    private boolean mCompressFormatSupport;
    private SubscriptionInfo.ContentType mContentType;

    private String mMultipartRelatedBoundary;
    /**
     * The payload, its multipart boundary and its data format are kept alongside the fields but do
     * not appear in toString output.
     */
    private byte[] mPayload;
    private short mDataFormat;

    public SubscriptionInfo() {
        mOpType = Subscriber.OpType.UNSPECIFIED;
        mState = Subscriber.State.UNSPECIFIED;
        mTerminatedReason = "";
        mContentType = SubscriptionInfo.ContentType.UNSPECIFIED;
    }

    public ArrayList<String> getUris() {
        return mUris;
    }

    public void setUris(ArrayList<String> uris) {
        // Stores the caller's list itself rather than a copy, so later changes the caller makes to
        // that list show up here.
        this.mUris = uris;
    }

    public Subscriber.OpType getOpType() {
        return mOpType;
    }

    public void setOpType(Subscriber.OpType opType) {
        this.mOpType = opType;
    }

    public Subscriber.State getState() {
        return mState;
    }

    public void setState(Subscriber.State state) {
        this.mState = state;
    }

    public int getExpire() {
        return mExpire;
    }

    public void setExpire(int expire) {
        this.mExpire = expire;
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }

    public void setRetryAfter(int retryAfter) {
        this.mRetryAfter = retryAfter;
    }

    public String getTerminatedReason() {
        return mTerminatedReason;
    }

    public void setTerminatedReason(String terminatedReason) {
        this.mTerminatedReason = terminatedReason;
    }

    public boolean isCompressFormatSupport() {
        return mCompressFormatSupport;
    }

    public void setCompressFormatSupport(boolean compressFormatSupport) {
        this.mCompressFormatSupport = compressFormatSupport;
    }

    public SubscriptionInfo.ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(SubscriptionInfo.ContentType contentType) {
        this.mContentType = contentType;
    }

    public String getMultipartRelatedBoundary() {
        return mMultipartRelatedBoundary;
    }

    public void setMultipartRelatedBoundary(String boundary) {
        this.mMultipartRelatedBoundary = boundary;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public void setPayload(byte[] payload) {
        // The array is kept by reference, so changes to it after this call affect the stored
        // payload.
        this.mPayload = payload;
    }

    public short getDataFormat() {
        return mDataFormat;
    }

    public void setDataFormat(short format) {
        this.mDataFormat = format;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // For uris [a, b] this appends " Uris:a b " before the fixed fields. An empty list appends
        // just " Uris:".
        if (mUris != null) {
            sb.append(" Uris:");
            for (String uri : mUris) {
                sb.append(uri);
                sb.append(" ");
            }
        }

        // Each enum prints as NAME_value, so OpType.LIST gives LIST_1 and an untouched state gives
        // UNSPECIFIED_4. If a setter stored null in one of these enum fields, this line throws
        // NullPointerException.
        sb.append(" OperationType: ")
                .append(mOpType.name())
                .append("_")
                .append(mOpType.getValue())
                .append(", State: ")
                .append(mState.name())
                .append("_")
                .append(mState.getValue())
                .append(", Expire: ")
                .append(mExpire)
                .append(", TerminatedReason: ")
                .append(mTerminatedReason)
                .append(", CompressFormat: ")
                .append(mCompressFormatSupport)
                .append(", ContentType: ")
                .append(mContentType.name())
                .append("_")
                .append(mContentType.getValue());
        return sb.toString();
    }

    public enum ContentType {
       CONTACT_URI(0),
       XML_PIDF(1),
       XML_RESLIST(2),
       MULTIPART_RELATED(3),
       UNSPECIFIED(-1);

       private final int mValue;

       private ContentType(int value) {
          this.mValue = value;
       }

       /**
        * Unknown values such as 5 return UNSPECIFIED, the same result that -1 gives.
        */
       public static SubscriptionInfo.ContentType getEnumByValue(int value) {
          SubscriptionInfo.ContentType ret = UNSPECIFIED;
          SubscriptionInfo.ContentType[] types = values();
          int length = types.length;

          for(int i = 0; i < length; ++i) {
             SubscriptionInfo.ContentType type = types[i];
             if (type.mValue == value) {
                ret = type;
                break;
             }
          }

          return ret;
       }

       public int getValue() {
          return this.mValue;
       }
    }
}
