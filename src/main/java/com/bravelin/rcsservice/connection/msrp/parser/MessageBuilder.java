/*
 * Assembles the typed message objects for incoming MSRP packets. Each build method logs, calls
 * build() on the supplied MSRP builder and on the CPIM and MIME builders where given, and passes
 * the packet body to the matching MsrpMessageData subclass. Text, geoloc, GSDM, file transfer,
 * enriched and chatbot builds accept null CPIM or MIME builders. The FT-over-HTTP, IMDN and
 * isComposing builds call cpimData.build() directly. Report and response builds validate a status
 * first and return null when it is missing or malformed. The slot id fixed at construction is
 * passed to every product.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ChatbotMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.EnrichedMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferHttpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GeolocMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GsdmMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ImdnMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.IsComposingMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.MsrpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ResponseMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.TextMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimBuilder;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeBuilder;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpBuilder;
import com.bravelin.rcsservice.connection.msrp.parser.common.Header;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MsrpParserConfig;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.MsrpStatusCode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class MessageBuilder {

    private static final String TAG = "[CONN][MSRP]";
    private final int mSlotId;

    /**
     * Package-private, so only classes in the parser package can create instances.
     */
    MessageBuilder(int slotId) {
        SLogger.dbg(TAG, slotId, "MessageBuilder: constructor");
        this.mSlotId = slotId;
    }

    public MsrpMessageData buildTextMessage(Charset charset, PacketContainer message,
            MsrpBuilder msrpData, CpimBuilder cpimData, MimeBuilder mimeData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildTextMessage called.");
        // A null charset falls back to the platform default, which TextMessageData then receives.
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        return new TextMessageData(mSlotId, message.data, charset, msrpData.build(),
                cpimData == null ? null : cpimData.build(),
                mimeData == null ? null : mimeData.build());
    }

    public MsrpMessageData buildGeolocMessage(PacketContainer message, MsrpBuilder msrpData,
            CpimBuilder cpimData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildGeolocMessage called.");
        // Geoloc messages never carry MIME data here: the last argument is always null, even
        // though CPIM is optional.
        return new GeolocMessageData(mSlotId, message.data, msrpData.build(),
                cpimData == null ? null : cpimData.build(), null);
    }

    public MsrpMessageData buildGsdmMessage(PacketContainer message, MsrpBuilder msrpData,
            CpimBuilder cpimData, MimeBuilder mimeData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildGsdmMessage called.");
        return new GsdmMessageData(mSlotId, message.data, msrpData.build(),
                cpimData == null ? null : cpimData.build(),
                mimeData == null ? null : mimeData.build());
    }

    public MsrpMessageData buildFtHttpMessage(PacketContainer message, MsrpBuilder msrpData,
            CpimBuilder cpimData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildFtHttpMessage called.");
        // cpimData.build() is called without a null check, so callers must pass a CPIM builder or
        // get a NullPointerException.
        return new FileTransferHttpMessageData(mSlotId, message.data, msrpData.build(),
                cpimData.build(), null);
    }

    public MsrpMessageData buildImdnMessage(PacketContainer message, MsrpBuilder msrpData,
            CpimBuilder cpimData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildImdnMessage called.");
        // Like FT-over-HTTP, IMDN needs a non-null CPIM builder.
        return new ImdnMessageData(mSlotId, message.data, msrpData.build(), cpimData.build());
    }

    public MsrpMessageData buildIsComposingMessage(PacketContainer message, MsrpBuilder msrpData,
            CpimBuilder cpimData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildIsComposingMessage called.");
        // The isComposing build also needs a non-null CPIM builder. Its constructor parses the XML
        // body at once.
        return new IsComposingMessageData(mSlotId, message.data, msrpData.build(),
                cpimData.build());
    }

    public MsrpMessageData buildReportMessage(PacketContainer message, MsrpBuilder msrpData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder - buildReportMessage called.");
        // The status header is looked up by its parser descriptor. A report is valid only with
        // exactly one value, which is cast to MsrpStatusCode.
        Header statusHeader =
                message.get(MsrpParserConfig.Header.MSRP_PARSER_STATUS.headerDescriptor());
        // A missing header, or one with zero or several values, is logged and gives null, so
        // callers must handle a null result.
        if (statusHeader == null || statusHeader.values.size() != 1) {
            SLogger.err(TAG, mSlotId, "MessageBuilder: Msrp Report packet does "
                    + "not contain status header.");
            return null;
        } else {
            final MsrpStatusCode status = (MsrpStatusCode) statusHeader.values.get(0);
            return new ReportMessageData(mSlotId, msrpData.build(), status);
        }
    }

    public MsrpMessageData buildResponseMessage(ByteBuffer message, MsrpBuilder msrpData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder: buildResponseMessage called.");
        int status = 0;
        try {
            // The text from StringUtil.u8bToStr must be a bare decimal number. "200" gives status
            // 200, while "200 OK" throws NumberFormatException, is logged and yields null.
            status = Integer.parseInt(StringUtil.u8bToStr(message));
        } catch (NumberFormatException e) {
            SLogger.err(TAG, mSlotId, "MessageBuilder: Msrp Response packet contains "
                    + "attribute " + StringUtil.u8bToStr(message));
            return null;
        }
        return new ResponseMessageData(mSlotId, msrpData.build(), status);
    }

    public MsrpMessageData buildFileTransferMessage(final ContentType contentType,
            PacketContainer message, MsrpBuilder msrpData, CpimBuilder cpimData,
            MimeBuilder mimeData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder: buildFileTransferMessage called.");
        // The content type goes before the body in FileTransferMessageData's arguments.
        return new FileTransferMessageData(mSlotId, contentType, message.data, msrpData.build(),
                cpimData == null ? null : cpimData.build(),
                mimeData == null ? null : mimeData.build());
    }

    public MsrpMessageData buildEnrichedMessage(final ContentType contentType,
            PacketContainer message, MsrpBuilder msrpData, CpimBuilder cpimData,
            MimeBuilder mimeData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder: buildEnrichedMessage called.");
        // The argument order differs from FileTransferMessageData: here the body comes before the
        // content type.
        return new EnrichedMessageData(mSlotId, message.data, contentType, msrpData.build(),
                cpimData == null ? null : cpimData.build(),
                mimeData == null ? null : mimeData.build());
    }

    public MsrpMessageData buildChatbotDataMessage(final ContentType contentType, String boundary,
            PacketContainer message, MsrpBuilder msrpData, CpimBuilder cpimData,
            MimeBuilder mimeData) {
        SLogger.dbg(TAG, mSlotId, "MessageBuilder: buildChatbotDataMessage called.");
        // The boundary string is passed on as given together with the body and content type;
        // nothing here checks it.
        return new ChatbotMessageData(mSlotId, message.data, contentType, boundary,
                msrpData.build(),
                cpimData == null ? null : cpimData.build(),
                mimeData == null ? null : mimeData.build());
    }
}
