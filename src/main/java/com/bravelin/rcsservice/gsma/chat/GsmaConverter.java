/*
 * Converts chat participant lists between the GSMA ContactId type and IShannonContactId in both
 * directions. Each call only reads the input list and returns a new LinkedList with one converted
 * entry per element, in input order, after logging under the shared chat tag.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GsmaConverter {
    private static final String TAG = "[GSMA][CHAT]";
    /**
     * Every element must be a ContactId or the cast throws ClassCastException; slotId goes to both
     * the log line and each fromGsma call.
     */
    public static List fromGsmaToShannonContactList(Context context, int slotId, List contacts) {
        SLogger.dbg(TAG, slotId, "fromGsmaToShannonContactList");
        Iterator iterator = contacts.iterator();
        List participants = new LinkedList();
        while (iterator.hasNext()) {
            ContactId contact = (ContactId) iterator.next();
            participants.add(IShannonContactId.fromGsma(context, slotId, contact));
        }
        return participants;
    }

    /**
     * Each ContactId is built from the participant's toString() text, so that text alone sets the
     * GSMA identity; the log uses slot -1 because no slot is passed in.
     */
    public static List fromShannonToGsmaContactList(List contacts) {
        SLogger.dbg(TAG, -1, "fromShannonToGsmaContactList");
        Iterator iterator = contacts.iterator();
        List participants = new LinkedList();
        while (iterator.hasNext()) {
            IShannonContactId contact = (IShannonContactId) iterator.next();
            participants.add(new ContactId(contact.toString()));
        }
        return participants;
    }
}
