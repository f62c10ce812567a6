package com.garvivan.services.rcs.enrichedcalling.session;

import android.os.IInterface;

/**
 * En call session listener
 */
public interface IEnCallSessionListener extends IInterface {

    /**
     * En call session state changed
     *
     * @param newState New state
     */
    public abstract void onEnCallSessionStateChanged(int newState);
}
