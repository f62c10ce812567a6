package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.location.Location;

/**
 * Callbacks sent from the service; the proxy delivers each one as a blocking call.
 */
public interface ICallComposerListener extends android.os.IInterface
{
  public void onSetSessionId(long sessionId);
  public void onSetCallComposerData(boolean enable, String url, Location location);
  public void onSetImage(String image);
}
