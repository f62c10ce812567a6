/*
 * Abstract base holding the fields shared by MAAP messages and serving the IMaapMessageBase
 * getters straight from them. It assigns nothing itself: subclasses fill the protected fields, and
 * any field left unset reads back as null or zero.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.maap.IMaapMessageBase;

public abstract class MaapMessageBase implements IMaapMessageBase {
    /**
     * Log tag shared with subclasses, which pass it to SLogger along with their slot.
     */
    protected static final String TAG = "[MAAP][MSG#]";

    protected int mSessionId;

    protected ChatBitMask mChatBitMask;

    protected String mMessageId;
    protected IParticipantList mParticipantList;
    protected Direction mDirection;
    /**
     * Slot and context have no getter here; they are kept for subclass use.
     */
    protected int mSlotId;
    protected Context mContext;
    protected String mContent;

    /**
     * No subclass shown sets this, so getContentType can return null.
     */
    protected String mContentType;

    @Override
    public int getSessionId() {
        return mSessionId;
    }

    @Override
    public ChatBitMask getChatBitMask() {
        return mChatBitMask;
    }

    @Override
    public String getMessageId() {
        return mMessageId;
    }

    @Override
    public IParticipantList getParticipantList() {
        return mParticipantList;
    }

    @Override
    public Direction getDirection() {
        return mDirection;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

}
