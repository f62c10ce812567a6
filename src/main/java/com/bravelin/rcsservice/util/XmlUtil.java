/*
 * Wraps the platform XML APIs for DOM parsing, DOM-to-text serialisation, namespace-aware element
 * lookup and pull-parser creation. Each method catches its own failures, logs them and returns
 * null instead of throwing, so callers must check the result. The methods share no state. parse
 * produces a Document whose elements can be passed to the lookup and the serialiser, while
 * createParser serves streaming reads.
 */
package com.bravelin.rcsservice.util;

import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Provide utility method for XML.
 */
public class XmlUtil {

    private static final String TAG = "[UCE#]";

    /**
     * Parse XML and Returns the {@link Document} object.
     */
    public static Document parse(int subId, InputStream in) {
        SLogger.dbg(TAG, subId, "parse");
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Comment nodes are dropped, so they never appear in the resulting tree.
        factory.setIgnoringComments(true);
        try {
            // Reject DOCTYPE declarations so external entities are never resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // When the feature is not supported, parsing still goes ahead without it.
            SLogger.dbg(TAG, subId, "Secure parsing feature is not supported");
        }
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            // On any parse or I/O failure, document stays null and null is returned. The input
            // stream is not closed here.
            document = builder.parse(in);
        } catch (ParserConfigurationException | IOException | SAXException e) {
            SLogger.err(TAG, subId, "Exception on parsing document", e);
        }
        return document;
    }

    /**
     * Transforms XML and returns the {@link String} object.
     */
    public static String transformString(Node node) {
        if (node == null) {
            SLogger.dbg(TAG, -1, "transformString, xml node is null");
            // Null input returns null before any transformer is created.
            return null;
        }

        String transformedString = null;
        SLogger.dbg(TAG, -1, "transforming...");
        StringWriter stringWriter;
        try {
            // A transformer with no stylesheet copies the node unchanged. Its output properties,
            // such as whether an XML declaration is written, are left at their defaults.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            stringWriter = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(stringWriter));
            stringWriter.flush();
            // The text is taken from the buffer after the flush, so closing the writer afterwards
            // does not affect it.
            transformedString = stringWriter.getBuffer().toString();
            stringWriter.close();
        } catch (Exception e) {
            // Any failure leaves the result null.
            SLogger.err(TAG, -1, "Exception on transforming xml node", e);
        }
        return transformedString;
    }

    /**
     * Returns child {@link NodeList} with given name when it can be possible.
     */
    public static NodeList getChildNodeListByTagInfo(int subId, Element root, String uri,
                                                     String tag) {
        SLogger.dbg(TAG, subId, uri + ": " + tag);
        NodeList list = null;

        if (root != null) {
            try {
                // The namespace search is tried only when root has children and a non-empty uri
                // was given.
                if (root.hasChildNodes() && (uri != null) && !uri.isEmpty()) {
                    String prefix = root.lookupPrefix(uri);
                    // The uri must be bound to a non-empty prefix in scope at root. A uri declared
                    // as the default namespace gives no prefix, so it falls through to the plain
                    // name search.
                    if ((prefix != null) && !prefix.isEmpty()) {
                        // Searches all descendants, not only direct children, matching on
                        // namespace and local name.
                        list = root.getElementsByTagNameNS(uri, tag);
                    }
                }
            } catch (DOMException e) {
                SLogger.err(TAG, subId, "Exception on getting child node list", e);
            }

            // Fallback when the namespace search was skipped, threw or found nothing: this matches
            // the full tag name over all descendants, so elements written with a prefix match only
            // if tag includes that prefix.
            if ((list == null) || (list.getLength() == 0)) {
                list = root.getElementsByTagName(tag);
            }
        }

        // Null only when root is null; otherwise a list that may be empty.
        return list;
    }

    /**
     * Create XML parser and set input for parsing.
     */
    public static XmlPullParser createParser(int subId, InputStream is) {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, the parser reports local names and namespace uris
            // separately.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            // The bytes are always decoded as UTF-8, whatever encoding the XML declaration names.
            parser.setInput(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (Exception e) {
            SLogger.err(TAG, subId, "Error while creating XML parser");
            e.printStackTrace();
            // On failure this returns null and leaves the stream open.
            parser = null;
        }
        return parser;
    }
}
