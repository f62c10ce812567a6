package com.bravelin.rcsservice.configuration.testfeature;

/**
 * Outcome of comparing one setting's value between two presets.
 */
public enum ComparisonResult {

    EQUAL, /* values are identical */

    NOT_EQUAL, /* values are different */

    ERROR, /* one or both values not present in presets xml */

    NOT_APPLICABLE/* value was not included in the comparison */

}
