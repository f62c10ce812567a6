/*
 * Parses a SIM authentication response as three consecutive fields, res, ck and ik, each prefixed
 * by a one-byte length, and hands the copied bytes to the listener's onAuthenticated. A null
 * response, or any length byte that is missing or claims more bytes than remain, ends in onFailed
 * instead; bytes after ik are ignored.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;

class ImsUmtsAuthHandler extends AkaAuthHandler {
    private static final String TAG = "[AUTH]";

    ImsUmtsAuthHandler(IAkaOperationsHandler listener) {
        super(listener);
    }

    @Override
    public void onResponse(byte[] response) {
        SLogger.dbg(TAG, -1, "ImsUmtsAuth onResponse");
        if (response == null) {
            mListener.onFailed("Response is null");
        } else {

            int index = 0;
            int resLen = fieldLength(response, index);
            if (resLen < 0) {
                mListener.onFailed("Malformed response");
                return;
            }
            // Step past the length byte so the copy starts at the field data; e.g. response {2, a,
            // b, 1, c, ...} gives res = {a, b} and the next length is read at index 3.
            index++;
            ByteBuffer res = ByteBuffer.allocate(resLen);
            res.put(response, index, resLen);

            index = index + resLen;
            int ckLen = fieldLength(response, index);
            if (ckLen < 0) {
                mListener.onFailed("Malformed response");
                return;
            }
            index++;
            ByteBuffer ck = ByteBuffer.allocate(ckLen);
            ck.put(response, index, ckLen);

            index = index + ckLen;
            int ikLen = fieldLength(response, index);
            if (ikLen < 0) {
                mListener.onFailed("Malformed response");
                return;
            }
            index++;
            ByteBuffer ik = ByteBuffer.allocate(ikLen);
            ik.put(response, index, ikLen);

            mListener.onAuthenticated(res.array(), ck.array(), ik.array());
        }
    }

    /**
     * Reads the length byte as unsigned (0–255) and returns -1 if index is past the end or fewer
     * than that many bytes follow it, which keeps every put within the array.
     */
    private static int fieldLength(byte[] response, int index) {
        if (index >= response.length) {
            return -1;
        }
        int len = response[index] & 0xFF;
        return len <= response.length - index - 1 ? len : -1;
    }
}
