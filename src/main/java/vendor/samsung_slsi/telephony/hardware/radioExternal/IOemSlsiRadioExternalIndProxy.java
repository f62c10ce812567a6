package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IBinder;

/**
 * Wraps a binder from another process, as returned by asInterface.
 */
final class IOemSlsiRadioExternalIndProxy implements IOemSlsiRadioExternalInd {

    private IBinder mRemote;
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";

    IOemSlsiRadioExternalIndProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
