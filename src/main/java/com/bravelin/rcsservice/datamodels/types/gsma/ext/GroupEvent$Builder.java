package com.bravelin.rcsservice.datamodels.types.gsma.ext;

import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.ArrayList;

public class GroupEvent$Builder {
    private final GroupEvent$Type mEventType;
    private final ContactId mSource;
    private ArrayList<ContactId> mParticipants = null;
    private GroupEvent$ParticipantEventType mParticipantEvent = null;
    private String mText = null;
    private GroupEvent$SessionEventType mSessionEvent = null;
    private Uri mIconUri = null;

    public GroupEvent$Builder(GroupEvent$Type eventType, ContactId source) {
        this.mEventType = eventType;
        this.mSource = source;
    }

    /**
     * @param participants the participants to set.
     */
    public GroupEvent$Builder setParticipants(ArrayList<ContactId> participants) {
        if (mEventType != GroupEvent$Type.PARTICIPANT_STATUS) {
            return this;
        }
        this.mParticipants = participants;
        return this;
    }

    /**
     * @param participant the participants to add.
     */
    public GroupEvent$Builder addParticipant(ContactId participant) {
        if (mEventType != GroupEvent$Type.PARTICIPANT_STATUS) {
            return this;
        }
        if (this.mParticipants == null) {
            this.mParticipants = new ArrayList<ContactId>();
        }

        this.mParticipants.add(participant);
        return this;
    }

    /**
     * @param participantEvent the event to set.
     */
    public GroupEvent$Builder setParticipantEvent(GroupEvent$ParticipantEventType participantEvent) {
        if (mEventType != GroupEvent$Type.PARTICIPANT_STATUS) {
            return this;
        }
        this.mParticipantEvent = participantEvent;
        return this;
    }

    /**
     * @param text the text to set.
     */
    public GroupEvent$Builder setText(String text) {
        if ((mEventType != GroupEvent$Type.STATUS)
                && (mEventType != GroupEvent$Type.PARTICIPANT_NAME)) {
            return this;
        }
        this.mText = text;
        return this;
    }

    /**
     * @param sessionEvent the session event to set.
     */
    public GroupEvent$Builder setSessionEvent(GroupEvent$SessionEventType sessionEvent) {
        if (mEventType != GroupEvent$Type.SESSION) {
            return this;
        }
        this.mSessionEvent = sessionEvent;
        return this;
    }

    /**
     * @param iconUri the group icon Uri to set.
     */
    public GroupEvent$Builder setIconUri(Uri iconUri) {
        if (mEventType != GroupEvent$Type.ICON) {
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
