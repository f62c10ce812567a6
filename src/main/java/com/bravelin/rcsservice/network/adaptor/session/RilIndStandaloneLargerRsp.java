/*
 * Configures a per-SIM RIL indication response whose unsolicited message id is the RCS chat id and
 * whose indication id is the standalone-larger IM response.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilIndStandaloneLargerRsp extends AbstractRilIndRsp {

    public RilIndStandaloneLargerRsp(Context context, int simId) {
        super(context, simId);
        // Assigned after super returns, so these values replace any the base constructor set.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_LARGER_RSP;
    }
}
