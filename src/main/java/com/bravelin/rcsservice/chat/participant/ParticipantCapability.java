/*
 * Holds two integer-coded enums for a chat participant: which capability is meant, with a query
 * string for each, and whether it is supported. Each enum turns an int back into a constant by
 * scanning values() in order, and falls back to UNKNOWN (-1) when no code matches.
 */
package com.bravelin.rcsservice.chat.participant;

public class ParticipantCapability {

    public enum CapabilityType {
        	UNKNOWN             (-1, "Invalid"),
        	IM_SESSION          ( 0, "capability_im_session"),
        	FT                  ( 1, "capability_file_transfer"),
        	GEO_PUSH            ( 2, "capability_geoloc_push"),
        	/**
        	 * GEO_PUSH and GEO_PUSH_SMS share a query string, so only the int code tells them
        	 * apart.
        	 */
        	GEO_PUSH_SMS        ( 3, "capability_geoloc_push"),     // use same as push-only
        	IS_CHATBOT          ( 4, "capability_is_chatbot"),
        	FT_HTTP             ( 5, "capability_http_file_transfer"),
        	CALL_COMPOSER_MMTEL ( 6, "capability_call_composer_mmtel"),
        	CALL_COMPOSER_MSRP  ( 7, "capability_call_composer_msrp"),
    		SHARED_SKETCH       ( 8, "capability_shared_sketch"),
    		SHARED_MAP          ( 9, "capability_shared_map"),
    		POST_CALL           (10, "capability_post_call"),
    		;

    	/**
    	 * Each constant has a different code, so the lookup's early break never hides another
    	 * constant.
    	 */
    	private final int    mValue;
        private final String mQueryString;

        private CapabilityType(int val, String queryString) {
        		mValue = val;
        		mQueryString = queryString;
        }

        public int getInt() {
        	    return mValue;
        }

        public String getQueryString() {
        		return  mQueryString;
        }

        /**
         * Returns the constant whose code equals val. For example, 5 gives FT_HTTP, while 11 or -2
         * gives UNKNOWN, and so does -1.
         */
        public static ParticipantCapability.CapabilityType getEnumByInt(int val) {
        		ParticipantCapability.CapabilityType retValue = UNKNOWN;

        		for (ParticipantCapability.CapabilityType capType : ParticipantCapability.CapabilityType.values()) {
        			if (capType.getInt() == val) {
        				retValue = capType;
        				break;
        			}
        		}
        		return retValue;
        }

    }

    public enum SupportType {
            UNKNOWN(-1),
            UNSUPPORTED(0),
            SUPPORTED(1);

            private final int mValue;

            private SupportType(int val) {
                mValue = val;
            }

            public int getInt() {
            	    return mValue;
            }

            /**
             * Uses the same scan as CapabilityType.getEnumByInt: 1 gives SUPPORTED, 0 gives
             * UNSUPPORTED, and any other value gives UNKNOWN.
             */
            public static ParticipantCapability.SupportType getEnumByInt(int val) {
            		ParticipantCapability.SupportType retValue = UNKNOWN;

            		for (ParticipantCapability.SupportType capType : ParticipantCapability.SupportType.values()) {
            			if (capType.getInt() == val) {
            				retValue = capType;
            				break;
            			}
            		}
            		return retValue;
            }
    }
}
