/*
 * Holds one presence tuple parsed from PIDF XML: service id, contact URI, timestamp, version and a
 * derived feature tag. readFromTuple checks the element, reads the first matching child of each
 * field by namespace and local name, and builds the feature tag from the service id, the version
 * and the audio and video capability flags. Every field starts as an empty string, and each public
 * setter stores null as an empty string.
 */
package com.bravelin.rcsservice.uce;


import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;


import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PresenceTupleInfo {
    private static final String TAG = "[UCE#]";

    /**
     * Used only for logging and to pass to XmlUtil when looking up children.
     */
    private final int mSlotId;
    private String mFeatureTag = "";
    private String mContactUri = "";
    private String mTimestamp = "";
    private String mId = "";
    private String mServiceId = "";
    private String mVersion = "";
    private String mDescription = "";

    PresenceTupleInfo(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Needs a non-null element whose local name is tuple and which has child nodes; each failed
     * check throws IllegalArgumentException. mServiceId is assigned before its emptiness check, so
     * a tuple with an empty service-id throws yet leaves mServiceId set to the empty value.
     */
    void readFromTuple(Element tupleElement) throws IllegalArgumentException {
        if (tupleElement == null) {
            throw new IllegalArgumentException("This tuple is null");
        }

        // The check uses the local name, so the prefix doesn't matter. A DOM built without
        // namespace awareness gives a null local name here and is rejected, while the message
        // shows the tag name, prefix included.
        if (!"tuple".equals(tupleElement.getLocalName())) {
            throw new IllegalArgumentException("Invalid element name: " +
                    tupleElement.getTagName());
        }

        if (!tupleElement.hasChildNodes()) {
            throw new IllegalArgumentException("This tuple has no child");
        }

        String value = null;
        NodeList contactNodeList = XmlUtil.getChildNodeListByTagInfo(mSlotId, tupleElement,
                "urn:ietf:params:xml:ns:pidf", "contact");
        NodeList serviceIdNodeList = XmlUtil.getChildNodeListByTagInfo(mSlotId, tupleElement,
                "urn:oma:xml:prs:pidf:oma-pres", "service-id");
        NodeList timestampNodeList = XmlUtil.getChildNodeListByTagInfo(mSlotId, tupleElement,
                "urn:ietf:params:xml:ns:pidf", "timestamp");
        NodeList versionNodeList = XmlUtil.getChildNodeListByTagInfo(mSlotId, tupleElement,
                "urn:oma:xml:prs:pidf:oma-pres", "version");
        NodeList audioCapsNodeList = XmlUtil.getChildNodeListByTagInfo(mSlotId, tupleElement,
                "urn:ietf:params:xml:ns:pidf:caps", "audio");
        NodeList videoCapsNodeList = XmlUtil.getChildNodeListByTagInfo(mSlotId, tupleElement,
                "urn:ietf:params:xml:ns:pidf:caps", "video");

        // Service id is mandatory
        if (serviceIdNodeList == null || serviceIdNodeList.getLength() == 0) {
            throw new IllegalArgumentException("This tuple has no service-id");
        }

        // An empty service-id element has no first child and becomes "", which the check below
        // rejects.
        value = serviceIdNodeList.item(0).getFirstChild() == null ? ""
                : serviceIdNodeList.item(0).getFirstChild().getNodeValue();
        mServiceId = value;
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("service-id is empty");
        }

        // Optional fields keep their current value when the element is absent, and only the first
        // match of each one is read.
        if (contactNodeList != null && contactNodeList.getLength() != 0) {
            value = contactNodeList.item(0).getFirstChild().getNodeValue();
            mContactUri = value;
            SLogger.dbg(TAG, mSlotId, "fromElement, contact: " + value);
        }

        if (timestampNodeList != null && timestampNodeList.getLength() != 0) {
            value = timestampNodeList.item(0).getFirstChild().getNodeValue();
            mTimestamp = value;
            SLogger.dbg(TAG, mSlotId, "fromElement, timestamp: " + value);
        }

        if (versionNodeList != null && versionNodeList.getLength() != 0) {
            value = versionNodeList.item(0).getFirstChild().getNodeValue();
            mVersion = value;
            SLogger.dbg(TAG, mSlotId, "fromElement, version: " + value);
        }

        // Capability text goes through Boolean.parseBoolean, so only "true" in any letter case
        // counts. For example, TRUE gives true, while 1 or a missing element gives false.
        String hasAudioCap = null;
        if (audioCapsNodeList != null && audioCapsNodeList.getLength() != 0) {
            hasAudioCap = audioCapsNodeList.item(0).getFirstChild().getNodeValue();
            SLogger.dbg(TAG, mSlotId, "fromElement, audio: " + hasAudioCap);
        }

        String hasVideoCap = null;
        if (videoCapsNodeList != null && videoCapsNodeList.getLength() != 0) {
            hasVideoCap = videoCapsNodeList.item(0).getFirstChild().getNodeValue();
            SLogger.dbg(TAG, mSlotId, "fromElement, video: " + hasVideoCap);
        }

        String featureTag = ServiceIndicator.convertToFeatureTag(getServiceId(),
                hasVideoCap == null ? false : Boolean.parseBoolean(hasVideoCap),
                hasAudioCap == null ? false : Boolean.parseBoolean(hasAudioCap),
                getVersion());

        // A null result from convertToFeatureTag leaves the earlier feature tag in place.
        if (featureTag != null) {
            SLogger.dbg(TAG, mSlotId, "fromElement, FeatureTag: " + featureTag);
            setFeatureTag(featureTag);
        }
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return this.mId;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId == null ? "" : serviceId;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setVersion(String version) {
        mVersion = version == null ? "" : version;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setFeatureTag(String featureTag) {
        mFeatureTag = featureTag == null ? "" : featureTag;
    }

    public String getFeatureTag() {
        return mFeatureTag;
    }

    public void setContactUri(String contactUri) {
        mContactUri = contactUri == null ? "" : contactUri;
    }

    public String getContactUri() {
        return mContactUri;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp == null ? "" : timestamp;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    @Override
    public String toString() {
        // Only the feature tag, contact URI and timestamp are included; service id, version, id
        // and description are left out.
        String msg = " FeatureTag: " + mFeatureTag
                + ", ContactUri: " + mContactUri
                + ", Timestamp: " + mTimestamp;
        return msg;
    }
}
