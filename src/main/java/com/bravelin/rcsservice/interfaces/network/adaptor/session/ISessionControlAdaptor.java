/*
 * Contract for the per-slot session control adaptor. getInstance keeps one SessionControlAdaptor
 * per slot id. Callers register chat, file transfer and group management listeners keyed by
 * session id, plus one listener for new incoming sessions. The remaining methods start, answer and
 * end chat, group, file transfer and standalone large sessions, send MSRP session status, and
 * change a group's participants or chairman.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.network.adaptor.session.SessionControlAdaptor;

public interface ISessionControlAdaptor extends IAdaptorChannel {
    /**
     * Map from slot id to adaptor for this interface, which is also the lock for getInstance.
     */
    static SparseArray sMe    = new SparseArray();
    /**
     * The lookup and insert happen under one lock, so there is one adaptor per slot id in the
     * process, created with the first caller's context.
     */
    static ISessionControlAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new SessionControlAdaptor(context, slotId));
            }

            // The raw SparseArray holds Object, so the stored adaptor is cast back to this
            // interface.
            return (ISessionControlAdaptor) sMe.get(slotId);
        }
    }

    /**
     * Chat listeners are stored per session id, so the add, get and remove calls must use the same
     * id.
     */
    void addSessionNetworkListener(int sessionId, ISessionNetworkListener listener);
    void removeSessionNetworkListener(int sessionId);
    ISessionNetworkListener getSessionNetworkListener(int sessionId);

    /**
     * A file transfer session can register two listener types under the same session id: a session
     * listener and a message listener.
     */
    void addFtSessionNetworkListener(int sessionId, IFtSessionNetworkListener listener);
    void addFtMessageNetworkListener(int sessionId, IFtMessageNetworkListener listener);
    void removeFtMessageNetworkListener(int sessionId);
    IFtSessionNetworkListener getFtSessionNetworkListener(int sessionId);
    IFtMessageNetworkListener getFtMessageNetworkListener(int sessionId);


    /**
     * Group management listeners are looked up by session id and receive the results of add,
     * remove and chairman changes.
     */
    void addGroupManageNetworkListener(int sessionId, IGroupManageNetworkListener listener);
    IGroupManageNetworkListener getGroupManageNetworkListener(int sessionId);

    /**
     * The new-session listener takes no session id; it receives the INewSessionNetworkListener
     * callbacks for incoming sessions.
     */
    void addNewSessionNetworkListener(INewSessionNetworkListener listener);
    INewSessionNetworkListener getNewSessionNetworkListener();

    void onConnected();
    void onDisconnected();

    void sendMsrpSessionStatus(int msrpSessionStatus, int appSessionId);
    void sendImChatMtRsp(IRcsSession rcsSession);

    /**
     * Each initiate method takes the local MSRP info, and the chat and standalone variants also
     * take a contribution id and a first message.
     */
    void initiateFtSession(IFtSession ftSession, MsrpInfo msrpInfo);
    void initiateGroupCPMSession(IGroupSession groupSession, String contributionId, MsrpInfo msrpInfo, IRcsChatMessage firstMessage);
    void initiateSingleCPMSession(ISingleSession singleSession, String contributionId, MsrpInfo msrpInfo, IRcsChatMessage firstMessage);

    /**
     * This ends a session given as a session object, while the file transfer variant below ends
     * one given by session id.
     */
    void terminateSessionConnection(IRcsSession rcsSession);
    void terminateFtSessionConnection(int sessionId);
    void sendFileTransferResponse(IFtSession ftSession);

    /**
     * The new chairman is given as an IShannonContactId for the group with this session id.
     */
    void sendGroupChangeChairman(int sessionId, IShannonContactId shannonContactId);
    /**
     * Participant changes take the whole group session, not a list of contacts.
     */
    void removeParticipants(IGroupSession groupSession);
    void addParticipants(IGroupSession groupSession);

    void initiateStandaloneLargeSession(IRcsSession rcsSession, String contributionId, MsrpInfo msrpInfo, IRcsChatMessage rcsChatMessage);
}
