/*
 * Runs the GBA challenge of an FT HTTP operation on AsyncTask's shared thread pool and reports
 * back to the FtHttpOpsGbaAuth it was made for. Credentials go to setNafAuthentication, and a
 * failure goes to onHttpFail with INTERNAL_ERROR. setChallengeInfo has to be called before
 * executeAsync.
 */
package com.bravelin.rcsservice.filetransfer;

import android.os.AsyncTask;

import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;
import com.bravelin.rcsservice.filetransfer.authentication.Authenticator;
import com.bravelin.rcsservice.interfaces.authentication.IAuthenticatorListener;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Runs the GBA challenge of an FT HTTP operation off the caller's thread and hands the NAF
 * credentials back to it, or fails the operation.
 */
class GbaAuthAsyncTask {
    private static final String TAG = "[FT##]";
    private final FtHttpOpsGbaAuth mOps;
    /**
     * Read on the pool thread when the task runs, not when executeAsync is called, so a later
     * setChallengeInfo can change what a queued task sends.
     */
    private AuthChallengeInfo mChallengeInfo;

    GbaAuthAsyncTask(FtHttpOpsGbaAuth ops) {
        mOps = ops;
    }

    void setChallengeInfo(AuthChallengeInfo challengeInfo) {
        mChallengeInfo = challengeInfo;
    }

    void executeAsync(Authenticator.Type type) {
        // Each call builds its own Authenticator of the given type with the operation's context
        // and slot, so repeated calls run independent challenges.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->
                new Authenticator(mOps.mContext, mOps.mSlotId, type).challenge(mChallengeInfo,
                        new IAuthenticatorListener() {
                            @Override
                            public void onResponse(AuthResponseInfo responseInfo) {
                                mOps.setNafAuthentication(responseInfo);
                            }

                            @Override
                            public void onFailed() {
                                SLogger.dbg(TAG, mOps.mSlotId, "GBA challenge failed");
                                // A failed challenge fails the whole HTTP operation, and no
                                // credentials are set.
                                mOps.onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
                            }
                        }));
    }
}
