/*
 * Pairs the chat unsolicited RIL message id with its matching RCS indication id for one SIM slot,
 * leaving the handling to the inherited base class.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilIndImChatRsp extends AbstractRilIndRsp {
    public RilIndImChatRsp(Context applicationContext, int slotId) {
        super(applicationContext, slotId);
        // Both ids are assigned only after the superclass constructor has run.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_CHAT_RSP;
    }
}
