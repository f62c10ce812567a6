package com.garvivan.services.rcs.enrichedcalling.callcomposer;

/**
 * Binder interface for one call composer session; its Stub assigns the transaction codes.
 */
public interface ICallComposer extends android.os.IInterface
{
  public long getSessionId();
  public void uploadImage(android.net.Uri image);
  public void sendCallComposerData(boolean enable, java.lang.String url, android.location.Location location, boolean ongoingcall);
}
