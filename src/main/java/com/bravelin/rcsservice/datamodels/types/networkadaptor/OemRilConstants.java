/*
 * Holds integer constants for OEM RIL messages: message kinds, socket ids, header sizes, size
 * limits and transaction id bounds. It also holds two code-carrying enums, one for request ids and
 * one for status codes. RequestID only exposes its code, while Status can also resolve a code back
 * to a constant.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public class OemRilConstants {
    /**
     * SOLICITED/UNSOLICITED share the values 0 and 1 with the two socket ids, so a bare number
     * can't show which of these sets it came from.
     */
    public static final int SOLICITED = 0;
    public static final int UNSOLICITED = 1;
    public static final int RILC_SOCKET_ID_1 = 0;
    public static final int RILC_SOCKET_ID_2 = 1;
    public static final int RILC_REQUEST_HEADER_SIZE = 13;
    public static final int RILC_RESPONSE_HEADER_SIZE = 17;
    /**
     * MAX_RADIO_MOD_SIZE is one less than MAX_RADIO_DATA_SIZE: 2047 against 2048.
     */
    public static final int MAX_RADIO_MOD_SIZE = 2047;
    public static final int MAX_RADIO_DATA_SIZE = 2048;
    /**
     * RILC_TRANSACTION_NONE is -1, below zero, so it differs from every id in
     * 0..RILC_TRANSACTION_MAX (255).
     */
    public static final int RILC_TRANSACTION_NONE = -1;
    public static final int RILC_TRANSACTION_MAX = 255;

    /**
     * RequestID has no lookup from a code. Its codes are not contiguous: 7 is unused, and there
     * are jumps to 1000, 2002 and 3341. Because of this, a code can't be derived from ordinal(),
     * and each constant must keep its explicit value.
     */
    public static enum RequestID {
        REQ_SYSTEM_MODEM_DUMP(1),
        REQ_MISC_SET_ENG_MODE(2),
        REQ_MISC_SCREEN_LINE(3),
        REQ_MISC_DEBUG_TRACE(4),
        REQ_MISC_SET_CARRIER_CONFIG(5),
        REQ_MISC_SET_ENG_STRING_INPUT(6),
        REQ_MISC_GET_MSL_CODE(8),
        REQ_MISC_SET_PIN_CONTROL(9),
        REQ_AUDIO_SET_MUTE(10),
        REQ_AUDIO_GET_MUTE(11),
        REQ_AUDIO_SET_VOLUME(12),
        REQ_AUDIO_GET_VOLUME(13),
        REQ_AUDIO_SET_PATH(14),
        REQ_AUDIO_GET_PATH(15),
        REQ_AUDIO_SET_MIC(16),
        REQ_AUDIO_GET_MIC(17),
        REQ_AUDIO_SET_AUDIO_CLOCK(18),
        REQ_AUDIO_SET_AUDIO_LOOPBACK(19),

        /**
         * These five codes run consecutively from 3341 to 3345, with REQ and IND entries
         * interleaved.
         */
        REQ_AIMS_CALL_MODIFY(3341),
        IND_AIMS_CALL_MODIFY(3342),
        REQ_AIMS_RESPONSE_CALL_MODIFY(3343),
        REQ_AIMS_TIME_INFO(3344),
        IND_AIMS_FRAME_TIME(3345),

        /**
         * The two UNSOL entries are declared last, but their codes, 1000 and 2002, fall
         * numerically between the audio block and the 3341 block.
         */
        UNSOL_SOCKET_ERROR(1000),
        UNSOL_DISPLAY_ENG_MODE(2002);

        private final int mCode;

        RequestID(int code){
            mCode = code;
        }

        public int getCode(){
            return mCode;
        }
    }

    /**
     * Status codes run from 0 to 32 without gaps, plus STATUS_MAX at 255. As a result, ordinal()
     * equals the code only for 0..32; STATUS_MAX has ordinal 33.
     */
    public static enum Status {
        STATUS_SUCCESS(0),
        STATUS_RADIO_NOT_AVAILABLE(1),
        STATUS_GENERIC_FAILURE(2),
        STATUS_PASSWORD_INCORRECT(3),
        STATUS_SIM_PIN2(4),
        STATUS_SIM_PUK2(5),
        STATUS_REQUEST_NOT_SUPPORTED(6),
        STATUS_CANCELLED(7),
        STATUS_OP_NOT_ALLOWED_DURING_VOICE_CALL(8),
        STATUS_OP_NOT_ALLOWED_BEFORE_REG_TO_NW(9),
        STATUS_SMS_SEND_FAIL_RETRY(10),
        STATUS_SIM_ABSENT(11),               /* Failed because SIM is not available */
        STATUS_SUBSCRIPTION_NOT_AVAILABLE(12),
        STATUS_MODE_NOT_SUPPORTED(13),         /* Mode is not supported */
        STATUS_FDN_CHECK_FAILURE(14),
        STATUS_ILLEGAL_SIM_OR_ME(15),
        STATUS_MISSING_RESOURCE(16),
        STATUS_NO_SUCH_ELEMENT(17),
        STATUS_SIM_MEMORY_FULL(18),
        STATUS_PB_TOO_LONG_DATA(19),
        STATUS_SIM_PIN_REQ(20),		         /* PIN required but not enter yet*/
        STATUS_SIM_PUK_REQ(21),		         /* PUK required but not enter yet*/
        STATUS_UNDEFINED_CMD(22),           /* unknown request id or not implemented yet*/
        STATUS_OP_NOT_ALLOWED_DURING_PLMN_SEARCH(23),
        STATUS_NOT_ALLOWED_DURING_PLMN_SEARCH(24),
        STATUS_SIMULTANEOUS_SMS_AND_CALL_NOT_ALLOWED(25),
        STATUS_ACCESS_BARRED(26),
        STATUS_BLOCKED_DUE_TO_CALL(27),
        STATUS_RF_HARDWARE_ISSUE(28),
        STATUS_NO_RF_CALIBRATION_INFO(29), /* The device is not calibrated */
        STATUS_MODEM_ERR(30),
        STATUS_NOT_ALLOWED_DURING_CARRIER_CONFIG(31),
        STATUS_INVALID_SIM_STATE(32), /* Return code when AP receive request when the SIM state is not in ready */

        STATUS_MAX(255);

        private final int mCode;

        Status(int code){
            mCode = code;
        }

        public int getCode(){
            return mCode;
        }

        // Returns null when no status has the given code
        public static Status getEnum(int code) {
            // Scans all 34 constants in order. For example, getEnum(33) finds nothing and returns
            // null, so a caller must check the result before calling getCode on it.
            for (Status status : Status.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return null;
        }
    }
}
