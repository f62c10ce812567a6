package com.bravelin.rcsservice.datamodels.types.provisioning;

/**
 * Holds the possible values for provisioning messages
 */
public enum ProvisioningMessage {
    /**
     * There are no explicit codes, so ordinal() follows declaration order. Inserting or reordering
     * constants changes the ordinals.
     */
    CONFIGURATION_REQUEST,
    CONFIGURATION_RESPONSE,
    INFO_RESULT
}
