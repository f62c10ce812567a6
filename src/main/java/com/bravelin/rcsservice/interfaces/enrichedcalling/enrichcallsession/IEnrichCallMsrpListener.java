/*
 * Declares callbacks for MSRP events: data received, a packet transferred for a message id,
 * failure with an error code and header, and connection and disconnection.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;

/**
 * MSRP Listener interface
 */
public interface IEnrichCallMsrpListener {

    /**
     * The payload arrives as raw bytes with a tag and remote id, and the implementer reads it
     * using the disposition and content type passed alongside.
     */
    void onMsrpDataReceived(String tag, String remoteId, byte[] msrpData,
            DispositionType messageDispositionType, ContentType messageContentType);

    void onMsrpPacketTransferred(String messageId);

    void onMsrpFailed(MsrpErrorCode errorCode, String msrpHeader);

    void onMsrpConnected();

    void onMsrpDisConnected();
}
