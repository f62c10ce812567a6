package com.bravelin.rcsservice.interfaces.connection.msrp.parser;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ChatbotMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.EnrichedMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferHttpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GeolocMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GsdmMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ImdnMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.IsComposingMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ResponseMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.TextMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.ParseError;

/**
 * Interface to be implemented by recipients of incoming MSRP messages, including control messages
 * as well as data-bearing messages.
 */
public interface IIncomingMsrpListener {
    /**
     * Invoked for an incoming text message.
     *
     * @param textMessageData information from the MSRP packet
     */
    void onTextMessage(TextMessageData textMessageData);

    /**
     * Invoked for an incoming IMDN message.
     * <p>
     * This bundles together the delivery and display status information.
     *
     * @param imdnMessageData information from the MSRP packet
     */
    void onImdnMessage(ImdnMessageData imdnMessageData);

    /**
     * Invoked for an incoming enriched calling message.
     *
     * @param enrichedMessageData information from the MSRP packet
     */
    void onEnrichedMessage(EnrichedMessageData enrichedMessageData);

    /**
     * Invoked for incoming chatbot data, which might be a text or an enriched message.
     *
     * @param chatbotMessageData information from the MSRP packet
     */
    void onChatbotDataMessage(ChatbotMessageData chatbotMessageData);

    /**
     * Invoked for an incoming file transfer message.
     *
     * @param fileTransferMessageData information from the MSRP packet
     */
    void onFtMessage(FileTransferMessageData fileTransferMessageData);

    /**
     * Invoked for an incoming file transfer over HTTP message.
     * <p>
     * This will include the HTTP-based file transfer parameters.
     *
     * @param fileTransferHttpMessageData information from the MSRP packet
     */
    void onFtHttpMessage(FileTransferHttpMessageData fileTransferHttpMessageData);

    /**
     * Invoked for an incoming file transfer to chat message.
     *
     * @param ftToChatMessageData information from the MSRP packet
     */
    void onFtToChatMessage(TextMessageData ftToChatMessageData);

    /**
     * Invoked for an incoming IsComposing message.
     *
     * @param isComposingMessageData information from the MSRP packet
     */
    void onIsComposingMessage(IsComposingMessageData isComposingMessageData);

    /**
     * Invoked for an incoming Geoloc message.
     *
     * @param geolocMessageData information from the MSRP packet
     */
    void onGeolocMessage(GeolocMessageData geolocMessageData);

    /**
     * Invoked for an incoming Group Data Transfer Management request.
     *
     * @param gsdmMessageData information from the MSRP packet
     */
    void onGsdmMessage(GsdmMessageData gsdmMessageData);

    /**
     * Invoked for the incoming report message.
     *
     * @param reportMessageData information from the MSRP packet
     */
    void onReportMessage(ReportMessageData reportMessageData);

    /**
     * Invoked for the incoming response message.
     *
     * @param responseMessageData information from the MSRP packet
     */
    void onResponseMessage(ResponseMessageData responseMessageData);

    /**
     * Invoked when progress has been made on an incoming MSRP message.
     *
     * @param progressData    descriptive information about the message
     * @param bytesDownloaded number of bytes received so far
     */
    void onMessageProgress(MsrpData progressData, int bytesDownloaded);

    /**
     * Invoked when an MSRP message is truncated at the MSRP session level.
     *
     * @param data descriptive information about the message
     */
    void onMessageInterrupted(MsrpData data);

    /**
     * Invoked when an MSRP message is parsed but indicates an unsupported or problematic parameter.
     *
     * @param data        descriptive information about the message
     * @param errorType   error that was encountered while parsing
     * @param description cause of the error
     */
    void onError(MsrpData data, ParseError errorType, String description);
}
