/*
 * Keeps every enriched-calling rule of EnrichCallRule but builds it on the CAPABILITY_DISCOVERY
 * configuration root.
 */
package com.bravelin.rcsservice.compatibility.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath.Root;

public class EnrichCallRule60TmoUsAosp extends EnrichCallRule
{
    public EnrichCallRule60TmoUsAosp(Context context, int slotId)
    {
        super(context, slotId, Root.CAPABILITY_DISCOVERY);
    }
}
