package com.bravelin.rcsservice.datamodels.types.chat;

import com.bravelin.rcsservice.log.SLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps chat flags as a set and converts them to and from an int bit mask.
 */
public class ChatBitMask {

    private static final String TAG = "[CHAT][PROP]";
    private final Set<ChatBitMaskFlag> mChatBitMaskFlagSet;
    private final int mSlotId;

    public ChatBitMask(final int slotId){
        SLogger.dbg(TAG, slotId, "Constructor");
        this.mSlotId = slotId;
        // Iteration order of the set is undefined, which does not matter because flags are only
        // summed or looked up.
        mChatBitMaskFlagSet = new HashSet<>();
    }

    public ChatBitMask(final int slotId, final int bitMasks){
        SLogger.dbg(TAG, slotId, "Constructor");
        this.mSlotId = slotId;
        mChatBitMaskFlagSet = new HashSet<>();
        setChatBitMasks(bitMasks);
    }

    public void setChatBitMask(final ChatBitMaskFlag mask){
        SLogger.dbg(TAG, mSlotId, "setChatBitMask, mask: " + mask);
        mChatBitMaskFlagSet.add(mask);
    }

    public void unSetChatBitMask(final ChatBitMaskFlag mask){
        SLogger.dbg(TAG, mSlotId, "unSetChatBitMask, mask: " + mask);
        mChatBitMaskFlagSet.remove(mask);
    }

    /**
     * Flags are only added here, never cleared, so calling this again merges with flags already
     * set. Bits above 22 are ignored.
     */
    public void setChatBitMasks(final int bitMasks){
        SLogger.dbg(TAG, mSlotId,"setChatBitMasks, bitMaskCode: " + bitMasks);
        ChatBitMaskFlag mask;
        // one pass per defined flag bit, up to MSG_FALL_BACK (1 << 22)
        for (int idx = 0; idx <= 22; ++idx) {
            // Every bit from 0 to 22 has a flag, so mask is never null here. Widening the loop
            // without adding flags would make mask.getInt() throw.
            mask = ChatBitMaskFlag.getEnumByInt(1 << idx);
            if ((mask.getInt() & bitMasks) == mask.getInt()) {
                SLogger.dbg(TAG, mSlotId," setting mask: "+ mask);
                setChatBitMask(mask);
            }
        }
    }

    /**
     * Gives the same result as contains.
     */
    public boolean getChatBitMaskField(ChatBitMaskFlag chatBitMaskFlag) {
        boolean result = false;
        for(ChatBitMaskFlag mask : mChatBitMaskFlagSet){
            if(mask.equals(chatBitMaskFlag)){
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean contains(ChatBitMaskFlag chatBitMaskFlag) {
        return mChatBitMaskFlagSet.contains(chatBitMaskFlag);
    }

    /**
     * Each flag is a single distinct bit and the set holds no duplicates, so the sum equals a
     * bitwise OR. For example, IS_GROUP_CHAT plus DEFERRED_CHAT is 0x02 + 0x10 = 0x12.
     */
    public int getIntTypeBitMask(){
        int bitMask = 0;
        for(ChatBitMaskFlag mask : mChatBitMaskFlagSet){
            bitMask+= mask.getInt();
        }
        return bitMask;
    }

    public enum ChatBitMaskFlag {

        DISPLAY_NOTIFICATION_REQD(0x00000001),    //Indicates that a 1xx response should be sent at recepient end.
        IS_GROUP_CHAT(0x00000002),                //Indicates the Message is to be sent to a group or not.
        BURN_AFTER_MSG(0x00000004),               //Indicates the Message is to be burnt i.e. deleted after read(MSRP Flag)
        IS_CLOSED_GROUP_CHAT(0x00000008),         //Indicates whether GroupChat Is To Be Created With "Closed Group"
        DEFERRED_CHAT(0x00000010),                //Indicates whether Message should be stores in SAF
        ONE_TO_MANY(0x00000020),                  //Indicates whether Message has to be broadcasted to multiple users
        SYSTEM_MSG(0x00000040),                   //Indicates whether Message is system message
        GEO_LOCATION_MSG(0x00000080),             //Indicates whether message has Geo Location Information.
        DELIVERY_NOTIFICATION_REQD(0x00000100),   //Indicates whether Delivery Notification should be sent on message delivery
        PUBLIC_ACCOUNT_MSG(0x00000200),           //Indicates it is a Public Account Message
        CMS_INFO_PRESENT(0x00000400),             //Indicates whether CMSET id present or not.
        BURNT_NOTIFICATION_REQD(0x00000800),      //Indicates whether Burnt notification is required or not.
        SILENCE_MSG(0x00001000),                  //Indicates whether Silence message or not.
        DIRECTED_MSG(0x00002000),                 //Indicates whether Directed message or not.
        SELF_PC_CLIENT_MSG(0x00004000),           // indicates this is message from Personal computer to his other connected device.
        OFFLINE_MSG(0x00008000),                  // indicates this message is to be handled only in offline mode
        MSRP_INFO_IN(0x00010000),                 // indicates Message is for MSRP
        ONE_ONE_CHATBOT(0x00020000),              //a 1-1 chat to a chat bot with no manual change of participant
        IS_CHATBOT(0x00040000),                   //indicates the session type - chatobt or group
        STANDALONE_CHATBOT(0x00080000),           //indicates it is a standalone message.
        RCSSH_CHATBOT_SPAM(0x00100000),           //This flag shall be set to 1, if the message is spam
        RCSSH_CHATBOT_PRIVACY(0x00200000),        //This flag shall be set to 1, if the message is privacy
        MSG_FALL_BACK(0x00400000),                //This flag shall be set to 1 if the message fallback is required.
        ;

        private final int mBitMaskValue;

        ChatBitMaskFlag(final int bitMaskValue) {
            this.mBitMaskValue = bitMaskValue ;
        }

        public int getInt() {
            return mBitMaskValue;
        }

        /**
         * Matches single flag values only. A combined mask such as 0x03, or any undefined bit,
         * returns null.
         */
        public static ChatBitMaskFlag getEnumByInt(int bitMaskValue) {
            for(ChatBitMaskFlag type : ChatBitMaskFlag.values()) {
                if(type.mBitMaskValue == bitMaskValue) { return type; }
            }
            return null;
        }
    }
}
