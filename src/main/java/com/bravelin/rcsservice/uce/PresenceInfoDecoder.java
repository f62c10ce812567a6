/*
 * Turns a PIDF presence payload into a PresenceInfo. The bytes are parsed into a namespace-aware
 * DOM, the root's entity attribute becomes the URI, and each PIDF tuple child is read into a
 * PresenceTupleInfo. Tuples are deduplicated by service id and version before being handed to the
 * result. Malformed XML surfaces as SAXException, while a tuple that rejects its element is
 * skipped.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PresenceInfoDecoder {

    private static final String TAG = "[UCE#]";
    private final int mSlotId;

    public PresenceInfoDecoder(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Each call builds a fresh factory and builder, so no parser state is shared between calls. If
     * the factory does not support one of the features set below, setFeature throws
     * ParserConfigurationException and nothing is parsed.
     */
    public PresenceInfo parse(byte[] data) throws ParserConfigurationException, IOException, SAXException {
        SLogger.dbg(TAG, mSlotId, "parse, Start parsing pidf. payload: " + new String(data));
        InputStream in = new ByteArrayInputStream(data);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringComments(true);
        // Without namespace awareness elements carry no namespace URI, and the tuple lookup below
        // is given the PIDF namespace together with the tag name.
        dbf.setNamespaceAware(true);
        // do not expand entity references from the received payload
        dbf.setExpandEntityReferences(false);
        // do not load external entities or external DTDs referenced by the received payload
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document pidfDoc = builder.parse(in);
        Element pidfElement = pidfDoc.getDocumentElement();

        // entityUri attribute
        String entityUri = pidfElement.getAttribute("entity");
        // getAttribute returns an empty string when the root has no entity attribute, so the URI
        // is then empty rather than null.
        SLogger.dbg(TAG, mSlotId, "parse presence entity: " + entityUri);

        PresenceInfo info = new PresenceInfo(mSlotId);
        info.setUri(entityUri);

        HashMap<String, PresenceTupleInfo> initialTuples = new HashMap<>();

        NodeList tupleList = XmlUtil.getChildNodeListByTagInfo(mSlotId, pidfElement,
                PresenceInfo.NAMESPACE_PIDF, PresenceInfo.TAG_TUPLE);
        for (int i = 0; i < tupleList.getLength(); i++) {
            Node node = tupleList.item(i);
            if (node instanceof Element) {
                try {
                    PresenceTupleInfo tuple = new PresenceTupleInfo(mSlotId);
                    tuple.readFromTuple((Element) node);
                    // Keyed by service id and version: for duplicates only the first tuple in
                    // document order is kept.
                    initialTuples.putIfAbsent(tuple.getServiceId() + ";" + tuple.getVersion(), tuple);
                } catch (IllegalArgumentException e) {
                    // A tuple whose reading throws IllegalArgumentException is left out, and the
                    // loop goes on with the next element.
                    e.printStackTrace();
                }
            }
        }

        // HashMap iteration order is unspecified, so this list need not follow document order even
        // though the first duplicate in document order is the one kept.
        ArrayList<PresenceTupleInfo> tupleInfoList = new ArrayList<>(initialTuples.values());
        info.setTuples(tupleInfoList);

        return info;
    }
}
