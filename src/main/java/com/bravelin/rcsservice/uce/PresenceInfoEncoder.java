/*
 * Builds a PIDF presence XML document that advertises one user's RCS capabilities. encodePresence
 * creates the root presence element, then adds a tuple for each capability flag that UserCapInfo
 * reports, and finally hands the same root to encodeExtendedPresence for the enriched-calling and
 * SMS file-transfer tuples. Each tuple is filled into a PresenceTupleInfo by buildTupleNode and
 * rendered by encodeTuple into its own scratch Document. addTuple then deep-imports that tuple
 * into the root document. The mUri field links the steps: encodePresence sets it and encodeTuple
 * reads it for every tuple's contact element.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;

import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PresenceInfoEncoder {
    /**
     * URI from the latest encodePresence call; written as the root entity and read by encodeTuple
     * for each tuple's contact, so encodeExtendedPresence called on its own uses whatever an
     * earlier encodePresence left here.
     */
    private String mUri;
    /**
     * Slot index, used only to tag log lines and passed to PresenceTupleInfo and generateId.
     */
    private final int mSlotId;
    private static final String TAG = "[UCE#]";

    public PresenceInfoEncoder(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Builds the PIDF presence document for the capabilities in capInfo, with one tuple per
     * supported service in the order checked below. Returns null if no DocumentBuilder can be
     * created. It stores the URI in mUri, which every tuple's contact reads, so calls on one
     * instance must not overlap.
     */
    public Document encodePresence(UserCapInfo capInfo) {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        Document doc = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            // Must be assigned before the first addTuple, because encodeTuple reads mUri while
            // building each tuple.
            mUri = capInfo.getUri();

            Element presenceNode = doc.createElementNS("urn:ietf:params:xml:ns:pidf", "presence");
            // The op: and caps: prefixes are declared only here on the root. encodeTuple writes
            // them as plain element names such as op:service-id and caps:servcaps, so once
            // imported those names resolve through these declarations.
            presenceNode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:op",
                    "urn:oma:xml:prs:pidf:oma-pres");
            presenceNode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:caps",
                    "urn:ietf:params:xml:ns:pidf:caps");
            // Plain (non-namespaced) attribute that carries the user's URI as the presence entity.
            presenceNode.setAttribute("entity", mUri);
            doc.appendChild(presenceNode);

            if (capInfo.isCdViaPresenceSupported()) {
                addTuple(doc,
                        presenceNode,
                        "DiscoveryPres",
                        "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcse.dp",
                        "1.0",
                        "encodePresence, presence service encoding fail");
            }

            // Voice and video share one tuple. Voice alone gives mmtelVoice, voice plus video
            // gives mmtelVideo, both at version 1.0. Video without voice adds no MMTEL tuple at
            // all. encodeTuple switches on these exact ids to decide whether to add the caps:video
            // element.
            if (capInfo.isIpVoiceSupported()) {
                String version = "1.0";
                String tupleId = "mmtelVoice";
                if (capInfo.isIpVideoSupported()) {
                    version = "1.0";
                    tupleId = "mmtelVideo";
                }
                addTuple(doc,
                        presenceNode,
                        tupleId,
                        "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.mmtel",
                        version,
                        "encodePresence, mmtel service encoding fail");
            }

            if (capInfo.isFtSupported()) {
                addTuple(doc,
                        presenceNode,
                        "FileTransfer",
                        "org.openmobilealliance:File-Transfer",
                        "1.0",
                        "encodePresence, File transfer service encoding fail");
            }
            if (capInfo.isFtHttpSupported()) {
                addTuple(doc,
                        presenceNode,
                        "FileTransferHTTP",
                        "org.openmobilealliance:File-Transfer-HTTP",
                        "1.0",
                        "encodePresence, File transfer via HTTP service encoding fail");
            }
            if (capInfo.isFtThumbSupported()) {
                addTuple(doc,
                        presenceNode,
                        "FileTransferThumbnail",
                        "org.openmobilealliance:File-Transfer-thumb",
                        "2.0",
                        "encodePresence, File transfer Thumbnail service encoding fail");
            }
            if (capInfo.isImSupported()) {
                addTuple(doc,
                        presenceNode,
                        "ChatSession",
                        "org.openmobilealliance:ChatSession",
                        "2.0",
                        "encodePresence, Chat service encoding fail");
            }
            if (capInfo.isSmSupported()) {
                addTuple(doc,
                        presenceNode,
                        "StandaloneMessage",
                        "org.openmobilealliance:StandaloneMsg",
                        "2.0",
                        "encodePresence, StandaloneMessage service encoding fail");
            }

            if (capInfo.isGeoPushSupported()){
                addTuple(doc,
                        presenceNode,
                        "GeolocationPush",
                        "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.geopush",
                        "1.0",
                        "encodePresence, GeolocationPush service encoding fail");
            }

            if (capInfo.isGeoPushViaSmsSupported()){
                addTuple(doc,
                        presenceNode,
                        "GeolocationPushSMS",
                        "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.geosms",
                        "1.0",
                        "GeolocationPushSMS service encoding fail");
            }

            if (capInfo.isChatbotSupported()) {
                addTuple(doc,
                        presenceNode,
                        "ChatbotCommunication",
                        "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.chatbot",
                        "1.0",
                        "encodePresence, encodePresence, Chatbot service encoding fail");
            }

            if (capInfo.isChatbotSASupported()) {
                addTuple(doc,
                        presenceNode,
                        "ChatbotCommunicationSa",
                        "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.chatbot.sa",
                        "1.0",
                        "encodePresence, Chatbot SA service encoding fail");
            }
            // The extended tuples are appended to the same presenceNode after all the base tuples.
            // The returned reference is the same doc, so this assignment leaves doc unchanged.
            doc = encodeExtendedPresence(doc, presenceNode, capInfo);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Appends tuples for call composer (MSRP and MMTEL), shared map, shared sketch, post-call and
     * SMS file transfer. The first five all share the base id EnrichCallCommunication and differ
     * only in service-id and version. For example, if both call-composer flags are set, two tuples
     * carry the same service-id at versions 1.0 and 2.0. The random suffix from generateId keeps
     * their id attributes apart.
     */
    public Document encodeExtendedPresence(Document doc,Element presenceNode, UserCapInfo capInfo) {
        String tupleId = "EnrichCallCommunication";
        String version;
        String capDescription;

        if (capInfo.isCallComposerViaMSRPSupported()) {
            version = "1.0";
            capDescription = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callcomposer";
            addTuple(doc, presenceNode, tupleId, capDescription, version,
                    "encodeExtendedPresence, Call Composer MSRP service encoding fail");
        }

        if (capInfo.isCallComposerViaMmTELSupported()) {
            version = "2.0";
            capDescription = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callcomposer";
            addTuple(doc,  presenceNode, tupleId, capDescription, version,
                    "encodeExtendedPresence, Call Composer MMTEL service encoding fail");
        }
        if (capInfo.isSharedMapSupported()){
            version = "1.0";
            capDescription = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.sharedmap";
            addTuple(doc,  presenceNode, tupleId, capDescription, version,
                    "encodeExtendedPresence, SharedMap service encoding fail");
        }
        if (capInfo.isSharedSketchSupported()){
            version = "1.0";
            capDescription = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.sharedsketch";
            addTuple(doc,  presenceNode, tupleId, capDescription, version,
                    "encodeExtendedPresence, Shared Sketch service encoding fail");
        }
        if (capInfo.isPostCallSupported()){
            version = "1.0";
            capDescription = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callunanswered";
            addTuple(doc,  presenceNode, tupleId, capDescription, version,
                    "encodeExtendedPresence, Post Call service encoding fail");
        }
        if (capInfo.isFtSmsSupported()) {
            version = "1.0";
            capDescription = "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.ftsms";
            addTuple(doc, presenceNode, "FileTransferSms", capDescription, version,
                    "encodeExtendedPresence, File transfer via SMS service encoding fail");
        }
        return doc;
    }

    private void addTuple(
            Document doc,
            Element presenceNode,
            String tupleId,
            String capDescription,
            String version,
            String error) {

        // With the bound of 1, the body runs once per call, so each capability yields at most one
        // tuple.
        for (int nCount = 0; nCount <1; nCount++) {
            Node tupleNode = buildTupleNode(tupleId, capDescription, version);
            if (tupleNode != null) {
                // The tuple node is owned by the scratch Document made in encodeTuple. Appending
                // it directly would raise a DOM WRONG_DOCUMENT_ERR, so it is deep-copied into doc
                // first.
                presenceNode.appendChild(doc.importNode(tupleNode, true));
            } else {
                // A null node means encodeTuple could not create a DocumentBuilder. The caller's
                // message is logged and that service is simply left out of the document.
                SLogger.dbg(TAG, mSlotId, error);
            }
        }
    }

    /**
     * Builds the tuple data for one service. The description is set to the tuple id itself, so
     * op:description repeats the base id (for example ChatSession).
     */
    private Node buildTupleNode(String tupleId, String capDescription, String version) {
        SLogger.dbg(TAG, mSlotId, "buildTupleNode, version: " + version + ", id: " + tupleId
                + ", serviceId: " + capDescription);
        PresenceTupleInfo tupleInfo = new PresenceTupleInfo(mSlotId);
        tupleInfo.setId(tupleId);
        tupleInfo.setServiceId(capDescription);
        tupleInfo.setVersion(version);
        tupleInfo.setDescription(tupleId);

        return encodeTuple(tupleInfo);
    }

    /**
     * Renders one tuple as id attribute, status/basic "open", optional caps:servcaps for MMTEL,
     * op:service-description (service-id, version, description) and contact. It builds this in a
     * fresh Document of its own, which is why addTuple must import the result.
     */
    private Node encodeTuple(PresenceTupleInfo tupleInfo) {

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        Document doc = null;
        Element tupleNode = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            tupleNode = doc.createElement("tuple");
            // The id is the base id with a random hex suffix and no separator. For example,
            // FileTransfer becomes FileTransfer followed by 1 to 16 hex digits, so the same base
            // id used twice in one document still yields different ids.
            tupleNode.setAttribute("id",
                tupleInfo.getId() + generateId(mSlotId));
            doc.appendChild(tupleNode);

            Node statusNode = doc.createElement("status");
            tupleNode.appendChild(statusNode);

            Element basicNode = doc.createElement("basic");
            basicNode.appendChild(doc.createTextNode("open"));
            statusNode.appendChild(basicNode);

            // Service capabilities are written only for the two MMTEL ids. Audio is always true,
            // video is added only for mmtelVideo, and duplex is always declared as full.
            if ("mmtelVideo".equals(tupleInfo.getId())
                    || "mmtelVoice".equals(tupleInfo.getId())) {
                Element servcapsNode = doc.createElement("caps:servcaps");
                tupleNode.appendChild(servcapsNode);

                Element audioNode = doc.createElement("caps:audio");
                audioNode.appendChild(doc.createTextNode("true"));
                servcapsNode.appendChild(audioNode);

                if ("mmtelVideo".equals(tupleInfo.getId())) {
                    Element videoNode = doc.createElement("caps:video");
                    videoNode.appendChild(doc.createTextNode("true"));
                    servcapsNode.appendChild(videoNode);
                }

                Element duplexNode = doc.createElement("caps:duplex");
                servcapsNode.appendChild(duplexNode);

                Element supportedNode = doc.createElement("caps:supported");
                duplexNode.appendChild(supportedNode);

                Node fullNode = doc.createElement("caps:full");
                supportedNode.appendChild(fullNode);
            }

            // Holds the service-id, version and description taken from the PresenceTupleInfo
            // filled in by buildTupleNode.
            Node serviceDescNode = doc.createElement("op:service-description");
            tupleNode.appendChild(serviceDescNode);

            Node serviceIdNode = doc.createElement("op:service-id");
            serviceIdNode.appendChild(doc.createTextNode(tupleInfo.getServiceId()));
            serviceDescNode.appendChild(serviceIdNode);

            Node versionNode = doc.createElement("op:version");
            versionNode.appendChild(doc.createTextNode(tupleInfo.getVersion()));
            serviceDescNode.appendChild(versionNode);

            Node descriptionNode = doc.createElement("op:description");
            descriptionNode.appendChild(doc.createTextNode(tupleInfo.getDescription()));
            serviceDescNode.appendChild(descriptionNode);

            Node contactNode = doc.createElement("contact");
            // Reads the shared mUri, so the contact reflects the URI that encodePresence stored
            // before building tuples.
            contactNode.appendChild(doc.createTextNode(mUri));
            tupleNode.appendChild(contactNode);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Still null if builder creation failed, which is the case addTuple checks before
        // importing.
        return tupleNode;
    }
    /**
     * Returns a fresh random suffix on every call; the slotId only tags the log line.
     */
    String generateId(int slotId) {
        // Long.toHexString prints the 64 random-UUID bits unsigned in lowercase hex without
        // leading zeros. A negative value gives 16 digits and a small positive one fewer, down to
        // a single "0".
        String uuidValue = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + uuidValue);
        return uuidValue;
    }
}
