/*
 * Serves capability lookups and refresh requests for one SIM slot. getCapabilities normalises a
 * number with PhoneNumberUtil, reads that contact's row from the slot's capability table, and
 * turns its columns into a Capabilities object; both the own-contact getter and the contact getter
 * go through it. Refresh requests go to the slot's capability helper, which uses OPTIONS when
 * RcsOptionsManager reports discovery type 0 and presence otherwise. Listener registration also
 * normalises the number, then hands it to the per-slot GsmaCapabilityListenerHandler, so add and
 * remove for the same input reach the same map key.
 */
package com.bravelin.rcsservice.gsma.capability;

import android.content.Context;
import android.database.Cursor;

import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.RcsOptionsManager;
import com.bravelin.rcsservice.util.CursorUtil;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CapabilityManager implements ICapabilityManager {

    private static final String TAG = "[GSMA][CAPA]";
    private final int mSlotId;
    private final Context mContext;
    private final GsmaCapabilityListenerHandler mGsmaCapabilityListenerHandler;
    /**
     * Package-private and not final, unlike the other fields; it holds the per-slot table returned
     * by ICapabilityTable.getInstance.
     */
    ICapabilityTable mCapabilityTable;

    private final ICapabilityHelper mCapHelper;


    public CapabilityManager(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        // getInstance keeps one handler per slot id, so every CapabilityManager built for the same
        // slot shares one listener map.
        mGsmaCapabilityListenerHandler = GsmaCapabilityListenerHandler.getInstance(slotId);
        mCapabilityTable = ICapabilityTable.getInstance(context, slotId);
        mCapHelper = ICapabilityHelper.getInstance(context, slotId);
    }

    @Override
    public ICapabilities getMyCapabilities() {
        // The device's own contact id comes from the slot configuration, so the lookup is the same
        // stored-row read as for any other contact.
        String contactIdString = ICommonConfiguration.getInstance(mContext, mSlotId).getMyContactIdString();
        SLogger.dbg(TAG, mSlotId, "getMyCapabilities, contactUri: "+contactIdString);
        return getCapabilities(contactIdString);
    }

    @Override
    public ICapabilities getContactCapabilities(String contact) {
        SLogger.dbg(TAG, mSlotId, "getContactCapabilities, contact: "+contact);
        return getCapabilities(contact);
    }

    @Override
    public void requestContactCapabilities(String contact) {
        SLogger.dbg(TAG, mSlotId, "requestContactCapabilities, contact: "+contact);
        // Discovery type 0 picks OPTIONS; any other value picks presence, with the
        // force-to-network and forced-non-RCS-timer flags both off, as the positions used by
        // extRequestCapabilities show.
        if(RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId) == 0){
            mCapHelper.triggerIndividualCapabilityOptions(new String[] {contact});
        } else {
            mCapHelper.triggerIndividualCapabilityPresence(new String [] {contact}, false, false, false);
        }
    }

    @Override
    public void requestListOfContactsCapabilities(List list) {
        SLogger.dbg(TAG, mSlotId, "requestListOfContactsCapabilities");

        // Each list element is cast to ContactId, so any other element type throws
        // ClassCastException; an empty list still sends an empty array to the helper.
        String [] contacts = new String [list.size()];


        for(int iCounter = 0; iCounter < list.size(); iCounter++) {
            // Numbers are normalised one by one so the whole batch reaches the helper in the same
            // format that getCapabilities uses for its key.
            PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext,mSlotId,((ContactId)list.get(iCounter)).toString());
            contacts [iCounter] = phoneNumberUtil.formatPhoneNumber();
        }

        // Trigger OPTION, PRESENCE query
        if(RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId) == 0){
            // Batches use the participant OPTIONS trigger or the list presence trigger, and
            // neither forces a network query.
            mCapHelper.triggerParticipantCapabilityOptions(contacts);
        } else {
            mCapHelper.triggerListCapabilityPresence(contacts, false);
        }
    }

    @Override
    public void requestAllContactsCapabilities() {
        // Only logs; no request is sent for this call.
        SLogger.dbg(TAG, mSlotId, "requestAllContactsCapabilities");
    }


    @Override
    public void addCapabilitiesListener(String contact, ICapabilitiesListener listener) {
        SLogger.dbg(TAG, mSlotId, "addCapabilitiesListener, contacts: "+contact + ", listener: "+listener);

        // Normalising here and in removeCapabilitiesListener means a contact given as "+1 555…" or
        // as "1555…" ends up as the same handler key, as far as formatPhoneNumber maps them alike.
        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        String contactNumber = phoneNumberUtil.formatPhoneNumber();

        mGsmaCapabilityListenerHandler.addCapabilitiesListener(contactNumber, listener);
    }

    @Override
    public void removeCapabilitiesListener(String contact, ICapabilitiesListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeCapabilitiesListener, contacts: "+contact);

        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        String contactNumber = phoneNumberUtil.formatPhoneNumber();

        mGsmaCapabilityListenerHandler.removeCapabilitiesListener(contactNumber, listener);
    }

    @Override
    public Capabilities getCapabilities(String contact) {
        SLogger.dbg(TAG, mSlotId, "getCapabilities, contactId: "+contact);

        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        String contactNumber = phoneNumberUtil.formatPhoneNumber();

        Capabilities capabilities;
        // try-with-resources closes the cursor on every path, including the early null-cursor
        // branch.
        try(Cursor cursor = mCapabilityTable.getCursorSingleRowByPrimaryKey(contactNumber)){
            if(cursor == null){
                SLogger.dbg(TAG, mSlotId, "getCapabilities, Contact is not Available, returning capability as false for all");
                // With no cursor, every flag is false, the list argument is null, and the
                // timestamp is the current time, so callers see a fresh "nothing supported" result
                // and not a stale one.
                capabilities = new Capabilities(mSlotId, false, false, false, false, null, false, false,
                        false, false, false,false, new Date().getTime(), false ,
                        false, false, false,false,false);
            } else {
                // Query if capability support IM session
                boolean isImSessionCapable = CursorUtil.isColumnValueEqual(1, cursor, "capability_im_session");
                // Query if RCS capability support Image share
                boolean isImageShareCapable = CursorUtil.isColumnValueEqual(1, cursor,"capability_image_share");
                // Query if RCS capability support video share
                boolean isVideoShareCapable = CursorUtil.isColumnValueEqual(1, cursor,"capability_video_share");
                // Query if CS capability support video call
                boolean isVideoCallCapable = CursorUtil.isColumnValueEqual(1, cursor,"capability_video_call");
                // Query if RCS capability support file transfer FToHTTP
                boolean isFtHttpCapable = CursorUtil.isColumnValueEqual(1, cursor,"capability_http_file_transfer");
                //Query columns to capture the capability below.
                boolean isFtSupported = CursorUtil.isColumnValueEqual(1, cursor, "capability_file_transfer");
                boolean isFtSmsSupported = CursorUtil.isColumnValueEqual(1, cursor, "capability_file_transfer_via_sms");
                // This reads the same "capability_file_transfer" column as isFtSupported, so the
                // two values are always equal.
                boolean isFtOverMsrpSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_file_transfer");
                boolean isGeolocPushSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_geoloc_push");
                boolean isGeolocPushViaSmsSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_geoloc_push_via_sms");
                boolean isCCMmtelSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_call_composer_mmtel");
                boolean isCCMsrpSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_call_composer_msrp");
                boolean isSharedSketchSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_shared_sketch");
                boolean isSharedMapSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_shared_map");
                boolean isPostCallSupported = CursorUtil.isColumnValueEqual(1, cursor,"capability_post_call");
                boolean isAutomata = CursorUtil.isColumnValueEqual(1, cursor,"automata");

                // Query capability timestamp
                int timestampColumn = 0;
                // The value stays -1 when the "timestamp" column is missing: getColumnIndexOrThrow
                // throws IllegalArgumentException, which is logged, and the object is still built.
                long timestamp = -1;
                try {
                    timestampColumn = cursor.getColumnIndexOrThrow("timestamp");
                    timestamp = cursor.getLong(timestampColumn);
                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, e);
                }

                // The constructor is positional, and the arguments are not passed in the order
                // they were read. For example, a row with capability_im_session = 1 and timestamp
                // 5000 gives true in the third slot and 5000 in the thirteenth.
                capabilities =  new Capabilities(mSlotId, isFtSupported, isImSessionCapable, isImageShareCapable, isVideoShareCapable,
                        new ArrayList<>(), isGeolocPushSupported, isFtOverMsrpSupported,
                        isFtSmsSupported, isVideoCallCapable, isAutomata, isFtHttpCapable, timestamp,
                        isCCMmtelSupported, isCCMsrpSupported, isSharedSketchSupported,
                        isSharedMapSupported,isPostCallSupported,isGeolocPushViaSmsSupported);
            }
        }

        return capabilities;
    }

    @Override
    public void extRequestCapabilities(String number, boolean isForcedToNetwork, boolean isForcedNonRcsTimer) {
        SLogger.dbg(TAG, mSlotId, "extRequestCapabilities, contact: "+ number + "isForced: "+isForcedToNetwork + "isForcedNonRcs: "+ isForcedNonRcsTimer);

        if(RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId) == 0){
            // The two force flags reach only the presence path; the OPTIONS trigger takes just the
            // number.
            mCapHelper.triggerIndividualCapabilityOptions(new String[] {number});
        } else {
            mCapHelper.triggerIndividualCapabilityPresence(new String [] {number}, isForcedToNetwork, isForcedNonRcsTimer, false);
        }
    }

    @Override
    public int checkCapability(String contact, ParticipantCapability.CapabilityType capabilityType) {
        if (contact != null) {

            // Unlike getCapabilities, this queries by the "contact" column using the raw string,
            // without normalising it. The column checked is named by
            // capabilityType.getQueryString(), and its integer value is returned as is.
            int isCapable = mCapabilityTable.queryIntegerSingleFieldWithNonPK("contact",contact, capabilityType.getQueryString());

            SLogger.dbg(TAG, mSlotId, "capabilityDbCheck, mContact: "+contact + ", checking for: " + capabilityType + ", isSupported: "+isCapable);
            return isCapable;
        } else {
            SLogger.err(TAG, mSlotId, "contact info null, unable to retrieve capability");
            // -1 marks a null contact, as distinct from whatever the table query returns for a
            // known one.
            return -1;
        }
    }
}
