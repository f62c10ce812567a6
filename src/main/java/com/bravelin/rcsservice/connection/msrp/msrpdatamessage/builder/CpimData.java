/*
 * Holds the CPIM header values produced by CpimBuilder as public final fields, so they are read
 * directly and cannot be reassigned after construction.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder;

import com.bravelin.rcsservice.datamodels.types.chat.ContentDisposition;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimFromTo;

import java.time.OffsetDateTime;

/**
 * Cpim data container
 */
public class CpimData {
    public final ICpimFromTo cpimFrom;
    public final ICpimFromTo cpimTo;
    public final OffsetDateTime dateTime;
    public final String imdnMessageID;
    public final DispositionType imdnDispositionType;
    public final ContentDisposition contentDisposition;
    public final String contentTransferEncoding;

    /**
     * Protected, so outside this package only subclasses can call it; it stores each argument as
     * given, nulls included, keeping the same object references the caller passed.
     */
    protected CpimData(ICpimFromTo cpimFrom, ICpimFromTo cpimTo, OffsetDateTime dateTime,
                       String imdnMessageID, DispositionType imdnDispositionType,
                       ContentDisposition contentDisposition, String contentTransferEncoding) {
        this.cpimFrom = cpimFrom;
        this.cpimTo = cpimTo;
        this.dateTime = dateTime;
        this.imdnMessageID = imdnMessageID;
        this.imdnDispositionType = imdnDispositionType;
        this.contentDisposition = contentDisposition;
        this.contentTransferEncoding = contentTransferEncoding;
    }

    /**
     * Renders every field for logging; only imdnMessageID is wrapped in single quotes, and an
     * unset field prints as null, e.g. imdnMessageID='null' when no ID was given.
     */
    @Override
    public String toString() {
        return "CpimData{" +
                "cpimFrom=" + cpimFrom +
                ", cpimTo=" + cpimTo +
                ", dateTime=" + dateTime +
                ", imdnMessageID='" + imdnMessageID + '\'' +
                ", imdnDispositionType=" + imdnDispositionType +
                ", contentDisposition=" + contentDisposition +
                ", contentTransferEncoding=" + contentTransferEncoding +
                '}';
    }
}
