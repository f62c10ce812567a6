/*
 * Receives the results of IMDN report exchanges for a session given by an int id. mtResponse
 * carries a SipResponseCode, response carries an int delivery status, and deliverReport carries a
 * whole ImdnReportMessage.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;

public interface IImdnReportHandler {

    void mtResponse(int sessionId, String messageId, SipResponseCode responseCode);

    void response(int sessionId, String messageId, int deliveryStatusResponse);

    void deliverReport(ImdnReportMessage imdnReportMessage);
}
