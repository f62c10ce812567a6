/*
 * Gives subclasses a standard-library DOM builder and one empty Document, both created in the
 * constructor, along with the slot id used to tag log lines.
 */
package com.bravelin.rcsservice.datamodels.types.common;

import com.bravelin.rcsservice.log.SLogger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/** DocEncoder Base class for Document parsing, std library are used here. */
public abstract class DocEncoderBase {
    protected static final String TAG = "[DATM]";

    protected DocumentBuilder mDocBuilder;

    /**
     * Created once per encoder and starts empty, so subclasses build into this same Document.
     */
    protected Document mDoc;

    /**
     * Passed with TAG to SLogger so the error log names the slot.
     */
    protected int mSlotId;

    public DocEncoderBase(int slotId) {
        this.mSlotId = slotId;
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            this.mDocBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException parserException) {
            SLogger.err(TAG, mSlotId, "ParserConfigurationException :" + parserException);
        }
        this.mDoc = mDocBuilder.newDocument();
    }
}
