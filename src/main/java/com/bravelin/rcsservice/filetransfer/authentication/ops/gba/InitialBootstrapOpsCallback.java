/*
 * Routes the HTTP outcome of the initial bootstrap request back to the owning GbaOps. A 401 is
 * passed to the parent with its headers and body. Any other status, or a transport failure, is
 * logged and reported through the parent's listener as onFailed. Progress updates are ignored.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HttpClient.IHttpClientListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.util.Map;
import com.bravelin.rcsservice.connection.http.HttpClient;

class InitialBootstrapOpsCallback implements HttpClient.IHttpClientListener {

    private static final String TAG = "[FT##]";
    Context mContext;
    int mSlotId;
    /**
     * Failures are reported through mParent.getListener(), so the listener is looked up when the
     * response arrives rather than stored here.
     */
    private final GbaOps mParent;

    public InitialBootstrapOpsCallback(Context context, int slotId, GbaOps parent) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = parent;
    }

    @Override
    public void onProgressUpdate(Long progress) {
    }

    @Override
    public void onHttpResponse(int code, Map headers, InputStream body) {
        // Only a 401 continues the flow. A 200, for example, takes the else branch and counts as
        // failure.
        if (code == 401) {
            mParent.on401Unauthorized(headers, body);
        } else {
            SLogger.dbg(TAG, mSlotId,"Unhandled response: " + code);
            mParent.getListener().onFailed();
        }
    }

    @Override
    public void onHttpFailed() {
        // No status or body reaches this path, so only a generic failure can be reported.
        SLogger.dbg(TAG, mSlotId,"Http Failed");
        mParent.getListener().onFailed();
    }
}
