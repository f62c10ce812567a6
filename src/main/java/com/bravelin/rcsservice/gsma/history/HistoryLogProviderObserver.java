package com.bravelin.rcsservice.gsma.history;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.bravelin.rcsservice.log.SLogger;

/**
 * This class forwards changes of the content provider as notifications on the history log URI.
 */
class HistoryLogProviderObserver extends ContentObserver {

    /**
     * History log provider
     */
    final HistoryLogProvider provider;

    /**
     * constructor
     * 
     * @param provider HistoryLogProvider
     * @param handler Handler
     */
    HistoryLogProviderObserver(HistoryLogProvider provider, Handler handler) {
        super(handler);
        this.provider = provider;
    }

    /**
     * provider의 상태 변화에 대한 callback method.
     * 
     * @param selfChange true if the change was caused by this observer's own update
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // ContentProvider context is null before the provider is attached; then no notification is
        // sent and only an error is logged.
        if (provider.getContext() != null) {
            ContentResolver resolver = provider.getContext().getContentResolver();
            if (resolver != null) {
                // Re-announces any provider change on the history log URI; a null observer
                // argument means every observer of that URI is notified.
                resolver.notifyChange(HistoryLog.CONTENT_URI, null);
            } else {
                SLogger.err("[GSMA][HIST]", provider.mSlotId, "getting ContentObserver is failed");
            }
        } else {
            SLogger.err("[GSMA][HIST]", provider.mSlotId, "Context is null");
        }
    }
}
