package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IBinder;
import android.os.Parcel;

final class IRemoteSketchListener$Stub$Proxy
  implements IRemoteSketchListener
{

    IRemoteSketchListener$Stub$Proxy(IBinder iBinder)
    {
        mRemote = iBinder;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    public void onRemoteDraw(String drawData)
    {
        try
        {
            // Only a data parcel is obtained here, since this call has no reply parcel.
            Parcel data = Parcel.obtain();
            try
            {
                data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
                data.writeString(drawData);
                // One-way call, no reply is expected.
                mRemote.transact(1, data, null, 1);
            }
            finally
            {
                data.recycle();
            }
        }
        catch(Throwable throwable)
        {
            // Checked exceptions from transact are rethrown unchecked because the interface
            // declares none.
            throw rethrow(throwable);
        }
    }

    public void onCloseSession(String message)
    {
        try
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try
            {
                data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
                data.writeString(message);
                // Unlike drawing updates, the close notice blocks until the listener returns, so
                // the caller sees any exception it reports.
                mRemote.transact(2, data, reply, 0);
                reply.readException();
            }
            finally
            {
                reply.recycle();
                data.recycle();
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
    {
        throw (T)thrown;
    }

    private IBinder mRemote;
}
