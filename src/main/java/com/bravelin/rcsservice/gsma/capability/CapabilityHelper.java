/*
 * Requests contact capabilities from the network over SIP OPTIONS or presence, normalising each
 * number with PhoneNumberUtil first. Presence requests pass through UpToDateFilter so only
 * contacts it does not drop go to the network. Each presence request id is recorded with its
 * contact set and a via-intent flag. mClientListener reads and removes these entries when the
 * reply arrives, feeds the answered and unanswered contacts back into the filter, and can
 * rebroadcast table-based masks through sendCapabilityViaIntent. The synchronized request methods
 * and the listener share one instance lock over mQueryTypeIdMap, mIsRequestedViaIntent and
 * mContactSet.
 */
package com.bravelin.rcsservice.gsma.capability;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.android.ims.IRcsPresenceListener;
import com.android.ims.RcsException;
import com.android.ims.RcsManager;
import com.android.ims.RcsPresence;
import com.bravelin.rcsservice.datamodels.types.uce.RcsUceIntents;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.RcsContactUceCapability;
import com.bravelin.rcsservice.uce.RcsOptionsManager;
import com.bravelin.rcsservice.util.CursorUtil;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Requests contact capabilities via OPTIONS or presence and reports the results. */
public class CapabilityHelper implements ICapabilityHelper {

    private static final String TAG = "[GSMA][CAPA]";
    private final Context mContext;
    final int mSlotId;
    private final ICapabilityTable mCapabilityTable;

    /**
     * Raw map from presence request id (boxed int) to the HashSet of formatted contacts sent in
     * that request. onCapabilitiesReceived removes the entry, so each entry is consumed once.
     * Triggers that send nothing can store under -1, which overwrites any earlier -1 entry.
     */
    final HashMap mQueryTypeIdMap;

    /**
     * Raw map from presence request id to a Boolean. When the value is true, the reply's contacts
     * are also rebroadcast from the capability table. Entries are removed alongside
     * mQueryTypeIdMap in the listener.
     */
    final HashMap mIsRequestedViaIntent;

    /**
     * Scratch set that is reassigned on every request and again in the listener, so it only holds
     * meaning inside one locked section. Read or write it only while holding the instance lock.
     */
    private HashSet mContactSet;

    /**
     * Its remove methods drop contacts from a list before a presence query. Its add methods record
     * the contacts a reply has settled.
     */
    private final UpToDateFilter mUpToDateFilter;

    /**
     * One helper serves one SIM slot. The capability table, filter and every manager lookup below
     * are keyed by slotId.
     */
    public CapabilityHelper(final Context context, final int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mContext = context;
        mSlotId = slotId;

        mCapabilityTable = ICapabilityTable.getInstance(context, slotId);

        mQueryTypeIdMap = new HashMap();
        mIsRequestedViaIntent = new HashMap();

        mUpToDateFilter = new UpToDateFilter(context, slotId);
    }

    @Override
    public synchronized void requestSingleContactCapabilities(final String contact) {
        // The formatted number is used both for the network query and as the mQueryTypeIdMap
        // member. A reply can only clear it from the set if the reply URI yields the same string.
        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        String formattedContact = phoneNumberUtil.formatPhoneNumber();

        SLogger.dbg(TAG, mSlotId, "requestSingleContactCapabilities, formattedContact: "
                + formattedContact);

        // Fetched before the branch but only used on the presence path.
        final RcsManager rcsManager = RcsManager.getInstance(mContext, mSlotId);

        SLogger.dbg(
                TAG,
                mSlotId,
                "requestSingleContactCapabilities, getCapabilityDiscoveryType: 0x"
                        + Integer.toHexString(
                                RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId)));

        // Discovery type 0 uses SIP OPTIONS, anything else uses presence
        if (RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId) == 0) {
            try {
                // Each OPTIONS query takes a fresh handle. Nothing is recorded in mQueryTypeIdMap
                // for it, and mClientListener is not passed.
                int requestId = RcsOptionsManager.getOptionsHandle(mContext, mSlotId);
                RcsOptionsManager.getRcsOptionsInterface(mContext, mSlotId, mCapabilityTable)
                        .getContactCap(requestId, formattedContact, mSlotId);
            } catch (RemoteException e) {
                // The failure is only printed; the caller gets no signal.
                e.printStackTrace();
            }
        } else {
            try {
                RcsPresence rcsPresenceInterface = rcsManager.getRcsPresenceInterface();
                // With no presence interface nothing is queried and nothing is logged.
                if (rcsPresenceInterface != null) {
                    // Only stale contacts are queried, and the queried contact is recorded in
                    // mQueryTypeIdMap so the reply is matched to it.
                    boolean needUpdate = checkContactCapabilitiesDetails(formattedContact);

                    // -1 means no request went out. In that case it is only logged, and no map
                    // entry is written.
                    int requestId = -1;
                    if (needUpdate) {
                        requestId =
                                rcsPresenceInterface.requestCapability(
                                        Collections.singletonList(formattedContact),
                                        mClientListener);
                        // The entry is written after requestCapability returns. This method holds
                        // the instance lock, so a reply delivered at once waits in the listener's
                        // synchronized block until the entry exists.
                        mContactSet = new HashSet();
                        mContactSet.add(formattedContact);
                        mQueryTypeIdMap.put(requestId, mContactSet);
                        mIsRequestedViaIntent.put(requestId, false);
                    }

                    SLogger.dbg(
                            TAG,
                            mSlotId,
                            "requestSingleContactCapabilities, result of requestCapability: "
                                    + requestId);
                }
            } catch (RcsException e) {
                SLogger.err(TAG, mSlotId, "RcsException: ", e);
            }
        }
    }

    @Override
    public void triggerIndividualCapabilityOptions(final String[] contacts) {
        // Not synchronized, since this OPTIONS path touches none of the shared maps or
        // mContactSet.
        for (String contact : contacts) {
            // break ends the whole loop, so {"a", "", "b"} queries only "a". A null formatted
            // number, by contrast, skips just that entry.
            if (contact == null || contact.isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "triggerIndividualCapabilityOptions, Invalid contact");
                break;
            }

            PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
            String formattedContact = phoneNumberUtil.formatPhoneNumber();

            if (formattedContact != null) {
                SLogger.dbg(
                        TAG,
                        mSlotId,
                        "triggerIndividualCapabilityOptions, formattedContact: "
                                + formattedContact);

                try {
                    // Each contact gets its own handle and request. The returned status is only
                    // logged.
                    int requestId = RcsOptionsManager.getOptionsHandle(mContext, mSlotId);
                    int status =
                            RcsOptionsManager.getRcsOptionsInterface(
                                            mContext, mSlotId, mCapabilityTable)
                                    .getContactCap(requestId, formattedContact, mSlotId);
                    SLogger.dbg(
                            TAG,
                            mSlotId,
                            "triggerIndividualCapabilityOptions, status: " + status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else {
                SLogger.dbg(
                        TAG,
                        mSlotId,
                        "triggerIndividualCapabilityOptions, formattedContact is null");
            }
        }
    }

    @Override
    public synchronized void triggerIndividualCapabilityPresence(
            final String[] contacts,
            final boolean forced,
            final boolean isForcedNonRcs,
            final boolean viaIntent) {
        boolean needUpdate;
        RcsManager rcsManager;

        // One presence availability request is sent per contact, each recorded under its own id.
        for (String contact : contacts) {
            // As in the OPTIONS variant, the first null or empty entry stops processing of all
            // remaining contacts.
            if (contact == null || "".equals(contact)) {
                SLogger.dbg(TAG, mSlotId, "triggerIndividualCapabilityPresence, Invalid contact");
                break;
            }

            PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
            String formattedContact = phoneNumberUtil.formatPhoneNumber();

            if (formattedContact != null) {
                SLogger.dbg(
                        TAG,
                        mSlotId,
                        "triggerIndividualCapabilityPresence, forced: "
                                + forced
                                + ", isForcedNonRcs: "
                                + isForcedNonRcs
                                + ", formattedContact: "
                                + formattedContact);

                rcsManager = RcsManager.getInstance(mContext, mSlotId);

                // Stays -1 when the interface is null, the filter says no refresh is needed, or
                // requestAvailability throws.
                int requestId = -1;
                try {
                    RcsPresence rcsPresenceInterface = rcsManager.getRcsPresenceInterface();
                    if (rcsPresenceInterface != null) {
                        // A forced query consults only the non-RCS filter, so a contact the RCS
                        // filter would drop is still queried. isForcedNonRcs skips even that
                        // check.
                        if (forced) {
                            needUpdate = checkNonRCSContactCapabilitiesDetails(formattedContact);
                            if (isForcedNonRcs || needUpdate) {
                                requestId =
                                        rcsPresenceInterface.requestAvailability(
                                                formattedContact, mClientListener);
                            } else {
                                SLogger.dbg(
                                        TAG,
                                        mSlotId,
                                        "triggerIndividualCapabilityPresence,"
                                                + " Non RCS Contacts Capabilities queried before"
                                                + " Expiry");
                            }
                        } else {
                            // Check if contact can be refreshed
                            needUpdate = checkContactCapabilitiesDetails(formattedContact);

                            if (needUpdate) {
                                requestId =
                                        rcsPresenceInterface.requestAvailability(
                                                formattedContact, mClientListener);
                            } else {
                                SLogger.dbg(
                                        TAG,
                                        mSlotId,
                                        "triggerIndividualCapabilityPresence, Contacts Capabilities"
                                                + " queried before Expiry");
                            }
                        }

                        SLogger.dbg(
                                TAG,
                                mSlotId,
                                "triggerIndividualCapabilityPresence, requestId: " + requestId);

                        // No request went out, so the stored capabilities are broadcast straight
                        // from the table. For a single contact the method returns before recording
                        // anything. With {"x", "y"} and "x" fresh, "x" is broadcast and still
                        // recorded under -1 below.
                        if ((requestId < 0) && viaIntent) {
                            sendCapabilityViaIntent(formattedContact);

                            if (contacts.length == 1) {
                                return;
                            }
                        }
                    }
                } catch (RcsException e) {
                    SLogger.err(
                            TAG,
                            mSlotId,
                            "triggerIndividualCapabilityPresence request error",
                            e);
                }

                // Reached after a sent request, a -1 result with several contacts or no intent,
                // and after an RcsException. Each contact replaces mContactSet and writes its own
                // map entries.
                mContactSet = new HashSet();
                mContactSet.add(formattedContact);
                mQueryTypeIdMap.put(requestId, mContactSet);
                mIsRequestedViaIntent.put(requestId, viaIntent);
            } else {
                SLogger.err(
                        TAG,
                        mSlotId,
                        "triggerIndividualCapabilityPresence formatted contact is null");
            }
        }
    }

    @Override
    public synchronized void triggerListCapabilityPresence(
            final String[] contacts, final boolean isRequestedViaIntent) {

        // The caller's array is overwritten in place with the formatted numbers, as the
        // individual triggers format theirs; entries that cannot be formatted become null and are
        // dropped below.
        for (int i = 0; i < contacts.length; i++) {
            // Not synchronized away from callers: the array is mutated while this method holds the
            // instance lock.
            contacts[i] =
                    new PhoneNumberUtil(mContext, mSlotId, contacts[i]).formatPhoneNumber();
        }

        // Copied into an ArrayList because the fixed-size list from Arrays.asList throws
        // UnsupportedOperationException from removeIf when an element must go.
        List<String> contactList = new ArrayList<>(Arrays.asList(contacts));

        contactList.removeIf(entry -> (entry == null));

        // A contact is dropped if either filter removes it, so only contacts both filters let
        // through are queried.
        mUpToDateFilter.removeRcs(contactList);
        mUpToDateFilter.removeNonRcs(contactList);

        // Unlike the individual trigger, an empty list sends no broadcast even when
        // isRequestedViaIntent is true.
        if (contactList.isEmpty()) {
            SLogger.dbg(
                    TAG, mSlotId, "triggerListCapabilityPresence, Empty contact list");
            return;
        }

        RcsManager rcsManager = RcsManager.getInstance(mContext, mSlotId);
        int requestId = -1;
        try {
            RcsPresence rcsPresenceInterface = rcsManager.getRcsPresenceInterface();
            // With a null interface, requestId stays -1 and the list is still recorded under -1
            // below. An exception returns before any recording.
            if (rcsPresenceInterface != null) {
                requestId = rcsPresenceInterface.requestCapability(contactList, mClientListener);
            }
        } catch (RcsException e) {
            SLogger.err(TAG, mSlotId, "Unable to get RcsPresenceInterface", e);
            return;
        }

        SLogger.dbg(
                TAG, mSlotId, "triggerListCapabilityPresence, result of requestAvailability: "
                        + requestId);

        // Recorded after the request under the same lock the listener takes, so a prompt reply
        // finds its entry.
        mContactSet = new HashSet();
        mContactSet.addAll(contactList);
        mQueryTypeIdMap.put(requestId, mContactSet);
        mIsRequestedViaIntent.put(requestId, isRequestedViaIntent);
    }

    /**
     * Binder callback passed with every presence request. It is created by the field initializer
     * before the constructor body runs, but reads mContext, mSlotId and the maps only when
     * invoked.
     */
    private final IRcsPresenceListener mClientListener =
            new IRcsPresenceListener.Stub() {
                @Override
                public void onPublishUpdated(
                        final int reasonCode,
                        final String reasonPhrase,
                        final int reasonHeaderCause,
                        final String reasonHeaderText) {
                    // Publish results are only logged; no state changes.
                    SLogger.dbg(TAG, mSlotId, "onPublishUpdated, reasonCode: " + reasonCode);
                }

                /**
                 * @param requestId Id returned when the capability request was sent.
                 * @param cinfos Capability status info list for each contact.
                 */
                @Override
                public void onCapabilitiesReceived(
                        final int requestId, final List<RcsContactUceCapability> cinfos) {
                    SLogger.dbg(
                            TAG,
                            mSlotId,
                            "onCapabilitiesReceived, requestId: " + requestId);

                    // Returning here leaves the request's map entries in place.
                    if (cinfos == null) {
                        SLogger.err(
                                TAG,
                                mSlotId,
                                "onCapabilitiesReceived, cinfos null, return");
                        return;
                    }

                    // Same monitor as the synchronized trigger methods. Without it, a reply could
                    // race the recording of its own request id.
                    synchronized (CapabilityHelper.this) {
                    boolean requestViaIntent = false;
                    if (mQueryTypeIdMap.containsKey(requestId)) {
                        mContactSet = (HashSet) mQueryTypeIdMap.get(requestId);
                        mQueryTypeIdMap.remove(requestId);
                    }

                    if (mIsRequestedViaIntent.containsKey(requestId)) {
                        // Unboxes the stored Boolean. The flag stays false when the id was never
                        // recorded.
                        requestViaIntent = (boolean) mIsRequestedViaIntent.get(requestId);
                        mIsRequestedViaIntent.remove(requestId);
                    }

                    ArrayList<String> nonRcsContactList = null;
                    // An empty reply leaves nonRcsContactList null. Every queried contact then
                    // stays in mContactSet and goes to addRcs.
                    if (!cinfos.isEmpty()) {
                        nonRcsContactList = new ArrayList<>();
                        for (RcsContactUceCapability cinfo : cinfos) {
                            // For a URI such as tel:+15550100 this yields "+15550100", the form
                            // that must match the formatted contact in mContactSet.
                            String contact = cinfo.getContactUri().getSchemeSpecificPart();

                            // Broadcasts the mask from the network reply. The GSMA listener then
                            // gets the capabilities re-read from ICapabilityManager for that
                            // contact.
                            RcsUceIntents.sendCapsUpdate(
                                    mContext, contact, cinfo.getCapabilityMask());
                            GsmaCapabilityListenerHandler.getInstance(mSlotId).onCapabilitiesReceived(contact,
                                    (Capabilities) ICapabilityManager.getInstance(mContext, mSlotId).getCapabilities(contact));

                            // An additional broadcast, with the mask rebuilt from the capability
                            // table.
                            if (requestViaIntent) {
                                sendCapabilityViaIntent(contact);
                            }

                            // Removing each answered contact leaves only the unanswered ones. For
                            // example, querying {A, B} with a reply listing only A sends A to
                            // addNonRcs and B to addRcs.
                            mContactSet.remove(contact);
                            nonRcsContactList.add(contact);
                        }
                    }

                    if (nonRcsContactList != null) {
                        mUpToDateFilter.addNonRcs(nonRcsContactList);
                    }

                    if (!mContactSet.isEmpty()) {
                        mUpToDateFilter.addRcs(mContactSet);

                        if (requestViaIntent) {
                            // Unanswered contacts are also broadcast from the table when the
                            // request came via intent, so every queried contact gets a broadcast.
                            for (Object contact : mContactSet) {
                                sendCapabilityViaIntent((String) contact);
                            }
                        }
                    }
                    }
                }

                @Override
                public void onNotifyCapabilitiesUpdate(final List<String> pidfList) {
                    // Presence notifications are only counted in the log; no capability state
                    // changes here.
                    if (pidfList == null) {
                        SLogger.err(TAG, mSlotId, "onNotifyCapabilitiesUpdate pidfList is null");
                        return;
                    }

                    SLogger.dbg(
                            TAG,
                            mSlotId,
                            "onNotifyCapabilitiesUpdate, size: " + pidfList.size());
                }
            };

    /**
     * Returns true only when neither filter drops the contact. A one-element list emptied by
     * removeRcs means no query is sent.
     */
    private boolean checkContactCapabilitiesDetails(final String contact) {

        List<String> contactList = new ArrayList<>(1);
        contactList.add(contact);

        mUpToDateFilter.removeRcs(contactList);

        if (contactList.isEmpty()) {
            return false;
        }

        return checkNonRCSContactCapabilitiesDetails(contact);
    }

    /**
     * Consults only the non-RCS filter. The forced presence path uses it directly to bypass the
     * RCS check.
     */
    private boolean checkNonRCSContactCapabilitiesDetails(final String contact) {

        List<String> contactList = new ArrayList<>(1);
        contactList.add(contact);
        mUpToDateFilter.removeNonRcs(contactList);
        if (contactList.isEmpty()) {
            return false;
        }

        SLogger.dbg(
                TAG,
                mSlotId,
                "checkNonRCSContactCapabilitiesDetails : No filters - Trigger To Network");
        return true;
    }

    @Override
    public void triggerParticipantCapabilityOptions(final String[] contactList) {
        SLogger.dbg(TAG, mSlotId, "triggerParticipantCapabilityOptions");

        try {
            int requestId = RcsOptionsManager.getOptionsHandle(mContext, mSlotId);
            int status =
                    RcsOptionsManager.getRcsOptionsInterface(mContext, mSlotId, mCapabilityTable)
                            .getContactListCap(requestId, contactList, mSlotId);
            SLogger.dbg(
                    TAG,
                    mSlotId,
                    "triggerParticipantCapabilityOptions, status: "
                            + status
                            + " requestId: "
                            + requestId);
        } catch (RemoteException e) {
            // Failures are only printed; the caller gets no status.
            e.printStackTrace();
        }
    }

    /*
     * Builds the capability mask of the contact from the capability table and broadcasts it.
     */
    @Override
    public final void sendCapabilityViaIntent(final String contact) {
        SLogger.dbg(TAG, mSlotId, "sendCapabilityViaIntent contact: " + contact);

        // Looked up by primary key, so contact must match the stored key form exactly.
        Cursor cursor = mCapabilityTable.getCursorSingleRowByPrimaryKey(contact);

        // Without a row, nothing is broadcast for this contact.
        if (cursor == null) {
            SLogger.dbg(TAG, mSlotId, "sendCapabilityViaIntent cursor not available");
            return;
        }

        RcsContactUceCapability.CapabilityBuilder capabilityBuilder =
                new RcsContactUceCapability.CapabilityBuilder(contact);

        // Each column whose value equals 1 adds one capability flag. Any other value, or a missing
        // column, leaves that flag clear.
        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_presence")) {

            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_DISCOVERY_VIA_PRESENCE);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_video_call")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_IP_VIDEO_CALL);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_im_session")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_CHAT_SESSION);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_file_transfer")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_FILE_TRANSFER);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_http_file_transfer")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_FILE_TRANSFER_HTTP);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_file_transfer_via_sms")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_FILE_TRANSFER_SMS);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_geoloc_push")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_GEOLOCATION_PUSH);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_geoloc_push_via_sms")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_GEOLOCATION_PUSH_SMS);
        }

        if (CursorUtil.isColumnValueEqual(
                1, cursor, "capability_chatbot_communication")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_RCS_CHAT_BOT);
        }

        if (CursorUtil.isColumnValueEqual(
                1, cursor, "capability_chatbot_standalone_communication")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_RCS_CHAT_BOT_SA);
        }

        if (CursorUtil.isColumnValueEqual(
                1, cursor, "capability_call_composer_mmtel")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_CALL_COMPOSER_MMTEL);
        }

        if (CursorUtil.isColumnValueEqual(
                1, cursor, "capability_call_composer_msrp")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_CALL_COMPOSER_MSRP);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_shared_map")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_SHARED_MAP);
        }

        if (CursorUtil.isColumnValueEqual(1, cursor, "capability_shared_sketch")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_SHARED_SKETCH);
        }

        if (CursorUtil.isColumnValueEqual(
                1, cursor, "capability_post_call")) {
            capabilityBuilder.add(RcsContactUceCapability.CAPABILITY_POST_CALL);
        }

        // The builder folds the added flags into one int mask. The cursor is closed only after
        // every column has been read.
        int capabilities = capabilityBuilder.build();
        cursor.close();

        SLogger.dbg(
                TAG,
                mSlotId,
                "sendCapaViaIntent, contact: " + contact + "capabilities: " + capabilities);

        // Same broadcast the listener sends, but carrying the table's stored view rather than a
        // network reply.
        RcsUceIntents.sendCapsUpdate(
                mContext, contact, capabilities);
    }
}
