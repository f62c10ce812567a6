/*
 * Turns a command ID and a privacy action into a serialized XML string.
 * buildPrivacyCommandDocument checks both inputs and has encode fill an AM element in the
 * alias-management namespace with Command-ID and action children. It then serializes the DOM
 * through a default Transformer. Invalid input, a null document or a transform failure is logged
 * and yields null rather than an exception.
 */
package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.datamodels.types.common.DocEncoderBase;
import com.bravelin.rcsservice.log.SLogger;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrivacyCommandDocEncoder extends DocEncoderBase {
    private static final String TAG = "[DATM]";

    public PrivacyCommandDocEncoder(int slotId) {
        super(slotId);
        SLogger.dbg(TAG, slotId, "Constructor");
    }

    /**
     * Returns null when commandId is null or empty, when the action object or its action string is
     * null or empty, or when serialization fails; callers must check for null.
     */
    public String buildPrivacyCommandDocument(String commandId, PrivacyCommandActions privacyCommandAction) {
        String xmlString = null;
        if (commandId == null || commandId.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "Error! commandId is null");
        } else if (privacyCommandAction != null && privacyCommandAction.getAction() != null
                && !privacyCommandAction.getAction().isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "buildPrivacyCommandDocument, commandId: " + commandId + ", action: "
                + privacyCommandAction.getAction());
            // A new encoder is built for each call because encode appends its root element to that
            // instance's mDoc, so repeated builds do not add to one shared document.
            Document doc = new PrivacyCommandDocEncoder(mSlotId)
                .encode(commandId, privacyCommandAction.getAction());
            if (doc != null) {
                try {
                    StringWriter writer = new StringWriter();
                    TransformerFactory.newInstance().newTransformer()
                        .transform(new DOMSource(doc), new StreamResult(writer));
                    xmlString = writer.toString();
                } catch (TransformerException e) {
                    SLogger.dbg(TAG, mSlotId, "TransformerException : ", e);
                }
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Error! action is null");
        }
        return xmlString;
    }

    private Document encode(String commandId, String action) {
        SLogger.dbg(TAG, mSlotId, "encode, commandId : " + commandId
            + ", action : " + action);
        // Repeats the caller's checks so encode returns null rather than a partly built document
        // when used directly.
        if (commandId == null || commandId.isEmpty() || action == null || action.isEmpty()) {
            return null;
        }
        mDoc.setXmlStandalone(true);
        Element elementAM = mDoc.createElementNS("urn:gsma:params:xml:ns:rcs:rcs:aliasmgmt", "AM");

        Element elementCommandId = mDoc.createElement("Command-ID");
        elementCommandId.setTextContent(commandId);
        elementAM.appendChild(elementCommandId);

        Element elementAction = mDoc.createElement("action");
        elementAction.setTextContent(action);
        elementAM.appendChild(elementAction);

        mDoc.appendChild(elementAM);
        return mDoc;
    }
}
