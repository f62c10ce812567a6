package com.bravelin.rcsservice.enrichedcalling.postcall;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.gsma.enrichedcalling.postcall.PostCallImpl;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMt;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallServiceController;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;

/**
 * Creates outgoing post call objects and routes client listeners to incoming post call sessions
 * kept in PostCallHolder.
 */
public class PostCallServiceController implements IPostCallServiceController {
    private final String TAG = "[GSMA][PCAL]";
    private final Context mContext;
    private final int mSlotId;
    private final IEnrichCallRule mEnrichCallRule;
    private final ICapabilityManager mCapabilityManager;

    public PostCallServiceController(Context context, int slotId, IEnrichCallRule iEnrichCallRule) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mContext = context;
        mEnrichCallRule = iEnrichCallRule;
        mCapabilityManager = ICapabilityManager.getInstance(mContext, mSlotId);
    }

    private boolean checkCapability(String targetNumber) {
        boolean isSupported = false;

        // Query post call capability; 1 means supported.
        int capability = mCapabilityManager.checkCapability(targetNumber,
                ParticipantCapability.CapabilityType.POST_CALL);

        // Every other result, including an unknown capability, counts as unsupported.
        if (capability == 1) {
            isSupported = true;
        }

        return isSupported;
    }

    /**
     * Gets the {@link IPostCall} instance for the specific {@link ContactId} to handle
     * the post call feature.
     *
     * @param contact Contact Id of the remote party
     * @return the specific {@link IPostCall} instance. {@code null} will return instead if post
     *         call is not authorized or the contact does not support the post call feature.
     */
    @Override
    public IPostCall getPostCall(ContactId contact) {
        IPostCall postCall = null;

        SLogger.dbg(TAG, mSlotId, "getPostCall contact: " + contact);
        // The formatted number, not the raw contact string, is used both for the capability lookup
        // and as the ContactId of the outgoing handler.
        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId,
                contact.toString());
        String number = phoneNumberUtil.formatPhoneNumber();
        ContactId contactId = new ContactId(number);

        // check for Post call is supported or not
        if (mEnrichCallRule.isPostCallAuthorized() && checkCapability(number)) {
            // A new handler and PostCallImpl are created on every call; nothing is cached.
            postCall = new PostCallImpl(mContext, mSlotId, new PostCallMoHandler(mContext, mSlotId,
                    contactId));
        } else {
            SLogger.dbg(TAG, mSlotId, "PostCall is not supported for this contact: " + contactId);
        }
        return postCall;
    }

    /**
     * Sets a listener on the specific {@link ContactId} to receive the post call note for
     * the given identity.
     *
     * @param contact The contact Id of the remote party
     * @param listener The listener on the post call note
     */
    @Override
    public void setPostCallListener(ContactId contact, IPostCallListener listener) {

        // The lookup uses the contact exactly as given, without the number formatting applied in
        // getPostCall.
        IPostCallMt postCallMt = PostCallHolder.getInstance(mContext, mSlotId)
                .getMatchingPostCall(contact);

        // If no incoming session exists yet, the listener is dropped and is not kept for a later
        // session.
        if (postCallMt != null) {
            postCallMt.setListener(listener);
        } else {
            SLogger.dbg(TAG, mSlotId, "There is no matching MT PostCall for: " + contact);
        }
    }

    /**
     * Removes the listener on the specific {@link ContactId} to receive the post call note for
     * the given identity.
     *
     * @param contact The contact Id of the remote party
     */
    @Override
    public void removePostCallListener(ContactId contact) {
        PostCallHolder.getInstance(mContext, mSlotId).removePostCall(contact);
    }
}
