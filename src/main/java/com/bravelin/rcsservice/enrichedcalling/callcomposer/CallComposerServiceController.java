/*
 * Builds outgoing call composer objects for a contact on one SIM slot, and attaches or detaches
 * listeners on incoming ones. getCallComposer formats the contact number and merges the configured
 * authorisation value with the contact's MMTEL and MSRP capability answers into one bit set. It
 * then picks an MSRP-backed or MMTEL-backed handler from that set. The listener methods look up
 * the incoming composer for a trimmed contact string in the per-slot CallComposerHolder, so they
 * act only on composers that holder already tracks.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;
import com.bravelin.rcsservice.gsma.enrichedcalling.callcomposer.CallComposerImpl;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMt;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerServiceController;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

public class CallComposerServiceController implements ICallComposerServiceController {

    private final String            TAG                            = "[GSMA][CPSR]";

    private final Context           mContext;
    private final IEnrichCallRule   mEnrichCallRule;
    private final ICapabilityManager mCapabilityManager;
    private final int               mSlotId;

    /**
     * Low two bits of the capability value: bit 0 is set when the contact reports MMTEL call
     * composer support, and bit 1 when it reports MSRP support.
     */
    private final int               CALL_COMPOSER_MMTEL_BITMASK    = 1;
    private final int               CALL_COMPOSER_MSRP_BITMASK     = 2;

    /**
     * Values that select the MSRP handler: 0x6 and 0x7 arise from authorisation value 1 (bit 2)
     * with MSRP support, with or without MMTEL; 0x12 arises from value 3 (bit 4) with MSRP support
     * only.
     */
    private final int               MSRP_TYPE1                     = 0x12;
    private final int               MSRP_TYPE2                     = 0x6;
    private final int               MSRP_TYPE3                     = 0x7;
    /**
     * Values that select the MMTEL handler: 9 and 11 come from authorisation value 2 (bit 3) with
     * MMTEL support, with or without MSRP; 0x11 and 0x13 come from value 3 (bit 4) with MMTEL
     * support, so under value 3 a contact supporting both gets MMTEL.
     */
    private final int               MMTEL_TYPE1                    = 9;
    private final int               MMTEL_TYPE2                    = 0x11;
    private final int               MMTEL_TYPE3                    = 0x13;
    private final int               MMTEL_TYPE4                    = 11;

    public CallComposerServiceController(Context context, int slotId,
                                         IEnrichCallRule enrichCallRule, ICapabilityManager capabilityManager) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mContext = context;
        mEnrichCallRule = enrichCallRule;
        mCapabilityManager = capabilityManager;
    }

    /**
     * Get Call Composer associated with a contact.
     *
     * @param contact The contact ID
     * @return CallComposer The Call Composer
     */
    @Override
    public ICallComposer getCallComposer(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "getCallComposer contact: " + contact);
        // The authorisation value sets one bit above the two capability bits, e.g. a value of 2
        // gives 1 << 3 = 8; a value of 0 gives 2, which overlaps the MSRP bit, so no accepted
        // value can then be reached.
        int capability = 1 << (mEnrichCallRule.getCallComposerAuth() + 1);

        // Capabilities are queried with the formatted number, and the handler gets a ContactId
        // built from that number rather than the caller's raw contact.
        String validatedPhoneNumber = new PhoneNumberUtil(mContext, mSlotId, contact.toString()).formatPhoneNumber();
        ContactId convertedContact = new ContactId(validatedPhoneNumber);

        // Only a result of exactly 1 counts as support; any other answer from the capability
        // manager leaves the bit clear.
        if (checkCapability(ParticipantCapability.CapabilityType.CALL_COMPOSER_MMTEL, validatedPhoneNumber)
                == 1) {
            capability |= CALL_COMPOSER_MMTEL_BITMASK;
        }
        if (checkCapability(ParticipantCapability.CapabilityType.CALL_COMPOSER_MSRP, validatedPhoneNumber)
                == 1) {
            capability |= CALL_COMPOSER_MSRP_BITMASK;
        }

        CallComposerImpl callComposer = null;

        // Example: authorisation value 1 with both MSRP and MMTEL supported gives 4 | 1 | 2 = 7,
        // which selects the MSRP handler.
        if( capability == MSRP_TYPE1 || capability == MSRP_TYPE2 || capability == MSRP_TYPE3) {
            callComposer = new CallComposerImpl(
                    mSlotId,
                    new CallComposerMoMsrpHandler(mContext, mSlotId, convertedContact));
        } else if (capability == MMTEL_TYPE1 || capability == MMTEL_TYPE2 || capability == MMTEL_TYPE3
                || capability == MMTEL_TYPE4) {
            callComposer = new CallComposerImpl(
                    mSlotId,
                    new CallComposerMoMmtelHandler(mContext, mSlotId, convertedContact));
        } else {
            // Any other combination, such as no reported support at all, leaves callComposer null,
            // so the caller receives null.
            SLogger.dbg(TAG, mSlotId, "Call Composer is not supported for contact: " + convertedContact);
        }
        return callComposer;
    }

    int checkCapability(ParticipantCapability.CapabilityType type, String uri) {
        return mCapabilityManager.checkCapability(uri, type);
    }

    /**
     * Set Call Composer received listener.
     *
     * @param contact            Contact ID
     * @param callComposerListener Listener on session events
     */
    @Override
    public void setCallComposerListener(ContactId contact, ICallComposerListener callComposerListener) {
        SLogger.dbg(TAG, mSlotId, "setCallComposerListener for: " + contact);
        CallComposerHolder holder = CallComposerHolder.getInstance(mSlotId);
        // The lookup uses the trimmed raw contact string, not the formatted number that
        // getCallComposer uses; when nothing matches, the listener is not stored anywhere and only
        // a log line records it.
        ICallComposerMt callComposerMt = holder.getMatchingCallComposer(contact.toString().trim());
        if (callComposerMt != null) {
            callComposerMt.setListener(callComposerListener);
        } else {
            SLogger.dbg(TAG, mSlotId, "There is no matching MT call composer for: " + contact);
        }
    }

    @Override
    public void removeCallComposerListener(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "removeCallComposerListener for: " + contact.toString());
        CallComposerHolder holder = CallComposerHolder.getInstance(mSlotId);
        // Removal is left wholly to the holder, keyed by the same trimmed contact string used when
        // setting the listener.
        holder.removeCallComposerListener(contact.toString().trim());
    }
}
