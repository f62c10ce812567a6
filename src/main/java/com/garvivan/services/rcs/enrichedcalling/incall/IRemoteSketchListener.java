package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IInterface;

/**
 * Receives remote drawing data and the notice that the session closed.
 */
public interface IRemoteSketchListener extends IInterface {
    public void onRemoteDraw(String drawData);

    public void onCloseSession(String message);
}
