/*
 * Parses an XML resource-list notification body into a ResourceListInfo. The root element supplies
 * uri, version, fullState and an optional list name. Each resource element that has a uri becomes
 * a ResourceInfo holding the id, state and reason of its first instance. parse builds a DOM with
 * DTDs and external entities refused and fills the objects in that order, using convertState and
 * getAttributeValue for each node. A parse, I/O or version-number failure is printed as a stack
 * trace, and parse then returns null.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This decoder is used to pre-parse the received notify event content
 */
public class ResourceListInfoDecoder {

    private static final String TAG = "[UCE#]";

    /**
     * Used only to tag log lines with the slot.
     */
    private final int mSlotId;

    public ResourceListInfoDecoder(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Matches lowercase strings exactly, so "Active" or "" map to UNKNOWN. Callers must not pass
     * null, because a switch on a null string throws.
     */
    private ResourceInstanceInfo.State convertState(String state) {
        switch (state) {
            case "active":
                return ResourceInstanceInfo.State.ACTIVE;
            case "pending":
                return ResourceInstanceInfo.State.PENDING;
            case "terminated":
                return ResourceInstanceInfo.State.TERMINATED;
            default:
                return ResourceInstanceInfo.State.UNKNOWN;
        }
    }

    /**
     * Returns null both when the node has no attribute map and when the attribute is absent,
     * unlike Element.getAttribute, which returns an empty string. Callers rely on null to decide
     * whether to set a field.
     */
    private static String getAttributeValue(Node node, String name) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return null;
        }
        Node attribute = attributes.getNamedItem(name);
        return attribute != null ? attribute.getNodeValue() : null;
    }

    /**
     * Pre-parse the notify content
     * @param bytes : The notify content to be parsed
     * @return The parsed notify content in a ResourceListInfo
     */
    public ResourceListInfo parse(byte[] bytes) {
        SLogger.dbg(TAG, mSlotId, "Start parsing rlmi");
        // Stays null until the root attributes have parsed, so every caught failure ends in a null
        // return.
        ResourceListInfo rlInfo = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        DocumentBuilderFactory dbf;

        Document doc;
        dbf = DocumentBuilderFactory.newInstance();
        // Refuse DTDs and external entities; features unknown to the parser are skipped
        String[][] xmlFeatures = {
                {"http://apache.org/xml/features/disallow-doctype-decl", "true"},
                {"http://xml.org/sax/features/external-general-entities", "false"},
                {"http://xml.org/sax/features/external-parameter-entities", "false"}
        };
        // Each feature is tried on its own, so a parser that lacks one still gets the others and
        // can still be built.
        for (String[] xmlFeature : xmlFeatures) {
            try {
                dbf.setFeature(xmlFeature[0], Boolean.parseBoolean(xmlFeature[1]));
            } catch (ParserConfigurationException ignored) {
            }
        }
        dbf.setExpandEntityReferences(false);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inputStream);
            ResourceListMetaInfo rlMetaInfo = new ResourceListMetaInfo();
            Element rlmiElement = doc.getDocumentElement();
            rlMetaInfo.setUri(rlmiElement.getAttribute("uri"));
            // A missing version attribute yields "", so Integer.parseInt throws
            // NumberFormatException. That exception is caught below, and the whole parse returns
            // null.
            rlMetaInfo.setVersion(Integer.parseInt(rlmiElement.getAttribute("version")));
            // Only the exact text "true" sets full state; an absent attribute, "1" or "TRUE" all
            // give false.
            rlMetaInfo.setFullState(rlmiElement.getAttribute("fullState").equals("true"));
            SLogger.dbg(TAG, mSlotId,
                    "parse uri: " + rlMetaInfo.getUri() +
                            ", version: " + rlMetaInfo.getVersion() +
                            ", FullState: " + rlMetaInfo.isFullState());
            NodeList nodeList = rlmiElement.getElementsByTagName("name");
            // Only the first child of the first name element is read; without one, the list name
            // stays unset.
            if (nodeList.getLength() > 0 && nodeList.item(0).getFirstChild() != null) {
                rlMetaInfo.setListName(nodeList.item(0).getFirstChild().getNodeValue());
            }
            rlInfo = new ResourceListInfo();
            rlInfo.setMetaInfo(rlMetaInfo);

            NodeList resourceNodeList = rlmiElement.getElementsByTagName("resource");
            List<ResourceInfo> resourceInfos = new ArrayList<>();
            // Searches the whole document in document order, nested resources included.
            NodeList nodes = doc.getElementsByTagName("resource");
            for (int j = 0; j < nodes.getLength(); j++) {
                Node node = nodes.item(j);
                String resUri = getAttributeValue(node, "uri");
                // Resources without a uri attribute are dropped without any log entry.
                if (resUri == null) {
                    continue;
                }
                ResourceInfo rcsResourceInfo = new ResourceInfo();
                ResourceInstanceInfo rcsInstanceInfo = new ResourceInstanceInfo();
                rcsResourceInfo.setResUri(resUri);
                // Only the first instance element below the resource is used, found by a
                // descendant search; any further instances are ignored.
                if (node.hasChildNodes()) {
                    Element resourceElement = (Element) node;
                    NodeList instanceNodeList = resourceElement.getElementsByTagName("instance");
                    if(instanceNodeList.getLength() > 0){
                        Node instanceNode = instanceNodeList.item(0);
                        String id = getAttributeValue(instanceNode, "id");
                        if (id != null) {
                            rcsInstanceInfo.setId(id);
                        }
                        String state = getAttributeValue(instanceNode, "state");
                        if (state != null) {
                            rcsInstanceInfo.setState(convertState(state));
                        }
                        String reason = getAttributeValue(instanceNode, "reason");
                        if (reason != null) {
                            rcsInstanceInfo.setReason(reason);
                        }
                    }
                }
                // A resource without an instance still gets an instance info, with none of its
                // fields set by this method.
                rcsResourceInfo.setInstanceInfo(rcsInstanceInfo);
                resourceInfos.add(rcsResourceInfo);
            }
            rlInfo.setResourceInfos(resourceInfos);
        } catch (ParserConfigurationException | IOException | SAXException
                | NumberFormatException e) {
            // Errors are only printed here; callers see nothing but the null return.
            e.printStackTrace();
        }
        return rlInfo;
    }
}
