/*
 * Lists the chat modes, each tying an integer code to a single-chat mode and an extended protocol
 * value. getEnumByInt turns a stored or received code into a constant by a linear scan, getInt
 * turns a constant back into its code, and getExtProtocol gives the protocol paired with a mode.
 */
package com.bravelin.rcsservice.datamodels.types.session;

import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;

/**
 * Enum for ChatMode supported
 */

public enum ChatMode {

    /**
     * Unknown chat mode.
     */
    UNKNOWN(-1, SingleChatMode.UNKNOWN, ExtProtocol.UNKNOWN),

    /**
     * Page mode.
     */
    PAGE_MODE(0, SingleChatMode.STANDALONE, ExtProtocol.PAGER_MODE),

    /**
     * Large page mode.
     */
    LARGE_MODE(1, SingleChatMode.STANDALONE, ExtProtocol.LARGE_MODE),

    /**
     * Session mode.
     */
    SESSION_MODE(2, SingleChatMode.CPM_MODE, ExtProtocol.SESSION),

    /**
     * Notify event.
     */
    NOTIFY_EVENT(3, SingleChatMode.UNKNOWN, ExtProtocol.UNKNOWN),

    /**
     * SMS/MMS mode.
     */
    SMSMMS_MODE(4, SingleChatMode.UNKNOWN, ExtProtocol.SMSMMS_MODE),

    /**
     * MAX mode.
     */
    MAX_MODE(5, SingleChatMode.UNKNOWN, ExtProtocol.UNKNOWN);

    private final int mValue;
    private final SingleChatMode mSingleChatMode;
    private final ExtProtocol mExtProtocol;

    ChatMode(int value, SingleChatMode singleChatMode, ExtProtocol extProtocol) {
        this.mValue = value;
        mSingleChatMode = singleChatMode;
        mExtProtocol = extProtocol;
    }

    public static ChatMode getEnumByInt(int mode) {
        // Codes not in the table, such as 9, resolve to PAGE_MODE rather than UNKNOWN; only -1
        // gives UNKNOWN.
        ChatMode chatMode = PAGE_MODE;
        for (ChatMode curMode : ChatMode.values()) {
            if (curMode.mValue == mode) {
                chatMode = curMode;
                break;
            }
        }
        return chatMode;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Several modes share ExtProtocol.UNKNOWN, so this value alone cannot tell which mode it came
     * from.
     */
    public ExtProtocol getExtProtocol() {
        return mExtProtocol;
    }
}
