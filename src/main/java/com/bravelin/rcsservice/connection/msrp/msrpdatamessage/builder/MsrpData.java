/*
 * Immutable MSRP request values as public final fields, created by MsrpBuilder through the
 * protected constructor.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpUri;

/**
 * MSRP data container
 */
public class MsrpData {
    public final String transactionId;
    public final IMsrpUri fromPath;
    public final IMsrpUri toPath;
    public final String messageId;
    public final boolean isFailureReportRequired;
    public final boolean isSuccessReportRequired;
    public final int startRange;
    public final int endRange;
    public final int totalSize;

    /**
     * Arguments are positional, with two adjacent booleans and three adjacent ints, so a swapped
     * pair still compiles; MsrpBuilder.build passes them in this order.
     */
    protected MsrpData(String transactionId, IMsrpUri fromPath, IMsrpUri toPath, String messageId,
                       boolean isFailureReportRequired, boolean isSuccessReportRequired,
                       int startRange, int endRange, int totalSize) {
        this.transactionId = transactionId;
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.messageId = messageId;
        this.isFailureReportRequired = isFailureReportRequired;
        this.isSuccessReportRequired = isSuccessReportRequired;
        this.startRange = startRange;
        this.endRange = endRange;
        this.totalSize = totalSize;
    }

    /**
     * Prints the range fields right after the transaction ID and ahead of the paths, unlike the
     * declaration order; only the string fields are quoted, so a missing ID shows as 'null'.
     */
    @Override
    public String toString() {
        return "MsrpData{" +
                "transactionId='" + transactionId + '\'' +
                ", startRange=" + startRange +
                ", endRange=" + endRange +
                ", totalSize=" + totalSize +
                ", fromPath=" + fromPath +
                ", toPath=" + toPath +
                ", messageId='" + messageId + '\'' +
                ", isFailureReportRequired=" + isFailureReportRequired +
                ", isSuccessReportRequired=" + isSuccessReportRequired +
                '}';
    }
}
