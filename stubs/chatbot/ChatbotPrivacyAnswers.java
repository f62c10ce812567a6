package stubs.chatbot;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.modem.ModemAnswer;
import stubs.modem.ModemFeature;
import stubs.modem.ModemRequest;
import stubs.modem.RilFrame;
import stubs.modem.StandInModem;

/**
 * Part of the stand-in modem (see StandInModem) for the chatbot platform behind the network: a
 * standalone message (pager, RIL 551) is taken and the network's 200 OK for it follows; when the
 * message is a chatbot privacy command (an aliasmgmt document with its Command-ID and action),
 * the bot applies it to the user's alias setting and answers with a standalone message of its own
 * (the privacy flag set, same app session): the Command-ID and the result, the alias setting after
 * the command ("on" or "off"; "link" for aliaslink). Every privacy command's action is kept, in
 * order, for the tests to read.
 */
public class ChatbotPrivacyAnswers implements ModemFeature {
    private static final int TAKEN = 0;
    private static final int SIP_SESSION_SUCCESS = 1;
    private static final int SIP_200 = 200;
    private static final int GUARD = 68;
    private static final Pattern COMMAND_ID = Pattern.compile("<Command-ID>([^<]*)</Command-ID>");
    private static final Pattern ACTION = Pattern.compile("<action>([^<]*)</action>");

    /** The user's alias setting with each bot, by the bot's participant bytes. */
    private final Map<String, String> mAlias = new HashMap<>();
    private final List<String> mActions = new ArrayList<>();

    @Override
    public void addTo(StandInModem modem) {
        modem.answer(RilMessageId.RILC_REQ_AIMS_RCS_CHAT.getCode(),
                RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_PAGER.getValue(), this::answerPager);
    }

    /** The actions of the privacy commands received, in order. */
    public synchronized List<String> getActions() {
        return new ArrayList<>(mActions);
    }

    private synchronized void answerPager(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
        ByteBuffer body = request.body();
        int bitMask = body.getInt();
        int encoding = body.get();
        String charset = ModemRequest.str8(body);
        int contentType = body.get();
        body.getShort(); // participants
        ModemRequest.str16(body); // focus URI
        body.get();
        byte[] participants = new byte[body.getInt()];
        body.get(participants);
        body.get();
        ModemRequest.str16(body); // contribution id
        String conversationId = ModemRequest.str16(body);
        ModemRequest.str16(body); // in reply to
        ModemRequest.str16(body); // subject
        ModemRequest.str8(body); // display name
        ModemRequest.str16(body); // sender
        byte[] dateTime = new byte[12];
        body.get(dateTime);
        body.get();
        String messageId = ModemRequest.str16(body);
        String document = ModemRequest.str16(body);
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

        int privacy = ChatBitMask.ChatBitMaskFlag.RCSSH_CHATBOT_PRIVACY.getInt();
        Matcher commandId = COMMAND_ID.matcher(document);
        Matcher action = ACTION.matcher(document);
        if ((bitMask & privacy) == 0 || !commandId.find() || !action.find()) {
            return;
        }
        mActions.add(action.group(1));
        String bot = new String(participants, StandardCharsets.ISO_8859_1);
        switch (action.group(1)) {
            case "aliason":
                mAlias.put(bot, "on");
                break;
            case "aliasoff":
                mAlias.put(bot, "off");
                break;
            case "aliaslink":
                mAlias.put(bot, "link");
                break;
            default:
                // fetchsettings: the setting stays as it is
        }
        String response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<AM xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:aliasmgmt\"><Command-ID>"
                + commandId.group(1) + "</Command-ID><result>" + mAlias.getOrDefault(bot, "off")
                + "</result></AM>";
        byte[] data = response.getBytes(StandardCharsets.UTF_8);
        int responseMask = privacy | ChatBitMask.ChatBitMaskFlag.SYSTEM_MSG.getInt()
                | ChatBitMask.ChatBitMaskFlag.STANDALONE_CHATBOT.getInt();
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_PAGER_MT.getValue(),
                        request.appSessionId())
                        .u32(responseMask)
                        .u8(encoding)
                        .str8(charset)
                        .u8(contentType)
                        .u16(1) // participants: the bot
                        .str16("") // focus URI
                        .u8(GUARD)
                        .u32(participants.length).bytes(participants)
                        .u8(GUARD)
                        .str16("") // contribution id
                        .str16(conversationId)
                        .str16("") // in reply to
                        .str16("") // subject
                        .str8("") // display name
                        .str16(new String(participants, 1, participants[0] & 0xff,
                                StandardCharsets.ISO_8859_1)) // sender
                        .bytes(dateTime)
                        .u8(GUARD)
                        .str16("bot-" + messageId) // message id
                        .u16(data.length).bytes(data)
                        .u8(GUARD)
                        .u8(0) // copy control
                        .build());
    }
}
