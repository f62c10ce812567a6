/*
 * Holds one chat participant's phone number after PhoneNumberUtil formatting, built either from a
 * plain string or from a length-prefixed byte array read through DataRcsReader. That stored number
 * drives every other member. It is written back out as a length byte followed by its bytes, used
 * for equality and hashing, and wrapped in the services-level ContactId. If the byte-array input
 * is rejected, the number stays null, and the serializing and converting methods then return null.
 */
package com.bravelin.rcsservice.chat.participant;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataWriter;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.io.IOException;
import java.util.Objects;

public class ContactId implements IShannonContactId {

    private final static String TAG = "[CHAT][PART]";
    /**
     * Null until a constructor accepts a number. The byte-array constructor can leave it null.
     */
    private String mContact = null;
    private final int mSlotId;
    private final Context mContext;

    public ContactId(Context context, int slotId, String number) {
        mContext = context;
        mSlotId = slotId;
        String formattedNumber = new PhoneNumberUtil(mContext, mSlotId, number).formatPhoneNumber();
        mContact = formattedNumber;
    }

    public ContactId(Context context, int slotId, byte[] contact) {
        mContext = context;
        mSlotId = slotId;
        int byteArrayLength = contact.length - 1; // -1 because of first byte
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, contact);
        String printable = dataRcsReader.getStringWithByteLength();
        String formattedNumber = new PhoneNumberUtil(mContext, mSlotId, printable).formatPhoneNumber();

        if(formattedNumber != null) {
            // For example, a 23-byte array holding an 11-character number gives 22 - 11 = 11
            // leftover bytes, so it is rejected.
            int leftover = byteArrayLength - formattedNumber.length();
            // A leftover of 0 or 1 byte is accepted. Anything larger is taken as more than one
            // packed number, and mContact stays null, so toString and getContactIdWithSize then
            // yield null.
            if(leftover > 1) {
                SLogger.err(TAG, mSlotId, "more than one participant exist. Unable to process: " + leftover);
            }else{
                mContact = formattedNumber;
                SLogger.dbg(TAG, mSlotId, "byteArray conversion successful: " + mContact);
            }
        }else{
            SLogger.err(TAG, mSlotId, "formattedNumber is null");
        }
    }

    @Override
    public String toString() {
        return mContact;
    }

    /**
     * byte array of contact number w/ length byte of contact being added in front
     */
    @Override
    public byte[] getContactIdWithSize(){
        // Guards against a contact rejected by the byte-array constructor.
        if(mContact == null) {
            return null;
        }
        DataWriter dataWriter = new DataWriter();
        try {
            // The prefix holds the character count, mirroring the length byte the byte-array
            // constructor reads.
            dataWriter.writeByte(mContact.length());
            byte[] contactBytes = new byte[mContact.getBytes().length];
            System.arraycopy(mContact.getBytes(), 0, contactBytes, 0, mContact.length());
            dataWriter.writeBytes(contactBytes);
        } catch (IOException e) {
            // On failure, whatever was written before the exception is still returned.
            e.printStackTrace();
        }
        return dataWriter.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactId contactId = (ContactId) o;
        // Two instances whose numbers are both null compare as equal.
        return Objects.equals(mContact, contactId.mContact);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mContact);
    }

    @Override
    public com.garvivan.services.rcs.contact.ContactId getGsmaContactId() {
        com.garvivan.services.rcs.contact.ContactId gsmaContactId = null;
        if (mContact != null) {
            gsmaContactId = new com.garvivan.services.rcs.contact.ContactId(mContact);
        } else {
            // Callers get null here and must check for it.
            SLogger.err(TAG, mSlotId, "getGsmaContactId return null");
        }
        return gsmaContactId;
    }
}
