/*
 * Binder entry point for the post-call service on one SIM slot. The constructor builds a
 * controller from the slot profile's enriched call rule. Each method then forwards its contact to
 * that controller, either to obtain a post-call sender or to register or remove a listener. Unlike
 * the call composer service, no capability manager is supplied.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.postcall;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallServiceController;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class PostCallServiceImpl extends IPostCallService.Stub{

    private final IPostCallServiceController mPostCallServiceController;

    /**
     * Profile lookup can raise RcsProfileIllegalStateException, which aborts construction so no
     * half-built service is returned.
     */
    public PostCallServiceImpl(final Context context, final int slotId) throws RcsProfileIllegalStateException {

        mPostCallServiceController = IPostCallServiceController
                .create(context, slotId,
                        IRcsProfileManager.getInstance(context, slotId).getProfile()
                                .getEnrichCallServiceRule());
    }

    public IPostCall getPostCall(ContactId contact) {
        return mPostCallServiceController.getPostCall(contact);
    }

    public void setPostCallListener(ContactId contact, IPostCallListener listener) {
        mPostCallServiceController.setPostCallListener(contact, listener);
    }

    public void removePostCallListener(ContactId contact) {
        mPostCallServiceController.removePostCallListener(contact);
    }
}
