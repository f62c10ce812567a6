/*
 * Turns a provisioning XML document into a ConfDocument. It finds the top-level
 * wap-provisioningdoc element, then decodes each of its children through ConfComponentFactory,
 * recursing depth-first into characteristics. A characteristic whose value is VERS also sets the
 * document's version and validity. One entry point parses a stream and the other takes an already
 * parsed DOM; both return null when the root element is absent.
 */
package com.bravelin.rcsservice.configuration;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfDocumentDecoder {

    private static final String TAG = "[CONF]";

    private static ConfDocumentDecoder sMe;

    /**
     * Lazily creates one shared instance under the class lock.
     */
    public static synchronized ConfDocumentDecoder get() {
        if (sMe == null) {
            sMe = new ConfDocumentDecoder();
        }
        return sMe;
    }

    /**
     * Returns null when parsing fails or the root element is missing.
     */
    public ConfDocument run(InputStream is) {
        ConfDocument document = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Comment nodes are dropped during parsing, so they never reach the factory.
        dbf.setIgnoringComments(true);
        // A parser that rejects these features raises ParserConfigurationException, which is
        // ignored, and parsing goes ahead with the parser's defaults.
        try {
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser does not support these features
        }
        Document dom = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(is);
        } catch (ParserConfigurationException | IOException | SAXException e) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "run, Exception on parsing document",
                    e);
        }

        if (dom != null) {
            NodeList childNodes = dom.getChildNodes();
            Node valueNode = null;
            // Only the document's direct children are searched, and the root's name must be
            // exactly wap-provisioningdoc.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node item = childNodes.item(i);
                if (item.getNodeName().equals("wap-provisioningdoc")) {
                    valueNode = item;
                    break;
                }
            }
            if (valueNode == null) {
                SLogger.warn(
                        TAG,
                        -1,
                        "root element is not exist",
                        LoggerTopic.MODULE);
                return document;
            }
            document = decode(valueNode.getChildNodes());
        } else {
            SLogger.dbg(
                    TAG,
                    -1,
                    "run, document is null",
                    LoggerTopic.ABNORMAL_EVENT);
        }
        return document;
    }

    /**
     * Does the same root lookup as the stream version without parsing, and returns null for a null
     * document or a missing root.
     */
    public ConfDocument run(Document document) {
        if (document == null) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "run, document is null",
                    LoggerTopic.MODULE);
            return null;
        }
        NodeList childNodes = document.getChildNodes();
        Node valueNode = null;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (!item.getNodeName().equals("wap-provisioningdoc")) {
                continue;
            }

            valueNode = item;
            break;
        }
        if (valueNode == null) {
            SLogger.warn(
                    TAG,
                    -1,
                    "root element is not exist",
                    LoggerTopic.MODULE);
            return null;
        }
        return decode(valueNode.getChildNodes());
    }

    public ConfDocument decode(NodeList nodeList) {
        ConfDocument document = new ConfDocument();
        int i = 0;
        while (true) {
            if (i >= nodeList.getLength()) {
                break;
            }
            Node item = nodeList.item(i);
            // Nodes the factory returns null for, such as whitespace text, are skipped.
            ConfComponent component = ConfComponentFactory.get().create(item);
            if (component != null) {
                if (component instanceof ConfCharacteristic) {
                    // The characteristic's whole subtree is decoded before the VERS check, so its
                    // version and validity parms are already attached when setVersionComponent
                    // reads them.
                    decodeInternal((ConfCharacteristic) component, item.getChildNodes());
                    String value = component.getValue();
                    if (value.equals("VERS")) {
                        document.setVersionComponent(component);
                    }
                }
                // A VERS characteristic is also added as an ordinary component.
                document.addComponent(component);
            }
            i++;
        }
        return document;
    }

    /**
     * Recurses depth-first. Each child gets its parent set before its own subtree is decoded, and
     * is added to the parent only after that subtree is complete.
     */
    private void decodeInternal(ConfCharacteristic characteristic, NodeList nodeList) {
        int k = 0;
        while (true) {
            if (k < nodeList.getLength()) {
                Node item = nodeList.item(k);
                ConfComponent component = ConfComponentFactory.get().create(item);
                if (component != null) {
                    component.setParent(characteristic);
                    if (component instanceof ConfCharacteristic) {
                        decodeInternal((ConfCharacteristic) component, item.getChildNodes());
                    }
                    characteristic.add(component);
                }
                k++;
            } else {
                return;
            }
        }
    }
}
