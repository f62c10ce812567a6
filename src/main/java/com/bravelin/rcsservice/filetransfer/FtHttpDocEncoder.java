/*
 * Builds the file-info XML that describes an uploaded file, and optionally its thumbnail.
 * buildFtHttpInfoDocument calls encode, which fills the mDoc document inherited from
 * DocEncoderBase under a file root in the fthttp namespace, and then serialises it to a string
 * with a Transformer. The thumbnail entry comes first, then the file entry; each carries size,
 * content type and a data element with url and until. The file entry also has a name and a
 * disposition, and when they apply a playing length and a branded URL, in the shape
 * FtHttpDocDecoder reads back.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.common.DocEncoderBase;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.SLogger;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class FtHttpDocEncoder.java
 * This Utility class encodes FtHttp XML document
 *
 */
public class FtHttpDocEncoder extends DocEncoderBase {

    private static final String TAG = "[FT##]";

    /**
     * Constructor
     */
    public FtHttpDocEncoder(int slotId) {
        super(slotId);
        SLogger.dbg(TAG, mSlotId, "Constructor");
    }

    /**
     * Creates a filetrasfer document, which includes the information about the file
     *
     * @param fileIcon thumbnail for which document is to be generated, may be null
     * @param file     file for which document is to be generated
     * @return Filetransfer Document in String format
     */
    public String buildFtHttpInfoDocument(IFtHttpFileInfo fileIcon, IFtHttpFileInfo file) {
        // Returns null both when file is missing and when serialising fails; a null fileIcon only
        // leaves the thumbnail entry out.
        SLogger.dbg(TAG, mSlotId, "buildFtHttpInfoDocument");
        String fileDoc = null;
        if (file == null) {
            SLogger.err(TAG, mSlotId, "Error! FtHttpFileInfo is null");
        } else {
            Document doc = encode(fileIcon, file);
            try {
                StringWriter stringWriter = new StringWriter();
                TransformerFactory transformerFactory = newTransformerFactory();
                Transformer transformer = transformerFactory.newTransformer();

                DOMSource domSource = new DOMSource(doc);
                StreamResult result = new StreamResult(stringWriter);
                transformer.transform(domSource, result);
                fileDoc = stringWriter.toString();
            } catch (TransformerException e) {
                SLogger.dbg(TAG, mSlotId, "TransformerException", e);
            }
        }
        return fileDoc;
    }

    /**
     * Package-visible and overridable, so a subclass in this package can replace the factory used
     * for serialising.
     */
    TransformerFactory newTransformerFactory() {
        return TransformerFactory.newInstance();
    }

    /**
     * Method to build the thumbnail <file-info> tag.
     */
    private Element encodeThumbnail(IFtHttpFileInfo fileIcon) {
        SLogger.dbg(TAG, mSlotId, "encodeThumbnail");
        Element thumbElement = mDoc.createElement("file-info");
        thumbElement.setAttribute("type", "thumbnail");
        // The thumbnail's disposition is written only for TE_BUG, as "form-data"; for any other
        // disposition the attribute is left off, which the decoder reads as ATTACH.
        if (fileIcon.getFileDisposition() == FileTransfer.Disposition.TE_BUG) {
            thumbElement.setAttribute("file-disposition", "form-data");
        }

        Element fileSizeTag = mDoc.createElement("file-size");
        fileSizeTag.setTextContent(String.valueOf(fileIcon.getFileSize()));
        thumbElement.appendChild(fileSizeTag);

        // Unlike the file entry, the thumbnail's name is optional and is omitted when null or
        // empty.
        if (fileIcon.getFileName() != null && !fileIcon.getFileName().isEmpty()) {
            Element fileNameTag = mDoc.createElement("file-name");
            fileNameTag.setTextContent(fileIcon.getFileName());
            thumbElement.appendChild(fileNameTag);
        }

        Element contentTypeTag = mDoc.createElement("content-type");
        contentTypeTag.setTextContent(fileIcon.getMimeType());
        thumbElement.appendChild(contentTypeTag);

        Element dataTag = mDoc.createElement("data");
        dataTag.setAttribute("url", fileIcon.getDataUrl());
        dataTag.setAttribute("until", fileIcon.getExpireTime());
        thumbElement.appendChild(dataTag);
        return thumbElement;
    }

    /**
     * Encode the file transfer over HTTP document
     *
     * @return Document
     */
    private Document encode(IFtHttpFileInfo fileIcon, IFtHttpFileInfo file) {
        SLogger.dbg(TAG, mSlotId, "encode");
        // Builds into the inherited mDoc and appends the root to it, so the returned Document is
        // mDoc itself, not a new document.
        mDoc.setXmlStandalone(true);
        Element ftInfoElement =
                mDoc.createElementNS("urn:gsma:params:xml:ns:rcs:rcs:fthttp", "file");

        boolean hasPlayingLength = false;
        boolean hasBrandedUrl = false;

        // Playing length is written only for rendered content with a known duration, with -1
        // meaning none. For example, duration 12 with RENDER adds
        // <am:playing-length>12</am:playing-length>, while duration 12 with ATTACH adds nothing.
        if ((file.getDuration() != -1) && (
                file.getFileDisposition() == FileTransfer.Disposition.RENDER)) {
            hasPlayingLength = true;
        }

        hasBrandedUrl = file.getBrandedUrl() != null;

        // Namespace declarations go on the root as plain attributes, and only when the matching
        // prefixed child will be written, because those children are made with createElement and
        // carry the prefix as part of their name.
        if (hasBrandedUrl) {
            ftInfoElement.setAttribute("xmlns:x", "urn:gsma:params:xml:ns:rcs:rcs:up:fthttpext");
        }

        if (hasPlayingLength) {
            ftInfoElement.setAttribute("xmlns:am", "urn:gsma:params:xml:ns:rcs:rcs:rram");
        }

        // Appended before the file entry, so the thumbnail is the first file-info child.
        if (fileIcon != null) {
            Element thumbnailElement = encodeThumbnail(fileIcon);
            ftInfoElement.appendChild(thumbnailElement);
        }

        Element fileElement = mDoc.createElement("file-info");
        fileElement.setAttribute("type", "file");

        // Mirrors the decoder's mapping: RENDER gives render, TE_BUG gives form-data, and every
        // other disposition gives attachment.
        switch (file.getFileDisposition()) {
            case RENDER:
                fileElement.setAttribute("file-disposition", "render");
                break;
            case TE_BUG:
                fileElement.setAttribute("file-disposition", "form-data");
                break;
            default:
                fileElement.setAttribute("file-disposition", "attachment");
                break;
        }

        /* file size */
        Element fileSizeTag = mDoc.createElement("file-size");
        fileSizeTag.setTextContent(String.valueOf(file.getFileSize()));
        fileElement.appendChild(fileSizeTag);

        /* file name */
        Element fileNameTag = mDoc.createElement("file-name");
        fileNameTag.setTextContent(file.getFileName());
        fileElement.appendChild(fileNameTag);

        /* file type */
        Element contentTypeTag = mDoc.createElement("content-type");
        contentTypeTag.setTextContent(file.getMimeType());
        fileElement.appendChild(contentTypeTag);

        if (hasPlayingLength) {
            /* playing length */
            Element playingLengthTag = mDoc.createElement("am:playing-length");
            playingLengthTag.setTextContent(String.valueOf(file.getDuration()));
            fileElement.appendChild(playingLengthTag);
        }

        Element dataTag = mDoc.createElement("data");
        dataTag.setAttribute("url", file.getDataUrl());
        dataTag.setAttribute("until", file.getExpireTime());
        fileElement.appendChild(dataTag);

        // The branded URL follows data as the last child of the file entry.
        if (hasBrandedUrl) {
            /* branded url */
            Element brandedUrlTag = mDoc.createElement("x:branded-url");
            brandedUrlTag.setTextContent(file.getBrandedUrl());
            fileElement.appendChild(brandedUrlTag);
        }

        ftInfoElement.appendChild(fileElement);

        mDoc.appendChild(ftInfoElement);
        return mDoc;
    }

}
