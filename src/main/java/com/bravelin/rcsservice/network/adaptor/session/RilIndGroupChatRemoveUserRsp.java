/*
 * Pairs the group-chat RIL unsolicited id with the remove-user response indication id on top of
 * RilIndGroupChatUserRsp.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

/**
 * GroupChat Interface.
 */
public class RilIndGroupChatRemoveUserRsp extends RilIndGroupChatUserRsp {

    public RilIndGroupChatRemoveUserRsp(Context context, int slotId) {
        super(context, slotId);
        // The add-user handler uses this same RIL id, so only the indication id set next
        // distinguishes a remove-user response from it.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_REMOVE_USER_RSP;
    }
}
