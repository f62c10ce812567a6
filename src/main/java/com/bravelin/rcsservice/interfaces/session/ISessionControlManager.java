/*
 * Creates, finds and removes the sessions of one phone: group, file transfer, single and chatbot
 * sessions. They are keyed by participants, contact, chat id or conversation id, next to a map of
 * IFileTransfer objects by transfer id. getInstance keeps one SessionControlManager per phone id
 * in a shared SparseArray.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.garvivan.services.rcs.filetransfer.IFileTransfer;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.session.SessionControlManager;

import java.util.HashMap;
import java.util.List;

public interface ISessionControlManager {

    SparseArray<ISessionControlManager> sMe = new SparseArray<>();
    public static ISessionControlManager getInstance(Context context, int phoneId) {
        // Same lazy per-phone creation under the sMe lock as the other managers; an indexOfKey
        // result below zero means no manager exists yet for that phone id.
        synchronized (sMe) {
            if (sMe.indexOfKey(phoneId) < 0) {
                sMe.put(phoneId, new SessionControlManager(context, phoneId));
            }
            return sMe.get(phoneId);
        }
    }

    IGroupSession createGroupSession(IParticipantList participantList, String subject, Uri icon);

    IFtSession createFtSession(SessionDataBuilder sessionDataBuilder);

    /**
     * Takes a raw List of participants where createGroupSession takes an IParticipantList; both
     * return an IGroupSession.
     */
    IGroupSession initiateGroupSessionWithIcon(List participantList, String subject, Uri icon);

    /**
     * getFtSession looks up by contact and getFtGroupSession by chat id; only the contact form has
     * a matching remove here.
     */
    IFtSession getFtSession(IShannonContactId shannonContactId);

    IFtSession getFtGroupSession(String chatId);

    void removeFtSession(IShannonContactId shannonContactId);

    IGroupSession getGroupSession(String groupChatId);

    void removeGroupChat(String groupChatId);
    //Single Session Binder
    IMaapSession getChatbot(IShannonContactId shannonContactId);

    ISingleSession createSingleSession(SessionDataBuilder sessionDataBuilder);

    ISingleSession getSingleSession(IShannonContactId remoteId);

    /**
     * Overloads getSingleSession; the lookup key is either an IShannonContactId or a conversation
     * id string.
     */
    ISingleSession getSingleSession(String conversationId);

    void removeSingleChat(IShannonContactId shannonContactId);

    IRcsSession getRcsSession(String conversationId);

    void deactivateOnGoingSession();

    /**
     * These four methods share the transfer id as key, and getFileTransferList returns the map as
     * a raw HashMap.
     */
    void addToFileTransferList(String transferId, IFileTransfer ftInterface);

    HashMap getFileTransferList();

    IFileTransfer getFileTransfer(String transferId);

    void removeFileTransfer(String transferId);

    ISessionHolder getSessionHolder();
}
