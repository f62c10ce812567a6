package vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0;

import android.os.HwBlob;
import android.os.HwParcel;

/**
 * Says which request a HIDL response answers (serial) and how it ended (error, 0 for success).
 */
public final class RadioExternalResponseInfo {
    public int serial = 0;
    public int error = 0;

    public final void readFromParcel(HwParcel parcel) {
        HwBlob blob = parcel.readBuffer(8);
        serial = blob.getInt32(0);
        error = blob.getInt32(4);
    }
}
