package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;

/**
 * Standalone message callbacks: onReq ones report a send result code, onInd ones carry network
 * responses and incoming messages.
 */
public interface IMessageNetworkListener {
    void onIndStandaloneLargerRsp(SessionResp sipResponse, MsrpInfo localMsrpInfo);
    void onReqStandaloneLargerRsp(String cpimAcceptInfo, int resultCode);
    void onReqStandalonePagerRsp(String cpimAcceptInfo, int resultCode);
    void onReqImRevoke(String ibCallId, int  subType);
    void onIndStandalonePagerRsp(String ibCallId, int  status, StandaloneResp imSessionData);
    void onIndStandalonePagerMt(int sessionId, String contactId, IRcsChatMessage rcsChatMessage, String cpimAcceptInfo);
    void onIndGeoPushDataReceivedMT(String contactId, IRcsChatMessage rcsChatMessage, String cpimAcceptInfo);

}
