/*
 * Wraps a phone number for one SIM slot so that numbers written in different forms can be compared
 * and used as hash keys. The constructor formats the number once and keeps a trailing digit string
 * of it for hashing. equals compares non-domestic numbers exactly and domestic ones through the
 * fuzzy matcher, which is why hashCode rests on the trailing digits rather than the whole string.
 */
package com.bravelin.rcsservice.enrichedcalling.core;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.enrichedcalling.utils.EnCallContactFuzzyMatcher;
import com.bravelin.rcsservice.interfaces.enrichedcalling.core.EnCallContactMatcher;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

/**
 * Class used to uniquely identify contacts through phone number
 */

public class EnCallContact {

    private final int mSlotId;
    private final Context mContext;
    private final String mContact;
    /**
     * Stays null when formatting yields null; only hashCode and toString read it.
     */
    private String lastSevenDigits;
    private final EnCallContactMatcher mEnCallContactFuzzyMatcher;

    public EnCallContact(Context context, int slotId, String contact) {
        mContext = context;
        mSlotId = slotId;
        // Kept in formatted form, which may be null; getContact and toContactId return this form,
        // not the raw input.
        mContact = new PhoneNumberUtil(context, slotId, contact).formatPhoneNumber();
        if (mContact != null) {
            lastSevenDigits = getLastSevenDigits(mContact);
        }
        mEnCallContactFuzzyMatcher = new EnCallContactFuzzyMatcher();
    }

    public static EnCallContact fromContact(Context context, int slotId, String contact) {
        return new EnCallContact(context, slotId, contact);
    }

    public static EnCallContact fromContactId(Context context, int slotId, ContactId contactId) {
        return new EnCallContact(context, slotId, contactId.toString());
    }

    private String getLastSevenDigits(String contact) {
        // Drops every plus sign except a leading one, and every run of other non-digit characters,
        // e.g. "+1 (650) 555-1234" becomes "+16505551234".
        contact = contact.replaceAll("(?!^)\\+|[^+\\d]+", "");
        // Keeps the last eight characters, so "+16505551234" gives "05551234". A string shorter
        // than eight characters is kept whole.
        int startIndex = Math.max(0, contact.length() - 8);
        return contact.substring(startIndex);
    }

    public String getContact() {
        return mContact;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // A plain String is accepted as well as another EnCallContact, so a contact can be
        // compared directly with a raw number.
        if (object == null || (getClass() != object.getClass() && object.getClass() != String.class)) return false;

        String sContact;
        if (object instanceof String) {
            sContact = (String) object;
        } else {
            EnCallContact that = (EnCallContact) object;
            sContact = that.mContact;
        }

        // The domestic test runs on the other value, and a non-domestic value must equal the
        // formatted number character for character; a raw String is not formatted before this
        // comparison.
        if (sContact != null && !new PhoneNumberUtil(mContext, mSlotId, sContact).isDomesticNumber()) {
            return sContact.equals(mContact);
        }

        if (mContact != null) {
            // Domestic numbers go to the fuzzy matcher with this contact's formatted number first
            // and the other value second, which may be null.
            return mEnCallContactFuzzyMatcher.matches(mContact, sContact);
        }

        // With no formatted number of its own, this contact equals only a null number.
        return sContact == null;
    }

    @Override
    public int hashCode() {
        // A number that could not be formatted hashes to zero. Hashing only the trailing digits
        // keeps fuzzily equal contacts in one bucket, as long as they share those digits.
        return lastSevenDigits == null ? 0 : lastSevenDigits.hashCode();
    }

    public ContactId toContactId() {
        return new ContactId(mContact);
    }

    @Override
    public String toString() {
        return "EnCallContact{" +
                "mContact='" + mContact + '\'' +
                ", lastSevenDigits='" + lastSevenDigits + '\'' +
                ", mSlotId=" + mSlotId +
                '}';
    }
}
