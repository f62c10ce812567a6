package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;

/**
 * Receives MSRP results and termination for one file transfer, registered per session id.
 */
public interface IFtMessageNetworkListener {
    void onIndFtMsrpRsp(short messageType, int dialogId, int statusCode, String warningText, MsrpInfo msrpEventInfo, int msrpFileSize, int pdfSize);

    void onFileTransferTerminate(int callId, int sipResCode);

    void onIndFtMsrpCFM(int messageId);
}
