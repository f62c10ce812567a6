/*
 * Callbacks that announce incoming sessions of each kind: one-to-one and group chat, file
 * transfer, large file transfer, MAAP, single and one-to-N pager, and standalone large messages.
 * Each one passes the session id and a SessionDataBuilder, and those for MSRP-based sessions also
 * pass the local MSRP info.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.filetransfer.FileInfo;

public interface INewSessionNetworkListener {

     void onIncomingImSingleSession(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo);

     /**
      * The file transfer callbacks also take the file info, an IMDN message id and a byte of IMDN
      * bit flags.
      */
     void onIncomingFileTransfer(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo,
                              FileInfo fileInfo, String imdnMsgId, byte imdnInfoBitMask);

     void onIncomingFileTransferLarge(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo,
                                FileInfo fileInfo, String imdnMsgId, byte imdnInfoBitMask);

     void onIncomingImGroupSession(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo);

     void onIncomingMaapSession(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo);

     /**
      * The two pager callbacks carry no MSRP info.
      */
     void onIncomingSinglePager(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder);

     void onIncomingOneToNPager(int sessionId, String conversationId, SessionDataBuilder sessionDataBuilder);

     /**
      * Unlike the others, this takes the conversation id last.
      */
     void onIncomingStandaloneLarger(int sessionId, SessionDataBuilder sessionDataBuilder, MsrpInfo localMsrpInfo, String conversationId);

}
