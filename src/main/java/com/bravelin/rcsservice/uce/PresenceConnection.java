package com.bravelin.rcsservice.uce;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceAdaptor;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnectionListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.DebugUtil;
import com.bravelin.rcsservice.util.ZipUtil;
import com.bravelin.rcsservice.util.dataio.DataWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Presence connection for one slot. It sends PUBLISH and SUBSCRIBE through the slot's adaptor and
 * gets events back through a NetworkListener registered under getId(). mOrigin decides where
 * results go: per-request callbacks for ORIGIN_FROM_RCS_FRAMEWORKS, mListener for
 * ORIGIN_FROM_RCS_EXTERNAL.
 */
public class PresenceConnection extends UceConnection implements IPresenceConnection {
    public static final int ORIGIN_FROM_RCS_EXTERNAL = 1;
    public static final int ORIGIN_FROM_RCS_FRAMEWORKS = 2;
    IPresenceConnectionListener mListener;
    final IPresenceAdaptor mAdaptor;
    private CmdStatus mLastPublish;
    public int mOrigin;

    PresenceConnection(Context context, int connectionId, int slotId, int origin) {
        super(context, connectionId, slotId);
        this.mOrigin = origin;
        this.mAdaptor = IPresenceAdaptor.getInstance(context, slotId);
        this.mAdaptor.setContext(context);
        // The listener is keyed by getId() and only destroy() removes it, so a connection that is
        // not destroyed keeps receiving adaptor events.
        this.mAdaptor.addPresenceNetworkListener(getId(), new NetworkListener(this, slotId));
    }

    public int getOrigin() {
        return this.mOrigin;
    }

    /**
     * With isInitialRetry true, the request already tracked is sent again. The previous
     * publication is not invalidated and nothing is re-registered; only the body is rebuilt and
     * sent.
     */
    public void publishCapInfo(CmdStatus cmdStatus, PublicationInfo info, boolean isInitialRetry) {
        SLogger.dbg("[UCE#]", mSlotId, "publishCapInfo, pubInfo: " + info.toString() + ", isInitialRetry: " + isInitialRetry);

        if (!isInitialRetry) {
            // Only one publication is tracked at a time. The older PUBLISH request is removed
            // before the new one is recorded, so later events for the old one no longer find a
            // registered request.
            invalidatePreviousPublication();
            this.mLastPublish = cmdStatus;
            addRequest(cmdStatus);
        }

        PresenceInfoEncoder encoder = new PresenceInfoEncoder(mSlotId);
        Document document = encoder.encodePresence(info.getCapInfo());

        // On encoding failure nothing is sent, but a first attempt stays registered as a request.
        if (document == null) {
            SLogger.dbg("[UCE#]", mSlotId, "publishCapInfo, publish body encoding fail");
            return;
        }

        try {
            // 1.Convert pidf to string
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);

            String data = writer.toString();
            IPresenceAdaptor adaptor = this.mAdaptor;

            // 2.Check if compressing required
            boolean enableCompressing = info.isCompressingRequired();
            // Both branches send the same serialized PIDF. The uncompressed branch encodes it with
            // the platform default charset.
            if (enableCompressing) {
                adaptor.sendPublish(cmdStatus, info, ZipUtil.compress(writer.toString()));
                return;
            }

            adaptor.sendPublish(cmdStatus, info, data.getBytes());
        } catch (TransformerException | IOException e) {
            SLogger.dbg("[UCE#]", mSlotId, "Exception on building pidf:" + e.getMessage());
        }
    }

    /**
     * Variant whose PIDF XML comes ready-made, so there is no DOM encoding step. The callback is
     * registered before the request so that events for it can find it.
     */
    public void publishCapInfo(CmdStatus cmdStatus, PublicationInfoPayloadBypass info, UcePublishCallback callback, boolean isInitialRetry) {
        SLogger.dbg("[UCE#]", mSlotId, "publishCapInfo, pubInfo: " + info.toString() + ", isInitialRetry: " + isInitialRetry);

        if (!isInitialRetry) {
            invalidatePreviousPublication();
            this.mLastPublish = cmdStatus;
            addCallback(cmdStatus, callback);
            addRequest(cmdStatus);
        }

        IPresenceAdaptor adaptor = this.mAdaptor;

        // Check if compressing required
        boolean enableCompressing = info.isCompressingRequired();
        if (enableCompressing) {
            try {
                adaptor.sendPublish(cmdStatus, info, ZipUtil.compress(info.getPidfXml().getBytes()));
            } catch (IOException e) {
                SLogger.dbg("[UCE#]", mSlotId, "Exception on compressing:" + e.getMessage());
                // A compression failure goes to the callback, if there is one, as error code 5.
                // The request stays registered and nothing is sent.
                if (callback != null) {
                    callback.onCommandError(5);
                }
                return;
            }
        } else {
            adaptor.sendPublish(cmdStatus, info, info.getPidfXml().getBytes());
        }
    }

    public void subscribeEvents(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "subscribeEvents, subInfo: " + subscriptionInfo.toString());

        addRequest(cmdStatus);

        // Only the first URI is subscribed. The payload is one length byte followed by the URI
        // bytes, e.g. "sip:a@b" gives 7 and then those 7 bytes.
        String contact = subscriptionInfo.getUris().get(0);
        DataWriter writer = new DataWriter();
        try {
            writer.writeByte(contact.length());
            byte[] tmpBytes = new byte[contact.getBytes().length];
            System.arraycopy(contact.getBytes(), 0, tmpBytes, 0, contact.length());
            SLogger.dbg("[UCE#]", mSlotId, "subscribeEvents, Uri byte to String: " + new String(tmpBytes));
            writer.writeBytes(tmpBytes);
        } catch (IOException e) {
            SLogger.dbg("[UCE#]", mSlotId, "subscribeEvents, IOException on build contactData", e);
        }
        // After an IOException the payload holds whatever was written so far, and the SUBSCRIBE is
        // still sent.
        subscriptionInfo.setPayload(writer.toByteArray());

        this.mAdaptor.sendSubscribe(cmdStatus, subscriptionInfo);
    }

    public void subscribeEvents(CmdStatus cmdStatus, SubscriptionInfo info, UceSubscribeCallback callback) {
        // The callback must be registered before sending, because status events look it up by the
        // translated CmdStatus.
        addCallback(cmdStatus, callback);
        subscribeEvents(cmdStatus, info);
    }

    public void subscribeListEvents(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "subscribeListEvents");

        addRequest(cmdStatus);
        ResourceListInfoEncoder encoder = new ResourceListInfoEncoder();
        Document document = encoder.encodeResList(subscriptionInfo.getUris());
        // If encoding fails, the list SUBSCRIBE is still sent, with whatever payload
        // subscriptionInfo already carries.
        if (document == null) {
            SLogger.dbg("[UCE#]", mSlotId, "subscribeListEvents, subscriptionInfo encoding fail");
        } else {
            try {
                DOMSource domSource = new DOMSource(document);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(outputStream);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.transform(domSource, result);
                byte[] payload = outputStream.toByteArray();
                if (subscriptionInfo.isCompressFormatSupport()) {
                    SLogger.dbg("[UCE#]", mSlotId, "subscribeListEvents, CompressFormatSupported");
                    subscriptionInfo.setPayload(ZipUtil.compress(payload));
                } else {
                    SLogger.dbg("[UCE#]", mSlotId, "subscribeListEvents, CompressFormat Not Supported");
                    subscriptionInfo.setPayload(payload);
                }
                DebugUtil.printByte("payload", subscriptionInfo.getPayload());
            } catch (TransformerException | IOException e) {
                e.printStackTrace();
            }
        }

        this.mAdaptor.sendListSubscribe(cmdStatus, subscriptionInfo);
    }

    public void subscribeListEvents(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo, UceSubscribeCallback callback) {
        addCallback(cmdStatus, callback);
        subscribeListEvents(cmdStatus, subscriptionInfo);
    }

    /**
     * Unlike the callback variant, this does not invalidate the previous publication or replace
     * mLastPublish. The empty body marks the PUBLISH as an unpublish.
     */
    public void unpublish(CmdStatus cmdStatus, PublicationInfo info) {
        SLogger.dbg("[UCE#]", mSlotId, "unPublish, pubInfo: " + info.toString());

        addRequest(cmdStatus);
        this.mAdaptor.sendPublish(cmdStatus, info, "".getBytes());
    }

    public void unpublish(CmdStatus cmdStatus, PublicationInfo info, UcePublishCallback callback) {
        SLogger.dbg("[UCE#]", mSlotId, "unPublish, pubInfo: " + info.toString(), LoggerTopic.MODULE);

        invalidatePreviousPublication();
        this.mLastPublish = cmdStatus;
        addCallback(cmdStatus, callback);
        addRequest(cmdStatus);
        this.mAdaptor.sendPublish(cmdStatus, info, "".getBytes());
    }

    public void setListener(IPresenceConnectionListener listener) {
        SLogger.dbg("[UCE#]", this.mSlotId, "setListener: " + listener);
        this.mListener = listener;
    }

    /**
     * mLastPublish is not cleared here; every caller overwrites it right after.
     */
    private void invalidatePreviousPublication() {
        if(this.mLastPublish != null) {
            removeRequest(this.mLastPublish);
        }
    }

    public void destroy() {
        SLogger.dbg("[UCE#]", this.mSlotId, "destroy");
        this.mAdaptor.removePresenceNetworkListener(getId());
    }
}
