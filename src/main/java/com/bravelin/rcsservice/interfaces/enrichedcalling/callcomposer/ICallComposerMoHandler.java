/*
 * Declares call composer handler operations: uploading an image by Uri, sending importance,
 * subject, location and organization flag, accepting a file transfer completion status, and
 * exposing a session id.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer;

import android.location.Location;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;

public interface ICallComposerMoHandler {
    void uploadImage(Uri imagePath);

    void sendCallComposerData(boolean isImportant, String subject, Location location,
            boolean isOrganization);

    void onFileTransferCompleted(FtHttpClientStatus status);

    long getSessionId();
}
