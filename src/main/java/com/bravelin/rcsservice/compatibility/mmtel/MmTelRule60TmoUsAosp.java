/*
 * Variant of MmTelRule60 whose only difference is that it hands the base the CAPABILITY_DISCOVERY
 * configuration root.
 */
package com.bravelin.rcsservice.compatibility.mmtel;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath.Root;

public class MmTelRule60TmoUsAosp extends MmTelRule60 {
    public MmTelRule60TmoUsAosp(Context context, int slotIndex) {
        super(context, slotIndex, Root.CAPABILITY_DISCOVERY);
    }
}
