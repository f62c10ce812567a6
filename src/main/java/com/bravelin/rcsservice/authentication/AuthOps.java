/*
 * Holds one authentication challenge for a SIM slot. challenge records the challenge info and the
 * listener, then calls the subclass hook onChallenge, which reads them back through getInfo and
 * getListener.
 */
package com.bravelin.rcsservice.authentication;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.interfaces.authentication.IAuthOps;
import com.bravelin.rcsservice.log.SLogger;

public abstract class AuthOps {
    protected final static String TAG = "[AUTH]";

    public int mSlotId;
    protected Context mContext;
    private AuthChallengeInfo mInfo;
    private IAuthOps mListener;

    public AuthOps(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Each call overwrites the stored info and listener, so onChallenge only sees the latest pair.
     * Both are stored before the hook runs so that the hook can read them.
     */
    public void challenge(AuthChallengeInfo challengeInfo, IAuthOps listener) {
        SLogger.dbg(TAG, mSlotId, "challenge, challengeInfo: " + challengeInfo);
        mInfo = challengeInfo;
        mListener = listener;

        onChallenge();
    }

    protected abstract void onChallenge();

    public AuthChallengeInfo getInfo() {
        return mInfo;
    }

    public IAuthOps getListener() {
        return mListener;
    }
}
