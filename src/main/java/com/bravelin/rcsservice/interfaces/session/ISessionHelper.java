/*
 * getInstance keeps one SessionHelper per phone id. Sessions of any type go in through
 * addRcsSession and come out through getters for file transfer, HTTP file transfer, group, single
 * and chatbot sessions. Group and single sessions each have two removal methods, one of them
 * suffixed InDb, and callers pick which to call.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.session.SessionHelper;

import java.util.Collection;

/**
 * Per-phone cache of live sessions, looked up by conversation id, chat id or transfer id.
 */
public interface ISessionHelper {

    SparseArray<ISessionHelper> sMe = new SparseArray<>();
    public static ISessionHelper getInstance(Context context, int phoneId) {
        // Locking on the shared sMe makes the lookup and the lazy put one step, so each phone id
        // gets exactly one SessionHelper.
        synchronized (sMe) {
            if (sMe.indexOfKey(phoneId) < 0) {
                sMe.put(phoneId, new SessionHelper(context, phoneId));
            }
            return sMe.get(phoneId);
        }
    }

    boolean activeSessionExist();

    /**
     * The same transfer id keys getRcsFtSession, getRcsFtHttpSession and getFileTransferType,
     * which return different types.
     */
    IFtSession getRcsFtSession(String transferId);

    IFtHttp getRcsFtHttpSession(String transferId);

    IFtSession getRcsFtSessionForReports(String imdnMessageId);

    void addRcsSession(IRcsSession session);

    IRcsSession getRcsSession(String conversationId);

    IGroupSession getRcsGroupSession(String groupChatId);

    void removeRcsGroupSession(String groupChatId);

    void removeGroupSessionInDb(String chatId);

    void removeGsmaGroupChat(String groupChatId);

    ISingleSession getRcsSingleSession(String conversationId);

    void removeRcsSingleSession(String conversationId);

    void removeSingleSessionInDb(String conversationId);

    /**
     * File transfer sessions kept for reports are stored apart from ordinary sessions and are
     * looked up by IMDN message id.
     */
    void addRcsFtSessionForReports(IFtSession ftSession, String imdnMessageId);

    /**
     * Pairs with addRcsFtSessionForReports and uses the same IMDN message id key.
     */
    void removeRcsFtSessionForReports(String imdnMessageId);

    void removeFtRelatedData(String conversationId);

    void removeSingleFileTransfer(String fileTransferId);

    ExtProtocol getFileTransferType(String ftTransferId);

    /**
     * Returns a raw Collection, so the element type is not fixed by the signature.
     */
    Collection getSessionListCache();

    IMaapSession getRcsMaapSession(String conversationId);

}
