/*
 * Reuses its parent's chat-request handling and changes only the two message identifiers that the
 * request carries.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilReqStandaloneLarger extends RilReqImChat {

    public RilReqStandaloneLarger(int slotId, Looper looper) {
        super(slotId, looper);
        // Assigned after the superclass constructor runs, so these values replace any it set.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_LARGER;
    }
}
