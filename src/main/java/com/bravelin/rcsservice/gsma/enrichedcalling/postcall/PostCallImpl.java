/*
 * Binder stub for sending post-call content to one contact. It forwards text notes, and audio
 * recordings with their duration, to the mobile-originated handler.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.postcall;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoHandler;

public class PostCallImpl extends IPostCall.Stub {
    private final IPostCallMoHandler mPostCallMoHandler;

    public PostCallImpl(Context context, int slotId,
            IPostCallMoHandler postCallMoHandler ){

        mPostCallMoHandler = postCallMoHandler;
    }

    public void sendPostCallNote(String message) {
        mPostCallMoHandler.sendPostCallNote(message);
    }

    /**
     * The duration is passed along with the audio URI as given; no range check is made here.
     */
    public void sendPostCallAudio(Uri audio, int duration) {
        mPostCallMoHandler.sendPostCallAudio(audio, duration);
    }
}
