/*
 * Ties a file-transfer indication handler built on RilIndFtBase to one RIL unsolicited message id
 * and one RCS indication id for the terminate response.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilIndFileTransferMsrpTerminateRsp extends RilIndFtBase {

    public RilIndFileTransferMsrpTerminateRsp(Context context, int slotId, int phoneId) {
        super(context, slotId);
        // Both ids are assigned after the superclass constructor returns, so they are the values
        // held once construction ends.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_RSP;
    }
}
