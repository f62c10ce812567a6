/*
 * Represents an incoming MSRP message carrying a geolocation push, decoding the body from the
 * channel into text once at construction. The MSRP, CPIM and MIME parts go to the superclass.
 * notify routes the object to the listener's onGeolocMessage callback.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.channels.SeekableByteChannel;

public class GeolocMessageData extends MsrpMessageData {

    public final String geolocText;

    public GeolocMessageData(int slotId, SeekableByteChannel bytes, MsrpData msrpData,
                             CpimData cpimData, MimeData mimeData) {
        super(slotId, msrpData, cpimData, mimeData);
        SLogger.dbg(TAG, mSlotId, "Constructor");
        // Decoded with the platform default charset.
        geolocText = new String(parseData(bytes));
    }

    @Override
    public ContentType getContentType() {
        return ContentType.GEOLOC_PUSH_MESSAGE;
    }

    /**
     * Counts chars, not bytes: a body holding one character that takes two bytes in UTF-8 reports
     * 1 here, where a byte count would give 2.
     */
    @Override
    public int getContentSize() {
        return geolocText.length();
    }

    /**
     * Includes the full geolocation text in the log string.
     */
    @Override
    public String toString() {
        return "GeolocMessageData{" +
                "text='" + geolocText + '\'' +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener listener) {
        listener.onGeolocMessage(this);
    }
}
