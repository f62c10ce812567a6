/*
 * Enum with two policy values: force a request, or none.
 */
package com.bravelin.rcsservice.datamodels.types.compatibility.devprov;

public enum TemporarilyRevertedPolicy {
    FORCE_REQUEST,

    NONE
}
