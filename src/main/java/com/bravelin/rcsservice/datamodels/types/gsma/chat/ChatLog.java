/*
 * Keeps the chat message status and reason codes as nested enums, each constant paired with its
 * int form. getInt gives the int, and each getEnumByInt maps it back by scanning values() in
 * declaration order. Any int with no match becomes UNKNOWN. ExtReasonCode takes its shared
 * constants' ints from ReasonCode, so the two enums agree on those codes.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.chat;

/**
 * Has no members; the chat message codes are defined in the ChatLog.Message enums.
 */
public class ChatLog {

    public static class Message {

        public static class Content {

            /**
             * Chat Message Status
             */
            public enum Status {
                /**
                 * UNKNOWN is both a listed code and the fallback, so getEnumByInt(-1) and
                 * getEnumByInt(42) both give UNKNOWN; the two cases can't be told apart after
                 * conversion.
                 */
                UNKNOWN(-1),
                REJECTED(0),
                QUEUED(1),
                SENDING(2),
                SENT(3),
                FAILED(4),
                DELIVERED(5),
                DISPLAYED(6),
                RECEIVED(7),
                ;

                private final int mStatus;

                Status(int status) {
                    mStatus = status;
                }

                public int getInt() {
                    return mStatus;
                }

                /**
                 * Linear scan over the nine constants; for example 5 returns DELIVERED, while 8 or
                 * -7 match nothing and return UNKNOWN. If two constants ever shared an int, the
                 * one declared first would win.
                 */
                public static ChatLog.Message.Content.Status getEnumByInt(int value) {
                    for (ChatLog.Message.Content.Status status : ChatLog.Message.Content.Status.values()) {
                        if (status.mStatus == value) {
                            return status;
                        }
                    }

                    return UNKNOWN;
                }
            }

            /**
             * Chat Message Reason Code
             */
            public enum ReasonCode {
                UNKNOWN(-1),
                UNSPECIFIED(0),
                FAILED_SEND(1),
                ;

                private final int mReasonCode;

                ReasonCode(int reasonCode) {
                    mReasonCode = reasonCode;
                }

                public int getInt() {
                    return mReasonCode;
                }

                /**
                 * Same scan as Status: 1 gives FAILED_SEND, and 2 gives UNKNOWN because only -1, 0
                 * and 1 are defined here.
                 */
                public static ChatLog.Message.Content.ReasonCode getEnumByInt(int value) {
                    for (ChatLog.Message.Content.ReasonCode reasonCode : ChatLog.Message.Content.ReasonCode.values()) {
                        if (reasonCode.mReasonCode == value) {
                            return reasonCode;
                        }
                    }

                    return UNKNOWN;
                }
            }
        }

        /**
         * Chat Message Extended Reason Code
         */
        public enum ExtReasonCode {
            /**
             * Reading the ints from ReasonCode keeps the shared codes equal, so converting a
             * ReasonCode to its int and back through ExtReasonCode lands on the constant of the
             * same name.
             */
            UNKNOWN(ChatLog.Message.Content.ReasonCode.UNKNOWN.getInt()),
            UNSPECIFIED(ChatLog.Message.Content.ReasonCode.UNSPECIFIED.getInt()),
            FAILED_SEND(ChatLog.Message.Content.ReasonCode.FAILED_SEND.getInt()),
            /**
             * Sits just past ReasonCode's highest code, 1.
             */
            EXT_FAILED_503(2),
            ;

            private final int mExtReasonCode;

            ExtReasonCode(int extReasonCode) {
                mExtReasonCode = extReasonCode;
            }

            public int getInt() {
                return mExtReasonCode;
            }

            /**
             * For example 2 gives EXT_FAILED_503 here, while ReasonCode.getEnumByInt(2) gives
             * UNKNOWN; 1 gives FAILED_SEND in both enums.
             */
            public static ChatLog.Message.ExtReasonCode getEnumByInt(int value) {
                for (ChatLog.Message.ExtReasonCode extReasonCode : ChatLog.Message.ExtReasonCode.values()) {
                    if (extReasonCode.mExtReasonCode == value) {
                        return extReasonCode;
                    }
                }

                return UNKNOWN;
            }
        }
    }
}
