/*
 * Models a group chat event and converts it to and from a semicolon-separated wire string whose
 * first token is the Type constant name. The parsing constructor splits the string and fills only
 * the fields its type uses, and toMessageString writes the same layout back. Builder collects
 * fields for one type, ignoring setters that do not apply, and passes them to the package-private
 * constructor. The getters expose the stored values, including the participant list itself.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.ext;

import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.ArrayList;
import java.util.List;

/**
 * GroupEvent contains fields representing group chat events, including setting icon, status,
 * participants, etc.
 */
public class GroupEvent {
    /**
     * Fields a type does not use are null, except that a parsed participant event turned UNKNOWN
     * keeps its source, its participant event and an empty list.
     */
    private final GroupEvent.Type mEventType;
    private final ContactId mSource;
    private final ArrayList<ContactId> mParticipants;
    private final GroupEvent.ParticipantEventType mParticipantEvent;
    private final String mText;
    private final GroupEvent.SessionEventType mSessionEvent;
    private final Uri mIconUri;

    /**
     * Instantiates a new group event from the raw message string. See {@link #toMessageString()}
     *
     * @param rawString the string.
     */
    public GroupEvent(String rawString) {
        // String.split drops trailing empty tokens, so "STATUS;+1;" gives two tokens and a null
        // text. Any token a case reads that is missing throws ArrayIndexOutOfBoundsException.
        String[] tokens = rawString.split(";");
        GroupEvent.Type type = GroupEvent.Type.getByName(tokens[0]);

        switch (type) {
            // default sits with UNKNOWN so every path assigns each final field, as the compiler
            // requires; getByName never returns null, so the switch never sees a null type.
            default:
            case UNKNOWN:
                mEventType = GroupEvent.Type.UNKNOWN;
                mSource = null;
                mParticipants = null;
                mParticipantEvent = null;
                mSessionEvent = null;
                mText = "Invalid event";
                mIconUri = null;
                break;
            case STATUS:
                mEventType = type;
                mSource = new ContactId(tokens[1]);
                mParticipantEvent = null;
                mParticipants = null;
                mSessionEvent = null;
                // Only tokens[2] is kept, so a status text containing ';' is cut at its first
                // semicolon: "STATUS;+1;hi;there" gives "hi".
                mText = (tokens.length > 2) ? tokens[2] : null;
                mIconUri = null;
                break;
            case ICON:
                mEventType = type;
                mSource = new ContactId(tokens[1]);
                mParticipantEvent = null;
                mParticipants = null;
                mSessionEvent = null;
                mText = null;
                // The token is appended as an already-encoded path, so it is not escaped again.
                mIconUri = new Uri.Builder().appendEncodedPath(tokens[2]).build();
                break;
            case PARTICIPANT_NAME:
                mEventType = type;
                mSource = new ContactId(tokens[1]);
                mParticipantEvent = null;
                mParticipants = null;
                mSessionEvent = null;
                mText = (tokens.length > 2) ? tokens[2] : null;
                mIconUri = null;
                break;
            case PARTICIPANT_STATUS:
                mSource = new ContactId(tokens[1]);
                // An unknown name yields ParticipantEventType.UNKNOWN rather than failing.
                mParticipantEvent = GroupEvent.ParticipantEventType.getByName(tokens[2]);
                String[] participantIds = tokens[3].split(",");
                mParticipants = new ArrayList<>();
                for (String participantId : participantIds) {
                    // Any empty id, as in "a,,b", discards every id collected so far, which below
                    // turns the whole event into UNKNOWN. A trailing comma as in "a,b," does no
                    // harm because split drops the empty last part.
                    if (participantId.isEmpty()) {
                        mParticipants.clear();
                        break;
                    }
                    mParticipants.add(new ContactId(participantId));
                }
                mSessionEvent = null;
                mIconUri = null;

                // The event still holds its source and participant event, but since it reports
                // UNKNOWN, toMessageString then writes only "UNKNOWN;".
                if (mParticipants.isEmpty()) {
                    mEventType = GroupEvent.Type.UNKNOWN;
                    mText = "Invalid participant status event";
                } else {
                    mEventType = type;
                    mText = null;
                }
                break;
            case SESSION:
                mEventType = type;
                mSource = null;
                mParticipantEvent = null;
                mParticipants = null;
                // Unmatched names give SessionEventType.UNKNOWN.
                mSessionEvent = GroupEvent.SessionEventType.getByName(tokens[1]);
                mIconUri = null;
                mText = null;
                break;
        }
    }

    /**
     * Construct the group event instance.
     */
    GroupEvent(GroupEvent.Type eventType, ContactId source,
            ArrayList<ContactId> participants,
            GroupEvent.ParticipantEventType participantEvent,
            String text, GroupEvent.SessionEventType sessionEventType, Uri iconUri) {
        // Stores the values as given, without checking them against the type; the participant list
        // is kept by reference.
        this.mEventType = eventType;
        this.mSource = source;
        this.mParticipants = participants;
        this.mParticipantEvent = participantEvent;
        this.mText = text;
        this.mSessionEvent = sessionEventType;
        this.mIconUri = iconUri;
    }

    /**
     * @return the string representation of the object that needs to be sent out over the air.
     */
    public String toMessageString() {
        // Writes the layout the parsing constructor reads: the type name, ';', then the type's
        // fields separated by ';'. PARTICIPANT_STATUS needs a non-null event and list; the parsing
        // constructor always sets both, the Builder only when they were set.
        StringBuilder result = new StringBuilder();

        // Enum toString gives the constant name, which Type.getByName matches on reparse.
        result.append(mEventType).append(";");

        switch (mEventType) {
            case ICON:
                result.append(mSource).append(";");
                result.append(mIconUri);
                break;
            case PARTICIPANT_NAME:
                result.append(mSource).append(";");
                if (mText != null) {
                    result.append(mText);
                }
                break;
            case PARTICIPANT_STATUS:
                result.append(mSource).append(";");
                result.append(mParticipantEvent.name()).append(";");

                // Joins ids with ',' and drops the trailing one, so ids a and b give "a,b"; an
                // empty list leaves the string ending in ';'.
                for (ContactId participant : mParticipants) {
                    result.append(participant).append(",");
                }
                //remove last ','
                if (mParticipants.size() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }
                break;
            case SESSION:
                result.append(mSessionEvent);
                break;
            case STATUS:
                result.append(mSource).append(";");
                if (mText != null) {
                    result.append(mText);
                }
                break;
            // UNKNOWN writes just "UNKNOWN;", which parses back as UNKNOWN.
            case UNKNOWN:
            default:
                break;
        }
        return result.toString();
    }

    @Override
    public String toString() {
        // Readable form for logs, distinct from the wire string.
        StringBuilder result = new StringBuilder();

        result.append("GroupEvent: ");
        result.append(mEventType.name());
        result.append(", Source: ");
        result.append(mSource);
        result.append(" ");

        switch (mEventType) {
            case ICON:
                result.append(mIconUri);
                break;
            case PARTICIPANT_NAME:
                result.append(mText);
                break;
            case PARTICIPANT_STATUS:
                result.append(mParticipants.size()).append(" ");

                for (ContactId participant : mParticipants) {
                    result.append(participant).append(" ");
                }
                result.append(mParticipantEvent);
                break;
            case SESSION:
                result.append(mSessionEvent.name());
                break;
            case STATUS:
                if (mText != null) {
                    result.append(mText);
                }
                break;
            case UNKNOWN:
            default:
                break;
        }
        // STATUS and PARTICIPANT_NAME already printed their text in the switch, so only other
        // types add it here, such as the UNKNOWN reason "Invalid event".
        if ((mText != null) && (mEventType != GroupEvent.Type.STATUS)
                && (mEventType != GroupEvent.Type.PARTICIPANT_NAME)) {
            result.append(": ").append(mText);
        }
        return result.toString();
    }

    /**
     * The text explaining the event.
     */
    public String getText() {
        return mText;
    }

    /**
     * The event type.
     */
    public GroupEvent.Type getType() {
        return mEventType;
    }

    /**
     * The session event type, null if not appropriate.
     */
    public GroupEvent.SessionEventType getSessionEventType() {
        return mSessionEvent;
    }

    /**
     * The participant event type, null if not appropriate.
     */
    public GroupEvent.ParticipantEventType getParticipantEventType() {
        return mParticipantEvent;
    }

    /**
     * The source contact ID for this event, null if not appropriate or empty.
     */
    public ContactId getSource() {
        // A source whose string form is empty is reported as null, the same as no source.
        if ((mSource != null) && mSource.toString().isEmpty()) {
            return null;
        }
        return mSource;
    }

    /**
     * The new icon Uri.
     */
    public Uri getIconUri() {
        return mIconUri;
    }

    /**
     * @return the participants.
     */
    public List<ContactId> getParticipants() {
        // Returns the stored list itself, so a caller's changes alter this event; it may be null.
        return mParticipants;
    }

    public enum ParticipantEventType {
        UNKNOWN,
        PENDING,
        INVITED,
        JOINED,
        LEFT,
        DEPARTED,
        REJECTED,
        FAILED,
        ADMIN_GAINED,
        ADMIN_LOST;

        /**
         * Exact, case-sensitive match on the constant name. Null or unmatched input gives UNKNOWN.
         */
        static GroupEvent.ParticipantEventType getByName(String name) {
            for (GroupEvent.ParticipantEventType value : GroupEvent.ParticipantEventType.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    public enum SessionEventType{
        UNKNOWN,
        STARTING,
        INVITE_SENT,
        SESSION_CONNECTED,
        SESSION_DISCONNECTED,
        INVITE_FAILED,
        SESSION_ERROR,
        TERMINATED;

        /**
         * Exact, case-sensitive match on the constant name. Null or unmatched input gives UNKNOWN.
         */
        static GroupEvent.SessionEventType getByName(String name) {
            for (GroupEvent.SessionEventType value : GroupEvent.SessionEventType.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Each setter applies only when the builder's type uses that field and otherwise returns this
     * unchanged, so a misplaced call is silently ignored; unset fields stay null. build does no
     * validation and can be called repeatedly, with each built event sharing the same participant
     * list.
     */
    public static class Builder {
        private final GroupEvent.Type mEventType;
        private final ContactId mSource;
        private ArrayList<ContactId> mParticipants = null;
        private GroupEvent.ParticipantEventType mParticipantEvent = null;
        private String mText = null;
        private GroupEvent.SessionEventType mSessionEvent = null;
        private Uri mIconUri = null;

        public Builder(GroupEvent.Type eventType, ContactId source) {
            this.mEventType = eventType;
            this.mSource = source;
        }

        /**
         * @param participants the participants to set.
         */
        public GroupEvent.Builder setParticipants(ArrayList<ContactId> participants) {
            if (mEventType != GroupEvent.Type.PARTICIPANT_STATUS) {
                return this;
            }
            // The list is stored by reference, so later addParticipant calls append to the
            // caller's list.
            this.mParticipants = participants;
            return this;
        }

        /**
         * @param participant the participants to add.
         */
        public GroupEvent.Builder addParticipant(ContactId participant) {
            if (mEventType != GroupEvent.Type.PARTICIPANT_STATUS) {
                return this;
            }
            // The list is created on the first add, so a builder with no participants builds an
            // event whose list is null.
            if (this.mParticipants == null) {
                this.mParticipants = new ArrayList<ContactId>();
            }

            this.mParticipants.add(participant);
            return this;
        }

        /**
         * @param participantEvent the event to set.
         */
        public GroupEvent.Builder setParticipantEvent(GroupEvent.ParticipantEventType participantEvent) {
            if (mEventType != GroupEvent.Type.PARTICIPANT_STATUS) {
                return this;
            }
            this.mParticipantEvent = participantEvent;
            return this;
        }

        /**
         * @param text the text to set.
         */
        public GroupEvent.Builder setText(String text) {
            // Text is kept only for STATUS and PARTICIPANT_NAME, the two types whose wire form
            // carries it.
            if ((mEventType != GroupEvent.Type.STATUS)
                    && (mEventType != GroupEvent.Type.PARTICIPANT_NAME)) {
                return this;
            }
            this.mText = text;
            return this;
        }

        /**
         * @param sessionEvent the session event to set.
         */
        public GroupEvent.Builder setSessionEvent(GroupEvent.SessionEventType sessionEvent) {
            if (mEventType != GroupEvent.Type.SESSION) {
                return this;
            }
            this.mSessionEvent = sessionEvent;
            return this;
        }

        /**
         * @param iconUri the group icon Uri to set.
         */
        public GroupEvent.Builder setIconUri(Uri iconUri) {
            if (mEventType != GroupEvent.Type.ICON) {
                return this;
            }
            this.mIconUri = iconUri;
            return this;
        }

        /**
         * @return the group event configured in this object.
         */
        public GroupEvent build() {
            return new GroupEvent(
                    mEventType, mSource, mParticipants, mParticipantEvent, mText, mSessionEvent,
                    mIconUri);
        }
    }

    /**
     * Constant names are the wire tokens. Renaming one breaks parsing of messages that use the old
     * name.
     */
    public enum Type {
        UNKNOWN,
        PARTICIPANT_STATUS, // <source contact uri>;<participant status>;<list of participants>
        PARTICIPANT_NAME,   // <source contact uri>;<participant name>
        SESSION,            // <session event>
        ICON,               // <source contact uri> ;<icon uri>
        STATUS;             // <source contact uri> (;<status message>)
        /**
         * Null or unmatched input gives UNKNOWN, never null.
         */
        static GroupEvent.Type getByName(String name) {
            for (GroupEvent.Type value : GroupEvent.Type.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
