package com.bravelin.rcsservice.interfaces.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.session.SessionHelper;

import java.util.Collection;

/**
 * Per-phone cache of live sessions, looked up by contribution id, chat id or remote id.
 */
public interface ISessionHelper {

    /**
     * A registry shared by all callers; one SessionHelper per phoneId is kept for the life of the
     * process.
     */
    SparseArray<ISessionHelper> sMe = new SparseArray<>();
    /**
     * Creates the instance under the lock on first use; the first Context passed for a phoneId is
     * the one used.
     */
    public static ISessionHelper getInstance(Context context, int phoneId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(phoneId) < 0) {
                sMe.put(phoneId, new SessionHelper(context, phoneId));
            }
            return sMe.get(phoneId);
        }
    }

    boolean activeSessionExist();

    IFtSession getRcsFtSession(String contributionId);

    IFtHttp getRcsFtHttpSession(String contributionId);

    IFtSession getRcsFtSessionForReports(String id);

    void addRcsSession(IRcsSession session);

    IRcsSession getRcsSession(String contributionId);

    IGroupSession getRcsGroupSession(String groupChatId);

    void removeRcsGroupSession(String groupChatId);

    void removeGroupSessionInDb(String chatId);

    void removeGsmaGroupChat(String groupChatId);

    ISingleSession getRcsSingleSession(String id);

    void removeRcsSingleSession(String id);

    void removeSingleSessionInDb(String remoteUri);

    /**
     * File transfer sessions kept for reports are stored apart from ordinary sessions and are
     * looked up by contribution id.
     */
    void addRcsFtSessionForReports(IFtSession ftSession, String contributionId);

    void removeRcsFtSessionForReports(String contributionId);

    void removeFtRelatedData(String contributionId);

    void removeSingleFileTransfer(String fileTransferId);

    ExtProtocol getFileTransferType(String ftTransferId);

    Collection getSessionListCache();

    IMaapSession getRcsMaapSession(String contributionId);

}
