package com.bravelin.rcsservice.datamodels.types.gsma;

/**
 * Abstract RCS service API
 */
public class RcsService {

    /** Build.VERSION_CODES */
    public static class Build {
            /**
             * Codename of this RCS service.
             */
            public static final String API_CODENAME = "GSMA";

        /**
         * Enumeration of the currently known RCS service versions.
         */
        public static class VersionCode {
            /**
             * Initial version.
             */
            public static final int BASE = 0;

            /**
             * Added features introduced in the Blackbird release.
             */
            public static final int BLACKBIRD = 1;

            /**
             * Added features introduced in the CPR release.
             */
            public static final int CPR = 2;
        }
    }

    /** Direction (incoming/outgoing/irrelevant) */
    public enum Direction {
        INCOMING(0),
        OUTGOING(1),
        IRRELEVANT(2),
        ;

        final int mDirection;

        Direction(int direction) {
            mDirection = direction;
        }

        /**
         * Numeric code only; this enum has no int-to-constant lookup.
         */
        public int getValue() {
            return mDirection;
        }
    }

    /** Read status (unread/read) */
    public enum ReadStatus {
        UNREAD(0),
        READ(1),
        ;

        final int mReadStatus;

        ReadStatus(int status) {
            mReadStatus = status;
        }

        public int getInt() {
            return mReadStatus;
        }

        /**
         * Only READ yields true, since UNREAD is the sole zero code.
         */
        public boolean getBoolean() {
            return mReadStatus != 0;
        }
    }
}
