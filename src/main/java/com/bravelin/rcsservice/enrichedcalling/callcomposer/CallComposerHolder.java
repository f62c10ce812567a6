package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMt;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This class is just a place holder to have all the list of MT CallComposer Listener and its Notifier
 * The Class is per slotId, On a Multi-Sim environment, each SIM card slotId will be unique and will be contained
 * in each call to interact with the holder class
 */
public class CallComposerHolder {

    private static final String INTERNATIONAL_PREFIX_TYPE1 = "00";
    private static final String INTERNATIONAL_PREFIX_TYPE2 = "+";

    /**
     * One holder per slot, created on demand by getInstance.
     */
    public static final SparseArray<CallComposerHolder> sMe = new SparseArray<>();

    /* Map<Contact, ICallComposerMt> */
    private final HashMap<String, ICallComposerMt> mCallComposerMtList = new LinkedHashMap<>();
    /* Map<Last7Digit, Contact> */
    private final HashMap<String, String> mSevenDigitMap = new LinkedHashMap<>();

    private final String TAG = "[GSMA][CPSR]";
    private final int mSlotId;

    /**
     * Constructor
     * @param slotId Slot Id for which this class needs to have an instance
     */
    private CallComposerHolder(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
    }

    /**
     * To fetch last seven digit of a given number
     * @param number number to be processed
     * @return last seven digits of the number, or the number itself if it is not longer than that
     */
    private String getLastSevenDigit(String number) {
        // Example: "+12345678901" gives "5678901". Numbers of seven or fewer characters are used
        // whole.
        if (number.length() > 7) {
            return number.substring(number.length() - 7);
        } else {
            return number;
        }
    }

    /**
     * To check the given number is International no. or not
     * @param number number to be processed
     * @return true if the number is international or false
     */
    private boolean isInterNational(String number) {
        return (number.startsWith(INTERNATIONAL_PREFIX_TYPE1) || number.startsWith(INTERNATIONAL_PREFIX_TYPE2));
    }

    /**
     * Get instance of static CallComposerHolder class for the given slotId
     * @param slotId Slot Id for which this class needs to have an instance
     * @return instance of CallComposerHolder class
     */
    public static synchronized CallComposerHolder getInstance(int slotId) {
        // Creation runs under the class lock, so each slot gets exactly one holder.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new CallComposerHolder(slotId));
        }
        return sMe.get(slotId);
    }

    /**
     * To add contact with its corresponding ICallComposerMt listener
     * @param contact Contact of peer
     * @param mt listener with all the implementation for notifying the events
     */
    public void addToList(String contact, ICallComposerMt mt) {
        SLogger.dbg(TAG, mSlotId, "addToList, contact: " + contact);
        mCallComposerMtList.put(contact, mt);
        // A later contact with the same last seven digits replaces the earlier one in this map,
        // while both stay in the listener map.
        String lastSevenDigit = getLastSevenDigit(contact);
        mSevenDigitMap.put(lastSevenDigit, contact);
    }

    /**
     * To get the corresponding MT Listener for the given contact
     * @param contact Contact of peer for which this holder needs to be fetched
     * @return The corresponding MT Listener for the given contact
     */
    public ICallComposerMt getMatchingCallComposer(String contact) {
        SLogger.dbg(TAG, mSlotId, "getMatchingCallComposer for: " + contact);
        /* As the first preference, get exact contact match */
        ICallComposerMt mt;
        mt = mCallComposerMtList.getOrDefault(contact, null);
        if (mt != null) {
            return mt;
        }

        /* Get the stored contact matching the last 7 digits */
        String number = mSevenDigitMap.getOrDefault(getLastSevenDigit(contact), null);
        if (number == null) {
            SLogger.dbg(TAG, mSlotId, "No match found for: " + contact);
            return null;
        }

        /* If both numbers are international, then we expect exact match */
        if (isInterNational(number) && isInterNational(contact)) {
            SLogger.dbg(TAG, mSlotId, "Exact matching required for international num");
            return null;
        }

        // Reached when at most one side is international. For example, a stored "+12345678901"
        // matches an incoming "5678901".
        return mCallComposerMtList.getOrDefault(number, null);
    }

    /**
     * To remove the listener of a given contact from the holders
     * @param contact contact to be removed
     */
    public void removeCallComposerListener(String contact) {
        SLogger.dbg(TAG, mSlotId, "removeCallComposerListener for: " + contact);
        mCallComposerMtList.remove(contact);
        String lastSevenDigit = getLastSevenDigit(contact);
        mSevenDigitMap.remove(lastSevenDigit, contact);
    }
}
