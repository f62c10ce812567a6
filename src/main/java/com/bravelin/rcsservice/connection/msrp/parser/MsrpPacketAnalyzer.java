/*
 * Turns a parsed MSRP packet tree into a message object for the RCS service. analyze reads the
 * transport headers of the root MSRP container into an MsrpBuilder. For a SEND request it then
 * descends through the body: an optional CPIM wrapper, the parts of a multipart body, and finally
 * a content part whose content type picks a MessageBuilder method. REPORT requests and responses
 * are built from the MSRP headers alone. The recursive steps share state through the m-prefixed
 * fields, so an instance works on one packet at a time, and analyze clears the result and the
 * missing-header flag before each packet.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ChatbotMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.MsrpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimBuilder;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeBuilder;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpBuilder;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.connection.msrp.parser.common.Header;
import com.bravelin.rcsservice.connection.msrp.parser.common.Packet;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.connection.msrp.parser.internal.CpimParserConfig;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MimeParserConfig;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MsrpParserConfig;
import com.bravelin.rcsservice.datamodels.types.chat.ContentDisposition;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimFromTo;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpByteRange;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpUri;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Msrp packet analyzer.
 */
class MsrpPacketAnalyzer {
    /**
     * Replaced with a fresh builder at the start of every runMsrpAnalyze and handed to each
     * MessageBuilder call as the transport part of the message.
     */
    private MsrpBuilder mMsrpData;
    /**
     * Assigned only in runCpimAnalyze, so it holds CPIM headers only once a CPIM container has
     * been walked.
     */
    private CpimBuilder mCpimData;
    /**
     * Assigned only in runMimeAnalyze, once per MIME part, so in a multipart body each part
     * replaces the previous part's MIME data.
     */
    private MimeBuilder mMimeData;
    /**
     * Message produced by the latest MessageBuilder call; later steps may overwrite it, and
     * analyze returns whatever it holds at the end.
     */
    private MsrpMessageData mResult;
    /**
     * Set when the transaction id, To-Path or From-Path header is absent or not single-valued;
     * analyze then returns null even if a message was built.
     */
    private boolean mRequiredHeaderMissing = false;
    /**
     * Passed to every log call and to MessageBuilder and XmlUtil so their output can be tied to
     * one slot.
     */
    private int mSlotId;

    private static final String TAG = "[CONN][MSRP]";

    /**
     * Message type which is in a CPIM wrapper
     * The string values of enum are containing the specific name of xml tag parsed in the xml content
     */
    enum MessageType {
        DEFAULT("default"),
        IMDN("imdn"),
        FILE("file");

        /**
         * Compared case-sensitively against the first XML element name of an IMDN body.
         */
        private final String name;

        MessageType(String s) {
            name = s;
        }

        /**
         * Linear search over the constants, so an unknown or null text falls back to DEFAULT; for
         * example "imdn" gives IMDN, while "IMDN" or null gives DEFAULT.
         */
        public static MessageType fromString(String text) {
            for (MessageType type : MessageType.values()) {
                if (type.name.equals(text)) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Created once per analyzer with the slot id and reused for every packet.
     */
    private final MessageBuilder mMessageBuilder;

    MsrpPacketAnalyzer(int slotId) {
        SLogger.dbg(TAG, slotId, "MsrpPacketAnalyzer: constructor");
        mSlotId = slotId;
        mMessageBuilder = new MessageBuilder(mSlotId);
    }

    /**
     * Msrp packet analyze center
     */
    MsrpMessageData analyze(Packet packet) {
        SLogger.dbg(TAG, mSlotId, "MsrpPacketAnalyzer: analyze is running for received packet: " +
                packet.toString());
        // Reset so that a result or missing-header flag from the previous packet cannot leak into
        // this one.
        mResult = null;
        mRequiredHeaderMissing = false;
        // Passing true lets the analysis continue past the MSRP headers into the body.
        runMsrpAnalyze(packet.root, true);

        // A message built from a packet that lacks a required transport header is dropped here.
        return mRequiredHeaderMissing ? null : mResult;
    }

    /**
     * Msrp packet analyze center
     */
    MsrpData analyzeMsrpDataOnly(Packet packet) {
        SLogger.dbg(TAG, mSlotId, "MsrpPacketAnalyzer: analyze is running for received packet: " +
                packet.toString());

        // Passing false stops after the MSRP headers, so no message builder runs;
        // mRequiredHeaderMissing is not consulted here.
        runMsrpAnalyze(packet.root, false);
        // Always has a builder to build, because runMsrpAnalyze creates it before its null check;
        // for a null root the returned data carries no header values.
        return mMsrpData.build();
    }

    /**
     * Analyzer for MSRP packet
     */
    private void runMsrpAnalyze(PacketContainer receivedPacket, boolean runNextAnalyzer) {
        SLogger.dbg(TAG, mSlotId, "MsrpPacketAnalyzer runMsrpAnalyze called.");
        Map<ByteBuffer, String> messageSpecificHeader = null;
        // Created before the null check so that analyzeMsrpDataOnly never builds a stale or
        // missing builder.
        mMsrpData = MsrpBuilder.aMsrpData();

        if (receivedPacket == null) {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer runMsrpAnalyze - " +
                    "Msrp packet does not contain msrp data.", LoggerTopic.MODULE);
            return;
        }

        //Set TransactionID
        Header transactionIdHeader = receivedPacket.get(
                MsrpParserConfig.Header.MSRP_PARSER_REQUEST_LINE.headerDescriptor());
        // The request-line header must carry exactly one value. Its first attribute map holds the
        // keys that continueMsrpAnalyze uses to tell SEND, REPORT and response messages apart.
        if (transactionIdHeader != null && transactionIdHeader.values.size() == 1) {
            String transactionId = (String) transactionIdHeader.values.get(0);
            mMsrpData.withTransactionId(transactionId);
            // The attribute map is stored with Object values and is recast through a wildcard map
            // to String values; only its keys are read afterwards.
            messageSpecificHeader = (Map<ByteBuffer, String>) (Map<ByteBuffer, ?>) transactionIdHeader.attributeValues.get(0);
        } else {
            SLogger.err(TAG, mSlotId,"MsrpPacketAnalyzer runMsrpAnalyze - Msrp packet does not " +
                    "contain transactionId header.", LoggerTopic.MODULE);
            // Analysis of the other headers goes on, but messageSpecificHeader stays null, so the
            // body is never analysed and analyze returns null.
            mRequiredHeaderMissing = true;
        }

        //Set toPath and fromPath header
        Header toPathHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_TO_PATH
                .headerDescriptor());
        if (toPathHeader != null && toPathHeader.values.size() == 1) {
            IMsrpUri toPath = (IMsrpUri) toPathHeader.values.get(0);
            mMsrpData.withToPath(toPath);
        } else {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer runMsrpAnalyze - Msrp packet does " +
                    "not toPath header.", LoggerTopic.MODULE);
            // A missing To-Path only flags the packet; the remaining headers are still read.
            mRequiredHeaderMissing = true;
        }

        Header fromPathHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_FROM_PATH
                .headerDescriptor());
        if (fromPathHeader != null && fromPathHeader.values.size() == 1) {
            IMsrpUri fromPath = (IMsrpUri) fromPathHeader.values.get(0);
            mMsrpData.withFromPath(fromPath);
        } else {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer runMsrpAnalyze - Msrp packet does " +
                    "not fromPath header.", LoggerTopic.MODULE);
            mRequiredHeaderMissing = true;
        }

        //Set messageID header if it exist.
        Header messageIdHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_MESSAGE_ID
                .headerDescriptor());
        // Message-ID is optional and is set only when exactly one value is present.
        if (messageIdHeader != null && messageIdHeader.values.size() == 1) {
            String messageId = (String) messageIdHeader.values.get(0);
            mMsrpData.withMessageId(messageId);
        }

        //Set successReport header if it exists. if not, we mark the default value is false
        Header successReportHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_SUCCESS_REPORT
                .headerDescriptor());
        // An absent Success-Report header means no success report. When the header is present,
        // only the exact value "yes" enables it.
        if (successReportHeader == null) {
            mMsrpData.withSuccessReportRequired(false);
        } else {
            String isSuccessReportRequired = (String) successReportHeader.values.get(0);
            mMsrpData.withSuccessReportRequired(isSuccessReportRequired.equals("yes"));
        }

        //Set failureReport header if it exists. if not, we mark the default value is true
        Header failureReportHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_FAILURE_REPORT
                .headerDescriptor());
        // An absent Failure-Report header defaults to true. A present value other than the exact
        // "yes", for example "partial" or "no", turns it off.
        if (failureReportHeader == null) {
            mMsrpData.withFailureReportRequired(true);
        } else {
            String isFailureReportRequired = (String) failureReportHeader.values.get(0);
            mMsrpData.withFailureReportRequired(isFailureReportRequired.equals("yes"));
        }

        //Set byteRange header if it exist.
        Header byteRangeHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_BYTE_RANGE
                .headerDescriptor());
        // Start, end and total size are copied from the single byte-range value; without the
        // header the builder keeps its own defaults.
        if (byteRangeHeader != null) {
            IMsrpByteRange byteRange = (IMsrpByteRange) byteRangeHeader.values.get(0);
            mMsrpData.withStartRange(byteRange.getStartRange());
            mMsrpData.withEndRange(byteRange.getEndRange());
            mMsrpData.withTotalSize(byteRange.getTotalRange());
        }

        if (runNextAnalyzer) {
            // Null only when the request-line header was missing or had more than one value.
            if (messageSpecificHeader == null) {
                SLogger.err(TAG, mSlotId,
                        "MsrpPacketAnalyzer runMsrpAnalyze:Response message does not contain " +
                                "request attributes.", LoggerTopic.MODULE);
            } else {
                continueMsrpAnalyze(messageSpecificHeader, receivedPacket);
            }
        }
    }

    /**
     * Chooses how to finish by the request-line attribute keys. SEND is checked first and walks
     * the body. REPORT builds a report from the container and MSRP data. An empty key set builds
     * nothing. Any other map is a response, and its first key in the map's iteration order becomes
     * the transaction id passed to buildResponseMessage. Only the keys are inspected, never the
     * values.
     */
    private void continueMsrpAnalyze(Map<ByteBuffer, String> messageSpecificHeader,
        PacketContainer receivedPacket) {
        //In request msrp message, the transaction request type is defined.
        if (messageSpecificHeader.containsKey(MsrpConstants.MSG_TYPE_SEND)) {
            // Take appropriate builder by header.contenttype and build message according to
            // message type from data section
            /*The data which received in msrp packet will be stored inside and it is located
            as int the children section*/
            runNextAnalyzer(receivedPacket);
        } else if (messageSpecificHeader.containsKey(MsrpConstants.MSG_TYPE_REPORT)) {
            // When we arrive at this line, it means that this message is the report message
            // from the remote end, which is responsible for reporting the status of the
            // previously sent chat/file message.
            mResult = mMessageBuilder.buildReportMessage(receivedPacket, mMsrpData);
        } else if (messageSpecificHeader.keySet().isEmpty()) {
            // The response message carries no attribute, so it cannot be matched.
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer runMsrpAnalyze:Response message does " +
                    "not contain attribute.", LoggerTopic.MODULE);
        } else {
            //Get the first attribute key of the response.
            ByteBuffer transactionId = (ByteBuffer) messageSpecificHeader.keySet().toArray()[0];

            // When we arrive at this line, it means that this message is the response message
            // from the remote end, which is responsible for reporting the status of to
            // previously sent chat/file message.
            mResult = mMessageBuilder.buildResponseMessage(transactionId, mMsrpData);
        }
    }

    /**
     * Reads the headers of a CPIM wrapper, then analyses the content it wraps. From and To are
     * mandatory: if either is missing, the method returns before the content is analysed, but
     * mRequiredHeaderMissing is not set. Date, IMDN message id, disposition notification, content
     * disposition and transfer encoding are optional and are copied only when single-valued.
     */
    private void runCpimAnalyze(PacketContainer receivedPacket) {
        SLogger.dbg(TAG, mSlotId, "MsrpPacketAnalyzer runCpimAnalyze called.");
        mCpimData = CpimBuilder.aCpimData();

        //Set cpim fromPath header
        Header fromPathHeader = receivedPacket.get(CpimParserConfig.Header.CPIM_PARSER_FROM
                .headerDescriptor());
        if (fromPathHeader != null && fromPathHeader.values.size() == 1) {
            ICpimFromTo cpimFrom = (ICpimFromTo) fromPathHeader.values.get(0);
            mCpimData.withCpimFrom(cpimFrom);
        } else {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer runCpimAnalyze: Msrp packet does not " +
                    "contain cpim fromPath header.", LoggerTopic.MODULE);
            // Returns without touching mResult, so in a plain SEND it stays null from analyze's
            // reset.
            return;
        }

        //Set cpim toPath header
        Header toPathHeader = receivedPacket.get(CpimParserConfig.Header.CPIM_PARSER_TO.headerDescriptor());
        if (toPathHeader != null && toPathHeader.values.size() == 1) {
            ICpimFromTo cpimTo = (ICpimFromTo) toPathHeader.values.get(0);
            mCpimData.withCpimTo(cpimTo);
        } else {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer runCpimAnalyze: Msrp packet does not " +
                    "contain cpim fromPath header.", LoggerTopic.MODULE);
            return;
        }

        //Set cpim date time header
        Header dateTimeHeader = receivedPacket.get(CpimParserConfig.Header.CPIM_PARSER_DATE_TIME
                .headerDescriptor());
        // Optional headers are skipped unless they have exactly one value, so a duplicated header
        // is ignored rather than guessed.
        if (dateTimeHeader != null && dateTimeHeader.values.size() == 1) {
            OffsetDateTime offsetDateTime = (OffsetDateTime) dateTimeHeader.values.get(0);
            mCpimData.withDateTime(offsetDateTime);
        }

        //Set imdn msg id header
        Header imdnMsgIdHeader = receivedPacket.get(CpimParserConfig.Header
                .CPIM_PARSER_NS_IMDN_MSG_ID.headerDescriptor());
        if (imdnMsgIdHeader != null && imdnMsgIdHeader.values.size() == 1) {
            String imdnMsgId = (String) imdnMsgIdHeader.values.get(0);
            mCpimData.withImdnMessageID(imdnMsgId);
        }

        //Set disposition type header
        Header dispositionTypeHeader = receivedPacket.get(CpimParserConfig.Header
                .CPIM_PARSER_NS_IMDN_DISPOSITION_NOTI.headerDescriptor());
        if (dispositionTypeHeader != null && dispositionTypeHeader.values.size() == 1) {
            DispositionType type = (DispositionType) dispositionTypeHeader.values.get(0);
            mCpimData.withImdnDispositionType(type);
        }

        //Set content disposition header
        Header contentDispositionHeader = receivedPacket.get(CpimParserConfig.Header
                .CPIM_PARSER_CONTENT_DISPOSITION.headerDescriptor());
        if (contentDispositionHeader != null && contentDispositionHeader.values.size() == 1) {
            ContentDisposition disposition = (ContentDisposition) contentDispositionHeader.values.get(0);
            mCpimData.withContentDisposition(disposition);
        }

        //Set content transfer encoding header
        Header contentTransferEncodingHeader = receivedPacket.get(CpimParserConfig.Header
                .CPIM_PARSER_CONTENT_TRANSFER_ENCODING.headerDescriptor());
        if (contentTransferEncodingHeader != null && contentTransferEncodingHeader.values.size() == 1) {
            String transfer = (String) contentTransferEncodingHeader.values.get(0);
            mCpimData.withContentTransferEncoding(transfer);
        }

        //Run next analyzer for the content wrapped by CPIM.
        runNextAnalyzer(receivedPacket);
    }

    /**
     * Handles one part of a multipart body. Content-Description and Content-Disposition arrive as
     * UTF-8 byte buffers and are decoded to strings. The part's own Content-Type then decides how
     * its content is built.
     */
    private void runMimeAnalyze(PacketContainer receivedPacket) {
        SLogger.dbg(TAG, mSlotId, "MsrpPacketAnalyzer runMimeAnalyze called.");
        // A new builder per part, so each part's message sees only its own MIME headers.
        mMimeData = MimeBuilder.aMimeData();

        //Set content description header
        Header contentDescriptionHeader = receivedPacket.get(MimeParserConfig.Header
                .MIME_PARSER_CONTENT_DESCRIPTION.headerDescriptor());
        if (contentDescriptionHeader != null && contentDescriptionHeader.values.size() == 1) {
            String contentDescription = StringUtil.u8bToStr(
                    (ByteBuffer) contentDescriptionHeader.values.get(0));
            mMimeData.withContentDescription(contentDescription);
        }

        //Set content disposition header
        Header contentDispositionHeader = receivedPacket.get(MimeParserConfig.Header
                .MIME_PARSER_CONTENT_DISPOSITION.headerDescriptor());
        if (contentDispositionHeader != null && contentDispositionHeader.values.size() == 1) {
            String contentDisposition = StringUtil.u8bToStr(
                    (ByteBuffer) contentDispositionHeader.values.get(0));
            mMimeData.withContentDisposition(contentDisposition);
        }

        //Run next analyzer for the content of this MIME part.
        runNextAnalyzer(receivedPacket);
    }

    /**
     * Builds the final message from a content container. The type comes from the first value of
     * the given Content-Type header and selects the MessageBuilder method. Every branch passes the
     * current MSRP, CPIM and MIME builders, so the message combines the headers of all layers
     * above it.
     */
    private void runContentAnalyze(PacketContainer receivedPacket, Header contentHeader) {
        ContentType contentType = (ContentType) contentHeader.values.get(0);
        try {
            //set container buffer position 0'th location
            receivedPacket.data.position(0);
        } catch (IOException e) {
            // If the channel cannot be rewound, no builder runs and mResult keeps its prior value.
            SLogger.err(TAG, mSlotId, "Packet analyzer error: Couldn't access parsed msrp content.",
                    LoggerTopic.MODULE);
            return;
        }

        switch (contentType) {
            case APPLICATION_IM_ISCOMPOSING_XML: {
                mResult = mMessageBuilder
                        .buildIsComposingMessage(receivedPacket, mMsrpData, mCpimData);
                break;
            }

            case GEOLOC_PUSH_MESSAGE: {
                mResult = mMessageBuilder
                        .buildGeolocMessage(receivedPacket, mMsrpData, mCpimData);
                break;
            }

            case FT_HTTP: {
                mResult = mMessageBuilder
                        .buildFtHttpMessage(receivedPacket, mMsrpData, mCpimData);
                break;
            }

            // These three types share one builder method, which receives the concrete content type
            // to tell them apart.
            case SHARED_MAP:
            case SHARED_SKETCH:
            case ENCALL_XML: {
                mResult = mMessageBuilder.buildEnrichedMessage(contentType, receivedPacket,
                        mMsrpData, mCpimData, mMimeData);
                break;
            }

            case GSDM: {
                mResult = mMessageBuilder
                        .buildGsdmMessage(receivedPacket, mMsrpData, mCpimData, mMimeData);
                break;
            }

            case RICH_CARD:
            case CHATBOT_SUGGESTION: {
                // A single-part bot payload has no boundary, hence null.
                mResult = mMessageBuilder
                        .buildChatbotDataMessage(contentType, null, receivedPacket, mMsrpData,
                                mCpimData, mMimeData);
                break;
            }

            // A bot's multipart message, handed on whole with its boundary.
            case MULTIPART_MIXED:
            case MULTIPART_RELATED: {
                // The boundary is read from the text form of the first Content-Type attribute map.
                // The whole multipart container is passed, so the builder gets the raw body with
                // every part.
                String boundary = StringUtil.u8bToStr(contentHeader.attributeValueTexts.get(0)
                        .get(MsrpConstants.ATTR_BOUNDARY));
                mResult = mMessageBuilder.buildChatbotDataMessage(contentType, boundary,
                        receivedPacket, mMsrpData, mCpimData, mMimeData);
                break;
            }

            case MESSAGE_IMDN_XML: {
                // The XML root element decides the form of an imdn+xml body: imdn builds a
                // delivery notification, file is built as an enriched FT_HTTP message, and
                // anything else builds nothing.
                switch (analyzeContentType(receivedPacket.data)) {
                    case DEFAULT: {
                        SLogger.err(TAG, mSlotId, "Unknown message type in imdn xml content. " +
                                "Returning null", LoggerTopic.MODULE);
                        // Leaves mResult unchanged, so analyze returns null for this body unless
                        // an earlier step set a result.
                        break;
                    }
                    case IMDN: {
                        mResult = mMessageBuilder.buildImdnMessage(receivedPacket, mMsrpData,
                                mCpimData);
                        break;
                    }
                    case FILE: {
                        mResult = mMessageBuilder.buildEnrichedMessage(ContentType.FT_HTTP,
                                receivedPacket, mMsrpData, mCpimData, mMimeData);
                        break;
                    }
                }
                break;
            }

            case TEXT_PLAIN: {
                // The charset attribute is used only when the parser stored it as a Charset
                // object; a missing key gives null, which fails the instanceof test.
                Map<ByteBuffer, Object> attr = contentHeader.attributeValues.get(0);
                Object charsetValue = attr.get(MsrpConstants.ATTR_CHARSET);
                Charset charset = charsetValue instanceof Charset ? (Charset) charsetValue : null;
                // Without a charset attribute, or with one the platform does not support, the text
                // is decoded with the platform default charset.
                if (charset == null) {
                    charset = Charset.defaultCharset();
                }
                mResult = mMessageBuilder.buildTextMessage(charset, receivedPacket, mMsrpData,
                        mCpimData, mMimeData);
                break;
            }

            default: {
                // Any content type without its own case is treated as a file transfer, with the
                // type passed through for the builder to record.
                mResult = mMessageBuilder.buildFileTransferMessage(contentType, receivedPacket,
                        mMsrpData, mCpimData, mMimeData);
                break;
            }
        }
    }

    /**
     * Reads the content type of a container and dispatches on it: multipart types walk each child
     * as a MIME part, a CPIM type walks the first child as a CPIM wrapper, and every other type
     * builds the message from the first child. A missing content header or an empty child list
     * ends the walk with no message.
     */
    private void runNextAnalyzer(PacketContainer receivedPacket) {
        //get contentHeader, if it's null return
        Header contentHeader = getContentHeader(receivedPacket);
        if (contentHeader == null) {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer error: ContentHeader is null. " +
                    "Returning null.", LoggerTopic.MODULE);
            return;
        }

        //get contentType
        ContentType contentType = (ContentType) contentHeader.values.get(0);

        //Get children of the Container data field.
        List<PacketContainer> packetContainers = receivedPacket.getChildren();
        // A container with a Content-Type but no child has an empty body, so there is nothing to
        // build.
        if (packetContainers.isEmpty()) {
            SLogger.err(TAG, mSlotId, "MsrpPacketAnalyzer error: " + receivedPacket.type
                        .toString() + " content is empty.", LoggerTopic.MODULE);
            return;
        }

        //Run analyzer for the next data segment in the buffer
        switch (contentType) {
            // Every part runs its own content analysis and each may overwrite mResult. The message
            // kept is the last one a part produced, unless a part is a bot's: then the whole.
            case MULTIPART_MIXED:
            case MULTIPART_RELATED: {
                //operations for multipart-mixed or multipart-related
                boolean isChatbotData = false;
                for (PacketContainer container : packetContainers) {
                    runMimeAnalyze(container);
                    // The or-assignment keeps the flag set once any part yields bot data, even if
                    // a later part overwrites mResult. For example, with parts text, rich card and
                    // text, the flag turns true at the second part, so the whole multipart is
                    // rebuilt below.
                    isChatbotData |= mResult instanceof ChatbotMessageData;
                }
                if (isChatbotData) {
                    // Runs on the multipart container itself, with its own Content-Type header, so
                    // runContentAnalyze reaches its multipart case and builds one bot message with
                    // the boundary.
                    runContentAnalyze(receivedPacket, contentHeader);
                }
                break;
            }
            case MESSAGE_CPIM: {
                //operations for message-cpim
                runCpimAnalyze(packetContainers.get(0));
                break;
            }
            default: {
                //operations for default
                runContentAnalyze(packetContainers.get(0), contentHeader);
                break;
            }
        }
    }

    /**
     * Each container type stores its Content-Type under its own parser's descriptor, so the lookup
     * key depends on the type. Any other container type yields null, which runNextAnalyzer logs
     * before stopping.
     */
    private Header getContentHeader(PacketContainer receivedPacket) {
        Header contentHeader = null;
        //get the content type header matching the container type
        switch (receivedPacket.type) {
            case MSRP:
                contentHeader = receivedPacket.get(MsrpParserConfig.Header.MSRP_PARSER_CONTENT_TYPE
                        .headerDescriptor());
                break;
            case CPIM:
                contentHeader = receivedPacket.get(CpimParserConfig.Header.CPIM_PARSER_CONTENT_TYPE
                        .headerDescriptor());
                break;
            case MIME:
                contentHeader = receivedPacket.get(MimeParserConfig.Header.MIME_PARSER_CONTENT_TYPE
                        .headerDescriptor());
                break;
            default:
                break;
        }
        return contentHeader;
    }

    /**
     * Classifies an imdn+xml body by the name of its first element. The whole channel is copied
     * into memory, parsed with XmlUtil, and advanced one event past START_DOCUMENT. If that event
     * is not an element, getName gives null and the result is DEFAULT. Any read, parse or
     * null-pointer failure also yields DEFAULT.
     */
    private MessageType analyzeContentType(SeekableByteChannel data) {
        MessageType resultType;
        try {
            long pos = data.position();
            // The buffer is sized to the whole channel, and the read starts at the current
            // position, which runContentAnalyze has set to zero.
            ByteBuffer buffer = ByteBuffer.allocate((int) data.size());
            data.read(buffer);
            InputStream stream = new ByteArrayInputStream(buffer.array());
            // Restores the read position so the IMDN or enriched builder that runs next reads the
            // body from the same start.
            data.position(pos);
            //create parser
            XmlPullParser parser = XmlUtil.createParser(mSlotId, stream);

            //the first element name decides the message type
            if (parser != null && parser.getEventType() == XmlPullParser.START_DOCUMENT) {
                parser.next();
                resultType = MessageType.fromString(parser.getName());
            } else {
                resultType = MessageType.DEFAULT;
            }
        } catch (IOException | XmlPullParserException | NullPointerException e) {
            e.printStackTrace();
            resultType = MessageType.DEFAULT;
        }
        return resultType;
    }
}
