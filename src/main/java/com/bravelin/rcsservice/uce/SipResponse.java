/*
 * Mutable holder for one SIP response: the request id it answers, status code, reason phrase,
 * Retry-After value and the cause and text of a Reason header. Callers fill it through setters and
 * read it through getters; the int fields read as 0 until set, and the two string getters return
 * an empty string rather than null.
 */
package com.bravelin.rcsservice.uce;

public class SipResponse {
    protected int mRequestId;
    protected int mCode;
    /**
     * Backs getReasonPhrase and setReasonPhrase despite its name, and may hold null.
     */
    protected String mReasonCode;
    protected int mRetryAfter;
    protected int mReasonHeaderCause;
    protected String mReasonHeaderText;

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        this.mRequestId = requestId;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }

    public void setRetryAfter(int retryAfter) {
        this.mRetryAfter = retryAfter;
    }

    public String getReasonPhrase() {
        return (mReasonCode == null) ? "" : mReasonCode;
    }

    public void setReasonPhrase(String reasonCode) {
        this.mReasonCode = reasonCode;
    }

    public int getReasonHeaderCause() {
        return mReasonHeaderCause;
    }

    public void setReasonHeaderCause(int reasonHeaderCause) {
        this.mReasonHeaderCause = reasonHeaderCause;
    }

    public String getReasonHeaderText() {
        return (mReasonHeaderText == null) ? "" : mReasonHeaderText;
    }

    public void setReasonHeaderText(String reasonHeaderText) {
        this.mReasonHeaderText = reasonHeaderText;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" RequestId: ").append(mRequestId);
        builder.append(", Code: ").append(mCode);
        // Appends the raw field, so an unset phrase prints as "null", while getReasonPhrase would
        // return an empty string.
        builder.append(", ReasonCode: ").append(mReasonCode);
        builder.append(", RetryAfter: ").append(mRetryAfter);
        builder.append(", ReasonHeaderCause: ").append(mReasonHeaderCause);
        builder.append(", ReasonHeaderText: ").append(mReasonHeaderText);
        return builder.toString();
    }
}
