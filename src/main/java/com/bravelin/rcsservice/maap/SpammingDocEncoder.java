/*
 * Builds a spam-report XML document about a chatbot and turns it into a string. encode fills the
 * inherited mDoc with an SR root holding Chatbot, one Message-ID per id, spam-type and an optional
 * free-text element. buildSpammingXml serialises it with a default JAXP Transformer. Rejected
 * input or a transform error yields null rather than an exception.
 */
package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.datamodels.types.common.DocEncoderBase;
import com.bravelin.rcsservice.log.SLogger;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SpammingDocEncoder extends DocEncoderBase {
    public static final String XMLNS_SPAM_REPORT =
            "urn:gsma:params:xml:ns:rcs:rcs:spamreport";
    public static final String XMLNS_SPAM_REPORT_TEXT =
            "urn:gsma:params:xml:ns:rcs:rcs:spamreportext";
    public static final String TAG_CHATBOT = "Chatbot";
    public static final String TAG_MESSAGE_ID = "Message-ID";
    public static final String TAG_SPAM_TYPE = "spam-type";
    public static final String TAG_FREE_TEXT = "free-text";
    public static final String TYPE_SR = "SR";

    public SpammingDocEncoder(int mSlotId) {
        super(mSlotId);
        SLogger.dbg("[DATM]", mSlotId, "Constructor");
    }

    public String buildSpammingXml(List messageIds, String freeText, String spamReportType, String
            botUri) {
        SLogger.dbg("[DATM]", mSlotId, "buildSpammingXml");
        // Stays null when encode rejects the input or the transform fails.
        String output = null;
        Document doc = encode(messageIds, freeText, spamReportType, botUri);

        if (doc != null) {
            StringWriter sw = new StringWriter();
            try {
                // A transformer with no stylesheet copies the DOM tree to the writer unchanged.
                Transformer transformer =
                        TransformerFactory.newInstance().newTransformer();

                transformer.transform(
                        new DOMSource(doc),
                        new StreamResult(sw));
                output = sw.toString();
            } catch (TransformerException e) {
                SLogger.dbg("[DATM]", mSlotId, "TransformerException : ", e);
            }
        }
        return output;
    }

    private Document encode(List messageIdsList, String freeText, String spamReportType, String
            botUri) {
        // Rejects a null id list, a null or empty botUri, or a null or empty spamReportType. An
        // empty id list is accepted and gives a report with no Message-ID element.
        if (messageIdsList == null || (botUri == null || botUri.isEmpty())
                ||
                (spamReportType == null || spamReportType.isEmpty())) {
            return null;
        }

        // Each call replaces mDoc with a fresh document, so an earlier report is not carried over.
        mDoc = mDocBuilder.newDocument();
        // Marks the document as standalone, which the serialiser reflects in the XML declaration.
        mDoc.setXmlStandalone(true);

        // root "SR"
        Element elementSR = mDoc.createElementNS(XMLNS_SPAM_REPORT, TYPE_SR);
        // first element of SR is "Chatbot"
        Element elementChatbot = mDoc.createElement(TAG_CHATBOT);
        // Chatbot and Message-ID are created without a namespace, unlike the root and the
        // spam-type element.
        elementChatbot.setTextContent(botUri);
        elementSR.appendChild(elementChatbot);

        Element newMessageIds = null;
        // add one element per message ID
        for (Iterator iterator = messageIdsList.iterator(); iterator.hasNext(); ) {
            // Each item is cast to String; any other type throws ClassCastException.
            String messageId = (String) iterator.next();
            newMessageIds = mDoc.createElement(TAG_MESSAGE_ID);
            newMessageIds.setTextContent(messageId);
            elementSR.appendChild(newMessageIds);
        }

        // spam type, in the extension namespace
        Element elementSpamType =
                mDoc.createElementNS(XMLNS_SPAM_REPORT_TEXT, TAG_SPAM_TYPE);

        elementSpamType.setTextContent(spamReportType);
        elementSR.appendChild(elementSpamType);
        // A null or empty freeText omits the element, so the report then ends with spam-type.
        if (freeText != null && !freeText.equals("")) {
            Element freeTextElement =
                    mDoc.createElementNS(XMLNS_SPAM_REPORT_TEXT, TAG_FREE_TEXT);
            freeTextElement.setTextContent(freeText);
            elementSR.appendChild(freeTextElement);
        }

        // The root is attached last, after all its children, and is the document's only root.
        mDoc.appendChild(elementSR);
        return mDoc;
    }


}
