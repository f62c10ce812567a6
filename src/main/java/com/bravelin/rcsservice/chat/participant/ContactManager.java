/*
 * Keeps one SIM slot's blocked-address set in memory, mirrored in the blocked table, and answers
 * contact questions from the capability table and the platform contacts provider. The constructor
 * loads every stored blocked row into the set, so later checks read memory only, while adding and
 * removing update the set and the table together under the set's lock. Display names, presence and
 * contact lists come from capability-table rows, and capabilities are delegated to the slot's
 * capability manager. vCard lookup and known-contact checks query the contacts provider through
 * the context's content resolver.
 */
package com.bravelin.rcsservice.chat.participant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.database.RcsBlockedTable;
import com.bravelin.rcsservice.gsma.contact.RcsContactImpl;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Every table and manager lookup passes mSlotId, so an instance answers only for the slot it was
 * built with.
 */
public class ContactManager implements IContactManager {

    private static final String TAG = "[CHAT][PART]";

    private final int mSlotId;

    private final Context mContext;

    /**
     * Holds the String uris of the blocked table's uri column, and is also the lock that
     * serializes add, remove, membership and timestamp reads.
     */
    private final HashSet mBlockedList;

    private final RcsBlockedTable mBlockedTable;

    private final ICapabilityTable mCapabilityTable;

    public ContactManager(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        mBlockedList = new HashSet<>();
        mBlockedTable = RcsBlockedTable.getInstance(mContext, mSlotId);
        mCapabilityTable = ICapabilityTable.getInstance(mContext, mSlotId);
        // Loading here means isNumberBlocked answers from memory from the first call without
        // touching the database.
        initBlockedList();
    }

    public void initBlockedList() {
        SLogger.dbg(TAG, mSlotId, "initBlockedList", LoggerTopic.MODULE);
        // The cursor is closed on every path; a null or empty cursor leaves the set empty, and a
        // missing uri column throws IllegalArgumentException, which is logged while uris read
        // before it are kept.
        try (Cursor cursor = mBlockedTable.getCursorEntireRowInTable()){
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
                    mBlockedList.add(uri);
                } while (cursor.moveToNext());
                SLogger.dbg(TAG,  mSlotId,"initBlockedList: row reached its end");
            } else {
                SLogger.dbg(TAG,  mSlotId,"no item in RcsBlockedTable, closing the cursor", LoggerTopic.ABNORMAL_EVENT);
            }
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, mSlotId, e);
        }
    }

    @Override
    public void addBlocked(String uri) {
        synchronized (mBlockedList) {
            SLogger.dbg(TAG, mSlotId, "addBlocked, uri: " + uri, LoggerTopic.MODULE);
            // Null or empty uris are dropped without logging a duplicate, so no blank row is
            // inserted into the table.
            if (uri == null || uri.isEmpty()) {
                return;
            } else if (!isNumberBlocked(uri)) {
                // The set and the table both change inside the lock, so concurrent add and remove
                // calls for one uri apply one after the other.
                mBlockedList.add(uri);
                mBlockedTable.insertBlocked(uri);
            } else {
                SLogger.dbg(TAG, mSlotId, "Number is already blocked: " + uri, LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }

    @Override
    public void removeBlocked(String uri) {
        synchronized (mBlockedList) {
            SLogger.dbg(TAG, mSlotId,"removeBlocked, uri: " + uri, LoggerTopic.MODULE);
            // A uri not in the set, including null since a HashSet reports false for it, is only
            // logged and never reaches the table delete.
            if (isNumberBlocked(uri)) {
                mBlockedList.remove(uri);
                // The uri serves as the blocked table's primary key, as in getBlockingTimestamp.
                mBlockedTable.deleteSingleRowWithPK(uri);
            } else {
                SLogger.dbg(TAG,mSlotId,"Number is already unblocked: " + uri, LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }

    @Override
    public boolean isNumberBlocked(String number) {
        synchronized (mBlockedList) {
            // Membership is decided from memory alone; the log line runs only for blocked numbers,
            // and the final return sits outside the lock because the answer is already known.
            if (!mBlockedList.contains(number)) {
                return false;
            }
            SLogger.dbg(TAG, mSlotId, "Number is blocked: " + number, LoggerTopic.MODULE);
        }
        return true;
    }

    @Override
    public String getDisplayName(String contactId) {
        final String columnName = "display_name";
        // The contact id is used as the capability table's primary key; a missing display_name
        // column is logged and an empty string returned instead.
        try (Cursor cursor = mCapabilityTable.getCursorSingleRowByPrimaryKey(contactId)) {
            return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, mSlotId, e);
        }
        return "";
    }

    @Override
    public void setDisplayName(String contactId, String displayName) {

        SLogger.dbg(
                TAG,
                mSlotId,
                "setDisplayName, contactId: " + contactId + ", displayName: " + displayName,
                LoggerTopic.MODULE);

        final ContentValues cv = new ContentValues();
        // The row is chosen by the contact column through the where clause below; _ID is filled
        // with the high 64 bits of a fresh random UUID on each call.
        cv.put(BaseColumns._ID, UUID.randomUUID().getMostSignificantBits());
        cv.put("contact", contactId);
        cv.put("display_name", displayName);

        final String where = "contact = ?";
        final String[] whereArgs = { contactId };

        mCapabilityTable.upsert(where, whereArgs, cv, false);
    }

    @Override
    public boolean isOnline(String contactId) {
        // Null or empty ids count as offline without any query.
        if (contactId == null || contactId.isEmpty()) {
            return false;
        }
        try (Cursor cursor = mCapabilityTable.getCursorSingleRowByPrimaryKey(contactId)) {
            final String columnName = "is_online";
            final int index = cursor.getColumnIndexOrThrow(columnName);
            // is_online is stored as an integer and only exactly 1 means online, so 0, 2 or any
            // other value gives false.
            return cursor.getInt(index) == 1;
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, mSlotId, e);
        }
        return false;
    }

    @Override
    public long getBlockingTimestamp(String uri) {
        synchronized (mBlockedList) {
            // -1 means not blocked, and is also returned when the timestamp column cannot be
            // found.
            if (!isNumberBlocked(uri)) {
                return -1;
            }
            // The membership check and this read share the lock, so a concurrent removeBlocked
            // cannot delete the row between them.
            try (Cursor cursor = mBlockedTable.getCursorSingleRowByPrimaryKey(uri)) {
                return cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            } catch (IllegalArgumentException e) {
                SLogger.err(TAG, mSlotId, e);
            }
        }
        return -1;
    }

    @Override
    public ICapabilities getCapabilities(String contactId) {
        // The slot's capability manager is looked up on every call.
        return ICapabilityManager.getInstance(mContext, mSlotId).getCapabilities(contactId);
    }

    @Override
    public List getRcsContacts() {
        // Each capability-table row becomes one RcsContactImpl built from its contact column, in
        // cursor order.
        List rcsContacts = new ArrayList<RcsContactImpl>();
        final String columnName = "contact";
        try (Cursor cursor = mCapabilityTable.getCursorEntireRowInTable()) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String contact = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                    rcsContacts.add(
                            new RcsContactImpl(mContext, mSlotId, new ContactId(contact)));
                } while (cursor.moveToNext());
            } else {
                SLogger.warn(TAG, mSlotId, "RcsCapabilityTable is empty",
                        LoggerTopic.ABNORMAL_EVENT);
                // An empty table or a read error yields the immutable Collections.emptyList, so
                // callers must not add to the result.
                rcsContacts = Collections.emptyList();
            }
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, mSlotId, e);
            rcsContacts = Collections.emptyList();
        }
        return rcsContacts;
    }

    @Override
    public List getRcsContacts(String column) {
        List<RcsContactImpl> foundContacts = new ArrayList<>();
        if (mContext == null || mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            // Unlike the no-argument overload, this returns null when the resolver is unavailable,
            // and an empty list when nothing matches or the query throws.
            return null;
        }
        final String columnName = "contact";
        // The caller's column name is placed directly into the selection and bound to "1"; e.g.
        // column "x" gives "x = ?" with argument "1", returning only rows whose x equals 1.
        final String selection = column + " = ?";
        String[] selectionArgs = {"1"};
        try (Cursor cursor = mContext.getContentResolver().query(mCapabilityTable.getUri(), null, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String contact = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                    foundContacts.add(new RcsContactImpl(mContext, mSlotId, new ContactId(contact)));
                } while (cursor.moveToNext());
            } else {
                SLogger.warn(TAG, mSlotId, "RcsCapabilityTable is empty", LoggerTopic.ABNORMAL_EVENT);
                foundContacts = Collections.emptyList();
            }
        } catch (Exception e) {
            SLogger.err(TAG,mSlotId,e);
            foundContacts = Collections.emptyList();
        }
        return foundContacts;
    }

    @Override
    public Uri getVCard(Uri lookupUri) {
        if (mContext == null || mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return null;
        }
        Uri vCardUri = null;
        // Only _ID and LOOKUP_KEY are requested; the lookup key is all the vCard URI needs.
        final String[] projection = new String[] {BaseColumns._ID,
                ContactsContract.Contacts.LOOKUP_KEY};
        try (Cursor cursor = mContext.getContentResolver().query(lookupUri, projection, null, null, null)) {
            if (cursor == null) {
                SLogger.warn(TAG, mSlotId, "getVCard, Contact not found", LoggerTopic.ABNORMAL_EVENT);
            } else if (cursor.moveToFirst()) {
                String lookup = cursor.getString(cursor
                        .getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                // Only the first row is used; the result is CONTENT_VCARD_URI with the lookup key
                // appended as its last path segment.
                vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup);
            }
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, mSlotId, e);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Undefined Exception on querying getVCard Uri of the contact", LoggerTopic.ABNORMAL_EVENT);
        }
        // Stays null when the cursor is null, has no rows, or any exception is caught.
        return vCardUri;
    }

    @Override
    public boolean isKnownContact(String number) {
        SLogger.dbg(TAG, mSlotId, "isKnownContact checking for contact : " + number);

        if (number == null || number.isEmpty()) {
            return false;
        }
        final Uri contactUri = ContactsContract.Data.CONTENT_URI;
        // data1 is compared exactly against the given string in every Data row whatever its mime
        // type, so the number must match the stored form.
        final String selection = "data1=?";
        final String[] selectionArgs = {number};
        Cursor cursor = mContext.getContentResolver().query(contactUri, null, selection, selectionArgs, null);

        // Wrapping the result in try-with-resources closes it even on the early return; a single
        // matching row is enough to count as known.
        try (Cursor contactCursor = cursor) {
            if (contactCursor != null && contactCursor.moveToFirst()){
                return true;
            }
        }
        return false;
    }
}
