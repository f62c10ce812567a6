/*
 * Holds one chat session set aside for retrying, along with a count of retries checked against a
 * fixed cap; the caller sets the session, calls increaseRetryCount before each retry, and calls
 * clearRetrySession to reset both.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;

public class RetryChatSession403Response {
    private static final String TAG = "[SESS][RETR]";

    /** Maximum retry times */
    private static final int MAX_RETRY_COUNT = 4;

    private int mRetryCnt = 0; // whenever increase,  should check with max retry count
    private ISingleSession mRetrySession = null;

    /**
     * Only the first session is kept until clearRetrySession; later calls are logged and ignored.
     * The argument must be non-null because it is dereferenced before the check.
     */
    public void setRetrySession(ISingleSession chatSession) {
        SLogger.dbg(TAG, -1, "setRetrySession, session: " + chatSession.getConversationId());
        if (mRetrySession == null) {
            mRetrySession = chatSession;
        } else {
            SLogger.dbg(TAG, -1, "mRetrySession should be null");
        }
    }

    public ISingleSession getRetrySession() {
        if (mRetrySession == null) {
            SLogger.dbg(TAG, -1, "getRetrySession return null");
        }
        return mRetrySession;
    }

    /**
     * The count rises before the comparison, so the first three calls return true and the fourth
     * and every later call return false.
     */
    public boolean increaseRetryCount() {
        mRetryCnt += 1;
        boolean result = true;
        SLogger.dbg(TAG, -1, "increaseRetryCount mRetryCnt: " + mRetryCnt);
        if (mRetryCnt >= MAX_RETRY_COUNT) {
            SLogger.dbg(TAG, -1, "Retry " + MAX_RETRY_COUNT + " times already. Should not retry further");
            result = false;
        }
        return result;
    }

    /**
     * Resetting the session to null lets setRetrySession accept a new one.
     */
    public void clearRetrySession() {
        SLogger.dbg(TAG, -1, "Clear RetrySessionInfo");
        mRetryCnt = 0;
        mRetrySession = null;
    }
}
