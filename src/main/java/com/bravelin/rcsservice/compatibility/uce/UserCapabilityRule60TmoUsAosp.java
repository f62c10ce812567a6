/*
 * Creates a UserCapabilityRule60TmoUs rule for one slot, passing the parent constructor the
 * CAPABILITY_DISCOVERY configuration root as its third argument.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;

public class UserCapabilityRule60TmoUsAosp extends UserCapabilityRule60TmoUs {
    public UserCapabilityRule60TmoUsAosp(Context context, int slotId){
        super(context, slotId, ConfPath.Root.CAPABILITY_DISCOVERY);
    }
}
