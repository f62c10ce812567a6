/*
 * Pairs the file-transfer RIL unsolicited message id with the MSRP MT confirmation indication id
 * by setting two inherited fields in the constructor.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilIndFileTransferMsrpMtCFM extends RilIndFtBase {

    public RilIndFileTransferMsrpMtCFM(Context context, int slotId, int phoneId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER;
        // Only this indication id differs from the MSRP MT progress class.
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT_CFM;
    }

}
