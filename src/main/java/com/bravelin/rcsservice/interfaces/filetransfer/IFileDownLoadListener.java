package com.bravelin.rcsservice.interfaces.filetransfer;

import android.net.Uri;

/*
 * To notify the download state
 */
public interface IFileDownLoadListener {
    /**
     * notify downloaded file uri, send and update to chat,
     *
     * @param status download status
     * @param outUri file uri
     */
    void onDownloadComplete(String status, Uri outUri);
}
