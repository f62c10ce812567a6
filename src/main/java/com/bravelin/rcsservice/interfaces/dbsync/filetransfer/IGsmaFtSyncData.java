/*
 * Declares the sync contract for one file transfer's stored record. The three static factories
 * wrap a session-based, HTTP-based or MMS-based transfer in the same GsmaFtSyncData class.
 * syncGSMANewFileData writes the new file's data, and the update methods each change one column:
 * read status, or the sent, delivered or displayed timestamp.
 */
package com.bravelin.rcsservice.interfaces.dbsync.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.dbsync.filetransfer.GsmaFtSyncData;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.time.RcsDateTime;

public interface IGsmaFtSyncData {

    /**
     * Each factory picks the matching GsmaFtSyncData constructor overload by the static type of
     * its third argument, and passes context and phoneId through unchanged.
     */
    static IGsmaFtSyncData createFtSessionSync(Context context, int phoneId, IFtSession session) {

        return new GsmaFtSyncData(context, phoneId, session);
    }

    static IGsmaFtSyncData createFtHttpSync(Context context, int phoneId, IFtHttp http) {

        return new GsmaFtSyncData(context, phoneId, http);
    }

    static IGsmaFtSyncData createFtMmsSync(Context context, int phoneId, IMmsSender sender) {

        return new GsmaFtSyncData(context, phoneId, sender);
    }

    void syncGSMANewFileData();

    void updateGsmaReadStatus(FileReadStatus readStatus);

    void updateGsmaTimestampSent(RcsDateTime timeStamp);

    void updateGsmaTimestampDelivered(RcsDateTime timeStamp);

    void updateGsmaTimestampDisplayed(RcsDateTime timeStamp);
}
