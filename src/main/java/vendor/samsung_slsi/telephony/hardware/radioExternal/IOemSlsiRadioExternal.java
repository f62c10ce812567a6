/*
 * Declares the calls made on the radio service: register or clear callbacks, and send a request
 * whole or in segments.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IInterface;

public interface IOemSlsiRadioExternal extends IInterface {

    int setResponseFunctions(IOemSlsiRadioExternalRes responseCallback,
            IOemSlsiRadioExternalInd indicationCallback, String listenerName);

    void clearResponseFunctions(int simIndex);

    void sendRequestRaw(int simIndex, int serviceId, int requestId, int messageId, byte[] data);

    void sendRequestRawSegment(int simIndex, int serviceId, int requestId, int messageId,
            byte[] data, int segIndex, int totalLen);

    /**
     * No piece contains a dollar sign, so each replace changes nothing and the descriptor is the
     * package and interface names joined by dots. It is written as the token before every call and
     * is the prefix of the service name.
     */
    String DESCRIPTOR =
            "vendor".replace('$', '.') + "." + "samsung_slsi".replace('$', '.') + "." + "telephony".replace(
                    '$', '.') + "." + "hardware".replace('$', '.') + "." + "radioExternal".replace(
                    '$', '.') + "." + "IOemSlsiRadioExternal".replace('$', '.');
}
