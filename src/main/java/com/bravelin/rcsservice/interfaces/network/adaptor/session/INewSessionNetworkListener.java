package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.filetransfer.FileInfo;

/**
 * A single listener per adaptor for sessions the remote side starts. Unlike the other listeners,
 * it is registered without a session id.
 */
public interface INewSessionNetworkListener {

     void onIncomingImSingleSession(int sessionId, String callId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo);

     /**
      * The plain and Large file transfer variants take the same arguments.
      */
     void onIncomingFileTransfer(int sessionId, String callId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo,
                              FileInfo fileInfo, String localizedName, byte sessionAddresses);

     void onIncomingFileTransferLarge(int sessionId, String callId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo,
                                FileInfo fileInfo, String localizedName, byte sessionAddresses);

     void onIncomingImGroupSession(int sessionId, String callId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo);

     void onIncomingMaapSession(int sessionId, String callId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo);

     void onIncomingSinglePager(int sessionId, String callId, SessionDataBuilder sessionDataBuilder);

     void onIncomingOneToNPager(int sessionId, String callId, SessionDataBuilder sessionDataBuilder);

     /**
      * Unlike the others, this takes no call id but the sender's contact.
      */
     void onIncomingStandaloneLarger(int sessionId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo, String fromContact);

}
