package vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0;

import android.os.HwParcel;

/**
 * Says which request a HIDL response answers (serial) and how it ended (error, 0 for success).
 */
public final class RadioExternalResponseInfo {
    public int serial = 0;
    public int error = 0;

    public final void readFromParcel(HwParcel parcel) {
        serial = parcel.readInt32();
        error = parcel.readInt32();
    }
}
