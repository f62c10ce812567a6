/*
 * Listens for content changes and relays each one as a change notification on
 * HistoryLog.CONTENT_URI, using the owning HistoryLogProvider's context, so observers of that URI
 * hear of it. If the context or its content resolver is missing, the event is logged with the
 * provider's slot id and no notification is sent.
 */
package com.bravelin.rcsservice.gsma.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.bravelin.rcsservice.log.SLogger;

class HistoryLogProvider$1 extends ContentObserver {
    final /* synthetic */ HistoryLogProvider this$0;

    HistoryLogProvider$1(HistoryLogProvider this$0, Handler handler) {
        super(handler);
        this.this$0 = this$0;

    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (this.this$0.getContext() != null) {
            ContentResolver cr = this.this$0.getContext().getContentResolver();
            if (cr != null) {
                cr.notifyChange(HistoryLog.CONTENT_URI, null);
            } else {
                SLogger.err("[GSMA][HIST]", this.this$0.mSlotId, "getting ContentObserver is failed");
            }
        } else {
            SLogger.err("[GSMA][HIST]", this.this$0.mSlotId, "Context is null");
        }
    }
}
