/*
 * Groups the int-coded enums for group chats: participant status, chat state, and two reason-code
 * enums. Each enum stores one int per constant, exposes it through getInt, and decodes it with
 * getEnumByInt. That method is a linear scan over values() that returns a fallback constant when
 * nothing matches. ExtReasonCode takes most of its codes from ReasonCode, so the two stay
 * numerically aligned and differ only in ExtReasonCode's extra constant.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.chat;

public class GroupChat {

    /**
     * Group Chat Participant status
     */
    public enum ParticipantStatus{
        /**
         * -1 marks an unknown status and is also what getEnumByInt returns for unmatched ints, so
         * a real -1 and a bad input decode the same way.
         */
        UNDEFINED(-1),
        INVITE_QUEUED(0),
        INVITING(1),
        INVITED(2),
        CONNECTED(3),
        DISCONNECTED(4),
        DEPARTED(5),
        FAILED(6),
        DECLINED(7),
        TIMEOUT(8),
        ;

        private final int mParticipantStatus;

        ParticipantStatus(int participantStatus) {
            mParticipantStatus = participantStatus;
        }

        public int getInt() {
            return mParticipantStatus;
        }

        /**
         * Compares against the private field directly; for example, 3 gives CONNECTED and 9 gives
         * UNDEFINED.
         */
        public static GroupChat.ParticipantStatus getEnumByInt(int value) {
            for (GroupChat.ParticipantStatus participantStatus: GroupChat.ParticipantStatus.values()) {
                if (participantStatus.mParticipantStatus == value) {
                    return participantStatus;
                }
            }

            return UNDEFINED;
        }
    }

    /**
     * Group Chat Extended Reason Code
     */
    public enum ExtReasonCode {
        /**
         * Each shared constant takes its code from GroupChat.ReasonCode, so both enums stay
         * numerically aligned and a ReasonCode int converts directly.
         */
        UNKNOWN(GroupChat.ReasonCode.UNKNOWN.getInt()),
        /**
         * Reading ReasonCode constants here works because ReasonCode is a separate enum,
         * initialized on first use before these codes are computed.
         */
        UNSPECIFIED(GroupChat.ReasonCode.UNSPECIFIED.getInt()),
        ABORTED_BY_USER(GroupChat.ReasonCode.ABORTED_BY_USER.getInt()),
        ABORTED_BY_REMOTE(GroupChat.ReasonCode.ABORTED_BY_REMOTE.getInt()),
        ABORTED_BY_INACTIVITY(GroupChat.ReasonCode.ABORTED_BY_INACTIVITY.getInt()),
        REJECTED_BY_SECONDARY_DEVICE(GroupChat.ReasonCode.REJECTED_BY_SECONDARY_DEVICE.getInt()),
        REJECTED_SPAM(GroupChat.ReasonCode.REJECTED_SPAM.getInt()),
        REJECTED_MAX_CHATS(GroupChat.ReasonCode.REJECTED_MAX_CHATS.getInt()),
        REJECTED_BY_REMOTE(GroupChat.ReasonCode.REJECTED_BY_REMOTE.getInt()),
        REJECTED_BY_TIMEOUT(GroupChat.ReasonCode.REJECTED_BY_TIMEOUT.getInt()),
        REJECTED_BY_SYSTEM(GroupChat.ReasonCode.REJECTED_BY_SYSTEM.getInt()),
        FAILED_INITIATION(GroupChat.ReasonCode.FAILED_INITIATION.getInt()),
        /**
         * The only constant with a literal code. 11 follows FAILED_INITIATION's 10, so it collides
         * with no code copied from ReasonCode.
         */
        EXT_FAILED_486(11),
        ;

        private final int mGroupChatExtReasonCode;

        ExtReasonCode(int groupChatExtReasonCode) {
            mGroupChatExtReasonCode = groupChatExtReasonCode;
        }

        public int getInt() {
            return mGroupChatExtReasonCode;
        }

        public static GroupChat.ExtReasonCode getEnumByInt(int value) {
            for (GroupChat.ExtReasonCode extReasonCode: GroupChat.ExtReasonCode.values()) {
                if (extReasonCode.mGroupChatExtReasonCode == value) {
                    return extReasonCode;
                }
            }

            // Unmatched ints, such as 12, give UNKNOWN, whose code is -1 as taken from ReasonCode.
            return UNKNOWN;
        }

    }

    /**
     * Group Chat State
     */
    public enum State {
        /**
         * UNDEFINED (-1) is the decode fallback, and the real states run from 0 to 6.
         */
        UNDEFINED(-1),
        INVITED(0),
        INITIATING(1),
        STARTED(2),
        ABORTED(3),
        FAILED(4),
        ACCEPTING(5),
        REJECTED(6);

        private final int mGroupChat;

        State(int groupChat) {
            mGroupChat = groupChat;
        }

        public int getInt() {
            return mGroupChat;
        }

        /**
         * Scans in declaration order; because codes are unique, 5 returns ACCEPTING.
         */
        public static GroupChat.State getEnumByInt(int value) {
            for (GroupChat.State state: GroupChat.State.values()) {
                if (state.mGroupChat == value) {
                    return state;
                }
            }

            return UNDEFINED;
        }
    }

    /**
     * Group Chat Reason Code
     */
    public enum ReasonCode {
        /**
         * UNKNOWN is -1 and doubles as the fallback for unmatched ints; GroupChat.ExtReasonCode copies
         * these codes, so renumbering here changes both enums.
         */
        UNKNOWN(-1),
        UNSPECIFIED(0),
        ABORTED_BY_USER(1),
        ABORTED_BY_REMOTE(2),
        ABORTED_BY_INACTIVITY(3),
        REJECTED_BY_SECONDARY_DEVICE(4),
        REJECTED_SPAM(5),
        REJECTED_MAX_CHATS(6),
        REJECTED_BY_REMOTE(7),
        REJECTED_BY_TIMEOUT(8),
        REJECTED_BY_SYSTEM(9),
        FAILED_INITIATION(10),
        ;

        private final int mReasonCode;

        ReasonCode(int reasonCode) {
            mReasonCode = reasonCode;
        }

        public int getInt() {
            return mReasonCode;
        }

        /**
         * A ReasonCode int outside -1 to 10 decodes to UNKNOWN, while ExtReasonCode.getEnumByInt
         * also accepts 11.
         */
        public static GroupChat.ReasonCode getEnumByInt(int value) {
            for (GroupChat.ReasonCode reasonCode: GroupChat.ReasonCode.values()) {
                if (reasonCode.mReasonCode == value) {
                    return reasonCode;
                }
            }

            return UNKNOWN;
        }
    }
}
