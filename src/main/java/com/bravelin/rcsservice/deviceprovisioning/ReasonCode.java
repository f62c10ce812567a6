package com.bravelin.rcsservice.deviceprovisioning;

/**
 * This is the enumeration class for the reason of the state of provisioning service
 */
public enum ReasonCode {

    /**
     * Completed to provision asynchronously
     */
    ASYNC_SUCCESS,

    /**
     * Necessary user consent, in optional field of auto-configuration message, is not provided
     */
    ILLEGAL_STATE,

    /**
     * The timer mechanism in terms of retry counter has been physically expired
     * The timer mechanism in terms of retry back-off has been physically expired,
     * in other words, its limit is reached.
     */
    NO_RETRIES,

    /**
     * Retry-After header data of non-zero value has been acquired from auto-configuration server
     */
    RETRY_AFTER,

    /**
     * Unspecified reason by default
     */
    UNSPECIFIED

}
