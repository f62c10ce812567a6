/*
 * Binder entry point for the call composer service on one SIM slot. The constructor builds a
 * controller from the slot's enriched call rule and capability manager, and each method then
 * forwards its contact to that controller. Per-contact composers and listeners are therefore held
 * by the controller, not here.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.callcomposer;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerServiceController;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class CallComposerServiceImpl extends ICallComposerService.Stub {
    private final String TAG = "[GSMA][CPSR]";
    /**
     * Set once in the constructor; all three service methods depend on it.
     */
    ICallComposerServiceController mCallComposerController;

    /**
     * Profile lookup failures surface as RcsProfileIllegalStateException and abort construction.
     * The enriched call rule is read once here and handed to the controller together with the
     * slot's capability manager.
     */
    public CallComposerServiceImpl(Context context, int slotId)
            throws RcsProfileIllegalStateException {
        SLogger.dbg(TAG, slotId, "Constructor");

        mCallComposerController = ICallComposerServiceController
                .create(context,
                        slotId,
                        IRcsProfileManager.getInstance(context, slotId).getProfile()
                                .getEnrichCallServiceRule(),
                        ICapabilityManager.getInstance(context, slotId));
    }

    @Override
    public ICallComposer getCallComposer(ContactId contact) {
        return mCallComposerController.getCallComposer(contact);
    }

    @Override
    public void setCallComposerListener(ContactId contact, ICallComposerListener listener) {
        mCallComposerController.setCallComposerListener(contact, listener);
    }

    @Override
    public void removeCallComposerListener(ContactId contact) {
        mCallComposerController.removeCallComposerListener(contact);
    }
}
