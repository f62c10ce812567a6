package com.garvivan.services.rcs.enrichedcalling.incall;

import android.graphics.Bitmap;
import android.os.IInterface;

import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;

/**
 * Control handle for one shared map session: invitation handling, session queries, listeners,
 * drawing data, image saving and closing.
 */
public interface ISharedMap extends IInterface {
    public void cancelSharedMapInitiation();

    public void acceptSharedMapInvitation();

    public void rejectSharedMapInvitation();

    public long getSharedMapSessionId();

    /**
     * The state is passed as a plain int.
     */
    public int getSharedMapSessionState();

    public void setSharedMapSessionListener(IEnCallSessionListener listener);

    public void setSharedMapVersionHandShakeHandler(IVersionHandShakeHandler versionHandShakeHandler);

    public void onNewSharedMapDraw(String drawData);

    public void setRemoteSharedMapDrawListener(IRemoteSketchListener remoteDrawListener);

    public void saveSharedMapImage(Bitmap imageData);

    public void closeSharedMapSession(String errorMsg);
}
