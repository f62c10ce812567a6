/*
 * Binder stub for one shared map session that forwards every call to an ILiveSketch, the same type
 * used for shared sketches. Map-named operations map onto live-sketch ones: accept, reject and
 * cancel become the live sketch invitation calls, and draws and images go to onDraw and
 * saveLiveSketchImage. Listeners for session state, remote draws and version handshakes are
 * registered on the delegate, so the delegate owns the session state.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.incall;

import android.graphics.Bitmap;

import com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketch;

public class SharedMapImpl extends ISharedMap.Stub {

    /**
     * Set once; each method is a one-line forward with no checks, so null arguments reach the
     * delegate unchanged.
     */
    private final ILiveSketch mSharedMapDelegator;

    public SharedMapImpl(ILiveSketch sharedMapDelegator) {
        mSharedMapDelegator = sharedMapDelegator;
    }

    @Override
    public long getSharedMapSessionId() {
        return mSharedMapDelegator.getSessionId();
    }

    @Override
    public int getSharedMapSessionState() {
        return mSharedMapDelegator.getSessionState();
    }

    @Override
    public void setSharedMapSessionListener(IEnCallSessionListener sessionListener) {
        mSharedMapDelegator.setSessionListener(sessionListener);
    }

    @Override
    public void acceptSharedMapInvitation() {
        mSharedMapDelegator.acceptLiveSketchInvitation();
    }

    @Override
    public void rejectSharedMapInvitation() {
        mSharedMapDelegator.rejectLiveSketchInvitation();
    }

    @Override
    public void cancelSharedMapInitiation() {
        mSharedMapDelegator.cancelLiveSketchInitiation();
    }

    @Override
    public void onNewSharedMapDraw(String drawData) {
        mSharedMapDelegator.onDraw(drawData);
    }

    @Override
    public void setRemoteSharedMapDrawListener(IRemoteSketchListener listener) {
        mSharedMapDelegator.setRemoteDrawListener(listener);
    }

    @Override
    public void saveSharedMapImage(Bitmap bitmap) {
        mSharedMapDelegator.saveLiveSketchImage(bitmap);
    }

    /**
     * The final draw data is passed with the close request rather than sent separately through
     * onNewSharedMapDraw.
     */
    @Override
    public void closeSharedMapSession(String drawData) {
        mSharedMapDelegator.closeSession(drawData);
    }

    @Override
    public void setSharedMapVersionHandShakeHandler(IVersionHandShakeHandler listener) {
        mSharedMapDelegator.setVersionHandShakeHandler(listener);
    }
}
