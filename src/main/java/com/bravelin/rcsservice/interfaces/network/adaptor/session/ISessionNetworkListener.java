/*
 * Callbacks a chat session receives: request and reply statuses, abort and termination notices
 * with reasons, MSRP session status, and file transfer termination status.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;

public interface ISessionNetworkListener {

    void onReqImChatRsp(int status);
    void onIndImChatRsp(SessionResp sessionResp, MsrpInfo msrpInfo, String focusUri);
    void onIndImAbortMt(int abortCause, int  reasonCode, String reasonText);
    void onReqImChatMtRsp(int status);
    void onIndImTermRsp(int status);
    void onReqMsrpSessionStatusRsp(int status);
    void onIndMsrpSessionStatus(MsrpSessionCpStatus msrpCpStatus);
    /**
     * Termination also carries an int groupAdminQuit next to the reason code and reason text.
     */
    void onIndImTermMt( int status, int reasonCode, int groupAdminQuit, String reasonText);
    void onIndFtTermRsp(int status);
}
