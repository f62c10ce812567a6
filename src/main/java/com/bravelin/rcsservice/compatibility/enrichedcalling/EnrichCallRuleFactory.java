/*
 * Rule factory for the enriched-calling rule type whose fallback, built per slot, is the plain
 * EnrichCallRule.
 */
package com.bravelin.rcsservice.compatibility.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;

public class EnrichCallRuleFactory extends RuleFactoryBase
{
    public EnrichCallRuleFactory(Context context)
    {
        super(context, IEnrichCallRule.class);
    }

    @Override
    protected IEnrichCallRule getDefaultRule(int slotId)
    {
        // Each call builds a new EnrichCallRule from the factory's stored context and the given
        // slot.
        return new EnrichCallRule(mContext, slotId);
    }
}
