/*
 * Callback pair that receives a Context and phone id on each data connect or disconnect.
 */
package com.bravelin.rcsservice.proxy.telephony;

import android.content.Context;

public interface IDataStateListener {
    void onDataConnected(Context context, int phoneId);

    void onDataDisconnected(Context context, int phoneId);
}
