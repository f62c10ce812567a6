package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

/**
 * Part of the stand-in modem (see StandInModem): the chat session answers, as the modem's IMS
 * stack gives them for the chat requests (RIL 551) of a one-to-one chat whose other party is the
 * MSRP peer on loopback (stubs.msrp.MsrpPeer).
 * <ul>
 * <li>IM chat (the INVITE): the request is taken (status 0), then the network's final response
 * comes: 200 OK, the session accepted, with the remote MSRP path, port and address of the peer,
 * which listens (setup passive) over TCP; a group chat (more than one participant invited) gets
 * the focus URI of a conference of its own; a chatbot chat's answer (the bot's) carries the isbot
 * tag. Then the ACK comes: the MSRP session may start.</li>
 * <li>IM terminate (the BYE): taken, then the result, status 0.</li>
 * <li>The answer to an incoming session (200 OK): taken, then the ACK: the MSRP session may
 * start.</li>
 * <li>Standalone message (pager): taken, then the network's 200 OK for its message id.</li>
 * <li>MSRP session status: taken.</li>
 * <li>Group chat (RIL 552), adding or removing participants: taken, then the conference's
 * answer, 200 OK for the request id that the request carried.</li>
 * </ul>
 * A group chat's conference sends its conference-info (the first NOTIFY) before the ACK comes:
 * the user who made the chat, as administrator, and the members the INVITE named, all connected.
 * Every answer goes to the session the request came from (its common frame's app session id).
 * An incoming session (the network's INVITE from the peer's user) is sent with incomingChat, an
 * incoming group chat (the INVITE from a conference focus) with incomingGroupChat.
 */
public class ChatSessionAnswers implements ModemFeature {
    private static final int TAKEN = 0;
    private static final int SIP_SESSION_SUCCESS = 1;
    private static final int SIP_200 = 200;
    private static final int MSRP_INFO_IN = 0x00010000;
    private static final int ONE_ONE_CHATBOT = 0x00020000;
    private static final int IS_CHATBOT = 0x00040000;
    private static final int GUARD = 68;
    private static final int MSRP_STATUS_ACK_RECEIVED = 1;
    private static final int CONF_FULL = 1;
    private static final int USER_CONNECTED = 1;
    private static final int MAX_USERS = 100;

    private final String mRemotePath;
    private final byte[] mRemoteAddress;
    private final int mRemotePort;

    /** The MSRP peer's path, loopback address (4 bytes) and port, as its SDP would give them. */
    public ChatSessionAnswers(String remotePath, byte[] remoteAddress, int remotePort) {
        mRemotePath = remotePath;
        mRemoteAddress = remoteAddress;
        mRemotePort = remotePort;
    }

    @Override
    public void addTo(StandInModem modem) {
        int chat = RilMessageId.RILC_REQ_AIMS_RCS_CHAT.getCode();
        modem.answer(chat, RcsRsmId.SIT_RCS_REQ_IM_CHAT.getValue(), this::answerImChat);
        modem.answer(chat, RcsRsmId.SIT_RCS_REQ_IM_TERM.getValue(), this::answerImTerm);
        modem.answer(chat, RcsRsmId.SIT_RCS_REQ_MSRP_SESSION_STATUS.getValue(), this::taken);
        modem.answer(chat, RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_PAGER.getValue(),
                this::answerPager);
        modem.answer(chat, RcsRsmId.SIT_RCS_REQ_IM_CHAT_MT_RSP.getValue(), this::answerImChatMtRsp);
        int group = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT.getCode();
        modem.answer(group, RcsRsmId.SIT_RCS_REQ_IM_GROUP_CHAT_ADD_USER.getValue(),
                (request, answer) -> answerUserChange(request, answer,
                        RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_ADD_USER_RSP.getValue()));
        modem.answer(group, RcsRsmId.SIT_RCS_REQ_IM_GROUP_CHAT_REMOVE_USER.getValue(),
                (request, answer) -> answerUserChange(request, answer,
                        RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_REMOVE_USER_RSP.getValue()));
    }

    /** Body: participant count (1), participants (4-byte length + bytes), guard, request id. */
    private void answerUserChange(ModemRequest request, ModemAnswer answer, int indicationRsmId) {
        taken(request, answer);
        java.nio.ByteBuffer body = request.body();
        body.get();
        int participantsLength = body.getInt();
        body.position(body.position() + participantsLength);
        body.get();
        int requestId = body.get() & 0xff;
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT.getCode(),
                new RilFrame(indicationRsmId, request.appSessionId())
                        .u32(SIP_200)
                        .u8(requestId)
                        .u32(0) // reason code
                        .str8("") // reason text
                        .build());
    }

    private void taken(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
    }

    private void answerImChat(ModemRequest request, ModemAnswer answer) {
        taken(request, answer);
        // bit mask, transfer encoding, charset, content type, then the number of participants
        java.nio.ByteBuffer body = request.body();
        int bitMask = body.getInt();
        body.get();
        ModemRequest.str8(body);
        body.get();
        int participants = body.getShort() & 0xffff;
        ModemRequest.str16(body); // focus URI
        body.get();
        byte[] invited = new byte[body.getInt()];
        body.get(invited);
        body.get();
        ModemRequest.str16(body); // contribution id
        String conversationId = ModemRequest.str16(body);
        ModemRequest.str16(body); // in reply to
        String subject = ModemRequest.str16(body);
        ModemRequest.str8(body); // display name
        String sender = ModemRequest.str16(body);
        // a bot's 200 OK carries the isbot feature tag in its Contact
        int isBot = (bitMask & ONE_ONE_CHATBOT) != 0 ? IS_CHATBOT : 0;
        // A group chat is hosted by a conference focus of its own.
        String focusUri = participants > 1
                ? "sip:conference-" + request.appSessionId() + "@127.0.0.1" : "";
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_IM_CHAT_RSP.getValue(),
                        request.appSessionId())
                        .u32(MSRP_INFO_IN | isBot)
                        .u8(SIP_SESSION_SUCCESS)
                        .u32(SIP_200)
                        .u32(0) // reason code
                        .str8("") // warning
                        .str16(focusUri)
                        .str8("") // display name
                        .str8("") // reason text
                        .u8(GUARD)
                        .msrpPeer(mRemotePath, mRemotePort, mRemoteAddress)
                        .str8("") // CPIM From
                        .str8("") // CPIM To
                        .u8(GUARD)
                        .build());
        if (participants > 1) {
            conferenceInfo(request, answer, focusUri, subject, sender, invited, conversationId);
        }
        ackReceived(request, answer);
    }

    /**
     * The conference's first NOTIFY (its conference-info, as the modem reports it): the user who
     * made the chat (the INVITE's sender), who holds the administrator role, and each invited
     * member, all connected.
     */
    private void conferenceInfo(ModemRequest request, ModemAnswer answer, String focusUri,
            String subject, String sender, byte[] invited, String conversationId) {
        java.util.List<byte[]> users = new java.util.ArrayList<>();
        users.add(conferenceUser(sender, true));
        // each invited member as its length (1 byte) and number
        for (int i = 0; i < invited.length; i += 1 + (invited[i] & 0xff)) {
            users.add(conferenceUser(new String(invited, i + 1, invited[i] & 0xff), false));
        }
        byte[] noTime = new byte[12];
        RilFrame info = new RilFrame(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_USER_INFO_MT.getValue(),
                request.appSessionId())
                .str8(focusUri)
                .u8(CONF_FULL)
                .u32(1) // version
                .u8(GUARD)
                .str8("") // display text
                .str8(subject)
                .str8("") // subject set by
                .bytes(noTime)
                .u8(GUARD)
                .u8(0) // no icon
                .u16(0)
                .str8("")
                .bytes(noTime)
                .u8(GUARD)
                .str8("") // free text
                .u16(MAX_USERS)
                .u8(GUARD)
                .u8(users.size())
                .u8(1) // active
                .u8(0) // not locked
                .u8(GUARD)
                .u16(users.size());
        for (byte[] user : users) {
            info.u16(user.length).bytes(user).u8(GUARD);
        }
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT.getCode(),
                info.u8(GUARD).str16(conversationId).u8(GUARD).build());
    }

    /** One user of the conference-info, connected, with no endpoint listed. */
    private static byte[] conferenceUser(String number, boolean admin) {
        return RilFrame.raw()
                .str8(number.contains(":") ? number : "tel:" + number)
                .u8(USER_CONNECTED)
                .str8("") // display text
                .u8(admin ? 1 : 0)
                .u8(0) // no group management right
                .u16(0) // endpoints
                .u8(GUARD)
                .build();
    }

    /**
     * A standalone message (SIP MESSAGE): taken, then the network's 200 OK for the message id and
     * conversation id that the request carried.
     */
    private void answerPager(ModemRequest request, ModemAnswer answer) {
        taken(request, answer);
        java.nio.ByteBuffer body = request.body();
        body.getInt(); // bit mask
        body.get(); // transfer encoding
        ModemRequest.str8(body); // charset
        body.get(); // content type
        body.getShort(); // participants
        ModemRequest.str16(body); // focus URI
        body.get();
        int participantsLength = body.getInt();
        body.position(body.position() + participantsLength);
        body.get();
        ModemRequest.str16(body); // contribution id
        String conversationId = ModemRequest.str16(body);
        ModemRequest.str16(body); // in reply to
        ModemRequest.str16(body); // subject
        ModemRequest.str8(body); // display name
        ModemRequest.str16(body); // sender
        body.position(body.position() + 12); // date and time
        body.get();
        String messageId = ModemRequest.str16(body);
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_PAGER_RSP.getValue(),
                        request.appSessionId())
                        .u8(SIP_SESSION_SUCCESS)
                        .u32(SIP_200)
                        .u8(0) // message type
                        .str16(messageId)
                        .str16(conversationId)
                        .u32(0) // reason code
                        .str8("") // reason
                        .u8(GUARD)
                        .build());
    }

    /** The device's 200 OK to an incoming session: taken, and the network's ACK follows. */
    private void answerImChatMtRsp(ModemRequest request, ModemAnswer answer) {
        taken(request, answer);
        ackReceived(request, answer);
    }

    /** The ACK of the INVITE transaction came: the MSRP session may start. */
    private void ackReceived(ModemRequest request, ModemAnswer answer) {
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_MSRP_SESSION_STATUS.getValue(),
                        request.appSessionId()).u8(MSRP_STATUS_ACK_RECEIVED).build());
    }

    /**
     * The network brings an INVITE from the other party: a one-to-one chat session offered with
     * the MSRP peer's address, as the incoming session indication of a new app session id.
     */
    public void incomingChat(StandInModem modem, int slotId, int appSessionId, String sender,
            String conversationId, String contributionId) {
        incoming(modem, slotId, appSessionId, sender, new String[] {sender}, "", "",
                conversationId, contributionId);
    }

    /**
     * The network brings an INVITE from a conference focus: a group chat that the sender made
     * with the given members (the user among them) and subject, offered with the MSRP peer's
     * address.
     */
    public void incomingGroupChat(StandInModem modem, int slotId, int appSessionId, String sender,
            String[] members, String subject, String conversationId, String contributionId) {
        incoming(modem, slotId, appSessionId, sender, members,
                "sip:conference-" + appSessionId + "@127.0.0.1", subject, conversationId,
                contributionId);
    }

    private void incoming(StandInModem modem, int slotId, int appSessionId, String sender,
            String[] members, String focusUri, String subject, String conversationId,
            String contributionId) {
        // each member as its length and number, then the priority byte
        java.io.ByteArrayOutputStream list = new java.io.ByteArrayOutputStream();
        for (String member : members) {
            byte[] number = member.getBytes();
            list.write(number.length);
            list.write(number, 0, number.length);
        }
        list.write(0);
        byte[] participants = list.toByteArray();
        modem.indicate(slotId, RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_IM_CHAT_MT.getValue(), appSessionId)
                        .u32(MSRP_INFO_IN)
                        .u8(0) // content transfer encoding
                        .str8("UTF-8")
                        .u8(0) // content type
                        .u16(members.length) // participants
                        .str16(focusUri)
                        .u8(GUARD)
                        .u32(participants.length).bytes(participants)
                        .u8(GUARD)
                        .str16(contributionId)
                        .str16(conversationId)
                        .str16("") // in reply to
                        .str16(subject)
                        .str8("") // display name
                        .str16(sender)
                        .dateTimeNow()
                        .u8(GUARD)
                        .str16("") // message id
                        .u8(GUARD)
                        .msrpPeer(mRemotePath, mRemotePort, mRemoteAddress)
                        .str8("") // CPIM From
                        .str8("") // CPIM To
                        .u8(0) // copy control
                        .str16("") // referred by
                        .u8(GUARD)
                        .build());
    }

    private void answerImTerm(ModemRequest request, ModemAnswer answer) {
        taken(request, answer);
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_IM_TERM_RSP.getValue(),
                        request.appSessionId()).u8(TAKEN).build());
    }
}
