/*
 * Tracks enriched call sessions per contact for one SIM slot in a HashMap from an EnCallContact,
 * built from a ContactId for this slot, to a list of sessions in the order they were added.
 * Outgoing sessions enter through initiateEnrichedCallSession and incoming ones through
 * onIncomingEnrichCallSession; both append through addToSessionList. onSessionTerminated removes a
 * session and drops a contact whose list becomes empty. The lookups read these lists, and incoming
 * sessions are handed by type to MSRP handlers or to the live sketch manager.
 */
package com.bravelin.rcsservice.enrichedcalling.core;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerMtMsrpHandler;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnCallSessionState;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.enrichedcalling.postcall.PostCallMtHandler;
import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnCallManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnCallManager implements IEnCallManager {

    private final Context mContext;
    private final int mSlotId;
    /**
     * Raw types: keys are EnCallContact values and values are lists of EnrichCallSession, so every
     * read casts back to List.
     */
    private final Map mEnrichCallSessions;
    private final String TAG = "[GSMA][ENCL]";
    private final ILiveSketchManager mLiveSketchManager;

    public EnCallManager(Context context, int slotId, ILiveSketchManager liveSketchManager) {
        mContext = context;
        mSlotId = slotId;
        mEnrichCallSessions = new HashMap();
        mLiveSketchManager = liveSketchManager;
    }

    /**
     * Builds a new list from every contact's sessions, whatever their state, not only connected
     * ones.
     */
    @Override
    public List getAllActiveSessions() {
        List<EnrichCallSession> sessions = new ArrayList<>();
        for (Object sessionList : mEnrichCallSessions.values()) {
            sessions.addAll((Collection<? extends EnrichCallSession>) sessionList);
        }
        return sessions;
    }

    @Override
    public List getActiveSessionsForContact(ContactId contactId) {
        EnCallContact enCallContact = getEnCallContact(contactId);
        // Returns the stored list itself rather than a copy, or null when the contact has no
        // entry.
        return (List) mEnrichCallSessions.get(enCallContact);
    }

    /**
     * verifies if any enriched call session is tracked for the recipient
     *
     * @param contactId: recipient
     * @return boolean
     */
    @Override
    public boolean hasActiveEnCallSession(ContactId contactId) {
        EnCallContact enCallContact = getEnCallContact(contactId);
        List<EnrichCallSession> sessions = (List) mEnrichCallSessions.get(enCallContact);
        if (sessions == null) {
            return false;
        }
        // Any tracked session counts, whatever its state, so a session that is not yet accepted
        // also makes this true.
        return !sessions.isEmpty();
    }

    @Override
    public String getEnCallSessionTag(ContactId contactId) {
        EnCallContact enCallContact = getEnCallContact(contactId);
        List<EnrichCallSession> sessions = (List) mEnrichCallSessions.get(enCallContact);

        // The result is null when the contact has no entry, an empty string when none of its
        // sessions is connected, and otherwise the tag of its newest connected session.
        return getEnCallSessionTag(sessions);
    }

    private String getEnCallSessionTag(List sessions) {
        if (sessions == null) {
            return null;
        }

        // Starting from last session in List, the most recent connected session gives the tag
        for (int index = sessions.size() - 1; index >= 0; index--) {
            EnrichCallSession enCallSession = (EnrichCallSession) sessions.get(index);
            // For [A connected, B ringing, C connected] the loop starts at C and returns C's tag;
            // for [A connected, B ringing] it skips B and returns A's.
            if (enCallSession.getState() == EnCallSessionState.STATE_CONNECTED.getState()) {
                return getEnCallSessionTag(enCallSession);
            }
        }

        // If no active ongoing sessions
        return "";
    }

    @Override
    public String getEnCallSessionTag(EnrichCallSession enCallSession) {
        // Starts as null so that a type without a case below is caught after the switch and yields
        // an empty string.
        String sessionTag = null;
        EnrichCallSessionType sessionType = getEnrichCallSessionType(enCallSession);
        switch (sessionType) {
            case CALL_COMPOSER:
                sessionTag = "callcomposer_";
                break;
            case SHARED_SKETCH:
                sessionTag = "sharedsketch_";
                break;
            case SHARED_MAP:
                sessionTag = "sharedmap_";
                break;
            case POST_CALL:
                sessionTag = "postcall_";
                break;
        }
        if (sessionTag == null) {
            return "";
        }
        // Appends the numeric session id, so a shared sketch session with id 42 gives
        // "sharedsketch_42"; LiveSketch passes this tag to EnCallFileHelper when saving an image.
        sessionTag += enCallSession.getSessionId();
        SLogger.dbg(TAG, mSlotId, "sessionTag: " + sessionTag);
        return sessionTag;
    }

    /**
     * Creates an outgoing enriched call session of the given type and tracks it for the recipient
     *
     * @param sessionType
     * @return EnrichCallSession
     */
    @Override
    public EnrichCallSession initiateEnrichedCallSession(ContactId recipient, EnrichCallSessionType sessionType) {
        SLogger.dbg(TAG, mSlotId, "creating session " + "sessionType: " + sessionType);
        // The session is created for the requested type and only then added to the recipient's
        // list, so an exception from createEnrichCallSession leaves nothing tracked.
        EnrichCallSession enrichCallSession = newEnrichCallSession(mContext, mSlotId, recipient);
        enrichCallSession.createEnrichCallSession(sessionType);
        onNewOutgoingEnrichCallSession(recipient, enrichCallSession);
        return enrichCallSession;
    }

    /**
     * Adds the newly created outgoing session to the recipient's session list
     *
     * @param recipient,         outgoing encall session recipient
     * @param enrichCallSession, outgoing encall session
     */
    private void onNewOutgoingEnrichCallSession(ContactId recipient, EnrichCallSession enrichCallSession) {
        addToSessionList(recipient, enrichCallSession);
    }

    /**
     * Tracks an incoming session and hands it to the handler for its session type
     *
     * @param enrichCallSession
     */
    @Override
    public void onIncomingEnrichCallSession(EnrichCallSession enrichCallSession) {
        EnrichCallSessionType sessionType = getEnrichCallSessionType(enrichCallSession);

        // Finds the first session in list order with the same type for this contact.
        EnrichCallSession activeSession = getActiveSession(enrichCallSession.getContact(), enrichCallSession.getEnrichCallSessionType());
        if (activeSession != null) {
            handleExistingDuplicateSessionScenario(enrichCallSession);
        }

        SLogger.dbg(TAG, mSlotId, "onIncomingEnrichCallSession sessionType: " + sessionType + " sessionId: " + enrichCallSession.getSessionId());
        // The session is tracked before the type-specific handling below runs.
        addToSessionList(enrichCallSession.getContact(), enrichCallSession);

        EnCallContact enCallContact = EnCallContact.fromContactId(mContext, mSlotId, enrichCallSession.getContact());
        switch (sessionType) {
            case CALL_COMPOSER:
                // The MSRP listener is attached before the invitation is accepted; post call
                // sessions below follow the same order.
                enrichCallSession.setMsrpListener(new CallComposerMtMsrpHandler(mContext, mSlotId, enrichCallSession.getContact()));
                enrichCallSession.acceptInvitation();
                break;
            case SHARED_SKETCH:
                // Sketch and map invitations are not accepted here; the session goes to the live
                // sketch manager, and acceptance is available through
                // LiveSketch.acceptLiveSketchInvitation.
                mLiveSketchManager.handleInComingLiveSketchSession(enCallContact, enrichCallSession);
                EnCallIntents.sendSharedSketchInviteIntent(mContext, mSlotId, enrichCallSession.getContact().toString());
                break;
            case SHARED_MAP:
                mLiveSketchManager.handleInComingLiveSketchSession(enCallContact, enrichCallSession);
                EnCallIntents.sendSharedMapInviteIntent(mContext, mSlotId, enrichCallSession.getContact().toString());
                break;
            case POST_CALL:
                enrichCallSession.setMsrpListener(new PostCallMtHandler(mContext, mSlotId, enrichCallSession.getContact()));
                enrichCallSession.acceptInvitation();
                EnCallIntents.sendPostCallInviteIntent(mContext, mSlotId, enrichCallSession.getContact().toString());
                break;
            default:
                // Any other type is only logged, and the session stays in the list it was added to
                // above.
                SLogger.dbg(TAG, mSlotId, "Invalid sessionType: " + sessionType + " for sessionId: " + enrichCallSession.getSessionId());
        }
    }

    /**
     * Duplicate sessions for the same recipient and session type are currently left as they are.
     *
     * @param enrichCallSession
     */
    private void handleExistingDuplicateSessionScenario(EnrichCallSession enrichCallSession) {
    }

    private void addToSessionList(ContactId recipient, EnrichCallSession enrichCallSession) {
        EnCallContact enCallContact = getEnCallContact(recipient);
        // getOrDefault supplies a fresh list for a contact without an entry, and the put below
        // stores it; for an existing contact it stores the same list again. Adding one session
        // twice gives two entries.
        List<EnrichCallSession> sessions = (List) mEnrichCallSessions.getOrDefault(enCallContact, new ArrayList<>());
        if (sessions != null) {
            sessions.add(enrichCallSession);
        }
        mEnrichCallSessions.put(enCallContact, sessions);
    }

    /**
     * Retrieves the active encallSession for the specified contact and EnrichCallSessionType
     *
     * @param recipient
     * @param enrichedCallSessionType
     * @return EnrichCallSession
     */
    @Override
    public EnrichCallSession getActiveSession(ContactId recipient, EnrichCallSessionType enrichedCallSessionType) {
        // Returns the first session of the given type in list order, whatever its state, or null
        // when there is no entry or no match.
        EnCallContact enCallContact = getEnCallContact(recipient);
        List<EnrichCallSession> sessions = (List) mEnrichCallSessions.get(enCallContact);
        if (sessions == null) {
            return null;
        }
        for (EnrichCallSession session : sessions) {
            if (session.getEnrichCallSessionType() == enrichedCallSessionType) {
                return session;
            }
        }
        return null;
    }

    private EnCallContact getEnCallContact(ContactId recipient) {
        return EnCallContact.fromContactId(mContext, mSlotId, recipient);
    }

    /**
     * Package-private and not final, so a subclass in this package can supply the session that
     * initiateEnrichedCallSession uses.
     */
    EnrichCallSession newEnrichCallSession(Context context, int simSlot, ContactId recipient) {
        return new EnrichCallSession(context, simSlot, recipient);
    }

    private EnrichCallSessionType getEnrichCallSessionType(EnrichCallSession session) {
        return session.getEnrichCallSessionType();
    }

    /**
     * Removes the terminated session from the contact's session list,
     * and drops the contact once no sessions remain
     *
     * @param contact
     * @param currentSession currentSession details
     */
    @Override
    public void onSessionTerminated(EnCallContact contact, EnrichCallSession currentSession) {
        List<EnrichCallSession> sessions = (List) mEnrichCallSessions.get(contact);
        if (sessions != null) {
            // List.remove drops the first element equal to currentSession; a session that is not
            // in the list leaves it unchanged.
            sessions.remove(currentSession);
            // With the emptied entry gone, hasActiveEnCallSession returns false and
            // getEnCallSessionTag returns null for this contact.
            if (sessions.size() == 0) {
                mEnrichCallSessions.remove(contact);
            }
        }
    }

}
