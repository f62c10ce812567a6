/*
 * Holds one feature tag's name, its registration state and the call IDs of dialogs using it.
 * Identity is the name alone, since equals and hashCode compare only mName. A HashSet of these
 * therefore keeps one object per name, and it ignores a later add with the same name along with
 * that object's state and dialogs.
 */
package com.bravelin.rcsservice.sipdelegate;

import java.util.HashSet;
import java.util.Set;

public class FeatureTag {

    private final String mName;
    /**
     * A HashSet of call IDs, so adding a duplicate or removing an absent ID changes nothing.
     */
    private final Set<String> mActiveDialogs;
    /**
     * Every tag starts deregistered until setState is called.
     */
    private State mState = State.DEREGISTERED_REASON_UNKNOWN;

    public FeatureTag(String name) {
        mName = name;
        mActiveDialogs = new HashSet<>();
    }

    public String getName() {
        return mName;
    }

    public void addActiveDialog(String callId) {
        mActiveDialogs.add(callId);
    }

    public void removeActiveDialog(String callId) {
        mActiveDialogs.remove(callId);
    }

    public Set<String> getActiveDialogs() {
        // Returns the live set, not a copy, so a caller that changes it changes this tag's
        // dialogs.
        return mActiveDialogs;
    }

    public State getState() {
        return mState;
    }

    public void setState(final State state) {
        mState = state;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof FeatureTag)) return false;
        FeatureTag tag = (FeatureTag) object;
        return mName.equals(tag.mName);
    }

    @Override
    public final int hashCode() {
        int result = 17;
        if (mName != null)
            result = 31 * result + mName.hashCode();
        return result;
    }

    enum State {
        DEREGISTERED_REASON_UNKNOWN(0),
        DEREGISTERED_REASON_NOT_PROVISIONED(1),
        DEREGISTERED_REASON_NOT_REGISTERED(2),
        DEREGISTERING_REASON_PDN_CHANGE(3),
        DEREGISTERING_REASON_PROVISIONING_CHANGE(4),
        DEREGISTERING_REASON_FEATURE_TAGS_CHANGING(5),
        DEREGISTERING_REASON_DESTROY_PENDING(6),
        REGISTERED(7),
        REGISTERING(8),
        UNKNOWN(Integer.MAX_VALUE);

        private final int mValue;

        State(int value) {
            mValue = value;
        }

        public int getInt() {
            return mValue;
        }

        /**
         * Linear scan by numeric value with UNKNOWN as the fallback, e.g. 7 gives REGISTERED and 9
         * gives UNKNOWN.
         */
        public static State getEnumByInt(int value) {
            State result = UNKNOWN;
            for (State e : State.values()) {
                if (e.mValue == value) {
                    result = e;
                    break;
                }
            }
            return result;
        }
    }
}
