package com.bravelin.rcsservice.gsma.history;

import android.net.Uri;

/**
 * The service's own URI of the history log; its authority names the HistoryLogProvider.
 */
public class HistoryLogData {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.garvivan.services.rcs.provider.history/internalhistory");
}
