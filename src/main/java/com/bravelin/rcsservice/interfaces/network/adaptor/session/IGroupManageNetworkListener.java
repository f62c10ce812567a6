package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;

/**
 * Group chat participant and chairman events, registered per session id through
 * addGroupManageNetworkListener.
 */
public interface IGroupManageNetworkListener {
    void onIndGroupChatUserInfoMt(String confEntity, ConfEntityState confState, int confUserCount,
                                  IParticipantList participantList, int stateActive, int stateLocked, String subject, GroupChatIcon icon);

    /**
     * Add and remove each have two callbacks: onReq with the request status, and onInd with the
     * status, request id, reason code and reason text.
     */
    void onReqImGroupChatAddUser(int status);

    void onIndImGroupChatAddUserRsp(int status, int requestId, int reasonCode, String reasonText);

    void onReqImGroupChatRemoveUser(int status);

    void onIndImGroupChatRemoveUserRsp(int status, int requestId, int reasonCode, String reasonText);

    void onIndChangeChairmanRsp(int status, int requestId, int reasonCode, String reasonText);

    void onReqChangeChairmanRsp(int status, int requestId);

}
