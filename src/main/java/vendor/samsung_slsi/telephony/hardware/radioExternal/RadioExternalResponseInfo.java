/*
 * A response header that travels in an Android Parcel. writeToParcel puts serial and then error as
 * two ints. CREATOR makes a fresh instance and has readFromParcel read the two ints back in that
 * same order, so the two methods must change together.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Says which request a response answers (serial) and how it ended (error, 0 for success).
 */
public class RadioExternalResponseInfo implements Parcelable {
    public int serial = 0;
    public int error = 0;

    public static final Parcelable.Creator<RadioExternalResponseInfo> CREATOR =
            new Parcelable.Creator<RadioExternalResponseInfo>() {
                @Override
                public RadioExternalResponseInfo createFromParcel(Parcel in) {
                    RadioExternalResponseInfo info = new RadioExternalResponseInfo();
                    info.readFromParcel(in);
                    return info;
                }

                @Override
                public RadioExternalResponseInfo[] newArray(int size) {
                    return new RadioExternalResponseInfo[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(serial);
        out.writeInt(error);
    }

    /**
     * Overwrites both fields in place. It expects the two ints that writeToParcel wrote, in the
     * order it wrote them.
     */
    public void readFromParcel(Parcel in) {
        serial = in.readInt();
        error = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
