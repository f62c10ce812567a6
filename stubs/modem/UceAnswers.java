package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Part of the stand-in modem (see StandInModem): the capability answers, as the network gives
 * them for the presence and OPTIONS requests (RIL 557). The network knows some contacts, each with
 * the RCS services it has (an OPTIONS capability mask: 1 standalone messaging, 2 chat, 8 file
 * transfer, 64 file transfer over HTTP, 4096 discovery via presence, 1 << 32 call composer,
 * 1 << 33 call composer in the call (its service's version 2.0), 1 << 34 post-call, 1 << 35
 * shared map, 1 << 36 shared sketch); any other number is not an RCS user, and a contact's
 * services may change (setServices). Every request is taken (reply status 0); what follows goes
 * to the request's session:
 * <ul>
 * <li>0x83 OPTIONS: our OPTIONS to a contact gets its answer (3041, 0x83): 200 with the contact's
 * capabilities, or 404 with none for a number the network doesn't know. Our answer to an incoming
 * OPTIONS goes no further.</li>
 * <li>0x80 PUBLISH: 200 OK for the publish mode asked, with a new entity tag and 3600 s expiry
 * (3041, 0x80).</li>
 * <li>0x81 SUBSCRIBE: for one contact, 200 and its NOTIFY (3041, 0x81 then 0x82) with the PIDF of
 * its services, active for 3600 s, or 404 for a number the network doesn't know; for a list, 200
 * and one multipart NOTIFY with the RLMI and a PIDF per known contact of the list.</li>
 * <li>0x82 NOTIFY result: taken.</li>
 * </ul>
 * incomingOptions sends an OPTIONS from a known contact, as the network delivers it.
 */
public class UceAnswers implements ModemFeature {
    private static final int TAKEN = 0;
    private static final int RIL_SUCCESS = 1;
    private static final int OUTGOING_REQUEST = 1;
    private static final int INCOMING_RESPONSE = 1;
    private static final int INCOMING_REQUEST = 2;
    private static final int INDIVIDUAL = 0;
    private static final int XML_PIDF = 1;
    private static final int MULTIPART_RELATED = 3;
    private static final int ACTIVE = 0;
    private static final int EXPIRES = 3600;
    private static final String BOUNDARY = "standin-uce-boundary";
    private static final Pattern ENTRY_URI = Pattern.compile("uri=\"([^\"]+)\"");

    /** The services of the PIDF, by OPTIONS capability bit. */
    private static final Map<Long, String> SERVICE_IDS = new HashMap<>();

    static {
        SERVICE_IDS.put(1L, "org.openmobilealliance:StandaloneMsg");
        SERVICE_IDS.put(2L, "org.openmobilealliance:ChatSession");
        SERVICE_IDS.put(8L, "org.openmobilealliance:File-Transfer");
        SERVICE_IDS.put(64L, "org.openmobilealliance:File-Transfer-HTTP");
        SERVICE_IDS.put(4096L, "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcse.dp");
        SERVICE_IDS.put(1L << 32, "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callcomposer");
        SERVICE_IDS.put(1L << 33, "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callcomposer");
        SERVICE_IDS.put(1L << 34, "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callunanswered");
        SERVICE_IDS.put(1L << 35, "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.sharedmap");
        SERVICE_IDS.put(1L << 36, "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.sharedsketch");
    }

    private final Map<String, Long> mContacts = new ConcurrentHashMap<>();
    private int mEntityTag;

    /** Answers for the network's contacts, a number (e.g. +15550111) to its capability mask. */
    public UceAnswers(Map<String, Long> contacts) {
        for (Map.Entry<String, Long> contact : contacts.entrySet()) {
            mContacts.put(number(contact.getKey()), contact.getValue());
        }
    }

    /** The contact now has these services (null: it is no longer an RCS user). */
    public void setServices(String contact, Long capability) {
        if (capability == null) {
            mContacts.remove(number(contact));
        } else {
            mContacts.put(number(contact), capability);
        }
    }

    @Override
    public void addTo(StandInModem modem) {
        int request = RilMessageId.RILC_REQ_AIMS_RCS_PRESENCE.getCode();
        modem.answer(request, RcsRsmId.SIT_RCS_REQ_EAB_OPTIONS_CAPABILITY.getValue(), this::answerOptions);
        modem.answer(request, RcsRsmId.SIT_RCS_REQ_EAB_PIDF_PROFILE_SET.getValue(), this::answerPublish);
        modem.answer(request, RcsRsmId.SIT_RCS_REQ_EAB_PRESENCE_SUBSCRIBE.getValue(), this::answerSubscribe);
        modem.answer(request, RcsRsmId.SIT_RCS_REQ_EAB_PRESENCE_NOTIFY_STATUS.getValue(),
                (req, answer) -> answer.reply(taken(req)));
    }

    /** An OPTIONS from a known contact reaches the slot, in the network's session sessionId. */
    public void incomingOptions(StandInModem modem, int slotId, int sessionId, String contact) {
        modem.indicate(slotId, RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE.getCode(),
                options(sessionId, INCOMING_REQUEST, contact, capability(contact), 0, ""));
    }

    private void answerOptions(ModemRequest request, ModemAnswer answer) {
        answer.reply(taken(request));
        ByteBuffer body = request.body();
        int bitMask = body.get();
        if (bitMask != OUTGOING_REQUEST) {
            return;
        }
        body.get(); // query type
        body.getInt(); // our capability, low half
        String contact = ModemRequest.str8(body);
        Long capability = mContacts.get(number(contact));
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE.getCode(), capability != null
                ? options(request.appSessionId(), INCOMING_RESPONSE, contact, capability, 200, "OK")
                : options(request.appSessionId(), INCOMING_RESPONSE, contact, 0, 404, "Not Found"));
    }

    private static byte[] options(int sessionId, int bitMask, String contact, long capability,
            int code, String reason) {
        return new RilFrame(RcsIndRsmId.SIT_RCS_IND_EAB_OPTIONS_CAPABILITY_RSP.getValue(), sessionId)
                .u8(bitMask).u8(RIL_SUCCESS).str8(contact).u64(capability).u16(code).str16(reason)
                .build();
    }

    private void answerPublish(ModemRequest request, ModemAnswer answer) {
        answer.reply(taken(request));
        int publishMode = request.body().get();
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_EAB_PIDF_PROFILE_SET_RSP.getValue(),
                        request.appSessionId())
                        .u8(publishMode).u8(RIL_SUCCESS).u32(EXPIRES).u16(200).u32(0)
                        .str8("OK").str8("etag" + (++mEntityTag)).u32(0).str8("")
                        .build());
    }

    private void answerSubscribe(ModemRequest request, ModemAnswer answer) {
        answer.reply(taken(request));
        ByteBuffer body = request.body();
        int type = body.get();
        boolean gzip = body.get() != 0;
        body.get(); // data encode flag
        int dataFormat = body.getShort() & 0xffff;
        int sessionId = request.appSessionId();
        int indication = RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE.getCode();
        if (type == INDIVIDUAL) {
            String contact = ModemRequest.str8(body);
            boolean known = mContacts.containsKey(number(contact));
            answer.indicate(indication, subscribeResult(sessionId, type, known ? 200 : 404,
                    known ? "OK" : "Not Found"));
            if (known) {
                answer.indicate(indication, notify(sessionId, type, XML_PIDF, null,
                        pidf(contact).getBytes(StandardCharsets.UTF_8)));
            }
            return;
        }
        byte[] resourceList = new byte[dataFormat];
        body.get(resourceList);
        List<String> contacts = new ArrayList<>();
        Matcher entry = ENTRY_URI.matcher(new String(gzip ? gunzip(resourceList) : resourceList,
                StandardCharsets.UTF_8));
        while (entry.find()) {
            contacts.add(entry.group(1));
        }
        answer.indicate(indication, subscribeResult(sessionId, type, 200, "OK"));
        answer.indicate(indication, notify(sessionId, type, MULTIPART_RELATED, BOUNDARY,
                multipart(contacts).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] subscribeResult(int sessionId, int type, int code, String reason) {
        return new RilFrame(RcsIndRsmId.SIT_RCS_IND_EAB_PRESENCE_SUBSCRIBE_RSP.getValue(), sessionId)
                .u8(type).u8(RIL_SUCCESS).u16(code).u32(0).str8(reason).str16("").build();
    }

    private static byte[] notify(int sessionId, int type, int contentType, String boundary,
            byte[] payload) {
        return new RilFrame(RcsIndRsmId.SIT_RCS_IND_EAB_PRESENCE_NOTIFY_MT.getValue(), sessionId)
                .u8(type).u8(0).u8(contentType).u8(ACTIVE).u32(EXPIRES).u8(0)
                .str8(boundary == null ? "" : boundary).u16(payload.length).bytes(payload)
                .build();
    }

    /** The contact's presence document: one tuple per service it has. */
    private String pidf(String contact) {
        StringBuilder pidf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\""
                + " xmlns:op=\"urn:oma:xml:prs:pidf:oma-pres\" entity=\"" + contact + "\">");
        long capability = capability(contact);
        int id = 0;
        for (Map.Entry<Long, String> service : SERVICE_IDS.entrySet()) {
            if ((capability & service.getKey()) == 0) {
                continue;
            }
            pidf.append("<tuple id=\"t").append(id++).append("\"><status><basic>open</basic></status>")
                    .append("<op:service-description><op:service-id>").append(service.getValue())
                    .append("</op:service-id><op:version>")
                    .append(service.getKey() == 1L << 33 ? "2.0" : "1.0")
                    .append("</op:version></op:service-description>")
                    .append("<contact>").append(contact).append("</contact></tuple>");
        }
        return pidf.append("</presence>").toString();
    }

    /** The list NOTIFY body: the RLMI of every listed contact, then the PIDF of each known one. */
    private String multipart(List<String> contacts) {
        StringBuilder rlmi = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<list xmlns=\"urn:ietf:params:xml:ns:rlmi\" uri=\"sip:rcs-list@standin\""
                + " version=\"1\" fullState=\"true\">");
        StringBuilder parts = new StringBuilder();
        int id = 0;
        for (String contact : contacts) {
            boolean known = mContacts.containsKey(number(contact));
            rlmi.append("<resource uri=\"").append(contact).append("\"><instance id=\"i")
                    .append(id++).append("\" state=\"").append(known ? "active" : "terminated")
                    .append(known ? "\"" : "\" reason=\"rejected\"").append("/></resource>");
            if (known) {
                parts.append("--").append(BOUNDARY).append("\r\nContent-Type: application/pidf+xml")
                        .append("\r\n\r\n").append(pidf(contact)).append("\r\n");
            }
        }
        rlmi.append("</list>");
        return "--" + BOUNDARY + "\r\nContent-Type: application/rlmi+xml\r\n\r\n" + rlmi + "\r\n"
                + parts + "--" + BOUNDARY + "--\r\n";
    }

    private long capability(String contact) {
        Long capability = mContacts.get(number(contact));
        return capability == null ? 0 : capability;
    }

    /** The number of a tel or sip URI (or of a bare number): its digits, with the leading +. */
    private static String number(String contact) {
        String number = contact.substring(contact.indexOf(':') + 1);
        int at = number.indexOf('@');
        if (at >= 0) {
            number = number.substring(0, at);
        }
        int parameters = number.indexOf(';');
        if (parameters >= 0) {
            number = number.substring(0, parameters);
        }
        return number.replaceAll("[^+0-9]", "");
    }

    private static byte[] taken(ModemRequest request) {
        return new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build();
    }

    private static byte[] gunzip(byte[] data) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }
}
