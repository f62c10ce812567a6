/*
 * Collects the values of one CPIM header block through chained setters and turns them into an
 * immutable CpimData. A caller gets a fresh builder from aCpimData, sets any subset of fields in
 * any order, then calls build. Fields never set reach CpimData as null.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder;

import com.bravelin.rcsservice.datamodels.types.chat.ContentDisposition;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimFromTo;

import java.time.OffsetDateTime;

public class CpimBuilder {
    private ICpimFromTo cpimFrom;
    private ICpimFromTo cpimTo;
    private OffsetDateTime dateTime;
    private String imdnMessageID;
    private DispositionType imdnDispositionType;
    private ContentDisposition contentDisposition;
    private String contentTransferEncoding;

    /**
     * Private, so instances come only from aCpimData.
     */
    private CpimBuilder() {

    }

    public static CpimBuilder aCpimData() {
        return new CpimBuilder();
    }

    /**
     * Each with-method overwrites its field and returns this same builder, so calls chain and a
     * repeated call keeps only the last value.
     */
    public CpimBuilder withCpimFrom(ICpimFromTo cpimFrom) {
        this.cpimFrom = cpimFrom;
        return this;
    }

    public CpimBuilder withCpimTo(ICpimFromTo cpimTo) {
        this.cpimTo = cpimTo;
        return this;
    }

    public CpimBuilder withDateTime(OffsetDateTime dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public CpimBuilder withImdnMessageID(String imdnMessageID) {
        this.imdnMessageID = imdnMessageID;
        return this;
    }

    public CpimBuilder withImdnDispositionType(DispositionType imdnDispositionType) {
        this.imdnDispositionType = imdnDispositionType;
        return this;
    }

    public CpimBuilder withContentDisposition(ContentDisposition contentDisposition) {
        this.contentDisposition = contentDisposition;
        return this;
    }

    public CpimBuilder withContentTransferEncoding(String contentTransferEncoding) {
        this.contentTransferEncoding = contentTransferEncoding;
        return this;
    }

    /**
     * May be called more than once; each call makes a new CpimData from the current field values,
     * and later setter calls do not change objects already built.
     */
    public CpimData build() {
        return new CpimData(cpimFrom, cpimTo, dateTime, imdnMessageID, imdnDispositionType,
                contentDisposition, contentTransferEncoding);
    }
}
