/*
 * Holds a NAF identifier paired with a bootstrapping transaction id as an immutable value. Both
 * fields are final and set only by the constructor, which logs them with slot -1.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;

public class GbaNaf {
    static final String TAG = "[FT##]";

    private final String mBTId;
    private final String mNafId;

    public static GbaNaf parse(byte[] efGbaNL) {
        SLogger.dbg(TAG, -1, "parse, efGbaNL: " + Arrays.toString(efGbaNL));
        return efGbaNL != null ? new GbaNaf(null, null) : null;
    }

    /**
     * The order is the NAF id first and then the transaction id, which is the reverse of the field
     * declaration order.
     */
    public GbaNaf(String nafId, String bTId) {
        SLogger.dbg(TAG, -1, "Constructor, nafId: " + nafId + ", bTId: " + bTId);
        this.mBTId = bTId;
        this.mNafId = nafId;
    }

    public String getBTId() {
        return this.mBTId;
    }

    public String getNafId() {
        return mNafId;
    }
}
