/*
 * Names provisioning states: unspecified, idle, provisioned, provisioning, unprovisioned, failed.
 */
package com.bravelin.rcsservice.deviceprovisioning;

public enum State {
    UNSPECIFIED,
    IDLE,
    PROVISIONED,
    PROVISIONING,
    UNPROVISIONED,
    FAILED
}
