package com.garvivan.services.rcs.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IFileUploadListener$Stub extends Binder implements IFileUploadListener {

    public static IFileUploadListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // In the same process the local object is returned directly, with no marshalling.
        // Otherwise a proxy wraps the binder.
        IInterface iin = binder.queryLocalInterface("com.garvivan.services.rcs.upload.IFileUploadListener");
        if (iin != null && iin instanceof IFileUploadListener) {
            return (IFileUploadListener) iin;
        }
        return new IFileUploadListener$Stub$Proxy(binder);
    }
}
