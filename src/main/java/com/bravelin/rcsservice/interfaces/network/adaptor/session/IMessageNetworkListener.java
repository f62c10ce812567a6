/*
 * Callbacks a session receives for its messages: request statuses and replies for standalone large
 * and pager messages, revoke status, incoming pager messages and geolocation push data, mostly
 * keyed by message id.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;

public interface IMessageNetworkListener {
    /**
     * The large-message reply carries a session response and MSRP info instead of a message id.
     */
    void onIndStandaloneLargerRsp(SessionResp sessionResp, MsrpInfo msrpInfo);
    void onReqStandaloneLargerRsp(String messageId, int status);
    void onReqStandalonePagerRsp(String messageId, int status);
    void onReqImRevoke(String messageId, int  status);
    void onIndStandalonePagerRsp(String messageId, int  status, StandaloneResp standaloneResp);
    void onIndStandalonePagerMt(int sessionId, String messageId, IRcsChatMessage rcsChatMessage, String sender);
    void onIndGeoPushDataReceivedMT(String messageId, IRcsChatMessage rcsChatMessage, String sender);

}
