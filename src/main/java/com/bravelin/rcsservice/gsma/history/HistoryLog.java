package com.bravelin.rcsservice.gsma.history;

import android.net.Uri;

/**
 * The history log that client apps query: one URI over the message tables of every history log
 * member, each row with its provider_id.
 */
public class HistoryLog {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.garvivan.services.rcs.provider.history/history");
}
