package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IBinder;

/**
 * Wraps a binder from another process, as returned by asInterface.
 */
final class IOemSlsiRadioExternalResProxy implements IOemSlsiRadioExternalRes {

    private IBinder mRemote;
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";

    IOemSlsiRadioExternalResProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
