package com.bravelin.rcsservice.enrichedcalling.core;

/**
 * Reference for the tags associated with each supported service
 */

public class EnCallSessionTag {
    /**
     * Each prefix is followed directly by the session id, e.g. "callcomposer_" then the id.
     */
    public static final String CALL_COMPOSER = "callcomposer_";
    public static final String SHARED_MAP = "sharedmap_";
    public static final String SHARED_SKETCH = "sharedsketch_";
    public static final String POST_CALL = "postcall_";
}
