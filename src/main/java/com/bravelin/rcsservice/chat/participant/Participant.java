/*
 * Models one member of a chat on one SIM slot: contact id, nickname, entity URI, status, bot flag,
 * role strings and endpoint list. Roles live in a string set where "Administrator" and "gpmanager"
 * back the admin and group-manager accessors, and incoming role sets are split on ";" and ","
 * before storing. Constructors chain down to the three-argument one, which sets the defaults, then
 * add state, names, roles and copied endpoints. Capability support is read live from the slot's
 * capability table, and equality and hashing depend only on the contact id.
 */
package com.bravelin.rcsservice.chat.participant;

import android.content.Context;

import com.android.internal.util.CollectionUtils;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class Participant implements IParticipant {
    private static final String TAG = "[CHAT][PART]";

    /**
     * Identity of the participant: equals and hashCode use only this field, and a null contact is
     * allowed.
     */
    private final IShannonContactId mContact;
    private String mNickName;
    /**
     * Unknown roles are stored too; ALL_ROLES is used only to log a warning about them.
     */
    private HashSet mRoles;
    private ParticipantStatus mStatus;
    private final Context mContext;
    private final int mSlotId;

    private String mEntityUri;
    private boolean mIsBot;

    /**
     * The endpoint constructor and clone fill this with cloned endpoints, while setEndPoints
     * stores the caller's list as is and getEndPoints returns it directly.
     */
    private LinkedList mEndPoints;

    public Participant(Context context, int slotId, IShannonContactId contact) {
        mEndPoints = new LinkedList<EndPoint>();
        mRoles = new HashSet<>();
        SLogger.dbg(TAG, slotId, "Constructor, contact: " + contact);
        mContext = context;
        mSlotId = slotId;
        mContact = contact;
        // Every other constructor starts from these defaults: UNDEFINED status, no nickname, not a
        // bot, empty roles and endpoints.
        mStatus = ParticipantStatus.UNDEFINED;
        mNickName = null;
        mIsBot = false;
    }

    public Participant(Context context, int slotId, IShannonContactId contact, ParticipantStatus state) {
        this(context, slotId, contact);
        SLogger.dbg(TAG, slotId, "Constructor, state: " + state.name());
        mStatus = state;
    }

    Participant(Context context, int slotId, IShannonContactId contact, ParticipantStatus state,
            String nickName, String entityUri, Set<String> roles) {
        this(context, slotId, contact, state, nickName, entityUri);
        // Roles are split before the supported check, so {"Administrator;gpmanager"} is checked as
        // two roles.
        Set<String> filteredRoles = parseRoles(roles);
        if (!ALL_ROLES.containsAll(filteredRoles)) {
            SLogger.warn(TAG, slotId, "Unknown roles: " + filteredRoles.toString()
                    + ", supported: " + ALL_ROLES.toString());
        }
        // Roles outside ALL_ROLES are still added; the check above only logs.
        mRoles.addAll(filteredRoles);
        SLogger.dbg(TAG, slotId, " roles: " + Arrays.toString(mRoles.toArray()));
    }

    public Participant(Context context, int slotId, IShannonContactId contact, ParticipantStatus state,
                       String nickName, String entityUri, boolean isAdmin, int hasGpManager,
                       LinkedList<EndPoint> endPoints) {
        this(context, slotId, contact, state, nickName, entityUri);
        if (isAdmin) {
            mRoles.add("Administrator");
        }
        // Any positive hasGpManager counts as manager; zero or negative adds nothing.
        if (hasGpManager > 0) {
            mRoles.add("gpmanager");
        }
        SLogger.dbg(TAG, slotId, " with roles: " + Arrays.toString(mRoles.toArray()));
        try {
            // Each endpoint is cloned, so later changes to the caller's endpoints do not reach
            // this participant; a null endPoints list throws NullPointerException here.
            for (EndPoint endPoint : endPoints) {
                this.mEndPoints.add((EndPoint) endPoint.clone());
            }
        } catch (CloneNotSupportedException e) {
            //never happen
        }
        SLogger.dbg(TAG, slotId, " with endpoints: " + Arrays.deepToString(mEndPoints.toArray()));
    }

    private Participant(Context context, int slotId, IShannonContactId contact,
            ParticipantStatus state, String nickName, String entityUri) {
        this(context, slotId, contact, state);
        SLogger.dbg(TAG, slotId, "Constructor, nickName: " + nickName + ", entityUri: " + entityUri);
        mEntityUri = entityUri;
        mNickName = nickName;
    }

    @Override
    public String toString() {
        return  (mContact == null ) ? "Participant{contact='null', nickName='"+ mNickName + "'}" :
                "Participant{contact='" + mContact.toString() + "', nickName='" + mNickName + "'}";
    }

    /**
     * Splits each entry on ";" or ","; e.g. {"a;b", "c"} gives {"a", "b", "c"}. An entry with both
     * delimiters is split once per delimiter with the same regex, and the set drops the repeated
     * pieces.
     */
    private Set<String> parseRoles(Set<String> possibleRoles) {
        String[] delimiters = {";", ","};
        Set<String> roleSet = new HashSet<>();
        for (String role: possibleRoles) {
            boolean isRoleVar = false;
            for (String delimiter: delimiters) {
                if (role.contains(delimiter)) {
                    roleSet.addAll(Arrays.asList(role.split("[;,]")));
                    isRoleVar = true;
                }
            }
            if (!isRoleVar) {
                roleSet.add(role);
            }
        }
        return roleSet;
    }

    /**
     * Returns the integer in the named feature column of the row whose contact column equals this
     * contact, or -1 without a query when the contact is null.
     */
    private int capabilityDbCheck(final String feature) {
        int isSupported = 0;
        if (mContact != null) {
            isSupported = ICapabilityTable.getInstance(mContext, mSlotId).queryIntegerSingleFieldWithNonPK(
                    "contact", mContact.toString(), feature);
            SLogger.dbg(
                    TAG,
                    mSlotId,
                    "capabilityDbCheck, mContact: " + mContact.toString() +
                            ", checking for: " + feature + ", isSupported: " + isSupported);
        } else {
            SLogger.err(TAG, mSlotId, "contact info null, unable to retrieve capability");
            isSupported = -1;
        }
        return isSupported;
    }

    @Override
    public ParticipantCapability.SupportType getCapSupport(ParticipantCapability.CapabilityType capabilityType) {
        // The capability type's query string names the column, and getEnumByInt maps the stored
        // integer, including -1 for a null contact.
        return ParticipantCapability.SupportType.getEnumByInt(capabilityDbCheck(capabilityType.getQueryString()));
    }

    @Override
    public IShannonContactId getContact() {
        return mContact;
    }

    @Override
    public String getContactString() {
        if (mContact == null) {
            return null;
        }
        return mContact.toString();
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public void setNickName(String nickname) {
        this.mNickName = nickname;
    }

    @Override
    public String getEntityUri(){
        return this.mEntityUri;
    }

    @Override
    public void setEntityUri(String eUri){
        this.mEntityUri = eUri;
    }

    @Override
    public boolean isAdmin() {
        return mRoles.contains("Administrator");
    }

    @Override
    public void setIsAdmin(boolean isAdmin) {
        if (isAdmin) {
            mRoles.add("Administrator");
        } else {
            mRoles.remove("Administrator");
        }
    }

    @Override
    public int getGpManage() {
        return mRoles.contains("gpmanager") ? 1 : 0;
    }

    public void setGpManage(int hasGpManager) {
        if (hasGpManager > 0) {
            mRoles.add("gpmanager");
        } else {
            mRoles.remove("gpmanager");
        }
    }

    @Override
    public ParticipantStatus getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(ParticipantStatus status) {
        this.mStatus = status;
    }

    @Override
    public LinkedList getEndPoints() {
        return mEndPoints;
    }

    public void setEndPoints(LinkedList<EndPoint> endPoints) {
        mEndPoints = endPoints;
    }

    @Override
    public Set getRoles() {
        // Callers get a copy, so changing it does not alter isAdmin or getGpManage.
        return CollectionUtils.copyOf(mRoles);
    }

    @Override
    public void setRoles(Set roles) {
        // Replaces all roles, so a set without "Administrator" also clears admin; unknown roles
        // are kept and only logged.
        mRoles.clear();
        mRoles.addAll(parseRoles(roles));
        if (!ALL_ROLES.containsAll(mRoles)) {
            SLogger.warn(TAG, mSlotId, "Unknown roles detected: " + mRoles.toString()
                    + ", supported: " + ALL_ROLES.toString());
        }
    }

    @Override
    public boolean getIsBot() {
        return this.mIsBot;
    }

    @Override
    public void setIsBot(boolean isBot) {
        this.mIsBot = isBot;
    }

    @Override
    public boolean isYourOwn() {
        if (mContact == null) {
            return false;
        }
        // Compared with the slot's own contact id from the common configuration.
        return mContact.equals(ICommonConfiguration.getInstance(mContext, mSlotId).getMyContactId());
    }

    @Override
    public int getStatusInt() {
        // Throws NullPointerException if setStatus was given null.
        return mStatus.getInt();
    }

    @Override
    public int hashCode() {
        // A null contact hashes to the constant alone, matching equals, which treats two null
        // contacts as equal.
        return 217 + ((mContact == null) ? 0 : mContact.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only Participant instances compare; nickname, roles, status and endpoints play no part.
        if (!(obj instanceof Participant)) {
            return false;
        }
        final Participant other = (Participant) obj;
        return (mContact == null && other.mContact == null) ||
                (mContact != null && mContact.equals(other.mContact));
    }

    @Override
    public Object clone () throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so roles and endpoints get new collections to keep
        // the copy independent, while contact and context stay shared.
        final Participant copy = (Participant) super.clone();
        copy.mRoles = new HashSet<>(mRoles);

        copy.mEndPoints = new LinkedList<EndPoint>();
        for (EndPoint each : (LinkedList<EndPoint>) mEndPoints) {
            copy.mEndPoints.add((EndPoint) each.clone());
        }
        return copy;
    }

}
