/*
 * Dispatches incoming Binder calls for a shared-sketch session to abstract methods that a subclass
 * implements. For each call it checks the interface descriptor, reads the arguments from the
 * Parcel in a fixed order, and invokes the matching method. asInterface returns the local object
 * for in-process callers and wraps a remote binder in a proxy otherwise. Only the session-id and
 * session-state calls write a reply.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener$Stub;

public abstract class ISharedSketch$Stub extends Binder implements ISharedSketch {
    /**
     * These codes must match the ones the proxy sends, and they do not follow declaration order:
     * for example, reject is 2 while close is 11.
     */
    static final int TRANSACTION_acceptSharedSketchInvitation = 1;
    static final int TRANSACTION_cancelSharedSketchInitiation = 3;
    static final int TRANSACTION_closeSharedSketchSession = 11;
    static final int TRANSACTION_getSharedSketchSessionId = 4;
    static final int TRANSACTION_getSharedSketchSessionState = 5;
    static final int TRANSACTION_onNewSharedSketchDraw = 8;
    static final int TRANSACTION_rejectSharedSketchInvitation = 2;
    static final int TRANSACTION_saveSharedSketchImage = 10;
    static final int TRANSACTION_setRemoteSharedSketchDrawListener = 9;
    static final int TRANSACTION_setSharedSketchSessionListener = 6;
    static final int TRANSACTION_setSharedSketchVersionHandShakeHandler = 7;

    public IBinder asBinder() {
        return this;
    }

    public ISharedSketch$Stub() {
        // Registering the descriptor lets queryLocalInterface return this object, so asInterface
        // hands in-process callers the stub itself instead of a proxy.
        attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
    }

    public static ISharedSketch asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
        if (iin == null || !(iin instanceof ISharedSketch)) {
            return new ISharedSketch$Stub$Proxy(obj);
        }
        return (ISharedSketch) iin;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The range 1..16777215 covers the user transaction codes, so system codes such as the
        // interface query reach super without the descriptor check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
        }
        switch (code) {
            // Void calls write nothing to reply, so a caller receives neither an exception status
            // nor a value.
            case 1:
                acceptSharedSketchInvitation();
                return true;
            case 2:
                rejectSharedSketchInvitation();
                return true;
            case 3:
                cancelSharedSketchInitiation();
                return true;
            case 4:
                long _result = getSharedSketchSessionId();
                // The exception status must come before the value, because a reader expects the
                // status first and then the long.
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            case 5:
                int _result2 = getSharedSketchSessionState();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case 6:
                setSharedSketchSessionListener(IEnCallSessionListener$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 7:
                setSharedSketchVersionHandShakeHandler(IVersionHandShakeHandler$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 8:
                onNewSharedSketchDraw(data.readString());
                return true;
            case 9:
                setRemoteSharedSketchDrawListener(IRemoteSketchListener$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 10:
                // readTypedObject first reads a presence flag and yields null when that flag is
                // zero, so the implementation may receive a null Bitmap.
                saveSharedSketchImage(data.readTypedObject(Bitmap.CREATOR));
                return true;
            case 11:
                closeSharedSketchSession(data.readString());
                return true;
            default:
                // Codes outside 1..11 fall through to Binder, which handles the system
                // transactions and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
