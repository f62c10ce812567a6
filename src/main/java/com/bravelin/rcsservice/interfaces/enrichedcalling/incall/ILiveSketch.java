/*
 * Declares a live sketch session: sending ringing, accepting or rejecting an invitation, drawing,
 * saving a Bitmap, closing and cancelling initiation. It also takes listeners for session events,
 * version handshake and remote drawing. getEnrichCallSession and getSessionId expose the
 * underlying session and its id. Two static factories both return a new LiveSketch, one for
 * starting a session and one for wrapping an incoming one.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.incall;

import android.content.Context;
import android.graphics.Bitmap;

import com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener;
import com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.core.EnCallContact;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.enrichedcalling.incall.livesketch.LiveSketch;
import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnCallManager;

public interface ILiveSketch {

    EnrichCallSession getEnrichCallSession();

    void sendRinging();

    void onDraw(String path);

    void acceptLiveSketchInvitation();

    long getSessionId();

    void setSessionListener(IEnCallSessionListener enCallSessionListener);

    void setVersionHandShakeHandler(IVersionHandShakeHandler iVersionHandShakehandler);

    void setRemoteDrawListener(IRemoteSketchListener remotelistener);

    void saveLiveSketchImage(Bitmap bitmap);

    void rejectLiveSketchInvitation();

    void closeSession(String closeTGXml);

    int getSessionState();

    void cancelLiveSketchInitiation();

    /**
     * Builds the sketch from an EnrichCallSessionType, not an existing session; every call
     * constructs a new LiveSketch with the given context, subscription, contact and managers.
     */
    static ILiveSketch initiateSession(Context context, int subscriptionId, EnCallContact contact,
            EnrichCallSessionType ssType, ILiveSketchManager liveSketchMgr,
            IEnCallManager enCallMgr) {
        return new LiveSketch(context, subscriptionId, contact, ssType, liveSketchMgr, enCallMgr);
    }

    /**
     * Takes an already existing EnrichCallSession in place of a session type; otherwise it passes
     * the same arguments as initiateSession to the other LiveSketch constructor.
     */
    static ILiveSketch fromIncomingSession(Context context, int subscriptionId,
            EnCallContact contact, EnrichCallSession session, ILiveSketchManager liveSketchMgr,
            IEnCallManager enCallMgr) {
        return new LiveSketch(context, subscriptionId, contact, session, liveSketchMgr, enCallMgr);
    }
}
