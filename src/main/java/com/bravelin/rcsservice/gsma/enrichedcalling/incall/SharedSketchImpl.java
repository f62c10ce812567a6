/*
 * Binder stub for one shared sketch session; each call is forwarded one-to-one to an ILiveSketch,
 * with no checks or state of its own. Invitations are accepted, rejected or cancelled through the
 * delegate's live sketch methods, local strokes go out as draw strings via onDraw, and remote
 * strokes come back through the registered remote draw listener. The session listener and version
 * handshake handler are also held by the delegate, so it alone owns the session state.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.incall;

import android.graphics.Bitmap;

import com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;
import com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketch;

public class SharedSketchImpl extends ISharedSketch.Stub {

    private final ILiveSketch mSharedSketchDelegator;

    public SharedSketchImpl(ILiveSketch sharedSketchDelegator){
        mSharedSketchDelegator = sharedSketchDelegator;
    }

    @Override
    public long getSharedSketchSessionId() {
        return mSharedSketchDelegator.getSessionId();
    }

    @Override
    public int getSharedSketchSessionState() {
        // The state is an int taken from the delegate; the meaning of its values is set by the
        // delegate's session handling, not here.
        return mSharedSketchDelegator.getSessionState();
    }

    @Override
    public void setSharedSketchSessionListener(IEnCallSessionListener sessionListener) {
        mSharedSketchDelegator.setSessionListener(sessionListener);
    }

    @Override
    public void acceptSharedSketchInvitation() {
        mSharedSketchDelegator.acceptLiveSketchInvitation();
    }

    @Override
    public void rejectSharedSketchInvitation() {
        mSharedSketchDelegator.rejectLiveSketchInvitation();
    }

    @Override
    public void cancelSharedSketchInitiation() {
        mSharedSketchDelegator.cancelLiveSketchInitiation();
    }

    /**
     * The draw data is an opaque string handed straight to the delegate.
     */
    @Override
    public void onNewSharedSketchDraw(String drawData) {
        mSharedSketchDelegator.onDraw(drawData);
    }

    @Override
    public void setRemoteSharedSketchDrawListener(IRemoteSketchListener listener) {
        mSharedSketchDelegator.setRemoteDrawListener(listener);
    }

    @Override
    public void saveSharedSketchImage(Bitmap bitmap) {
        mSharedSketchDelegator.saveLiveSketchImage(bitmap);
    }

    @Override
    public void closeSharedSketchSession(String drawData) {
        // The draw data travels with the close request itself.
        mSharedSketchDelegator.closeSession(drawData);
    }

    @Override
    public void setSharedSketchVersionHandShakeHandler(IVersionHandShakeHandler listener) {
        mSharedSketchDelegator.setVersionHandShakeHandler(listener);
    }
}
