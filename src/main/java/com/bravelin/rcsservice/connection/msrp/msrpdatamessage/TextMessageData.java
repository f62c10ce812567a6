/*
 * Holds the decoded body of an incoming MSRP text message. The constructor passes the MSRP, CPIM
 * and MIME header data to the parent, then reads the byte channel into a buffer sized to the
 * channel and decodes it with the given charset into the final text field. The content size and
 * toString both work from that decoded text, and notify hands the message to a listener's text
 * callback.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;

public class TextMessageData extends MsrpMessageData {
    public final String text;

    public TextMessageData(int slotId,
                           SeekableByteChannel data,
                           Charset charset,
                           MsrpData _msrpData,
                           CpimData _cpimData,
                           MimeData _mimeData) {
        super(slotId, _msrpData, _cpimData, _mimeData);
        SLogger.dbg(TAG, this.mSlotId, "Constructor");
        // Decode data stream to a text string
        text = parseData(data, charset);
    }

    private String parseData(SeekableByteChannel data, Charset charset) {
        try {
            ByteBuffer buf = ByteBuffer.allocate((int) data.size());
            data.read(buf);
            return new String(buf.array(), charset.name());
        } catch(IOException e) {
            SLogger.err(TAG, mSlotId, "Decoding string error", e);
        }
        // When reading fails, the message keeps an empty text, so getContentSize reports 0.
        return "";
    }

    @Override
    public ContentType getContentType() {
        return ContentType.TEXT_PLAIN;
    }

    @Override
    public int getContentSize() {
        // Counts UTF-16 chars, not encoded bytes: "é" is 2 bytes in UTF-8 but gives a size of 1.
        return text.length();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TextMessageData{");
        sb.append("text='").append(text).append('\'');
        sb.append('}');
        sb.append(" ").append(super.toString());
        return sb.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener listener) {
        // Lets the listener receive this message through its text-specific callback without
        // checking the subtype.
        listener.onTextMessage(this);
    }
}
