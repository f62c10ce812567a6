/*
 * Pairs the group-chat RIL unsolicited id with the add-user response indication id on top of
 * RilIndGroupChatUserRsp.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

/**
 * GroupChat Interface.
 */
public class RilIndGroupChatAddUserRsp extends RilIndGroupChatUserRsp {

    public RilIndGroupChatAddUserRsp(Context context, int slotId) {
        super(context, slotId);
        // The remove-user handler uses this same RIL id, so only the indication id set next tells
        // the two apart.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_ADD_USER_RSP;
    }
}
