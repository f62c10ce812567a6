package com.bravelin.rcsservice.gsma.enrichedcalling.postcall;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallServiceController;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

/**
 * Binder entry point for the post-call service on one slot. The controller, looked up by contact,
 * owns the post-call objects and listeners.
 */
public class PostCallServiceImpl extends IPostCallService.Stub{

    private final IPostCallServiceController mPostCallServiceController;

    public PostCallServiceImpl(final Context iContext, final int iSlotId) throws RcsProfileIllegalStateException {

        // The enrich call service rule is read from the profile once, at construction. A
        // RcsProfileIllegalStateException from that lookup propagates, and no service object is
        // created.
        mPostCallServiceController = IPostCallServiceController
                .create(iContext, iSlotId,
                        IRcsProfileManager.getInstance(iContext, iSlotId).getProfile()
                                .getEnrichCallServiceRule());
    }

    public IPostCall getPostCall(ContactId contact) {
        return mPostCallServiceController.getPostCall(contact);
    }

    public void setPostCallListener(ContactId iContact, IPostCallListener iListener) {
        mPostCallServiceController.setPostCallListener(iContact, iListener);
    }

    public void removePostCallListener(ContactId iContact) {
        mPostCallServiceController.removePostCallListener(iContact);
    }
}
