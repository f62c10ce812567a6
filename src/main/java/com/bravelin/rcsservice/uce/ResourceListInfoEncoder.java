/*
 * Builds a namespace-aware DOM for a resource list from plain URI strings. For ["sip:a", "sip:b"]
 * it yields resource-lists, then list, then entry uri="sip:a" and entry uri="sip:b", all elements
 * in the resource-lists namespace.
 */
package com.bravelin.rcsservice.uce;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the resource-lists document (RFC 4826) that a list SUBSCRIBE carries: one entry per
 * contact URI. Returns null when no document can be built.
 */
public class ResourceListInfoEncoder {
    private static final String NAMESPACE = "urn:ietf:params:xml:ns:resource-lists";

    public Document encodeResList(ArrayList<String> uris) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().newDocument();
            Element root = doc.createElementNS(NAMESPACE, "resource-lists");
            doc.appendChild(root);
            Element list = doc.createElementNS(NAMESPACE, "list");
            root.appendChild(list);
            // A null or empty list still gives a document with one empty list element.
            if (uris != null) {
                for (String uri : uris) {
                    Element entry = doc.createElementNS(NAMESPACE, "entry");
                    // Plain setAttribute leaves uri without a namespace. Repeated URIs each get
                    // their own entry, in input order.
                    entry.setAttribute("uri", uri);
                    list.appendChild(entry);
                }
            }
            return doc;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
