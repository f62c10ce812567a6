/*
 * Builds an outgoing privacy command message by copying the constructor arguments into the
 * MaapMessageBase fields, so the inherited getters return them unchanged.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.maap.IPrivacyCommandMessage;
import com.bravelin.rcsservice.log.SLogger;

public class PrivacyCommandMessage extends MaapMessageBase implements IPrivacyCommandMessage {

    public PrivacyCommandMessage(Context mContext, int mSlotId, int mSessionId, String mMessageId,
            ChatBitMask mChatBitMask, String mContent, IParticipantList mParticipantList) {
        super();
        // Logs under the shared tag for the given slot before any field is set.
        SLogger.dbg(TAG, mSlotId, "Constructor");
        this.mContext = mContext;
        this.mSlotId = mSlotId;
        this.mSessionId = mSessionId;
        this.mMessageId = mMessageId;
        this.mChatBitMask = mChatBitMask;
        this.mContent = mContent;
        this.mParticipantList = mParticipantList;
        // The direction is fixed to OUTGOING for every instance because no argument chooses it,
        // and the content type is never assigned here.
        this.mDirection = Direction.OUTGOING;
    }
}
