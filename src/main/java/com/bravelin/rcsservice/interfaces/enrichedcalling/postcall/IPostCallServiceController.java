/*
 * Gives per-contact access to post-call objects and their listeners, keyed by ContactId. A static
 * factory lets callers get an instance without naming the implementation class.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.postcall;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;
import com.bravelin.rcsservice.enrichedcalling.postcall.PostCallServiceController;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;

public interface IPostCallServiceController {
    /**
     * Builds a new PostCallServiceController for the given SIM slot and rule on each call, so
     * repeated calls never share an instance.
     */
    static IPostCallServiceController create(
            Context context, int simSlot, IEnrichCallRule rule) {
        return new PostCallServiceController(context, simSlot, rule);
    }

    IPostCall getPostCall(ContactId contact);
    void setPostCallListener(ContactId phoneNumber, IPostCallListener callListener);
    void removePostCallListener(ContactId phoneNumber);
}
