package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor$AdaptorChannel;

/**
 * Base for UCE adaptor channels. It adds nothing beyond the parent.
 */
public abstract class UceAdaptor extends RcsNetworkAdaptor$AdaptorChannel {

    public UceAdaptor(Context applicationContext, int slotIdx) {
        super(applicationContext, slotIdx);
    }
}
