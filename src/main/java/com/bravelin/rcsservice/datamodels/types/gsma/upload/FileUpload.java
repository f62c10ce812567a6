/*
 * Defines the states of a file upload as integer-coded constants and looks a state up from its
 * integer.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.upload;

/**
 * This class represents a file upload.
 *
 */
public class FileUpload {

    /**
     * Upload state
     */
    public static enum State {
        UNKNOWN(-1),

        /**
         * Upload initiating
         */
        INITIATING(0),

        /**
         * Upload started
         */
        STARTED(1),

        /**
         * Upload aborted
         */
        ABORTED(2),

        /**
         * Upload failed
         */
        FAILED(3),

        /**
         * Upload transferred
         */
        TRANSFERRED(4);

        private final int value;

        private State(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }

        /**
         * Scans values() in declaration order and compares each stored int. Any integer outside
         * -1..4 returns UNKNOWN, and -1 itself also resolves to UNKNOWN, so a caller sees the same
         * result for both.
         */
        public static State getEnumByInt(int value) {
            for (State item : State.values()) {
                if (item.value == value)
                    return item;
            }
            return UNKNOWN;
        }
    }
}
