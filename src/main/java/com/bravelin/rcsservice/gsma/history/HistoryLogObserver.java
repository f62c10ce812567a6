/*
 * Forwards change notifications: whenever the observed content changes, it announces a change on
 * HistoryLog.CONTENT_URI through the provider's context.
 */
package com.bravelin.rcsservice.gsma.history;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.bravelin.rcsservice.log.SLogger;

class HistoryLogObserver extends ContentObserver {
    final HistoryLogProvider historyLogProvider;

    HistoryLogObserver(HistoryLogProvider historyLogProvider, Handler handler) {
        super(handler);
        this.historyLogProvider = historyLogProvider;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Without a context there is no resolver to notify, so the change is logged and dropped.
        if (historyLogProvider.getContext() == null) {
            SLogger.err("[GSMA][HIST]", historyLogProvider.mSlotId, "Context is null");
            return;
        }
        ContentResolver contentResolver = historyLogProvider.getContext().getContentResolver();
        if (contentResolver != null) {
            // Passing null names no observer as the source of this change.
            contentResolver.notifyChange(HistoryLog.CONTENT_URI, null);
        } else {
            SLogger.err("[GSMA][HIST]", historyLogProvider.mSlotId, "getting ContentObserver is failed");
        }
    }
}
