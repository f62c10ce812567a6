/*
 * Names the events and payload keys used for telephony changes, and wraps one event as a name plus
 * an optional TelephonyEventData payload. Every key is a dotted string built by appending segments
 * to the root KEY_BASE. Each nested group for calls, user equipment, provisioning, SIM and SMS
 * adds its own segment, and DataNetwork adds a second one under user equipment. The enums turn
 * strings or integer codes back into constants. When nothing matches they return a default
 * constant instead of throwing.
 */
package com.bravelin.rcsservice.util.telephony;

public class TelephonyEvent {

    /**
     * Root of every key. Each nested class declares its own private KEY_BASE, which hides this one
     * inside its body, so each refers to TelephonyEvent.KEY_BASE explicitly to extend it.
     */
    private static final String KEY_BASE      = "shannon.rcsservice.userequipment";
    /**
     * Sits directly under the root rather than in a nested group, giving root + ".ed_slotId".
     */
    public static final String DATA_PHONE_ID = KEY_BASE + "." + "ed_slotId";

    /**
     * The name is fixed at construction, while the payload can be set, replaced or cleared at any
     * time.
     */
    private final String mName;
    private TelephonyEventData mData;


    public TelephonyEvent(final String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * True after setData is given a non-null value; setData(null) makes it false again.
     */
    public boolean hasData() {
        return  (mData != null) ? true : false;
    }

    public void setData(final TelephonyEventData data) {
        this.mData = data;
    }

    public TelephonyEventData getData() {
        // Null until setData has been given a non-null value.
        return mData;
    }


    public static final class Call {

        /**
         * Call keys become root + ".call." + suffix; for example, EVENT_CALL_STATE_CHANGED is root
         * + ".call.e_callStateChanged".
         */
        private static final String KEY_BASE = TelephonyEvent.KEY_BASE + "." + "call";

        public static final String EVENT_CALL_STATE_CHANGED  = KEY_BASE + "." + "e_callStateChanged";

        public static final String DATA_CALL_STATE = KEY_BASE + "." +  "ed_callState";

        public enum State {
            UNSPECIFIED,
            IDLE,
            RINGING,
            OFFHOOK;

            /**
             * Matches the exact, case-sensitive constant name. "RINGING" gives RINGING, while
             * "ringing", an unknown name or null gives UNSPECIFIED, since equals(null) is false.
             */
            public static State getEnum(String name) {
                State state = UNSPECIFIED;
                for(State callState:values()) {
                    if(callState.name().equals(name)) {
                        state = callState;
                        break;
                    }
                }
                return state;
            }
        }
    }

    public static final class UserEquipment {

        /**
         * User equipment keys use root + ".ue"; DataNetwork builds its own prefix on top of this
         * one.
         */
        private static final String KEY_BASE = TelephonyEvent.KEY_BASE + "." + "ue";


        public static final String DATA_AIR_PLANE_MODE_STATE        = KEY_BASE + "." + "air_plane_mode_state";

        public static final String DATA_IS_FAILOVER                 = KEY_BASE + "." + "is_failover";


        public static final String EVENT_PLATFORM_CARRIER_CONFIG_CHANGED  = KEY_BASE + "." + "platform_carrier_config_changed";

        public static final String EVENT_DEFAULT_DATA_ON_LOST = KEY_BASE + "." + "default_data_on_losing";


        public static final String EVENT_DEFAULT_DATA_ON_AVAILABLE = KEY_BASE + "." + "default_data_on_available";


        public static final String EVENT_AIR_PLANE_MODE_CHANGED  = KEY_BASE + "." + "air_plane_mode_changed";

        public static  final String EVENT_DATA_NETWORK_STATE_RECEIVED = KEY_BASE +"." + "data_network_state_changed";

        public static  final String EVENT_DEFAULT_MESSAGING_CLIENT_CHANGED = KEY_BASE+"." + "default_messaging_client_changed";

        public static final String EVENT_FACTORY_RESET = KEY_BASE + "." + "factory_reset";


        public static class DataNetwork{
            /**
             * Built from UserEquipment.KEY_BASE, so DATA_STATE is root + ".ue.data_network.state".
             */
            private static final String KEY_BASE = UserEquipment.KEY_BASE + "." + "data_network";

            public static final String DATA_STATE = KEY_BASE + "." + "state";

            public static final String DATA_NETWORK_TYPE = KEY_BASE + "." + "network_type";

            public static final String  DATA_FAIL_CAUSE   = KEY_BASE + "." + "fail_cause";

            public static final String DATA_APN_NAME = KEY_BASE + "." + "apn_name";

            public static final String DATA_APN_TYPE   = KEY_BASE + "." +  "apn_type";

            public enum State {
                /**
                 * UNKNOWN is also the fallback of from, so from(-1) and any unmatched code both
                 * give UNKNOWN.
                 */
                UNKNOWN(-1),

                /**
                 * Data connection state: Disconnected. IP traffic should not be attempted.
                 */
                DATA_DISCONNECTED(0),

                /**
                 * Data connection state: Currently setting up data connection.
                 */
                DATA_CONNECTING(1),

                /**
                 * Data connection state: Connected. IP traffic should be available.
                 */
                DATA_CONNECTED(2),

                /**
                 * Data connection state: Suspended. The connection is up, but IP traffic is temporarily unavailable.
                 */
                DATA_SUSPENDED(3);



                /**
                 * The integer code that from compares against.
                 */
                int mValue;
                State(int value) {
                    this.mValue = value;
                }

                /**
                 * Scans values() in declaration order and returns the first constant whose code
                 * equals value. For example, from(2) gives DATA_CONNECTED, while from(5) matches
                 * nothing and gives UNKNOWN.
                 */
                public static State from(int value) {
                    State state = UNKNOWN;
                    for(State stateEnum:values()) {
                        if(stateEnum.mValue == value) {
                            state = stateEnum;
                            break;
                        }
                    }
                    return state;
                }
            }

            public enum Type {
                /**
                 * Codes run 0 to 19 without gaps, and NETWORK_UNKNOWN carries 0 while also being
                 * the fallback of from.
                 */
                NETWORK_UNKNOWN(0),
                NETWORK_GPRS(1),
                NETWORK_EDGE(2),
                NETWORK_UMTS(3),
                NETWORK_CDMA(4),
                NETWORK_EVDO_0(5),
                NETWORK_EVDO_A(6),
                NETWORK_1XRTT(7),
                NETWORK_HSDPA(8),
                NETWORK_HSUPA(9),
                NETWORK_HSPA(10),
                NETWORK_IDEN(11),
                NETWORK_EVDO_B(12),
                NETWORK_LTE(13),
                NETWORK_EHRPD(14),
                NETWORK_HSPAP(15),
                NETWORK_GSM(16),
                NETWORK_TD_SCDMA(17),
                NETWORK_IWLAN(18),
                NETWORK_LTE_CA(19);

                int mValue;
                Type(int value) {
                    this.mValue = value;
                }


                /**
                 * Same linear scan as State.from. from(13) gives NETWORK_LTE, while 20 or any
                 * negative code gives NETWORK_UNKNOWN.
                 */
                public static Type from(int value) {
                    Type type = NETWORK_UNKNOWN;
                    for(Type typeEnum:values()) {
                        if(typeEnum.mValue == value) {
                            type = typeEnum;
                            break;
                        }
                    }
                    return type;
                }

            }

        }
    }


    /**
     * Provisioning keys use root + ".provisioning"; its event names and data keys share that one
     * prefix.
     */
    public static class Provisioning {

        private static final String KEY_BASE = TelephonyEvent.KEY_BASE + "." + "provisioning";

        public static  final String EVENT_EXTERNAL_ON_PROVISIONING_CHANGED = KEY_BASE + "." + "external_on_provisioning_changed";

        public  static final String EVENT_OVERRIDE_CONFIGURATION = KEY_BASE +"." +"override_configuration";

        public  static final String EVENT_OVERRIDE_AUTO_CONFIG_CLIENT_PROPERTIES =  KEY_BASE + "." + "override_auto_config_client_properties";

        public static  final String DATA_RCS_CLIENT_VERSION = KEY_BASE + "." + "data_rcs_client_version";

        public static  final String DATA_RCS_PROFILE_VERSION = KEY_BASE + "." + "data_rcs_profile_version";

        public static  final String DATA_RCS_CLIENT_VENDOR = KEY_BASE + "." + "data_rcs_client_vendor";

        public static  final String DATA_RCS_CLIENT_ACTIVATED = KEY_BASE + "." + "data_rcs_client_activated";

        public static  final String  DATA_RCS_VERSION = KEY_BASE + "." + "data_rcs_version";

        public static  final String DATA_NEW_CONFIGURATION = KEY_BASE + "." + "data_new_configuration";

        public  static final String DATA_CONFIG_KEYS = KEY_BASE + "." + "data_config_keys";

        public  static final String DATA_CONFIG_VALUES = KEY_BASE + "." + "data_config_values";

    }


    public static final class Sim {
        /**
         * SIM keys use root + ".sim".
         */
        private static final String KEY_BASE = TelephonyEvent.KEY_BASE + "." + "sim";

        public static final String EVENT_SIM_STATE_CHANGED = KEY_BASE + "." + "e_simStateChanged";


        public static final String DATA_SIM_STATE = KEY_BASE + "." + "ed_simState";

        public static final String DATA_SIM_IMSI = KEY_BASE + "." + "ed_imsi";

        public static final String DATA_SIM_MSISDN = KEY_BASE + "." + "ed_msisdn";

        public static final String DATA_SIM_MNC = KEY_BASE + "." + "ed_mnc";

        public static final String DATA_SIM_MCC = KEY_BASE + "." + "ed_mcc";

        public static final String DATA_SIM_DOMAIN = KEY_BASE + "." + "ed_domain";

        public static final String DATA_SIM_IMPI = KEY_BASE + "." + "ed_impi";

        public static final String DATA_SIM_IMEI = KEY_BASE + "." + "ed_imei";

        public static final String DATA_SIM_IMPUS = KEY_BASE + "." + "ed_impus";

        /**
         * The suffix holds an extra dot, so the key is root + ".sim.ed.subscriptionId", unlike the
         * underscore-joined siblings.
         */
        public static final String DATA_SUBSCRIPTION_ID = KEY_BASE + ".ed.subscriptionId";


        /**
         * SimStateTracker accepts only ABSENT, NOT_READY, READY and LOADED as targets. PRESENT,
         * LOCKED, UNKNOWN or UNSPECIFIED passed to it are reported as unexpected from any state
         * and reset it.
         */
        public enum State {
            ABSENT,
            PRESENT,
            NOT_READY,
            LOCKED,
            READY,
            LOADED,

            /**
             * UNKNOWN is the tracker's start and reset state. UNSPECIFIED is what getEnum returns
             * when no name matches.
             */
            UNKNOWN,
            UNSPECIFIED;

            /**
             * Exact, case-sensitive name match: "LOADED" gives LOADED, while "loaded" or null
             * gives UNSPECIFIED.
             */
            public static State getEnum(String name) {
                State state = UNSPECIFIED;
                for(State simState:values()) {
                    if(simState.name().equals(name)) {
                        state = simState;
                        break;
                    }
                }
                return state;
            }
        }

        public enum LockedStateReason {
            PIN,
            PUK,
            NETWORK
        }

    }

    public static final class Sms {
        /**
         * SMS keys use root + ".sms".
         */
        private static final String KEY_BASE = TelephonyEvent.KEY_BASE + "." + "sms";
        public static final String EVENT_DATA_SMS_RECEIVED  = KEY_BASE + "." + "e_dataSmsReceived";
        public static final String EVENT_SMS_RECEIVED       = KEY_BASE + "." + "e_smsReceived";

        public static final String DATA_MESSAGE_BODY = KEY_BASE + "." + "ed_messageBody";
        public static final String DATA_MESSAGE_USER_DATA = KEY_BASE + "." + "ed_userData";
        public static final String DATA_PDU = KEY_BASE + "." + "ed_pdu";
        public static final String DATA_MESSAGES = KEY_BASE + "." + "ed_messages";
        public static final String DATA_TOTAL_MESSAGES = KEY_BASE + "." + "ed_totalPdus";

    }

}
