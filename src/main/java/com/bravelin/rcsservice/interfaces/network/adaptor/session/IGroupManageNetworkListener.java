package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;

/**
 * Group chat participant and chairman events, registered per session id through
 * addGroupManageNetworkListener.
 */
public interface IGroupManageNetworkListener {
    void onIndGroupChatUserInfoMt(String conferenceId, ConfEntityState confEntityState, int partPackageType,
                                  IParticipantList participantListInfo, int entityVersion, int userVersion, String chairmanId, GroupChatIcon groupChatIcon);

    /**
     * Add and remove each have two callbacks: onReq with a request id, and onInd with a dialog id,
     * result and reason.
     */
    void onReqImGroupChatAddUser(int reqId);

    void onIndImGroupChatAddUserRsp(int dialogId, int msisdnCount, int resultCode, String imsRsgReason);

    void onReqImGroupChatRemoveUser(int reqId);

    void onIndImGroupChatRemoveUserRsp(int dialogId, int msisdnCount, int resultCode, String imsRsgReason);

    void onIndChangeChairmanRsp(int msisdnCount, int resultCode, int reasonFrom, String reasonText);

    void onReqChangeChairmanRsp(int dialogId, int resultCode);

}
