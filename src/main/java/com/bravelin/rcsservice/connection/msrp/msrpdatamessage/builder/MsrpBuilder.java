/*
 * Gathers one MSRP request's transaction ID, From and To paths, message ID, report flags and byte
 * range, and builds an immutable MsrpData from them. Start with aMsrpData, chain the with-methods
 * in any order, then call build.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpUri;

public final class MsrpBuilder {
    private String mTransactionId;
    // MSRP headers
    public int mStartRange;
    public int mEndRange;
    public int mTotalSize;
    private IMsrpUri mFromPath;
    private IMsrpUri mToPath;
    private String mMessageId;
    private boolean mIsFailureReportRequired;
    private boolean mIsSuccessReportRequired;

    private MsrpBuilder() {
    }

    public static MsrpBuilder aMsrpData() {
        return new MsrpBuilder();
    }

    public MsrpBuilder withTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
        return this;
    }

    public MsrpBuilder withFromPath(IMsrpUri fromPath) {
        this.mFromPath = fromPath;
        return this;
    }

    public MsrpBuilder withToPath(IMsrpUri toPath) {
        this.mToPath = toPath;
        return this;
    }

    public MsrpBuilder withMessageId(String messageId) {
        this.mMessageId = messageId;
        return this;
    }

    public MsrpBuilder withFailureReportRequired(boolean failureReportRequired) {
        this.mIsFailureReportRequired = failureReportRequired;
        return this;
    }

    public MsrpBuilder withSuccessReportRequired(boolean successReportRequired) {
        this.mIsSuccessReportRequired = successReportRequired;
        return this;
    }

    /**
     * Values are stored without checks, so build accepts, for example, a start above the end or a
     * total smaller than the range.
     */
    public MsrpBuilder withStartRange(int startRange) {
        this.mStartRange = startRange;
        return this;
    }

    public MsrpBuilder withEndRange(int endRange) {
        this.mEndRange = endRange;
        return this;
    }

    public MsrpBuilder withTotalSize(int totalSize) {
        this.mTotalSize = totalSize;
        return this;
    }

    /**
     * Passes fields in the order MsrpData's constructor declares them; both sides are positional,
     * so reordering one requires changing the other.
     */
    public MsrpData build() {
        return new MsrpData(mTransactionId, mFromPath, mToPath, mMessageId, mIsFailureReportRequired,
                mIsSuccessReportRequired, mStartRange, mEndRange, mTotalSize);
    }
}
