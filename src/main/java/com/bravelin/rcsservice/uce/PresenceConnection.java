/*
 * Sends presence publications and subscriptions for one connection and slot through an
 * IPresenceAdaptor and routes the results back. Each outgoing call registers its CmdStatus as a
 * request, and optionally a callback, in the tables inherited from UceConnection, builds a body
 * (PIDF XML from an encoder or from a given string, a length-prefixed URI, or a resource list),
 * compresses it when asked and hands it to the adaptor. The constructor registers the nested
 * NetworkListener with the adaptor under this connection's id; network events come back through it
 * and are routed by mOrigin either to the registered callbacks or to the listener set by
 * setListener. mLastPublish remembers the latest publication so a new publish or a callback-based
 * unpublish drops the previous request first, and destroy unregisters the listener.
 */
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
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;

public class PresenceConnection extends UceConnection implements IPresenceConnection {
    /**
     * Origin values that decide routing in the network listener: external sends everything to
     * mListener, frameworks prefers per-request callbacks; any other value is only logged or
     * ignored.
     */
    public static final int ORIGIN_FROM_RCS_EXTERNAL = 1;
    public static final int ORIGIN_FROM_RCS_FRAMEWORKS = 2;
    /**
     * Set through setListener; handlers for external origin call it without a null check, so it
     * must be set before the first network event.
     */
    IPresenceConnectionListener mListener;
    /**
     * Obtained from IPresenceAdaptor.getInstance for this context and slot, and used for every
     * send and for NOTIFY results.
     */
    final IPresenceAdaptor mAdaptor;
    /**
     * The latest non-retry publish or callback-based unpublish; read only by
     * invalidatePreviousPublication.
     */
    private CmdStatus mLastPublish;
    /**
     * Public and not final, so routing follows whatever value it holds when each event arrives.
     */
    public int mOrigin;

    /**
     * In a member of PresenceConnection the name NetworkListener resolves to the nested class,
     * which is registered under getId() so that destroy can remove it with the same key.
     */
    PresenceConnection(Context context, int connectionId, int slotId, int origin) {
        super(context, connectionId, slotId);
        this.mOrigin = origin;
        this.mAdaptor = IPresenceAdaptor.getInstance(context, slotId);
        this.mAdaptor.setContext(context);
        this.mAdaptor.addPresenceNetworkListener(getId(), new NetworkListener(this, slotId));
    }

    public int getOrigin() {
        return this.mOrigin;
    }

    /**
     * A plain PublicationInfo publish registers no callback, so its results reach mListener. When
     * isInitialRetry is true, registration is skipped and the request from the first attempt is
     * reused, with the same CmdStatus resent.
     */
    public void publishCapInfo(CmdStatus cmdStatus, PublicationInfo info, boolean isInitialRetry) {
        SLogger.dbg("[UCE#]", mSlotId, "publishCapInfo, pubInfo: " + info.toString() + ", isInitialRetry: " + isInitialRetry);

        if (!isInitialRetry) {
            // The previous request must be removed before mLastPublish is overwritten, or its
            // reference would be lost and it would stay registered.
            invalidatePreviousPublication();
            this.mLastPublish = cmdStatus;
            addRequest(cmdStatus);
        }

        PresenceInfoEncoder encoder = new PresenceInfoEncoder(mSlotId);
        // The encoder turns the capability info into a PIDF DOM; on null nothing is sent.
        Document document = encoder.encodePresence(info.getCapInfo());

        if (document == null) {
            SLogger.dbg("[UCE#]", mSlotId, "publishCapInfo, publish body encoding fail");
            return;
        }

        try {
            // 1.Convert pidf to string
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            // A transformer from newTransformer copies the DOM to text unchanged, producing the
            // XML string sent as the body.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);

            String data = writer.toString();
            IPresenceAdaptor adaptor = this.mAdaptor;

            // 2.Check if compressing required
            boolean enableCompressing = info.isCompressingRequired();
            if (enableCompressing) {
                // The same XML text is compressed and sent in place of the plain bytes.
                adaptor.sendPublish(cmdStatus, info, ZipUtil.compress(writer.toString()));
                return;
            }

            // Plain bodies use the platform default charset.
            adaptor.sendPublish(cmdStatus, info, data.getBytes());
        } catch (TransformerException | IOException e) {
            SLogger.dbg("[UCE#]", mSlotId, "Exception on building pidf:" + e.getMessage());
        }
    }

    /**
     * Sends a PIDF XML string the caller already built, with no encoding step. The callback is
     * registered before the request, and only on the first attempt, like the other overload.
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
        // On a compression failure the callback, if any, gets a command error and nothing is sent.
        if (enableCompressing) {
            try {
                adaptor.sendPublish(cmdStatus, info, ZipUtil.compress(info.getPidfXml().getBytes()));
            } catch (IOException e) {
                SLogger.dbg("[UCE#]", mSlotId, "Exception on compressing:" + e.getMessage());
                if (callback != null) {
                    callback.onCommandError(5);
                }
                return;
            }
        } else {
            adaptor.sendPublish(cmdStatus, info, info.getPidfXml().getBytes());
        }
    }

    /**
     * The payload is only the first URI, written as one length byte followed by its bytes, so a
     * list with at least one URI is required. For example, a 7-byte URI yields 8 payload bytes:
     * the value 7 then the 7 URI bytes.
     */
    public void subscribeEvents(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "subscribeEvents, subInfo: " + subscriptionInfo.toString());

        // Registered before sending so the listener's session-id lookup finds it when the first
        // response arrives.
        addRequest(cmdStatus);

        String contact = subscriptionInfo.getUris().get(0);
        DataWriter writer = new DataWriter();
        try {
            // The prefix is the byte length in the default charset, which can differ from the
            // character count for non-ASCII URIs.
            writer.writeByte(contact.getBytes().length);
            byte[] contactBytes = new byte[contact.getBytes().length];
            System.arraycopy(contact.getBytes(), 0, contactBytes, 0, contactBytes.length);
            SLogger.dbg("[UCE#]", mSlotId, "subscribeEvents, Uri byte to String: " + new String(contactBytes));
            writer.writeBytes(contactBytes);
        } catch (IOException e) {
            SLogger.dbg("[UCE#]", mSlotId, "subscribeEvents, IOException on build contactData", e);
        }
        // On an IOException the payload is whatever the writer held at that point.
        subscriptionInfo.setPayload(writer.toByteArray());

        this.mAdaptor.sendSubscribe(cmdStatus, subscriptionInfo);
    }

    /**
     * The callback is registered before the subscribe goes out, so even the earliest event can
     * find it.
     */
    public void subscribeEvents(CmdStatus cmdStatus, SubscriptionInfo info, UceSubscribeCallback callback) {
        addCallback(cmdStatus, callback);
        subscribeEvents(cmdStatus, info);
    }

    /**
     * Encodes every URI of the subscription into a resource-list XML body, unlike subscribeEvents
     * which sends only the first URI.
     */
    public void subscribeListEvents(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "subscribeListEvents");

        addRequest(cmdStatus);
        ResourceListInfoEncoder encoder = new ResourceListInfoEncoder();
        Document document = encoder.encodeResList(subscriptionInfo.getUris());
        // On encoding failure the subscribe is still sent, with the payload left as it was.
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
                // Uses the same flag the listener checks to decide whether NOTIFY bodies need
                // decompressing.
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

        // Sent in every case, including after an encoding or compression error, since those are
        // only logged.
        this.mAdaptor.sendListSubscribe(cmdStatus, subscriptionInfo);
    }

    public void subscribeListEvents(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo, UceSubscribeCallback callback) {
        addCallback(cmdStatus, callback);
        subscribeListEvents(cmdStatus, subscriptionInfo);
    }

    /**
     * Sends an empty body with no callback, and does not touch mLastPublish or the previous
     * publication's request.
     */
    public void unpublish(CmdStatus cmdStatus, PublicationInfo info) {
        SLogger.dbg("[UCE#]", mSlotId, "unPublish, pubInfo: " + info.toString());

        addRequest(cmdStatus);
        this.mAdaptor.sendPublish(cmdStatus, info, "".getBytes());
    }

    /**
     * Unlike the plain overload, this replaces the previous publication: its request is dropped
     * and this unpublish becomes mLastPublish.
     */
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
     * Removes only the request; any callback registered for that publication is left in place.
     */
    private void invalidatePreviousPublication() {
        if(this.mLastPublish != null) {
            removeRequest(this.mLastPublish);
        }
    }

    /**
     * Only unregisters the listener from the adaptor; registered requests, callbacks and mListener
     * are left as they are.
     */
    public void destroy() {
        SLogger.dbg("[UCE#]", this.mSlotId, "destroy");
        this.mAdaptor.removePresenceNetworkListener(getId());
    }

    /**
     * The NetworkListener class for PresenceConnection.
     */
    static class NetworkListener implements IPresenceNetworkListener {
        /**
         * Back reference whose origin, listener, adaptor and registrations every handler reads
         * when an event arrives.
         */
        final PresenceConnection mPresenceConnection;
        int mSlotId;

        public NetworkListener(PresenceConnection presenceConnection, int slotId) {
            this.mPresenceConnection = presenceConnection;
            this.mSlotId = slotId;
        }

        /**
         * Framework origin notifies the callback and, for any status other than SUCCESS or
         * RETRY_INIT_PUBLISH, removes callback and request keyed by the incoming status. External
         * origin forwards to mListener without cleanup; an unknown origin is only logged.
         */
        @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
        public void onCmdStatusChanged(CmdStatus request) {
            CmdStatus update = translateCmdStatus(request);
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onCmdStatusChanged, CmdStatus: " + request.toString() + ", Converted CmdStatus: " + update.toString());

            PresenceConnection presenceConnection = this.mPresenceConnection;
            int origin = presenceConnection.mOrigin;
            if (origin == ORIGIN_FROM_RCS_FRAMEWORKS) {
                UceCallbackBase uceCb = presenceConnection.getCallback(update);
                if (uceCb != null) {
                    uceCb.onCmdStatusChanged(this.mPresenceConnection.getListenerValidator(), update);
                    if (update.getStatus() != CmdStatus.StatusCode.SUCCESS && update.getStatus() != CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
                        this.mPresenceConnection.removeCallback(request);
                        this.mPresenceConnection.removeRequest(request);
                    }
                }
            } else if (origin == ORIGIN_FROM_RCS_EXTERNAL) {
                presenceConnection.mListener.onCmdStatusChanged(presenceConnection.getListenerValidator(), update);
            } else {
                SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Unknown presence connection origin(" + this.mPresenceConnection.mOrigin + ")");
            }
        }

        /**
         * Puts the registered request id on the response so receivers can match it, then delivers
         * by origin with no cleanup.
         */
        @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
        public void onSipResponseReceived(CmdStatus request, SipResponse response) {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onSipResponseReceived, SipResponse: " + response.toString(), LoggerTopic.MODULE);

            CmdStatus update = translateCmdStatus(request);
            response.setRequestId(update.getRequestId());

            PresenceConnection presenceConnection = this.mPresenceConnection;
            int origin = presenceConnection.mOrigin;
            if (origin == ORIGIN_FROM_RCS_FRAMEWORKS) {
                UceCallbackBase uceCb = presenceConnection.getCallback(update);
                if (uceCb != null) {
                    uceCb.onSipResponseReceived(this.mPresenceConnection.getListenerValidator(), update, response);
                }
            } else if (origin == ORIGIN_FROM_RCS_EXTERNAL) {
                presenceConnection.mListener.onSipResponseReceived(presenceConnection.getListenerValidator(), update, response);
            }
        }

        /**
         * Framework origin prefers a callback, which is removed after it gets the final result,
         * and otherwise uses mListener. External origin feeds PublisherDefault for this context
         * and slot first, then mListener.
         */
        @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
        public void onPublishResultReceived(CmdStatus request, PublicationInfo pubInfo) {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onPublishResultReceived, PublicationInfo: " + pubInfo.toStringExceptCap());
            CmdStatus update = translateCmdStatus(request);

            PresenceConnection presenceConnection = this.mPresenceConnection;
            int origin = presenceConnection.mOrigin;
            if (origin == ORIGIN_FROM_RCS_FRAMEWORKS) {
                UceCallbackBase uceCb = presenceConnection.getCallback(update);
                if (uceCb != null) {
                    uceCb.onPublishResultReceived(this.mPresenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, pubInfo);
                    this.mPresenceConnection.removeCallback(update);
                    return;
                }
                presenceConnection.mListener.onPublishResultReceived(presenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, pubInfo);
            } else if (origin == ORIGIN_FROM_RCS_EXTERNAL) {
                PublisherDefault.getInstance(presenceConnection.mContext, presenceConnection.getSlotId()).onResponseReceived(pubInfo);
                this.mPresenceConnection.mListener.onPublishResultReceived(this.mPresenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, pubInfo);
            }
        }

        /**
         * The third argument is passed through unchanged. Delivery ignores origin: a callback
         * wins, otherwise mListener if set; the callback is dropped only for SIP codes of 400 or
         * more, since success leads to further NOTIFY messages.
         */
        @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
        public void onSubscribeResultReceived(CmdStatus request, SipResponse response, String contentType) {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onSubscribeResultReceived");
            CmdStatus update = translateCmdStatus(request);
            UceCallbackBase uceCb = this.mPresenceConnection.getCallback(update);
            PresenceConnection presenceConnection = this.mPresenceConnection;
            if (uceCb != null) {
                uceCb.onSubscribeResultReceived(presenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, response, contentType);
                if (response.getCode() >= 400) {
                    this.mPresenceConnection.removeCallback(request);
                }
            } else if (presenceConnection.mListener != null) {
                this.mPresenceConnection.mListener.onSubscribeResultReceived(this.mPresenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, response, contentType);
            }
        }

        /**
         * Decodes and parses the NOTIFY body, delivers by origin, then reports the result flag to
         * the adaptor and removes the request when the subscription is TERMINATED.
         */
        @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
        public void onNotifyReceived(CmdStatus request, SubscriptionInfo subscriptionInfo) {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, SubscriptionInfo: " + subscriptionInfo.toString(), LoggerTopic.MODULE);
            // Stays empty if decompression throws, and the parsers then work on an empty body.
            String payload = "";
            CmdStatus update = translateCmdStatus(request);
            UceCallbackBase uceCb = this.mPresenceConnection.getCallback(update);
            if (subscriptionInfo.isCompressFormatSupport()) {
                try {
                    payload = ZipUtil.decompress(subscriptionInfo.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                payload = new String(subscriptionInfo.getPayload());
            }
            PresenceInfo presInfo = null;
            ResourceListInfo resListInfo = null;
            // Starts true and is cleared only on a parse failure, so any path without a failure
            // reports success.
            boolean result = true;
            switch (subscriptionInfo.getOpType()) {
                case INDIVIDUAL: {
                    // A data format of zero or less means no body, so presInfo stays null.
                    if (subscriptionInfo.getDataFormat() <= 0) {
                        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "body length is 0. presInfo is null");
                    } else {
                        try {
                            presInfo = new PresenceInfoDecoder(this.mSlotId).parse(payload.getBytes());
                        } catch (ParserConfigurationException | IOException | SAXException e) {
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "exception: " + e);
                        }
                    }
                    PresenceConnection presenceConnection = this.mPresenceConnection;
                    int origin = presenceConnection.mOrigin;
                    // Framework origin never clears result, because the callback also gets the raw
                    // payload string and can use it when parsing failed.
                    if (origin == ORIGIN_FROM_RCS_FRAMEWORKS) {
                        if (uceCb != null) {
                            uceCb.onNotifyCapInfo(presenceConnection.getListenerValidator(), update, presInfo, payload, subscriptionInfo.getState(), subscriptionInfo.getTerminatedReason(), subscriptionInfo.getRetryAfter());
                            if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                                this.mPresenceConnection.removeCallback(request);
                            }
                        }
                    } else if (origin == ORIGIN_FROM_RCS_EXTERNAL) {
                        // External origin reports failure for a null PresenceInfo but still calls
                        // the listener with it.
                        if (presInfo == null) {
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, individual subscribe parsing fail");
                            result = false;
                        }
                        this.mPresenceConnection.mListener.onNotifyCapInfo(this.mPresenceConnection.getListenerValidator(), update, presInfo);
                    }
                    break;
                }
                case LIST: {
                    List<String> pidfList = new ArrayList<>();
                    // A boundary alone is enough to take the multipart path.
                    if (subscriptionInfo.getContentType() == SubscriptionInfo.ContentType.MULTIPART_RELATED || subscriptionInfo.getMultipartRelatedBoundary() != null) {
                        ArrayList<PartialContent> pidfParsingList = new MultipartRelatedContentDecoder(this.mSlotId).parse(payload.getBytes(), subscriptionInfo.getMultipartRelatedBoundary());
                        if (!pidfParsingList.isEmpty()) {
                            // Holds the PIDF parsed from the current part
                            PresenceInfo presenceInfoFromMultipart = null;
                            int i = 0;
                            while (true) {
                                if (i >= pidfParsingList.size()) {
                                    break;
                                }
                                SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, contentType: " + pidfParsingList.get(i).getContentType());
                                // The RLMI part fills resListInfo; a later RLMI part would replace
                                // it along with any PIDFs already attached.
                                if (pidfParsingList.get(i).getContentType().contains("application/rlmi+xml")) {
                                    resListInfo = new ResourceListInfoDecoder(this.mSlotId).parse(pidfParsingList.get(i).getBody());
                                    if (resListInfo == null) {
                                        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, rlmi parsing fail");
                                        result = false;
                                        // Leaves only the part loop, so delivery below still runs,
                                        // with a null resListInfo.
                                        break;
                                    }
                                    Subscriber.State state = subscriptionInfo.getState();
                                    resListInfo.getMetaInfo().setSubState(state);
                                    if (state == Subscriber.State.TERMINATED) {
                                        resListInfo.getMetaInfo().setSubTerminatedReason(subscriptionInfo.getTerminatedReason());
                                        resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subscriptionInfo.getRetryAfter());
                                    } else {
                                        resListInfo.getMetaInfo().setSubExpires(subscriptionInfo.getExpire());
                                    }
                                } else if (pidfParsingList.get(i).getContentType().contains("application/pidf+xml") || pidfParsingList.get(i).getContentType().contains("application/pidf-diff+xml")) {
                                    // The raw body is recorded before parsing, so it stays in
                                    // pidfList even if parsing fails.
                                    pidfList.add(new String(pidfParsingList.get(i).getBody()));
                                    try {
                                        presenceInfoFromMultipart = new PresenceInfoDecoder(this.mSlotId).parse(pidfParsingList.get(i).getBody());
                                    } catch (ParserConfigurationException | IOException | SAXException e) {
                                        e.printStackTrace();
                                        // Reset so that a failed parse does not leave the previous
                                        // part's PresenceInfo in place.
                                        presenceInfoFromMultipart = null;
                                    }
                                    // A PIDF part seen before any RLMI part fails here, for
                                    // example [pidf, rlmi] fails at index 0.
                                    if (presenceInfoFromMultipart == null || resListInfo == null) {
                                        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, pidf parsing fail, pi: " + presenceInfoFromMultipart + ", resListInfo: " + resListInfo);
                                        result = false;
                                        break;
                                    }
                                    // Both numbers lose '+' and surrounding blanks and go through
                                    // the same PhoneNumberUtil conversion; the first matching
                                    // resource takes the PresenceInfo and later ones are not
                                    // checked.
                                    String noFormattingPhoneNumber = new PhoneNumberUtil(this.mPresenceConnection.mContext, this.mSlotId, presenceInfoFromMultipart.getUri().replace("+", "").trim()).convertUriToNumberWithoutFormatting();
                                    int j = 0;
                                    while (true) {
                                        if (j >= resListInfo.getResourceInfos().size()) {
                                            break;
                                        } else if (noFormattingPhoneNumber.equals(new PhoneNumberUtil(this.mPresenceConnection.mContext, this.mSlotId, resListInfo.getResourceInfos().get(j).getResUri().replace("+", "").trim()).convertUriToNumberWithoutFormatting())) {
                                            resListInfo.getResourceInfos().get(j).getInstanceInfo().setPresenceInfo(presenceInfoFromMultipart);
                                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, set pidf to ResourceInstanceInfo");
                                            break;
                                        } else {
                                            j++;
                                        }
                                    }
                                }
                                i++;
                            }
                        } else {
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, multipart/related parsing fail");
                            // An empty part list reports failure and is delivered with a null
                            // ResourceListInfo.
                            resListInfo = null;
                            result = false;
                        }
                    } else {
                        SubscriptionInfo.ContentType contentType = subscriptionInfo.getContentType();
                        int slotId = this.mSlotId;
                        if (contentType == SubscriptionInfo.ContentType.XML_RESLIST) {
                            // A plain RLMI body is parsed whole; there are no PIDF parts to
                            // attach.
                            resListInfo = new ResourceListInfoDecoder(slotId).parse(payload.getBytes());
                            if (resListInfo == null) {
                                SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, rlmi parsing fail");
                                result = false;
                                // Skip the list notification and only report the NOTIFY result
                                break;
                            } else {
                                Subscriber.State subscriptionState = subscriptionInfo.getState();
                                resListInfo.getMetaInfo().setSubState(subscriptionState);
                                if (subscriptionState == Subscriber.State.TERMINATED) {
                                    resListInfo.getMetaInfo().setSubTerminatedReason(subscriptionInfo.getTerminatedReason());
                                    resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subscriptionInfo.getRetryAfter());
                                } else {
                                    resListInfo.getMetaInfo().setSubExpires(subscriptionInfo.getExpire());
                                }
                            }
                        } else {
                            SLogger.dbg("[UCE#]", Integer.valueOf(slotId), "content type is not multipart or rlmi(" + subscriptionInfo.getContentType() + ")");
                            // Other content types carry nothing to parse; only TERMINATED builds a
                            // bare ResourceListInfo with state, reason and retry-after, so the
                            // receiver still learns of the end.
                            if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                                SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is TERMINATED. Set state, reason and retryAfter.");
                                resListInfo = new ResourceListInfo();
                                ResourceListMetaInfo resourceListMetaInfo = new ResourceListMetaInfo();
                                Subscriber.State subscriptionState = subscriptionInfo.getState();
                                resourceListMetaInfo.setSubState(subscriptionState);
                                if (subscriptionState == Subscriber.State.TERMINATED) {
                                    resourceListMetaInfo.setSubTerminatedReason(subscriptionInfo.getTerminatedReason());
                                    resourceListMetaInfo.setResourceSubTerminatedRetryAfter(subscriptionInfo.getRetryAfter());
                                } else {
                                    resourceListMetaInfo.setSubExpires(subscriptionInfo.getExpire());
                                }
                                resListInfo.setMetaInfo(resourceListMetaInfo);
                            } else {
                                // A non-TERMINATED NOTIFY of an unsupported type is delivered with
                                // a null ResourceListInfo and still counts as success.
                                SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is " + subscriptionInfo.getState() + "Need to check abnormal situation.");
                            }
                        }
                    }
                    PresenceConnection presenceConnection = this.mPresenceConnection;
                    int origin = presenceConnection.mOrigin;
                    // Framework callbacks also get the raw PIDF list; the external listener gets
                    // only the ResourceListInfo.
                    if (origin == ORIGIN_FROM_RCS_FRAMEWORKS) {
                        if (uceCb != null) {
                            uceCb.onNotifyListCapInfo(presenceConnection.getListenerValidator(), update, resListInfo, pidfList);
                            if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                                this.mPresenceConnection.removeCallback(request);
                            }
                        }
                    } else if (origin == ORIGIN_FROM_RCS_EXTERNAL) {
                        presenceConnection.mListener.onNotifyListCapInfo(presenceConnection.getListenerValidator(), update, resListInfo);
                    }
                    break;
                }
                default:
                    break;
            }
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, Send NOTIFY result. RequestId: " + request.getRequestId() + ", AppSessionId: " + request.getAppSessionId());
            // Reported with the network's own CmdStatus rather than the converted one, after
            // delivery has been attempted.
            this.mPresenceConnection.mAdaptor.sendNotifyResult(request, result);
            if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is TERMINATED. Remove request");
                // Request removal uses the converted status, while callback removal above uses the
                // incoming one.
                this.mPresenceConnection.removeRequest(update);
                return;
            }
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is not TERMINATED. Wait for next NOTIFY");
        }

        /**
         * Returns the registered CmdStatus for the same app session id, with only the status copied
         * from the network's copy. Callbacks therefore always see the object they registered. If no
         * request is registered under that session id, the network's copy is returned as is.
         */
        private CmdStatus translateCmdStatus(CmdStatus cmdStatus) {
            CmdStatus updateCmdStatus = this.mPresenceConnection.getRequest(cmdStatus.getAppSessionId());
            if (updateCmdStatus == null) {
                return cmdStatus;
            }
            // Only the status is copied, so request id and other fields of the registered object
            // stay as the caller set them.
            updateCmdStatus.setStatus(cmdStatus.getStatus());
            return updateCmdStatus;
        }
    }
}
