/*
 * Routes the result of the authorize request back to GbaOps. A 200 passes the headers and body to
 * on200Ok, while any other status or a transport failure reports onFailed through the GbaOps
 * listener. Progress updates are ignored.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.util.Map;

class AuthorizeBootstrapInfoOpsCallback implements HttpClient.IHttpClientListener {

    private static final String TAG = "[FT##]";
    private final GbaOps gbaOps;
    int mSlotId;

    public AuthorizeBootstrapInfoOpsCallback(Context context, int slotId, GbaOps gbaOps) {
        this.mSlotId = slotId;
        this.gbaOps = gbaOps;
    }

    @Override
    public void onHttpResponse(final int statusCode, final Map headers,
            final InputStream entity) {

        // Only 200 counts as success here; a 401 or a redirect is treated as a failure and
        // on401Unauthorized is not called.
        if (statusCode == 200) {
            gbaOps.on200Ok(headers, entity);
        } else {
            SLogger.dbg(TAG, mSlotId, "Unhandled response: " + statusCode);
            gbaOps.getListener().onFailed();
        }
    }

    @Override
    public void onHttpFailed() {
        SLogger.dbg(TAG, mSlotId, "Http Failed");
        gbaOps.getListener().onFailed();
    }

    @Override
    public void onProgressUpdate(Long progress) {

    }
}
