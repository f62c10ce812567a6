/*
 * Turns an AKA challenge into response material by running it through the SIM. onChallenge pulls
 * the nonce out of the stored WWW-Authenticate value and passes it to the SIM's AKA security
 * context for this slot. The result arrives asynchronously in a callback, which splits the
 * returned bytes into RES, CK and IK. On success the listener gets an AuthResponseInfo holding RES
 * and CK followed by IK. A null response or any exception while parsing reports onFailed instead.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.aka;

import android.content.Context;

import com.bravelin.rcsservice.authentication.AuthOps;
import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.connection.sim.SimApplicationManager;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;
import com.bravelin.rcsservice.log.SLogger;

public class AkaOps extends AuthOps {

    public AkaOps(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onChallenge() {
        SLogger.dbg("[AUTH]", mSlotId, "onChallenge");
        // The stored challenge is prefixed with the header name so the parser sees a full header
        // line, the same form GbaOps parses.
        String twoStepRegNonce =
                OverHttpUtil.paramFromAuthHeader("WWW-Authenticate:" + getInfo().getAuthenticate(),
                        "nonce");
        SLogger.dbg("[AUTH]", mSlotId, "Challenge for nonce: " + twoStepRegNonce);
        SimApplicationManager.getInstance(mContext, mSlotId).getIccAkaSecurityContext(
                0, twoStepRegNonce,
                (response) -> {
                    if (response == null) {
                        SLogger.dbg("[AUTH]", mSlotId, "response is null");
                        getListener().onFailed();
                        return;
                    }
                    try {
                        SLogger.dbg("[AUTH]", mSlotId, "response len: " + response.length);
                        // Response layout: len(RES) || RES || len(CK) || CK || len(IK) || IK
                        int idx = 0;
                        // Each length is one signed byte, so a length of 0x80 or more turns
                        // negative and the array allocation throws. That exception, like a short
                        // response overrunning arraycopy, ends in the catch and onFailed. Example:
                        // {4, r0..r3, 16, ck0..ck15, 16, ik0..ik15} gives a 4-byte RES and 16-byte
                        // CK and IK.
                        byte resLen = response[idx];
                        idx++;
                        byte[] res = new byte[resLen];

                        System.arraycopy(response, idx, res, 0, resLen);
                        idx += resLen;
                        byte ckLen = response[idx];
                        idx++;
                        byte[] ck = new byte[ckLen];
                        System.arraycopy(response, idx, ck, 0, ckLen);

                        idx += ckLen;
                        byte ikLen = response[idx];
                        idx++;
                        byte[] ik = new byte[ikLen];
                        System.arraycopy(response, idx, ik, 0, ikLen);

                        // The key material is CK followed directly by IK, so 16-byte keys give a
                        // 32-byte "aka_ks".
                        byte[] ks = new byte[ckLen + ikLen];
                        System.arraycopy(ck, 0, ks, 0, ckLen);
                        System.arraycopy(ik, 0, ks, ckLen, ikLen);

                        AuthResponseInfo info = new AuthResponseInfo(0);
                        SLogger.dbg("[AUTH]", mSlotId, "RES length: " + res.length + "/KS length: " + ks.length);
                        info.putData("aka_res", res.clone());
                        info.putData("aka_ks", ks.clone());

                        getListener().onResponse(info);
                    } catch (Exception ex) {
                        SLogger.err("[AUTH]", mSlotId, ex);
                        getListener().onFailed();
                    }
                });
    }

}
