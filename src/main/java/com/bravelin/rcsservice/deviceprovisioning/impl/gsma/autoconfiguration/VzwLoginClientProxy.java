/*
 * Finds a login-client content provider that hands out auth tokens for a subscription, builds its
 * URI, then reads the token from it or waits for one. prepareOrThrow must succeed before
 * requestAuthenticateContext, because the request parses mTargetUri. If no token is present yet, a
 * ContentObserver is registered on the URI and a Timer task bounds the wait. Whichever of the two
 * fires first clears the shared mTokenObserver and timer state under the proxy's monitor, so the
 * other one does nothing. OnAuthorizationFailed deletes the stored tokens for the subscription.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Timer;
import java.util.TimerTask;

public class VzwLoginClientProxy {

    private static final String TAG = "[DEVP]";

    private final Context mContext;
    private final boolean mIsSilent;
    /**
     * Package-private so the nested observer and timeout classes can log with the slot.
     */
    final int mSlotId;
    private final String mMode;

    /**
     * Null until prepareOrThrow resolves a provider, then kept for the life of this proxy.
     */
    private String mTargetUri;
    private int mSubId;
    /**
     * The timer, its task and mTokenObserver are only touched while holding this proxy's monitor:
     * in waitToken, in TokenObserver.onChange and in TimeoutQuerying.run.
     */
    private Timer mTimerQuerying;
    private TimeoutQuerying mTimeoutTask;

    /**
     * The observer of the wait in progress, or null; the nested classes compare it with themselves
     * to learn whether they still own the wait.
     */
    ContentObserver mTokenObserver;

    VzwLoginClientProxy(Context context, int slotId, String mode, boolean isSilent) {
        mContext = context;
        mSlotId = slotId;
        mMode = mode;
        mIsSilent = isSilent;
    }

    public void prepareOrThrow() throws IllegalStateException {
        if (mTargetUri == null) {
            // The RAT check comes first, then the services authority is preferred over the
            // standalone one.
            if(!hasDeviceRatCapabilities()){
                throw new IllegalStateException("prepareOrThrow, Device does not have RAT capabilities");
            } else if(isEapAkaDatabaseExist("com.verizon.services.loginclient")){
                mTargetUri = "content://com.verizon.services.loginclient";
            } else if (isEapAkaDatabaseExist("com.verizon.loginclient")){
                SLogger.dbg(TAG, mSlotId, "prepareOrThrow, Seeking database with standalone mode authority..", LoggerTopic.MODULE);
                mTargetUri = "content://com.verizon.loginclient";
            } else {
                throw new IllegalStateException("prepaerOrThrow, Target provider is not existed");
            }

            // Any mode other than exactly "authtoken", null included, gives the "/token" path.
            if("authtoken".equals(mMode)) {
                mTargetUri = mTargetUri + "/authtoken";
            }else {
                mTargetUri = mTargetUri + "/token";
            }

            if(mIsSilent) {
                mTargetUri = mTargetUri + "/silent";
            }
        }
        SLogger.dbg(TAG, mSlotId, "prepareOrThrow, observing target uri[" + mTargetUri + "]", LoggerTopic.MODULE);
    }

    /**
     * Returns true at the first feature in TARGET_SYSTEM_FEATURES that the device reports; an
     * empty list gives false.
     */
    private boolean hasDeviceRatCapabilities(){
        PackageManager pm = mContext.getPackageManager();

        for (String RSYS : VzwLoginClientContracts.TARGET_SYSTEM_FEATURES){
            if (pm.hasSystemFeature(RSYS)) {
                SLogger.dbg(TAG, mSlotId, "hasDeviceRatCapabilities, RAT capability found:" + RSYS, LoggerTopic.MODULE);
                return true;
            }
        }

        return false;
    }

    /**
     * Check if the content provider can be found
     * @param authority content provider's authority
     * @return true : content provider found from list of standalone and MNO packages
     */
    private boolean isEapAkaDatabaseExist(String authority) {
        PackageManager packageManager = mContext.getPackageManager();

        // A null result means no installed provider has this authority.
        ProviderInfo info = packageManager.resolveContentProvider(authority, 0);
        boolean bExistedPackage = false;
        if(info != null) {
            // A provider for this authority counts only if its package is in TARGET_PACKAGE_NAMES;
            // otherwise the result is false, even though the log below still reports the provider.
            for (String packagename : VzwLoginClientContracts.TARGET_PACKAGE_NAMES) {
                if(packagename.equals(info.packageName)) {
                    bExistedPackage = true;
                    SLogger.dbg(TAG, mSlotId, "isEapAkaDatabaseExist, provider is found authority[" + authority + "] in [" + packagename + "]", LoggerTopic.MODULE);
                    break;
                }
            }
            SLogger.dbg(TAG, mSlotId, "isEapAkaDatabaseExist, target provider is exist authority[" + authority + "] in [" + info.packageName + "]", LoggerTopic.MODULE);
            return bExistedPackage;
        } else {
            SLogger.dbg(TAG, mSlotId, "isEapAkaDatabaseExist, provider cannot found authority["+authority+"]", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }
    }

    public void setSubId(int subId) {
        // Used as the subscriptionId selection argument for both query and delete; it is 0 until
        // set.
        mSubId = subId;
    }

    /**
     * Request authenticate context
     * @param callback receives the token or the failure
     * @param expires timeout in milliseconds
     */
    public void requestAuthenticateContext(AuthenticateContextCallback callback, long expires){
        SLogger.dbg(TAG, mSlotId, "authenticating...");
        final ContentResolver cr = mContext.getContentResolver();
        // mTargetUri must already have been set by prepareOrThrow.
        final Uri uri = Uri.parse(mTargetUri);
        // A token that is already stored reaches the callback synchronously on this thread;
        // otherwise the callback later runs from the observer's handler or the timer thread.
        final String token = getToken(cr, uri);
        if(token == null) {
            waitToken(cr, uri, callback, expires);
        } else {
            callback.onReceived(token);
        }
    }

    final String getToken(ContentResolver cr, Uri uri) {
        String token = null;
        // Only the first row's "token" column is read, and try-with-resources closes the cursor.
        // getColumnIndexOrThrow throws IllegalArgumentException when that column is missing, and
        // the catch below turns this into a null result.
        try (Cursor cursor = cr.query(uri, null, "subscriptionId = ? AND alwaysReturnSubscriptionId = ?", new String[]{String.valueOf(mSubId), "true"}, null)){
            if(cursor != null && cursor.moveToFirst()) {
                String column = cursor.getString(cursor.getColumnIndexOrThrow("token"));
                if (column != null) {
                    token = column;
                } else {
                    SLogger.dbg(TAG, mSlotId, "getToken, token is null, uri["+uri.toSafeString()+"]", LoggerTopic.MODULE);
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "getToken, cursor is null or empty, uri["+uri.toSafeString()+"]", LoggerTopic.MODULE);
            }
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e){
            SLogger.dbg(TAG, mSlotId, "getToken, exception:" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
        }
        return token;
    }

    /**
     * Synchronized on the proxy, the same monitor the observer and timeout use when they end a
     * wait.
     */
    private synchronized void waitToken(ContentResolver cr, Uri uri, AuthenticateContextCallback callback, long expires) throws IllegalStateException {
        try {
            // A pending wait is replaced, so the new callback gets its own observer and timeout.
            if(mTokenObserver != null){
                cr.unregisterContentObserver(mTokenObserver);
                releaseQueryingTimer();
            }

            // releaseQueryingTimer above cancels and drops the old Timer, and a cancelled Timer
            // cannot schedule again, so a fresh one is made here.
            prepareQueryingTimer();

            // Change notifications are delivered on the calling thread's looper.
            mTokenObserver = new TokenObserver(this, new Handler(Looper.myLooper()), cr, callback);

            // With notifyForDescendants false, only changes to this exact URI trigger the
            // observer.
            cr.registerContentObserver(uri, false ,mTokenObserver);

            // expires is a delay in milliseconds; a negative value makes Timer.schedule throw
            // IllegalArgumentException, which reaches the catch below and fails the callback.
            scheduleQueryingTimeout(callback, expires);
        } catch (SecurityException | IllegalArgumentException| IllegalStateException e){
            // Drops the timer so no timeout fires after the failure has been reported.
            releaseQueryingTimer();
            callback.onFailed(e.getMessage());
        }
    }

    private void prepareQueryingTimer(){
        if(mTimerQuerying == null) {
            mTimerQuerying = new Timer();
        }
    }

    /**
     * Cancelling stops the timer and any pending task. Clearing mTimeoutTask makes an
     * already-running timeout see that it no longer owns the wait.
     */
    final void releaseQueryingTimer() {
        if(mTimerQuerying != null) {
            mTimerQuerying.cancel();
            mTimerQuerying = null;
            mTimeoutTask = null;
        }
    }

    /**
     * Does nothing when there is no timer.
     */
    private void scheduleQueryingTimeout(AuthenticateContextCallback callback, long expires) {
        if(mTimerQuerying != null) {
            mTimeoutTask = new TimeoutQuerying(this, callback);
            mTimerQuerying.schedule(mTimeoutTask, expires);
        }
    }

    /**
     * Deleting the stored token makes the next request query a token anew instead of reusing the
     * rejected one.
     */
    public void OnAuthorizationFailed(){
        SLogger.dbg(TAG, mSlotId, "onFailed, invalidating...", LoggerTopic.MODULE);
        boolean result = invalidateToken();
        SLogger.dbg(TAG, mSlotId, "onFailed, invalidated:" + result, LoggerTopic.MODULE);
    }

    private boolean invalidateToken(){
        boolean bResult = false;
        if(mTargetUri != null) {
            try {
                // Returns true only if at least one row was deleted; an unset URI or any exception
                // gives false.
                int count = mContext.getContentResolver().delete(Uri.parse(mTargetUri), "subscriptionId = ? AND deleteAll = ?", new String[]{String.valueOf(mSubId), "true"});
                if (count != 0) {
                    bResult = true;
                }
            } catch (Exception e) {
                SLogger.dbg(TAG, mSlotId, "invalidateToken, exception:" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
            }
        }

        return bResult;
    }

    static class TokenObserver extends ContentObserver {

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

            // Only the observer of the current wait goes on; one that was replaced, or that lost
            // to the timeout, returns without calling back.
            synchronized (mProxy) {
                if (mProxy.mTokenObserver != this) {
                    return;
                }
                // Unregistering at once stops further changes to the same URI from calling back a
                // second time.
                mResolver.unregisterContentObserver(this);
                mProxy.mTokenObserver = null;
                mProxy.releaseQueryingTimer();
            }

            // The query runs outside the monitor and uses the URI from the notification; a missing
            // token fails the callback instead of waiting again.
            String token = mProxy.getToken(mResolver, uri);
            if(token == null) {
                mCallback.onFailed("token is null");
            } else {
                mCallback.onReceived(token);
            }
        }
    }

    /**
     * Receives the token of an authenticate context request, or why there is none.
     */
    public interface AuthenticateContextCallback {
        void onReceived(String token);

        void onFailed(String errMsg);
    }

    /**
     * Ends a token wait that got no answer in time: the observer is detached and the wait fails.
     */
    static class TimeoutQuerying extends TimerTask {

        private final VzwLoginClientProxy mProxy;
        private final AuthenticateContextCallback mCallback;

        TimeoutQuerying(VzwLoginClientProxy proxy, AuthenticateContextCallback callback) {
            mProxy = proxy;
            mCallback = callback;
        }

        @Override
        public void run() {
            SLogger.dbg("[DEVP]", mProxy.mSlotId, "TimeoutQuerying, no token in time", LoggerTopic.MODULE);
            synchronized (mProxy) {
                // A task that was replaced, or ended by the observer after it had already started,
                // returns here.
                if (mProxy.mTimeoutTask != this) {
                    return;
                }
                if (mProxy.mTokenObserver != null) {
                    mProxy.mContext.getContentResolver().unregisterContentObserver(mProxy.mTokenObserver);
                    mProxy.mTokenObserver = null;
                }
                mProxy.releaseQueryingTimer();
            }
            // Runs on the Timer's thread, outside the monitor.
            mCallback.onFailed("token querying is timed out");
        }
    }
}
