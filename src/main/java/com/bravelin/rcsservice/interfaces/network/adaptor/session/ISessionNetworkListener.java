package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;

/**
 * Chat session callbacks for one session id, registered through addSessionNetworkListener. File
 * transfer termination also arrives here, via onIndFtTermRsp.
 */
public interface ISessionNetworkListener {

    void onReqImChatRsp(int messageId);
    void onIndImChatRsp(SessionResp imChatRspInfo, MsrpInfo localMsrpInfo, String fromContact);
    void onIndImAbortMt(int messageId, int  resultCode, String callIdParam);
    void onReqImChatMtRsp(int result);
    void onIndImTermRsp(int auId);
    void onReqMsrpSessionStatusRsp(int statusResult);
    void onIndMsrpSessionStatus(MsrpSessionCpStatus msrpCpStatus);
    void onIndImTermMt( int callId, int mediaId, int auId, String pAssertedId);
    void onIndFtTermRsp(int callId);
}
