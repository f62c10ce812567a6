/*
 * Callbacks for IMDN report traffic keyed by message id. They mirror IImdnReportHandler's three
 * methods but take no session id argument.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;

public interface IImdnReportNetworkListener {

    void onIndImReportMtRsp(String messageId, SipResponseCode responseCode);

    void onIndImReportMt(String messageId, ImdnReportMessage imdnReportMessage);

    void onReqImReportRsp(String messageId, int deliveryStatus);
}
