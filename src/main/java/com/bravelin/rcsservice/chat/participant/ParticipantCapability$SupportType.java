package com.bravelin.rcsservice.chat.participant;

/**
 * The numbers match the integers read back from the capability table.
 */
public enum ParticipantCapability$SupportType {
        UNKNOWN(-1),
        UNSUPPORTED(0),
        SUPPORTED(1);

        private final int mValue;

        private ParticipantCapability$SupportType(int val) {
            mValue = val;
        }

        public int getInt() {
        	    return mValue;
        }
        
        /**
         * Unmatched numbers, e.g. 2, return UNKNOWN, as does -1 for a missing contact.
         */
        public static ParticipantCapability$SupportType getEnumByInt(int val) {
        		ParticipantCapability$SupportType retValue = UNKNOWN;
        		
        		for (ParticipantCapability$SupportType capType : ParticipantCapability$SupportType.values()) {
        			if (capType.getInt() == val) {
        				retValue = capType;
        				break;
        			}
        		}
        		return retValue;
        }
}
