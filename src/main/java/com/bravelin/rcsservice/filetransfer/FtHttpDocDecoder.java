/*
 * Turns file-transfer-over-HTTP XML from the server into objects. An upload resume document
 * becomes an FtHttpUlResumeInfo holding a byte range and a resume URL. A file-info document is
 * parsed entry by entry into IFtHttpFileInfo objects, which go to either an FtHttp transfer or an
 * IFileUploadManager according to their type attribute. Both DOM paths go through getNodeList,
 * which refuses DOCTYPE declarations and turns any failure into null, and then read child text
 * through getValue. A separate pull-parser path pulls a single download URL out of a document
 * string, preferring a branded URL over the plain one.
 */
package com.bravelin.rcsservice.filetransfer;

import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileUploadManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class FtHttpDocDecoder.java
 * This utility class decodes FtHttp XML document
 */
public class FtHttpDocDecoder {

    private static final String      TAG  = "[FT##]";
    private final int                 mSlotId;

    /**
     * Cache of decoders keyed by slot id, filled only by getInstance.
     */
    public static final SparseArray<FtHttpDocDecoder> sMe = new SparseArray<FtHttpDocDecoder>();

    /**
     * Creates the decoder for a slot on first request and returns the cached one afterwards;
     * synchronized so two threads cannot both pass the check and store separate decoders for the
     * same slot.
     */
    public static synchronized FtHttpDocDecoder getInstance(int slotId) {
        if(sMe.indexOfKey(slotId) < 0){
            FtHttpDocDecoder docDecoder = new FtHttpDocDecoder(slotId);
            sMe.put(slotId, docDecoder);
        }
        return sMe.get(slotId);
    }

    /**
     * Constructor
     */
    public FtHttpDocDecoder(int slotId) {
        mSlotId = slotId;
    }
    /**
     * Parses the whole stream into a DOM and returns every element with the given tag name, at any
     * depth, in document order. Any exception, from builder setup to malformed XML, is logged and
     * becomes null, so callers read null as parse failure; a well-formed document without the tag
     * gives an empty list instead.
     */
    private NodeList getNodeList(InputStream inStream, String nodeName)
    {
        NodeList res = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so entities in server documents are never resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Fallback when the parser does not know the feature: DOCTYPEs are then accepted,
                // but entity references are left unexpanded.
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inStream);
            Element rootElement = doc.getDocumentElement();
            // Merges adjacent text nodes so that getValue, which reads only the first child, sees
            // an element's complete text.
            rootElement.normalize();
            res = doc.getElementsByTagName(nodeName);
        }
        catch (Exception e) {
            SLogger.dbg(TAG,mSlotId,"Exception document", e);
            res=null;
        }
        return (res);

    }
    /**
     * Reads the start and end attributes of the first file-range element, e.g. start="0"
     * end="1048575" gives resume start 0 and end 1048575. Start must fit an int while end is
     * parsed as a long; a missing element or attribute, or non-numeric text, throws instead of
     * returning.
     */
    private void setResumeRange(Element fileResumeInfo, FtHttpUlResumeInfo ftUlResumeInfo)
    {
        Node fileRangeNode = fileResumeInfo.getElementsByTagName("file-range").item(0);
        ftUlResumeInfo.setResumeStart(Integer.parseInt(fileRangeNode.getAttributes().
                getNamedItem("start").getNodeValue()));
        ftUlResumeInfo.setResumeEnd(Long.parseLong(fileRangeNode.getAttributes().
                 getNamedItem("end").getNodeValue()));
    }
    /**
     * Takes the url attribute of the first data element under file-resume-info as the place to
     * continue the upload.
     */
    private void setResumeUrl(Element fileResumeInfo, FtHttpUlResumeInfo ftUlResumeInfo)
    {
        NodeList dataNode = fileResumeInfo.getElementsByTagName("data");
        String resumeUrl = dataNode.item(0).getAttributes().getNamedItem("url").getNodeValue();
        ftUlResumeInfo.setResumeUploadUrl(resumeUrl);

    }


    /**
     * Function to decode the upload resume xml received from the server
     *
     * @param inStream contains input resume info document
     * @return FtHttpUlResumeInfo object
     */
    public FtHttpUlResumeInfo ftUlResumeDocDecoder(InputStream inStream) {

        NodeList nList = null;
        FtHttpUlResumeInfo ftUlResumeInfo = new FtHttpUlResumeInfo();

        /*Get nodelist for the current object */
        nList = getNodeList(inStream, "file-resume-info");
        // Null means the stream could not be parsed, and the caller then gets null rather than an
        // empty resume info.
        if (nList == null){
            SLogger.dbg(TAG, mSlotId,"nList is null");
            ftUlResumeInfo = null;
        } else {
            /* process the node list */
            Node node = nList.item(0);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element fileResumeInfo = (Element) node;
                setResumeRange(fileResumeInfo,ftUlResumeInfo);
                setResumeUrl(fileResumeInfo,ftUlResumeInfo);
            }
        }
        return ftUlResumeInfo;
    }

    /**
     * Parse the FTHTTP input data and store data individually
     *
     * @param node Node[in]
     * @return FtHttpFileInfo
     */
    private IFtHttpFileInfo parseInputData(Node node) {
        IFtHttpFileInfo info = IFtHttpFileInfo.init(mSlotId);
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            SLogger.dbg(TAG, mSlotId,
                    "parseInputData, expected element node, current: " + node.getNodeType());
            return null;
        }
        Element fileInfo = (Element) node;
        // file-size must be present and numeric, because Long.parseLong throws on null or
        // non-digit text, and nothing here or in ftDocDecoder catches that.
        info.setFileName(getValue(mFileNameTag, fileInfo));
        info.setFileSize(Long.parseLong(getValue(mFileSizeTag, fileInfo)));
        // The type attribute, e.g. "file" or "thumbnail", later decides where this entry is sent;
        // getAttribute gives "" when it is absent, and both routing methods reject that value.
        info.setFileType(fileInfo.getAttribute("type"));
        String disposition = fileInfo.getAttribute("file-disposition");
        // Substring match in this order: "render" gives RENDER, "form-data" gives TE_BUG, and
        // anything else, including an absent attribute read as "", gives ATTACH. FtHttpDocEncoder
        // writes these same strings, so a document it builds decodes back to the same disposition.
        if (disposition.contains("render")) {
            info.setFileDisposition(FileTransfer.Disposition.RENDER);
        } else if(disposition.contains("form-data")){
            info.setFileDisposition(FileTransfer.Disposition.TE_BUG);
        }else{
            info.setFileDisposition(FileTransfer.Disposition.ATTACH);
        }

        // Playing length is optional; without the element the duration keeps the value init gave
        // it.
        String playingLength = getValue(mPlayingLengthTag, fileInfo);
        if (playingLength != null) {
            info.setDuration(Integer.parseInt(playingLength));
        }

        String mimeType = getValue(mContentTypeTag, fileInfo);
        info.setMimeType(mimeType);
        setData(info, fileInfo);

        // The default DocumentBuilderFactory is not namespace-aware, so prefixed tags such as this
        // one and am:playing-length match only by their literal qualified name; the result is null
        // when the element is absent.
        info.setBrandedUrl(getValue(mBrandedUrlTag, fileInfo));

        SLogger.dbg(TAG, mSlotId, "parseInputData: " + info);
        return info;
    }


    /**
     * Routes a parsed entry by its type attribute: "file" becomes the transfer's main file,
     * "thumbnail" its thumbnail, and any other value returns false. mFileTag and
     * mFileTypeThumbNailTag are final fields set from string literals, which makes them constants
     * that can serve as case labels.
     */
    private boolean setHttpFileInfo(IFtHttpFileInfo ft, FtHttp ftHttp) {
        SLogger.dbg(TAG, mSlotId, "setHttpFileInfo");
        switch (ft.getFileType()) {

            case mFileTag:
                ftHttp.setMainFileInfo(ft);
                SLogger.dbg(TAG,mSlotId,
                        "Setting file info, name: " + ft.getFileName() +
                                ", size: " + ft.getFileSize() + ", content type: " + ft.getMimeType() +
                                ", disposition: " + ft.getFileDisposition() + ", playing length: "
                                + ft.getDuration() + ", DataUrl: " + ft.getDataUrl() +
                                ", Expire Time: " + ft.getExpireTime() +
                                ", BrandedUrl: " + ft.getBrandedUrl());
                break;
            case mFileTypeThumbNailTag:
                ftHttp.setThumbNailInfo(ft);
                SLogger.dbg(TAG, mSlotId,
                        "Setting Thumbnail info, size: " + ft.getFileSize() +
                                ", content type: " + ft.getMimeType() + ", DataUrl: " + ft.getDataUrl() +
                                ", Expire Time: " + ft.getExpireTime());
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Invalid file type");
                return false;
        }
        return true;
    }
    /**
     * Same routing as setHttpFileInfo, but into the upload manager's main-file and thumbnail
     * slots.
     */
    private boolean setUploadFileInfo(IFtHttpFileInfo ft, IFileUploadManager uploadManager) {
        SLogger.dbg(TAG, mSlotId, "setUploadFileInfo");
        switch (ft.getFileType()) {

            case mFileTag:
                uploadManager.setMainFileInfo(ft);
                SLogger.dbg(TAG, mSlotId,
                        "Setting file info, name: " + ft.getFileName() +
                                ", size: " + ft.getFileSize() + ", content type: " + ft.getMimeType() +
                                ", disposition: " + ft.getFileDisposition() + ", playing length: "
                                + ft.getDuration() + ", DataUrl: " + ft.getDataUrl() +
                                ", Expire Time: " + ft.getExpireTime() +
                                ", BrandedUrl: " + ft.getBrandedUrl());
                break;
            case mFileTypeThumbNailTag:
                uploadManager.setThumbNailInfo(ft);
                SLogger.dbg(TAG, mSlotId,
                        "Setting Thumbnail info, size: " + ft.getFileSize() +
                                ", content type: " + ft.getMimeType() + ", DataUrl: " + ft.getDataUrl() +
                                ", Expire Time: " + ft.getExpireTime());
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Invalid file type");
                return false;
        }
        return true;
    }

    /**
     * Function to decode the file-info document and pass the file and thumbnail info on
     *
     * @param ftDoc contains input FtDoc document
     * @param uploadManager upload manager that receives the decoded file info
     * @return true if every file-info entry was decoded and accepted
     */
    public boolean ftDocDecoder(byte[] ftDoc, IFileUploadManager uploadManager) {

        NodeList nList = null;
        SLogger.dbg(TAG, mSlotId, "ftDocDecoder");

        /*Get nodelist for the current object */
        nList = getNodeList(new ByteArrayInputStream(ftDoc), "file-info");
        // Null here only means parsing failed; a well-formed document with no file-info elements
        // skips the loop and returns true.
        if (nList != null) {
            int len = nList.getLength();
            for (int i = 0; i < len; i++) {
                IFtHttpFileInfo httpFt = parseInputData(nList.item(i));
                // Stops at the first bad entry, but entries before it have already been handed to
                // uploadManager.
                if ((httpFt == null) || !setUploadFileInfo(httpFt, uploadManager))
                    return false;
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "ftDocDecoder, empty file-info node list");
            return false;
        }
        return true;
    }
    /**
     * Same decoding as the upload-manager overload but delivers into an FtHttp transfer; a null
     * entry or an unknown type stops at once, with earlier entries already stored on ftHttp.
     */
    public boolean ftDocDecoder(byte[] ftDoc, FtHttp ftHttp) {

        NodeList nList = null;
        SLogger.dbg(TAG, mSlotId, "ftDocDecoder");

        /*Get nodelist for the current object */
        nList = getNodeList(new ByteArrayInputStream(ftDoc), "file-info");
        if (nList != null) {
            int len = nList.getLength();
            for (int i = 0; i < len; i++) {
                IFtHttpFileInfo httpFt = parseInputData(nList.item(i));
                if ((httpFt == null) || !setHttpFileInfo(httpFt, ftHttp))
                    return false;
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "ftDocDecoder, empty file-info node list");
            return false;
        }
        return true;
    }

    /**
     * Parse the FTHTTP Data and store data element
     *
     * @param fileInfo IFtHttpFileInfo
     * @param element       Element
     */
    private void setData(IFtHttpFileInfo fileInfo, Element element) {
        // Only the first data element under this file-info is used, and both its url and until
        // attributes are read with no null check.
        NodeList nodeList = element.getElementsByTagName("data");
        fileInfo.setDataUrl(nodeList.item(0).getAttributes().
                getNamedItem("url").getNodeValue());

        fileInfo.setExpireTime(nodeList.item(0).getAttributes().
                getNamedItem("until").getNodeValue());

    }

    /**
     * Retrieve element node from element with tag name
     *
     * @param tag     String[in] element tag name
     * @param element Element[in]
     * @return String
     */
    private String getValue(String tag, Element element) {
        String value = null;
        NodeList nodes = null;
        int childCount = 0;
        if ((element.getElementsByTagName(tag) != null)
                && (element.getElementsByTagName(tag).item(0) != null)) {
            childCount = element.getElementsByTagName(tag).item(0).getChildNodes().getLength();
            if (childCount > 0) {
                nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
                Node node = nodes.item(0);
                value = node.getNodeValue();
            }
        }
        return value;
    }

    /**
     * Names shared by the DOM lookups and the pull-parser path; the file and thumbnail values are
     * compared with the type attribute, and the rest name child elements.
     */
    final private String mFileTag = "file";
    final private String mFileNameTag = "file-name";
    final private String mFileSizeTag = "file-size";
    final private String mPlayingLengthTag = "am:playing-length";
    final private String mBrandedUrlTag = "x:branded-url";
    final private String mFileTypeThumbNailTag = "thumbnail";
    final private String mContentTypeTag = "content-type";

    /**
     * Parse and return file url from the FTDOC document <file-info>
     *
     * @param ftDoc xml of the FTDOC document <file-info>
     * @return file url
     */
    public String parseAndGetFileUrl(String ftDoc) {
        // Scans the string as a stream of events instead of building a DOM. Each text event is
        // kept in tempUrl, and a closing tag claims it: a name containing the branded-url tag sets
        // brandedUrl, and a name equal to "url" sets fileUrl. Whitespace between tags is also
        // text, so only text read just before the closing tag counts.
        String fileUrl = null;
        String brandedUrl = null;
        String tempUrl = null; /* Hold file-url or branded-url temporarily */
        SLogger.dbg(TAG, mSlotId, "parseAndGetFileUrl:" + ftDoc);

        XmlPullParserFactory factory;

        try {
            factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(ftDoc));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.END_TAG) {
                    // Later matches overwrite earlier ones, so if several url elements close, the
                    // last one wins.
                    if (xpp.getName().contains(mBrandedUrlTag)) {
                        brandedUrl = tempUrl;
                        SLogger.dbg(TAG,mSlotId,
                                "got branded-url: " + brandedUrl);
                    } else if (xpp.getName().equals("url")) {
                        fileUrl = tempUrl;
                        SLogger.dbg(TAG,mSlotId,
                                " branded-url unavailable, taking file url: " + fileUrl);
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    tempUrl = xpp.getText();
                }
                eventType = xpp.next();
            }
            SLogger.dbg(TAG,mSlotId, "End document");
        } catch (XmlPullParserException e) {
            // Parse errors are only printed; URLs found before the error are still returned below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A branded URL takes precedence; otherwise the plain file URL is returned, or null if
        // neither was found.
        if( brandedUrl != null ){
            // return branded url
            return brandedUrl;
        }else{
            // return file url
            return fileUrl;
        }
    }
}
