/*
 * Keeps CshRule51's behaviour unchanged but builds its base with the CAPABILITY_DISCOVERY
 * configuration root.
 */
package com.bravelin.rcsservice.compatibility.csh;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;

public class CshRule60TmoUsAosp extends CshRule51 {

    public CshRule60TmoUsAosp(Context context, int slotId) {
        super(context, slotId, ConfPath.Root.CAPABILITY_DISCOVERY);
    }
}
