/*
 * Keeps per-slot bookkeeping for shared sketch and shared map sessions during a call, keyed by
 * EnCallContact. Outgoing requests go through createSharedSketchService or createSharedMapService,
 * which check the profile rule and the remote capability, start a live sketch session and wrap it
 * in SharedSketchImpl or SharedMapImpl. Incoming ones arrive as an EnrichCallSession in
 * handleInComingLiveSketchSession and are wrapped the same way. Two pairs of maps are kept: the
 * wrappers handed to callers, and the ILiveSketch sessions registered and dropped through
 * addToSessionsList and removeFromSessionsList, which ringing and rejection of incoming
 * connections act on.
 */
package com.bravelin.rcsservice.enrichedcalling.incall.livesketch;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.core.EnCallContact;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.gsma.enrichedcalling.incall.SharedMapImpl;
import com.bravelin.rcsservice.gsma.enrichedcalling.incall.SharedSketchImpl;
import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnCallManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketch;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.HashMap;
import java.util.Map;

public class LiveSketchManager implements ILiveSketchManager {

    /**
     * Replaced below by the application context when a context is given, so the stored reference
     * lives with the process rather than with one component; a null context stays null.
     */
    private Context mContext = null;
    private final int mSlotId;
    private final IEnrichCallRule mEnrichCallRule;
    private final ICapabilityManager mCapabilityManager;
    /**
     * ILiveSketch sessions per contact, filled by addToSessionsList only for SHARED_SKETCH
     * sessions and read when ringing or rejecting an incoming shared sketch.
     */
    private final Map mSharedSketchSessions = new HashMap();
    /**
     * Same as the sketch sessions map but for SHARED_MAP sessions.
     */
    private final Map mSharedMapSessions = new HashMap();
    /**
     * Wrappers returned to callers per contact; an entry is replaced whenever a new session is
     * created for the same contact, and dropped by removeLiveSketchService.
     */
    private final Map mSharedSketchServicesMap = new HashMap();
    private final Map mSharedMapServicesMap = new HashMap();
    private final String TAG = "[GSMA][INCL]";

    public LiveSketchManager(Context context, int slotId) throws RcsProfileIllegalStateException {
        mContext = context;
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mSlotId = slotId;

        // The profile and capability lookups use the caller's context, not the application one.
        // The rule is read once here and reused by every authorization check, and a
        // RcsProfileIllegalStateException from these lookups is passed to the caller rather than
        // caught.
        IRcsProfileManager rcsProfileManager = IRcsProfileManager.getInstance(context, slotId);
        mEnrichCallRule = rcsProfileManager.getProfile().getEnrichCallServiceRule();

        mCapabilityManager = ICapabilityManager.getInstance(context, slotId);
    }

    @Override
    public ISharedSketch createSharedSketchService(String destination) {

        // Both the profile rule and the remote capability must allow shared sketch before any
        // session is started.
        boolean sharedSketchAuthorized = mEnrichCallRule.isSharedSketchAuthorized();

        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, destination);
        // The formatted number is used both for the capability check and as the source of the map
        // key below.
        String formattedNumber = phoneNumberUtil.formatPhoneNumber();

        if (!sharedSketchAuthorized || !hasCapability(formattedNumber, ParticipantCapability.CapabilityType.SHARED_SKETCH)) {
            SLogger.err(TAG, mSlotId, "Shared Sketch is not supported");
            return null;
        }

        // On success an outgoing session is started and its wrapper stored, replacing any earlier
        // wrapper for the contact. A profile that is not ready yields null, the same as an
        // unsupported destination, so callers cannot tell the two apart from the return value.
        try {
            EnCallContact enCallContact = EnCallContact.fromContact(mContext, mSlotId, formattedNumber);
            ISharedSketch sharedSketchService = newSharedSketchSession(mContext, mSlotId, enCallContact);

            mSharedSketchServicesMap.put(enCallContact, sharedSketchService);
            return sharedSketchService;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }

        return null;
    }

    @VisibleForTesting
    ISharedSketch newSharedSketchSession(Context context, int slotId, EnCallContact enCallContact) throws RcsProfileIllegalStateException {
        return new SharedSketchImpl(initiateLiveSketchSession(context, slotId, enCallContact, EnrichCallSessionType.SHARED_SKETCH));
    }

    @Override
    public ISharedMap createSharedMapService(String destination) {

        // Same flow as the sketch path, but against the map rule and the SHARED_MAP capability.
        boolean sharedMapAuthorized = mEnrichCallRule.isSharedMapAuthorized();

        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, destination);
        String formattedNumber = phoneNumberUtil.formatPhoneNumber();

        if (!sharedMapAuthorized || !hasCapability(formattedNumber, ParticipantCapability.CapabilityType.SHARED_MAP)) {
            SLogger.err(TAG, mSlotId, "Shared Map is not supported");
            return null;
        }

        EnCallContact enCallContact = EnCallContact.fromContact(mContext, mSlotId, formattedNumber);
        try {
            ISharedMap sharedMapService = newSharedMapSession(mContext, mSlotId, enCallContact);

            mSharedMapServicesMap.put(enCallContact, sharedMapService);
            return sharedMapService;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }

        return null;
    }

    @VisibleForTesting
    ISharedMap newSharedMapSession(Context context, int slotId, EnCallContact enCallContact) throws RcsProfileIllegalStateException {
        return new SharedMapImpl(initiateLiveSketchSession(context, slotId, enCallContact, EnrichCallSessionType.SHARED_MAP));
    }

    private boolean hasCapability(String contact, ParticipantCapability.CapabilityType capabilityType) {
        // Only a checkCapability result of exactly 1 counts as supported; any other value is
        // treated as unsupported.
        return mCapabilityManager.checkCapability(contact, capabilityType) == 1;
    }

    @Override
    public ISharedSketch getMatchingIncomingSharedSketchSession(String remoteContact) {
        EnCallContact enCallContact = EnCallContact.fromContact(mContext, mSlotId, remoteContact);

        // When a wrapper exists, the ILiveSketch registered under the same key is told to send
        // ringing, so a session must already have been added through addToSessionsList. With no
        // wrapper, null is returned and nothing is sent.
        ISharedSketch iSharedSketch = (ISharedSketch) mSharedSketchServicesMap.get(enCallContact);
        if (iSharedSketch != null) {
            getSharedSketchSession(enCallContact).sendRinging();
        }
        return iSharedSketch;
    }

    @Override
    public ISharedMap getMatchingIncomingSharedMapSession(String remoteContact) {
        EnCallContact enCallContact = EnCallContact.fromContact(mContext, mSlotId, remoteContact);

        // Same lookup and ringing as the sketch variant, using the map wrappers and map sessions.
        ISharedMap iSharedMapService = (ISharedMap) mSharedMapServicesMap.get(enCallContact);
        if (iSharedMapService != null) {
            getSharedMapSession(enCallContact).sendRinging();
        }
        return iSharedMapService;
    }

    private ILiveSketch getSharedSketchSession(EnCallContact enCallContact) {
        return (ILiveSketch) mSharedSketchSessions.get(enCallContact);
    }

    private ILiveSketch getSharedMapSession(EnCallContact enCallContact) {
        return (ILiveSketch) mSharedMapSessions.get(enCallContact);
    }

    @Override
    public void handleInComingLiveSketchSession(EnCallContact enCallContact, EnrichCallSession enrichCallSession) {
        SLogger.dbg(TAG, mSlotId, "enrichCallSession: " + enrichCallSession.getSessionId());
        ISharedSketch iSharedSketchService;
        ISharedMap iSharedMapService;

        // Only SHARED_SKETCH and SHARED_MAP sessions are handled; any other type is ignored. Each
        // put stores the wrapper already in the map, or null when creating it failed because the
        // profile was not ready.
        EnrichCallSessionType enrichCallSessionType = enrichCallSession.getEnrichCallSessionType();

        if (enrichCallSessionType == EnrichCallSessionType.SHARED_SKETCH) {
            iSharedSketchService = getSharedSketchServices(enCallContact, enrichCallSession);
            mSharedSketchServicesMap.put(enCallContact, iSharedSketchService);
        } else if (enrichCallSessionType == EnrichCallSessionType.SHARED_MAP) {
            iSharedMapService = getSharedMapServices(enCallContact, enrichCallSession);
            mSharedMapServicesMap.put(enCallContact, iSharedMapService);
        }
    }

    @Override
    public void addToSessionsList(EnCallContact enCallContact, ILiveSketch iLiveSketch) {

        // Routes by the type of the session's own EnrichCallSession; a later session for the same
        // contact replaces an earlier one.
        if (iLiveSketch.getEnrichCallSession().getEnrichCallSessionType() == EnrichCallSessionType.SHARED_SKETCH) {
            mSharedSketchSessions.put(enCallContact, iLiveSketch);
        } else if (iLiveSketch.getEnrichCallSession().getEnrichCallSessionType() == EnrichCallSessionType.SHARED_MAP) {
            mSharedMapSessions.put(enCallContact, iLiveSketch);
        }
    }

    @Override
    public void removeFromSessionsList(EnCallContact enCallContact, ILiveSketch iLiveSketch) {
        // The two-argument remove drops the entry only while the contact still maps to an equal
        // session. Example: adding A then B for contact C leaves C→B, and removing (C, A) keeps
        // C→B.
        if (iLiveSketch.getEnrichCallSession().getEnrichCallSessionType() == EnrichCallSessionType.SHARED_SKETCH) {
            mSharedSketchSessions.remove(enCallContact, iLiveSketch);
        } else if (iLiveSketch.getEnrichCallSession().getEnrichCallSessionType() == EnrichCallSessionType.SHARED_MAP) {
            mSharedMapSessions.remove(enCallContact, iLiveSketch);
        }
    }

    @Override
    public void removeLiveSketchService(EnCallContact enCallContact, EnrichCallSession enrichCallSession) {
        // Drops only the wrapper; the ILiveSketch in the session maps stays until
        // removeFromSessionsList.
        EnrichCallSessionType enrichCallSessionType = enrichCallSession.getEnrichCallSessionType();
        if (enrichCallSessionType == EnrichCallSessionType.SHARED_SKETCH) {
            mSharedSketchServicesMap.remove(enCallContact);
        } else if (enrichCallSessionType == EnrichCallSessionType.SHARED_MAP) {
            mSharedMapServicesMap.remove(enCallContact);
        }
    }

    @Override
    public void rejectInValidIncomingSharedSketchConnection(String remoteContact) {
        EnCallContact enCallContact = EnCallContact.fromContact(mContext, mSlotId, remoteContact);

        // Nothing happens when no session is registered for the contact.
        if (mSharedSketchSessions.containsKey(enCallContact)) {
            ILiveSketch iLiveSketch = (ILiveSketch) mSharedSketchSessions.get(enCallContact);
            if (iLiveSketch != null) {
                rejectInvalidInvitation(iLiveSketch);
            }
        }
    }

    @Override
    public void rejectInValidIncomingSharedMapConnection(String remoteContact) {
        EnCallContact enCallContact = EnCallContact.fromContact(mContext, mSlotId, remoteContact);

        if (mSharedMapSessions.containsKey(enCallContact)) {
            ILiveSketch iLiveSketch = (ILiveSketch) mSharedMapSessions.get(enCallContact);
            if (iLiveSketch != null) {
                rejectInvalidInvitation(iLiveSketch);
            }
        }
    }

    private void rejectInvalidInvitation(ILiveSketch iLiveSketch) {
        // Rejection goes through the EnrichCallSession behind the live sketch, not through the
        // wrapper.
        iLiveSketch.getEnrichCallSession().rejectInvalidInvitation();
    }

    @VisibleForTesting
    ISharedSketch getSharedSketchServices(EnCallContact enCallContact, EnrichCallSession session) {
        try {
            // An existing wrapper wins, so the passed session is only wrapped when the contact has
            // none yet. Returns null when the profile is not ready.
            if (mSharedSketchServicesMap.get(enCallContact) == null) {
                ISharedSketch sketchService = sharedSketchfromSession(mContext, mSlotId, enCallContact, session);
                mSharedSketchServicesMap.put(enCallContact, sketchService);
            }
            return  (ISharedSketch) mSharedSketchServicesMap.get(enCallContact);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        return  null;
    }

    @VisibleForTesting
    private static ISharedSketch sharedSketchfromSession(Context context, int slotId, EnCallContact enCallContact, EnrichCallSession session) throws RcsProfileIllegalStateException {
        return  new SharedSketchImpl(liveSketchFromSession(context, slotId, enCallContact, session));
    }

    @VisibleForTesting
    ISharedMap getSharedMapServices(EnCallContact enCallContact, EnrichCallSession session) {
        try {
            // Same get-or-create rule as getSharedSketchServices, for map wrappers.
            if (mSharedMapServicesMap.get(enCallContact) == null) {
                ISharedMap sharedMapService = sharedMapfromSession(mContext, mSlotId, enCallContact, session);
                mSharedMapServicesMap.put(enCallContact, sharedMapService);
            }
            return  (ISharedMap) mSharedMapServicesMap.get(enCallContact);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        return  null;
    }

    @VisibleForTesting
    private static ISharedMap sharedMapfromSession(Context context, int slotId, EnCallContact enCallContact, EnrichCallSession session) throws RcsProfileIllegalStateException {
        return new SharedMapImpl(liveSketchFromSession(context, slotId, enCallContact, session));
    }

    @VisibleForTesting
    private static ILiveSketch liveSketchFromSession(Context context, int slotId, EnCallContact enCallContact, EnrichCallSession session) throws RcsProfileIllegalStateException {
        // The new ILiveSketch is given whatever ILiveSketchManager.getInstance returns for the
        // slot, not a reference to this object, together with an IEnCallManager built for that
        // manager.
        ILiveSketchManager iLiveSketchManager = ILiveSketchManager.getInstance(context, slotId);
        IEnCallManager iEnCallManager = IEnCallManager.getInstance(context, slotId, iLiveSketchManager);
        return ILiveSketch.fromIncomingSession(context, slotId, enCallContact, session, iLiveSketchManager, iEnCallManager);
    }

    @VisibleForTesting
    private static ILiveSketch initiateLiveSketchSession(Context context, int slotId, EnCallContact enCallContact, EnrichCallSessionType sessionType) throws RcsProfileIllegalStateException {
        // Same wiring as liveSketchFromSession, but starts an outgoing session of the requested
        // type instead of adopting an incoming one.
        ILiveSketchManager iLiveSketchManager = ILiveSketchManager.getInstance(context, slotId);
        IEnCallManager iEnCallManager = IEnCallManager.getInstance(context, slotId, iLiveSketchManager);
        return ILiveSketch.initiateSession(context, slotId, enCallContact, sessionType, iLiveSketchManager, iEnCallManager);
    }
}
