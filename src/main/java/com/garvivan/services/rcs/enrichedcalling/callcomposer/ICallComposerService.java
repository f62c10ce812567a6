package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Entry point that hands out call composers and attaches or removes listeners, each keyed by
 * contact.
 */
public interface ICallComposerService extends IInterface {
    public ICallComposer getCallComposer(ContactId contact);

    public void setCallComposerListener(ContactId contact, ICallComposerListener listener);

    public void removeCallComposerListener(ContactId contact);
}
