/*
 * Holds the configuration store name and the column names used to persist a configuration entry
 * per slot and subscription, with separate plaintext, ciphertext and IV value columns.
 */
package com.bravelin.rcsservice.configuration;

public class ConfPersistConstants {
    public static final String NAME = "configuration";

    /**
     * Interface declaring the configuration column names in a single place
     */
    interface Columns {
        String CONF_PATH = "conf_path";
        String SUBSCRIPTION_ID = "subscription_id";
        String SLOT_ID = "slot_id";
        String CONF_TYPE = "conf_type";
        String CONF_VALUE_PLAINTEXT = "conf_value_plaintext";
        String CONF_VALUE_CIPHERTEXT = "conf_value_ciphertext";
        String CONF_VALUE_IV = "conf_value_encryption_iv";
    }
}
