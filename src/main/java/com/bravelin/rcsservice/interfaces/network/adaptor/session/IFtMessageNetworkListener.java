/*
 * Callbacks for file transfer MSRP replies, confirmations and termination, with the SIP code and
 * reason details where present.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;

public interface IFtMessageNetworkListener {
    void onIndFtMsrpRsp(short msrpConnId, int status, int sipCode, String reasonText, MsrpInfo msrpInfo, int reasonCode, int sipFailureReason);

    void onFileTransferTerminate(int cause, int reasonCode);

    void onIndFtMsrpCFM(int status);
}
