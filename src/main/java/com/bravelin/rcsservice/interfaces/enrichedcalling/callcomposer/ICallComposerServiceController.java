/*
 * Declares per-contact call composer access: look up an ICallComposer for a ContactId, and set or
 * remove a listener keyed by that same contact. The static create method is the factory that
 * builds the concrete controller.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerServiceController;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;

public interface ICallComposerServiceController {

    ICallComposer getCallComposer(ContactId contact);

    void setCallComposerListener(ContactId contact, ICallComposerListener listener);

    void removeCallComposerListener(ContactId contact);

    /**
     * Each call constructs a new CallComposerServiceController from the context, subscription id,
     * enrich call rule and capability manager, so the interface depends directly on that
     * implementation class.
     */
    static ICallComposerServiceController create(Context context, int subId,
            IEnrichCallRule rule, ICapabilityManager capabilityMgr) {
        return new CallComposerServiceController(context, subId, rule, capabilityMgr);
    }
}
