/*
 * Declares a handle on one transferred file. It covers creating it from FileInfo, writing bytes or
 * a stream into it, suspending a download, and reading back its name, URI, size and path. It also
 * adds two static helpers that grant other client packages read, write and persistable access to a
 * content URI.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravelin.rcsservice.clients.RcsClients;
import com.bravelin.rcsservice.clients.RcsClients.ClientType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IFileManager {
    void addDownLoadRspListener(IDownLoadListener listener);
    boolean createFile(FileInfo fileInfo) throws IOException;
    void writeFile(byte[] data);
    void writeFile(InputStream in);
    void suspendDownload();
    boolean isFileExist();
    String getName();
    String getFileUri();
    long getFileSize();
    File getFile();
    String getFilePhysicalPath();

    static final String TAG = "[FT##]";

    /**
     * uri must not be null: it is dereferenced for the log line before any other check. A null
     * context only logs and returns.
     */
    static void grantUriPermissions(Context context, Uri uri) {
        SLogger.dbg(TAG, -1, "grantUriPermissions, uri: " + uri.toString());
        if (context == null) {
            SLogger.dbg(TAG, -1,"Context is not ready");
            return;
        }
        // The grant happens only when RcsClients reports the Shannon test app. Otherwise the
        // method returns without granting anything.
        if (!RcsClients.isShannonTestApp()) {
            return;
        }
        context.grantUriPermission(RcsClients.ClientType.SHANNON.getPackageName(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    /**
     * Unlike grantUriPermissions, this grants to the dialer package whenever context is non-null,
     * with no client check.
     */
    static void grantUriPermissionForDialer(Context context, Uri uri) {
        SLogger.dbg(TAG, -1, "grantUriPermissionForDialer, uri: " + uri.toString());
        if (context == null) {
            SLogger.dbg(TAG, -1,"Context is not ready");
            return;
        }
        context.grantUriPermission(RcsClients.ClientType.DIALER.getPackageName(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

}
