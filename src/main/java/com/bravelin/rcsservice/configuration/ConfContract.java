/*
 * Publishes the provider authority and configuration content URI, inheriting column name constants
 * from the implemented interfaces.
 */
package com.bravelin.rcsservice.configuration;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * ConfContract class for retrieving the connectivity configuration.
 *
 */
public final class ConfContract implements ConfPersistConstants.Columns,
        BaseColumns {
    public static final String AUTHORITY = "com.bravelin.rcsservice.configuration";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Appends one path segment to the authority URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
            "configuration");

}
