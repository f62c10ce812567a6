package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * One-shot observer: on the first change it detaches itself and reports either a token or a
 * failure.
 */
class TokenObserver extends ContentObserver {

    private final VzwLoginClientProxy mProxy;
    private final AuthenticateContextCallback mCallback;
    private final ContentResolver mResolver;

    public TokenObserver(VzwLoginClientProxy proxy, Handler handler, ContentResolver cr, AuthenticateContextCallback callback){
        super(handler);
        mProxy = proxy;
        mResolver = cr;
        mCallback = callback;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        SLogger.dbg("[DEVP]", mProxy.mSlotId, "TokenObserver, authorization information is received", LoggerTopic.MODULE);

        // Unregistering, clearing the proxy's reference and cancelling the timeout all happen
        // before the query, so the timeout cannot fire afterwards and the next waitToken builds a
        // fresh observer.
        mResolver.unregisterContentObserver(this);
        mProxy.mTokenObserver = null;
        mProxy.releaseQueryingTimer();

        // Queries the URI reported by the change, which may differ from the registered one.
        String token = mProxy.getToken(mResolver, uri);
        if(token == null) {
            mCallback.onFailed("token is null");
        } else {
            mCallback.onReceived(token);
        }
    }
}
