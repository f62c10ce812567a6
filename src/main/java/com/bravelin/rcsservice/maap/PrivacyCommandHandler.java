/*
 * Sends chatbot privacy commands as standalone messages and keeps the records that let replies be
 * matched to them. The constructor gets the slot's message and session adaptors and one session
 * ID, then registers a PrivacyCommandMessageNetworkListener under that ID. That listener reads
 * this object's package-visible fields when a reply arrives. sendPrivacyCommand records the
 * command ID against the contact, and as that contact's latest command, before handing the message
 * to the adaptor. The two set...Listener methods choose which callback receives a contact's reply.
 * The maps are plain HashMaps with no locking.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.util.Pair;

import com.garvivan.services.rcs.maap.IPrivacyCommandResponseListener;
import com.garvivan.services.rcs.maap.IPrivacyLinkCommandResponseListener;
import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.UUID;

public class PrivacyCommandHandler {
    private static final String TAG = "[MAAP]";
    protected int mSlotId;
    protected int mSessionId;
    protected IShannonContactId mContactId;
    /**
     * Overwritten on every send, so replies report the action of the most recent send on this
     * handler, whichever contact it went to.
     */
    protected String mAction;
    protected boolean mFromConversationActivity;

    protected Context mContext;

    /**
     * Only one listener of each kind is held, so setting one for any contact replaces it for all
     * contacts.
     */
    IPrivacyCommandResponseListener mPrivacyCommandResponseListener = null;
    IPrivacyLinkCommandResponseListener mPrivacyLinkCommandResponseListener = null;

    protected IMessageControlAdaptor mMessageAdaptor;
    protected ISessionControlAdaptor mSessionAdaptor;
    /**
     * Maps a command ID to a contact string; an entry is added on each send and removed only when
     * a matching reply arrives.
     */
    protected HashMap mCommandIdContactMap;
    /**
     * Maps a contact string to a Pair of (command ID, action) for that contact's latest send; a
     * newer send replaces the pair, so replies to older commands no longer match.
     */
    protected HashMap mChatbotContactLatestCommandMap;
    /**
     * Maps a contact string to a Boolean: true routes replies to the privacy command listener,
     * false to the privacy link listener; whichever setter ran last for that contact decides.
     */
    protected HashMap mPrivacyCommandSource;

    public PrivacyCommandHandler(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        SLogger.dbg(TAG, mSlotId, "PrivacyCommandHandler, Constructor");
        mMessageAdaptor = IMessageControlAdaptor.getInstance(mContext, mSlotId);
        mSessionAdaptor = ISessionControlAdaptor.getInstance(mContext, mSlotId);
        // The session ID is read once here; the listener is registered under it and every message
        // is sent with it.
        mSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
        SLogger.dbg(TAG, mSlotId, "PrivacyCommandHandler, mSessionId: " + mSessionId);
        mCommandIdContactMap = new HashMap();
        mChatbotContactLatestCommandMap = new HashMap();
        mPrivacyCommandSource = new HashMap();
        initListeners();
    }

    /**
     * IMS adapter calls the registered listener's callbacks (ex: onIndStandalonePagerMt In MessageNetworkListener or other..)
     * This function is called during initializing to register the message network listener with the message adaptor
     */
    public void initListeners() {
        mMessageAdaptor.addMessageNetworkListener(mSessionId, new PrivacyCommandMessageNetworkListener(this));
    }

    public void sendPrivacyCommand(IShannonContactId contactId,
                                   String privacyCommandDocument,
                                   String commandId,
                                   String action,
                                   boolean fromConversationActivity) {
        SLogger.dbg(TAG, mSlotId, "sendPrivacyCommand, contact: " + contactId.toString()
            + ", content: " + privacyCommandDocument + ", commandId: " + commandId
            + ", action: " + action);
        mContactId = contactId;
        mAction = action;
        mFromConversationActivity = fromConversationActivity;
        // Both branches store the same new pair, so the net effect is a plain put: sending c1 and
        // then c2 to one contact leaves (c2, action) as its latest entry.
        if (mChatbotContactLatestCommandMap.get(contactId.toString()) == null) {
            mChatbotContactLatestCommandMap.put(contactId.toString(), new Pair(commandId, action));
        } else {
            mChatbotContactLatestCommandMap.replace(contactId.toString(), new Pair(commandId, action));
        }
        ChatBitMask bitMask = new ChatBitMask(mSlotId);
        bitMask.setChatBitMask(ChatBitMaskFlag.SYSTEM_MSG);
        bitMask.setChatBitMask(ChatBitMaskFlag.RCSSH_CHATBOT_PRIVACY);
        bitMask.setChatBitMask(ChatBitMaskFlag.STANDALONE_CHATBOT);
        Participant participant = new Participant(mContext, mSlotId, contactId);
        IParticipantList participantsList = IParticipantList.withParticipant(mContext, mSlotId, participant);
        // Send privacy command through Message adapter
        String msgId = generateId(mSlotId);
        SLogger.dbg(TAG, mSlotId, "PrivacyCommandHandler, msgId: " + msgId);
        PrivacyCommandMessage privacyCommandMessage = new PrivacyCommandMessage(mContext, mSlotId, mSessionId, msgId,
            bitMask, privacyCommandDocument, participantsList);
        // The command-to-contact record is written before the adaptor sends, so it already exists
        // when a reply to this command is handled.
        mCommandIdContactMap.put(commandId, mContactId.toString());
        mMessageAdaptor.sendPrivacyCommand(privacyCommandMessage);
    }

    public void setPrivacyCommandResponseListener(String contact, IPrivacyCommandResponseListener listener) {
        // update the privacyCommandResponse object
        mPrivacyCommandResponseListener = listener;
        mPrivacyCommandSource.put(contact, true);
    }

    public void setPrivacyLinkCommandResponseListener(String contact, IPrivacyLinkCommandResponseListener listener) {
        // update the privacyCommandResponse object
        mPrivacyLinkCommandResponseListener = listener;
        mPrivacyCommandSource.put(contact, false);
    }

    // Message id from the low bits of a random UUID, in hex
    String generateId(int slotId) {
        // Long.toHexString reads the bits as unsigned and drops leading zeros, so lengths vary:
        // bits equal to 255 give "ff", and any negative value gives 16 hex digits.
        String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + id);
        return id;
    }
}
