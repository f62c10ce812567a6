/*
 * Declares a post-call sender whose behaviour depends on a state object swapped through setState.
 * It covers sending data, notes and audio, and reacting when a file transfer completes.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.postcall;

import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;

public interface IPostCallMoHandler {
    /**
     * Replaces the current state; later state callbacks go to the object passed here.
     */
    void setState(IPostCallMoState state);
    String generateId(int slotId);
    void sendPostCallData();
    void sendPostCallNote(String note);
    void readFtHttpData();
    String getPostCallXmlBody();
    void sendPostCallAudio(Uri audioUri, int duration);
    void onFileTransferCompleted(FtHttpClientStatus ftHttpClientStatus);
    long getSessionId();
}
