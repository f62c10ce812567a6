/*
 * Authenticates file-transfer requests by choosing one AuthOps backend at construction from the
 * requested Type and forwarding every challenge to it. Each outcome, a response or a failure, is
 * relayed to the listener supplied with that challenge. For GBA_ME the backend is given its own
 * nested AKA Authenticator.
 */
package com.bravelin.rcsservice.filetransfer.authentication;

import android.content.Context;

import com.bravelin.rcsservice.authentication.AuthOps;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;
import com.bravelin.rcsservice.filetransfer.authentication.ops.aka.AkaOps;
import com.bravelin.rcsservice.filetransfer.authentication.ops.gba.GbaOpsMe;
import com.bravelin.rcsservice.filetransfer.authentication.ops.gba.GbaOpsUicc;
import com.bravelin.rcsservice.interfaces.authentication.IAuthOps;
import com.bravelin.rcsservice.interfaces.authentication.IAuthenticatorListener;
import com.bravelin.rcsservice.interfaces.filetransfer.authentication.IAuthenticator;
import com.bravelin.rcsservice.log.SLogger;

public class Authenticator implements IAuthenticator {
    private static final String TAG = "[FT##]";
    /**
     * Set once in the constructor, and every challenge on this instance runs through it.
     */
    private final AuthOps mOps;
    private final int mSlotId;
    IAuthenticatorListener mListener;

    @Override
    public void challenge(AuthChallengeInfo challengeInfo, final IAuthenticatorListener listener) {
        SLogger.dbg(TAG, mSlotId, "challenge, challengeInfo: " + challengeInfo);
        // Kept in a field; each challenge's callbacks report to the listener passed with that
        // challenge.
        mListener = listener;
        // Adapts the ops callback interface to the caller's listener, passing the AuthResponseInfo
        // through unchanged.
        mOps.challenge(challengeInfo, new IAuthOps() {
            @Override
            public void onResponse(AuthResponseInfo challengeResponse) {
                listener.onResponse(challengeResponse);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /**
     * Selects which AuthOps implementation backs the instance.
     */
    public enum Type {AKA, GBA_ME, GBA_U};

    public Authenticator(Context context, int slotId, Type type) {
        SLogger.dbg(TAG, slotId, "Constructor " + type);

        mSlotId = slotId;
        AuthOps authOps = null;
        switch (type) {
            case AKA:
                authOps = new AkaOps(context, slotId);
                break;

            case GBA_ME:
                // GBA_ME wraps a second Authenticator of type AKA and hands it to GbaOpsMe, so
                // that backend reaches AKA through the same challenge path; AKA builds no inner
                // authenticator, so nesting stops at one level.
                IAuthenticator authenticator = new Authenticator(context, slotId, Type.AKA);
                authOps = new GbaOpsMe(context, slotId, authenticator);
                break;

            case GBA_U:
                // Unlike GBA_ME, GBA_U is built with no inner authenticator.
                authOps = new GbaOpsUicc(context, slotId);
                break;

            default:
                SLogger.err(TAG, slotId, "Invalid type: " + type);
                break;
        }

        // Stays null when the default branch is taken.
        mOps = authOps;
    }
}
