/*
 * Lets one session-data object take in another's values through update.
 */
package com.bravelin.rcsservice.datamodels.http;

public interface IHttpSessionData {
    void update(IHttpSessionData newData);
}
