/*
 * Wraps a contact identifier for a SIM card; the static factories build the implementation from a
 * GSMA ContactId, a string or a byte array.
 */
package com.bravelin.rcsservice.interfaces.chat.participant;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;

public interface IShannonContactId {
    ContactId getGsmaContactId();

    byte[] getContactIdWithSize();

    static IShannonContactId fromGsma(Context context, int simCard, ContactId contactId) {
        // Converts through toString, so a GSMA id is built by the same string constructor that
        // fromString uses.
        return fromString(context, simCard, contactId.toString());
    }

    static IShannonContactId fromString(Context context, int simCard, String contactId) {
        // Fully qualified because the simple name ContactId already refers to the imported GSMA
        // class.
        return new com.bravelin.rcsservice.chat.participant.ContactId(context, simCard, contactId);
    }

    static IShannonContactId fromByteArray(Context context, int simCard, byte[] contactId) {
        return new com.bravelin.rcsservice.chat.participant.ContactId(context, simCard, contactId);
    }
}
