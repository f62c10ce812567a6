/*
 * Pairs one set of GBA bootstrap parameters, created along with the context, with GbaNaf entries
 * looked up by NAF address; getGbaNaf returns null for an address that has no entry.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import java.util.Hashtable;
import java.util.Map;

public class GbaContext {
    private final GbaBootstrapParameters mGbaBootstrapParam;
    private final Map mGbaNafs;

    public GbaContext(int slotId) {
        mGbaBootstrapParam = new GbaBootstrapParameters();
        mGbaNafs = new Hashtable();
    }

    public GbaBootstrapParameters getGbaBootstrapParam() {
        return mGbaBootstrapParam;
    }

    public GbaNaf getGbaNaf(String nafAddress) {
        return (GbaNaf) mGbaNafs.get(nafAddress);
    }
}
