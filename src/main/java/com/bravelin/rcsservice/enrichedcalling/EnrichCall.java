/*
 * Enriched-calling object for one slot; its constructor only calls the adaptor's getInstance with
 * the context and slot id.
 */
package com.bravelin.rcsservice.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnrichCall;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.IEnrichedCallingAdaptor;

public class EnrichCall implements IEnrichCall {

    public EnrichCall(Context context, int slotId) {
        IEnrichedCallingAdaptor.getInstance(context, slotId);
    }
}
