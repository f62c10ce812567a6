/*
 * Holds one decoded presence document for a slot: the entity URI and the tuples parsed from it.
 * The decoder fills it through setUri and setTuples. Every accessor logs with the slot id, and
 * toString renders only the tuples.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;

import java.util.ArrayList;

public class PresenceInfo {

    private static final String TAG = "[UCE#]";

    // COMMON XML namespaces
    public static final String NAMESPACE_OMA_PRES = "urn:oma:xml:prs:pidf:oma-pres";
    public static final String NAMESPACE_PIDF = "urn:ietf:params:xml:ns:pidf";
    public static final String NAMESPACE_CAPS = "urn:ietf:params:xml:ns:pidf:caps";

    // COMMON XML tags string constants
    public static final String TAG_CONTACT = "contact";
    public static final String TAG_TUPLE = "tuple";
    public static final String TAG_TIMESTAMP = "timestamp";
    public static final String TAG_SERVICE_ID = "service-id";
    public static final String TAG_VERSION = "version";

    /**
     * Starts empty, and setUri maps null to empty, so getUri never returns null.
     */
    private String mUri = "";
    /**
     * Null until setTuples is called. setTuples keeps the caller's list reference, so later
     * changes to that list show here.
     */
    private ArrayList<PresenceTupleInfo> mTuples;

    private final int mSlotId;

    public PresenceInfo(int slotId) {
        mSlotId = slotId;
    }

    public String getUri() {
        SLogger.dbg(TAG, mSlotId, "getUri: " + mUri);
        return mUri;
    }

    public void setUri(String uri) {
        SLogger.dbg(TAG, mSlotId, "setUri: " + uri);
        SensitiveDataUtil.addSensitiveData(uri);
        mUri = uri == null ? "" : uri;
    }

    public ArrayList<PresenceTupleInfo> getTuples() {
        SLogger.dbg(TAG, mSlotId, "getTuples");
        return mTuples;
    }

    public void setTuples(ArrayList<PresenceTupleInfo> tuples) {
        SLogger.dbg(TAG, mSlotId, "setTuples: " + tuples);
        mTuples = tuples;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();

        // With no tuples set the result is an empty string. Otherwise each tuple's text is
        // followed by one space, so two tuples rendering as A and B give " Tuples:A B ".
        if (mTuples != null) {
            // add capabilities
            info.append(" Tuples:");
            for (Object tuple : mTuples) {
                PresenceTupleInfo tupleInfo = (PresenceTupleInfo) tuple;
                info.append(tupleInfo.toString());
                info.append(" ");
            }
        }
        return info.toString();
    }
}
