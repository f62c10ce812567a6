/*
 * Contract for the per-slot IMDN report adaptor. getInstance keeps one ImdnReportAdaptor per slot
 * id, and callers send either a single report or an aggregated report through it.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportAggregatedMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.session.ImdnReportAdaptor;

public interface IImdnReportAdaptor extends IAdaptorChannel {
    /**
     * Map from slot id to adaptor, separate from the maps of the other adaptor interfaces.
     */
    static SparseArray sMe    = new SparseArray();
    /**
     * One adaptor per slot id; the first call creates it under the sMe lock and later calls
     * reuse it.
     */
    static IImdnReportAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            // A negative index means this slot has no adaptor yet, so one is built with this
            // call's context.
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new ImdnReportAdaptor(context, slotId));
            }

            return (IImdnReportAdaptor) sMe.get(slotId);
        }
    }

    void sendImdnReportReq(ImdnReportMessage imdnReportMessage);
    void sendAggregatedImdn(ImdnReportAggregatedMessage imdnReportMessage);
}
