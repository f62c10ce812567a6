/*
 * Tracks one provisioning state across the three stages of a configuration exchange and reports it
 * to a separate Callback for each stage. onPreConfigReceived derives a state from a version number
 * and a raw rcsDisabledState string. It applies that state only while the state is IDLE or when it
 * means RCS turned off, so it mostly seeds the first state. onConfigReceived then sets the state
 * from a parsed document's version and its first rcsDisabledState component, except while RCS is
 * turned off, when documents are ignored. preparePostConfig hands the post-stage callback its
 * document, and onPostConfig replays the shared mState to it.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.configuration.ConfComponent;
import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.List;

public class ConfigurationStateResolver {
    private static final String TAG = "[DEVP]";

    /**
     * Component name that onConfigReceived looks up in the parsed document; the value of the first
     * match is the disabled-state number.
     */
    private final String PARM_RCS_DISABLE_STATE = "rcsDisabledState";

    /**
     * IDLE and SERVICE_AUTHORIZED sit at the two int extremes, away from the small negative values
     * the other named states use.
     */
    private final int STATE_IDLE = Integer.MIN_VALUE;
    private final int STATE_CONFIGURATION_DOCUMENT_NULL = STATE_IDLE + 1;

    /**
     * Reverted states equal the document version values 0, -1 and -2, so a negative version can
     * serve as a state without any mapping.
     */
    private final int STATE_REVERTED_TEMPORARILY = 0;
    private final int STATE_REVERTED_PERMANENTLY = -1;
    private final int STATE_REVERTED_UNTIL_USER_REQUEST = -2;

    /**
     * Disabled states are the rcsDisabledState number plus this weight: 0 gives -10, -1 gives -11,
     * -2 gives -12, -3 gives -13 and -4 gives -14, which keeps them clear of the reverted range.
     */
    private final int STATE_DISABLED_WEIGHT = -10;
    private final int STATE_DISABLED_TEMPORARILY = STATE_DISABLED_WEIGHT + 0;
    private final int STATE_DISABLED_PERMANENTLY = STATE_DISABLED_WEIGHT + -1;
    private final int STATE_DISABLED_UNTIL_USER_REQUEST = STATE_DISABLED_WEIGHT + -2;
    private final int STATE_DORMANT = STATE_DISABLED_WEIGHT + -3;

    private final int STATE_RCS_TURNED_OFF = STATE_DISABLED_WEIGHT + -4; // Enforced state. Config documents are ignored while set
    private final int STATE_SERVICE_AUTHORIZED = Integer.MAX_VALUE;

    private final Callback mPreCallback;
    private final Callback mCallback;
    private final Callback mPostCallback;

    /**
     * Starts IDLE. onPreConfigReceived replaces the state only from IDLE or to turn RCS off, while
     * onConfigReceived can replace it from any state except RCS_TURNED_OFF.
     */
    private int mState = STATE_IDLE;

    /**
     * The pre- and post-exchange callbacks are given String documents and the main one a
     * ConfDocument; onPostConfig does nothing when the post callback is null.
     */
    public ConfigurationStateResolver(Callback inCallbackPreExchange, Callback inCallback,
            Callback inCallbackPostExchange) {
        mPreCallback = inCallbackPreExchange;
        mCallback = inCallback;
        mPostCallback = inCallbackPostExchange;
    }

    /**
     * Computes a state from the pre-exchange version and rcsDisabledState and applies it under the
     * rules below. It then hands the pre callback the document, followed by the callback for the
     * resulting state.
     */
    public void onPreConfigReceived(final String inDocument, final int inVersion,
            final String inRcsDisabledState) {
        SLogger.dbg(
                TAG, -1, "onPreConfigReceived in " + getStateName(mState) + " version[" + inVersion
                        + "] rcs state[" + inRcsDisabledState + "]", LoggerTopic.MODULE);
        try {
            // Repeating the turn-off while already off throws before the document is delivered, so
            // the pre callback only gets onError(-14) and the state stays RCS_TURNED_OFF. This
            // check compares the raw string, while calculateInputState parses it.
            if (mState == STATE_RCS_TURNED_OFF && "-4".equals(inRcsDisabledState)) {
                throw new IllegalStateException("RCS is already turned off");
            }
            int calculatedState = calculateInputState(inVersion, inRcsDisabledState);
            // Example: a first call with version 3 and "-3" computes -13, so IDLE becomes DORMANT.
            // A later call with version 3 and "0" computes -10, but it is not applied, and
            // onDormant is reported again.
            if (mState == STATE_IDLE || calculatedState == STATE_RCS_TURNED_OFF) {
                // STATE_RCS_TURNED_OFF overrides the current state even when it is not IDLE
                mState = calculatedState;
                SLogger.dbg(TAG, -1, "onPreConfigReceived into " + getStateName(mState),
                        LoggerTopic.MODULE);
            }

            // The document reaches the pre callback before the state callback on every path that
            // gets this far, including IDLE.
            mPreCallback.onConfigurationLoaded(inDocument);

            switch (mState) {
                case STATE_IDLE:
                    mPreCallback.onIdle();
                    break;
                case STATE_SERVICE_AUTHORIZED:
                    mPreCallback.onServicesAuthorized();
                    break;

                case STATE_REVERTED_TEMPORARILY:
                    mPreCallback.onRevertedTemporarily();
                    break;

                case STATE_REVERTED_PERMANENTLY:
                    mPreCallback.onRevertedPermanently();
                    break;

                case STATE_REVERTED_UNTIL_USER_REQUEST:
                    mPreCallback.onRevertedUntilUserRequest();
                    break;

                case STATE_RCS_TURNED_OFF:
                    // Leaving turn-off is reported one call late. Example: in RCS_TURNED_OFF with
                    // version 5 and "0", the computed -10 was not applied above; it becomes the
                    // state here, yet onRcsTurnedOff is still called, and only the next call
                    // reports onDisabledTemporarily.
                    if (!"-4".equals(inRcsDisabledState)) {
                        // Current state is STATE_RCS_TURNED_OFF but the RCS parameter
                        // now reports some other state
                        mState = calculatedState;
                    }
                    mPreCallback.onRcsTurnedOff();
                    break;

                case STATE_DORMANT:
                    mPreCallback.onDormant();
                    break;

                case STATE_DISABLED_UNTIL_USER_REQUEST:
                    mPreCallback.onDisabledUntilUserRequest();
                    break;

                case STATE_DISABLED_PERMANENTLY:
                    mPreCallback.onDisabledPermanently();
                    break;

                case STATE_DISABLED_TEMPORARILY:
                    mPreCallback.onDisabledTemporarily();
                    break;

                // Reached by negative versions with no named state, such as -3, which
                // calculateInputState returns unchanged and which then becomes the state from
                // IDLE.
                default:
                    mPreCallback.onError(mState);
                    break;
            }
        } catch (IllegalStateException e) {
            SLogger.dbg(TAG, -1, e.getMessage() + " in " + getStateName(mState),
                    LoggerTopic.ABNORMAL_EVENT);
            mPreCallback.onError(mState);
        }
    }

    /**
     * With a positive version and a non-empty disabled-state string, "0" to "-4" map through the
     * weight table to -10 to -14, any other integer such as "1" falls through to IDLE, and a
     * non-numeric string means SERVICE_AUTHORIZED. A positive version with an empty string gives
     * IDLE, and so does version 0, so version 0 never yields REVERTED_TEMPORARILY here.
     */
    private int calculateInputState(final int inVersion, final String inRcsDisabledState) {

        if (inVersion > 0) {
            if (!StringUtil.isEmpty(inRcsDisabledState)) {
                try {
                    int rcsDisabledState = Integer.parseInt(inRcsDisabledState);
                    switch (rcsDisabledState) {
                        case 0: {
                            return STATE_DISABLED_TEMPORARILY;
                        }
                        case -1: {
                            return STATE_DISABLED_PERMANENTLY;
                        }
                        case -2: {
                            return STATE_DISABLED_UNTIL_USER_REQUEST;
                        }
                        case -3: {
                            return STATE_DORMANT;
                        }
                        case -4: {
                            return STATE_RCS_TURNED_OFF;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    return STATE_SERVICE_AUTHORIZED;
                }
            }
        } else if (inVersion < 0) {
            // Negative versions are used as the state as they are
            return inVersion;
        }
        return STATE_IDLE;
    }

    /**
     * Sets the state from a parsed document and reports it to the main callback, after first
     * passing the document on, even when it is null. Branches that end in onError keep the
     * previous state.
     */
    public void onConfigReceived(final ConfDocument inConfDocument) {
        SLogger.dbg(TAG, -1, "onConfigReceived in " + getStateName(mState), LoggerTopic.MODULE);

        mCallback.onConfigurationLoaded(inConfDocument);

        if (inConfDocument == null) {
            mState = STATE_IDLE;
            mCallback.onIdle();
        } else if (mState == STATE_RCS_TURNED_OFF) {
            mCallback.onRcsTurnedOff();
        } else {
            final int version = inConfDocument.getVersVersion();
            switch (version) {
                case 0:
                    mState = STATE_REVERTED_TEMPORARILY;
                    mCallback.onRevertedTemporarily();
                    break;
                case -1:
                    mState = STATE_REVERTED_PERMANENTLY;
                    mCallback.onRevertedPermanently();
                    break;
                case -2:
                    mState = STATE_REVERTED_UNTIL_USER_REQUEST;
                    mCallback.onRevertedUntilUserRequest();
                    break;
                default:
                    // Versions below -2 end here; the error carries the current state, and the
                    // state is left as it was.
                    if (version <= 0) {
                        // unknown version value
                        mCallback.onError(mState);
                        break;
                    }
                    final List<ConfComponent> components = inConfDocument
                            .getComponentsByName(PARM_RCS_DISABLE_STATE);
                    // A positive version without the component means authorized here, unlike
                    // onPreConfigReceived, where an empty disabled state gives IDLE.
                    if (components.isEmpty()) {
                        mState = STATE_SERVICE_AUTHORIZED;
                        mCallback.onServicesAuthorized();
                    } else {
                        // Example: "-3" + -10 = -13, DORMANT. Here a non-numeric value is
                        // reported through onError rather than meaning authorized.
                        final int disabledState;
                        try {
                            // Only the first matching component is read; any further ones are
                            // ignored.
                            disabledState = Integer.parseInt(components.get(0).getValue());
                        } catch (NumberFormatException e) {
                            mCallback.onError(mState);
                            break;
                        }
                        // "-4" gives -14 and, like "1" giving -9, reaches the default. Turn-off is
                        // meant to be entered through onPreConfigReceived first, which makes the
                        // earlier branch take such documents.
                        switch (disabledState
                                + STATE_DISABLED_WEIGHT) {
                            case STATE_DISABLED_TEMPORARILY:
                                mState = STATE_DISABLED_TEMPORARILY;
                                mCallback.onDisabledTemporarily();
                                break;
                            case STATE_DISABLED_PERMANENTLY:
                                mState = STATE_DISABLED_PERMANENTLY;
                                mCallback.onDisabledPermanently();
                                break;
                            case STATE_DISABLED_UNTIL_USER_REQUEST:
                                mState = STATE_DISABLED_UNTIL_USER_REQUEST;
                                mCallback.onDisabledUntilUserRequest();
                                break;
                            case STATE_DORMANT:
                                mState = STATE_DORMANT;
                                mCallback.onDormant();
                                break;
                            // no need for STATE_RCS_TURNED_OFF because it should be handled earlier
                            default:
                                // unknown integer error
                                mCallback.onError(mState);
                                break;
                        }
                    }
                    break;
            }
        }

        SLogger.dbg(TAG, -1, "onConfigReceived with " + getStateName(mState), LoggerTopic.MODULE);
    }

    /**
     * Only delivers the post-exchange document; the state reaches the post callback separately
     * through onPostConfig.
     */
    public void preparePostConfig(String inDocument) {
        SLogger.dbg(TAG, -1, "onPostConfigReceived in " + getStateName(mState), LoggerTopic.MODULE);
        mPostCallback.onConfigurationLoaded(inDocument);
    }

    /**
     * Replays the current state to the post callback without changing it, so repeated calls repeat
     * the same callback. Unnamed values such as -3 go to onError.
     */
    public void onPostConfig() {
        if (mPostCallback != null) {
            switch (mState) {
                case STATE_IDLE:
                    mPostCallback.onIdle();
                    break;
                case STATE_REVERTED_TEMPORARILY:
                    mPostCallback.onRevertedTemporarily();
                    break;
                case STATE_REVERTED_PERMANENTLY:
                    mPostCallback.onRevertedPermanently();
                    break;
                case STATE_REVERTED_UNTIL_USER_REQUEST:
                    mPostCallback.onRevertedUntilUserRequest();
                    break;
                case STATE_DISABLED_TEMPORARILY:
                    mPostCallback.onDisabledTemporarily();
                    break;
                case STATE_DISABLED_PERMANENTLY:
                    mPostCallback.onDisabledPermanently();
                    break;
                case STATE_DISABLED_UNTIL_USER_REQUEST:
                    mPostCallback.onDisabledUntilUserRequest();
                    break;
                case STATE_DORMANT:
                    mPostCallback.onDormant();
                    break;
                case STATE_RCS_TURNED_OFF:
                    mPostCallback.onRcsTurnedOff();
                    break;
                case STATE_SERVICE_AUTHORIZED:
                    mPostCallback.onServicesAuthorized();
                    break;
                default:
                    // unknown integer error
                    mPostCallback.onError(mState);
                    break;
            }
        }
    }

    /**
     * Names states for log lines; values with no named state print as UNKNOWN with the number,
     * such as "UNKNOWN:-3".
     */
    private String getStateName(final int state) {
        String stateName;
        switch (state) {
            case STATE_IDLE:
                stateName = "IDLE";
                break;
            case STATE_DISABLED_TEMPORARILY:
                stateName = "DISABLED_TEMPORARILY";
                break;
            case STATE_DISABLED_PERMANENTLY:
                stateName = "DISABLED_PERMANENTLY";
                break;
            case STATE_DISABLED_UNTIL_USER_REQUEST:
                stateName = "DISABLED_UNTIL_USER_REQUEST";
                break;
            case STATE_DORMANT:
                stateName = "DORMANT";
                break;
            case STATE_RCS_TURNED_OFF:
                stateName = "RCS_TURNED_OFF";
                break;
            case STATE_REVERTED_TEMPORARILY:
                stateName = "REVERTED_TEMPORARILY";
                break;
            case STATE_REVERTED_PERMANENTLY:
                stateName = "REVERTED_PERMANENTLY";
                break;
            case STATE_REVERTED_UNTIL_USER_REQUEST:
                stateName = "REVERTED_UNTIL_USER_REQUEST";
                break;
            case STATE_SERVICE_AUTHORIZED:
                stateName = "SERVICE_AUTHORIZED";
                break;
            default:
                stateName = "UNKNOWN:" + state;
                break;
        }
        return stateName;
    }

    /**
     * T is the document type each stage delivers. The resolver's fields hold Callback raw, so the
     * argument type of onConfigurationLoaded is not checked when compiling.
     */
    interface Callback<T> {
        void onIdle();

        void onConfigurationLoaded(T inDocument);

        void onRevertedTemporarily();

        void onRevertedPermanently();

        void onRevertedUntilUserRequest();

        void onDisabledTemporarily();

        void onDisabledPermanently();

        void onDisabledUntilUserRequest();

        void onDormant();

        void onRcsTurnedOff();

        void onServicesAuthorized();

        /**
         * Every caller passes the resolver's current state as the code, not a separate error
         * number.
         */
        void onError(int inErrorCode);
    }

}
