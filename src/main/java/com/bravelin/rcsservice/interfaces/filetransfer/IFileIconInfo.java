/*
 * Holds file-icon metadata: expiry, MIME type, URL, size, name, URI, raw bytes and physical path.
 * It can also prepare icon data from a URI and create a thumbnail. The static init factory hides
 * the FileIconInfo implementation from callers.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.filetransfer.FileIconInfo;

public interface IFileIconInfo {

    /**
     * Returns a new FileIconInfo for the given context and SIM on each call.
     */
    static IFileIconInfo init(Context context, int simId) {
        return new FileIconInfo(context, simId);
    }

    String getExpiryTime();
    
    void setExpiryTime(String time);

    String getMimeType();
    
    void setMimeType(String mimeType);

    String getFileIconUrl();
    
    void setFileIconUrl(String url);

    long getFileIconSize();
    
    void setFileIconSize(long size);

    String getFileIconName();
    
    void setFileIconName(String name);

    Uri getFileIconUri();
    
    void setFileIconUri(Uri uri);

    String getFileIconUriString();

    byte[] getBytes();

    void setData(byte[] data);

    String getPhysicalPath();

    void setPhysicalPath(String path);

    byte[] getThumbNailContent();

    void setThumbNailContent();

    void prepareIconData(Uri uri);

    boolean createThumbnail();
}
