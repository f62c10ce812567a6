/*
 * Builds one configuration component from one DOM node. A characteristic element becomes a
 * ConfCharacteristic, or a ConfApplication when its type attribute is APPLICATION. A parm element
 * becomes a ConfParm made from its name and value attributes. For a characteristic, child nodes
 * are read here only to fill the application fields; callers attach children themselves.
 */
package com.bravelin.rcsservice.configuration;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfComponentFactory {

    private static final String TAG = "[CONF]";

    private static ConfComponentFactory sMe;

    private ConfComponentFactory() {}

    /**
     * Lazily creates one shared instance under the class lock.
     */
    public static synchronized ConfComponentFactory get() {
        if (sMe == null) {
            sMe = new ConfComponentFactory();
        }
        return sMe;
    }

    /**
     * Any other node, such as a text node between elements, yields null, so callers must skip
     * nulls.
     */
    public ConfComponent create(Node node) {
        switch (node.getNodeName()) {
            case "characteristic":
                return createCharacteristic(node);
            case "parm":
                return createParm(node);
            default:
                return null;
        }
    }

    private ConfComponent createCharacteristic(Node node) {
        // The type attribute is required here. The APPLICATION check is exact and case-sensitive.
        String type = node.getAttributes().getNamedItem("type").getNodeValue();
        ConfComponent ch;
        if (type.equals("APPLICATION")) {
            ch = createConfApplication(type, node);
        } else {
            ch = new ConfCharacteristic(type);
        }
        return ch;
    }

    /**
     * Scans direct parm children and matches AppID, Name and AppRef case-insensitively. It stops
     * as soon as isInitialized reports true. An incomplete application is logged but still
     * returned.
     */
    private ConfComponent createConfApplication(String type, Node node) {
        ConfApplication ch = new ConfApplication(type);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeName().equals("parm")) {
                NamedNodeMap attributes = item.getAttributes();
                String name = attributes.getNamedItem("name").getNodeValue();
                if ("AppID".equalsIgnoreCase(name)) {
                    // Each matched parm must also carry a value attribute.
                    ch.setAppId(attributes.getNamedItem("value").getNodeValue());
                } else if ("Name".equalsIgnoreCase(name)) {
                    ch.setName(attributes.getNamedItem("value").getNodeValue());
                } else if ("AppRef".equalsIgnoreCase(name)) {
                    ch.setAppRef(attributes.getNamedItem("value").getNodeValue());
                }
            }
            if (ch.isInitialized()) {
                break;
            }
        }
        if (!ch.isInitialized()) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "Application Management Object is not initialized",
                    LoggerTopic.ABNORMAL_EVENT);
        }
        return ch;
    }

    private ConfComponent createParm(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        // Both the name and value attributes are required on a parm.
        Node attrName = attrs.getNamedItem("name");
        Node attrVal = attrs.getNamedItem("value");
        String name = attrName.getNodeValue();
        String value = attrVal.getNodeValue();
        return new ConfParm(name, value);
    }
}
