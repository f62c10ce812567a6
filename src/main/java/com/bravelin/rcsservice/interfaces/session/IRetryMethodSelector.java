/*
 * Maps error conditions to retry actions. Entries go in as condition and action strings, and
 * lookups take and return Object, so callers cast the result.
 */
package com.bravelin.rcsservice.interfaces.session;

public interface IRetryMethodSelector {

    void initializeRetryMap();

    void addElementToMap(String condition, String action);

    Object getRetryMethod(Object errorCode);

}
