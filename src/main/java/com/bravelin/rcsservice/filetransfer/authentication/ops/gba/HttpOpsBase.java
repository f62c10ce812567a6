/*
 * Describes a default HTTPS GET request to the host held in the shared GbaOps info, with no
 * headers, parameters or body. The class is public and non-final with protected fields, so a
 * subclass can override any of these values.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.IHttpOps;
import com.bravelin.rcsservice.connection.http.Method;

import java.io.OutputStream;
import java.util.HashMap;

public class HttpOpsBase implements IHttpOps {

    protected static final String TAG = "[FT##]";
    protected Context mContext;
    protected int mSlotId;
    final GbaOps mGbaOps;

    public HttpOpsBase(Context context, int slotId, GbaOps opsInstance) {
        mContext = context;
        mSlotId = slotId;
        mGbaOps = opsInstance;
    }

    @Override
    public String getProtocol() {
        return "https";
    }

    @Override
    public String getFqdn() {
        // The host is read from mGbaOps on each call, so it tracks whatever info the shared GbaOps
        // holds at request time.
        return mGbaOps.getInfo().getFqdn();
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public HashMap getHeaders() {
        return null;
    }

    @Override
    public HashMap getParameters() {
        return null;
    }

    @Override
    public long getContentLen() {
        // Both this and fillRequestBody return -1, which fits a GET that writes no body.
        return -1;
    }

    @Override
    public long fillRequestBody(OutputStream out) {
        return -1;
    }

}
