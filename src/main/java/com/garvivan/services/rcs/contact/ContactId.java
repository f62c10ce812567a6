package com.garvivan.services.rcs.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact identifier
 */
public class ContactId implements Parcelable {

    /**
     * May be null. equals treats two null identifiers as equal, and toString then returns null.
     */
    private final String contactId;

    /**
     * Constructor
     * 
     * @param contactId contactId
     */
    public ContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * Constructor from parcel
     * 
     * @param source Source parcel
     */
    public ContactId(Parcel source) {
        // Reads the one string that writeToParcel writes. Both sides must keep the same order and
        // type, or the parcel is misread.
        contactId = source.readString();
    }

    /**
     * Describe the kinds of special objects contained in this parcelable's marshaled representation
     * 
     * @return A bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    public int describeContents() {
        // No file descriptors are written, so no special content flags are set.
        return 0;
    }

    /**
     * Write parcelable object
     * 
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
    }

    public String toString() {
        return contactId;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ContactId other = (ContactId) o;

        if (contactId != null ? !contactId.equals(other.contactId) : other.contactId != null)
            return false;

        return true;
    }

    public int hashCode() {
        return contactId != null ? contactId.hashCode() : 0;
    }

    /**
     * Parcelable creator
     */
    public static final Parcelable.Creator<ContactId> CREATOR = new Parcelable.Creator<ContactId>() {
        public ContactId createFromParcel(Parcel source) {
            return new ContactId(source);
        }

        // Used when arrays of ContactId are unparceled.
        public ContactId[] newArray(int size) {
            return new ContactId[size];
        }
    };
}
