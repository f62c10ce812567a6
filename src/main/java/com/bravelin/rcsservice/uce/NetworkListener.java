/*
 * Routes presence network events for one PresenceConnection either to a per-request callback or to
 * the connection's single listener, depending on the connection's origin value. Every handler
 * first maps the network's CmdStatus onto the registered request with the same app session id, so
 * callbacks are looked up with the object they were registered with. Publish, subscribe and NOTIFY
 * results then drive cleanup: callbacks and requests are dropped on failure statuses, on SIP codes
 * of 400 or more, or on a TERMINATED subscription state. NOTIFY bodies are decompressed when
 * flagged, parsed into PresenceInfo or ResourceListInfo, delivered, and the parse outcome is
 * reported back through the connection's adaptor.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.ZipUtil;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Keeps no tables of its own; it reads the connection's origin, listener, adaptor and request and
 * callback registrations directly, so it must be built for a connection that is already set up.
 */
class NetworkListener implements IPresenceNetworkListener {
    /**
     * Used for log tagging and passed to the decoders and PhoneNumberUtil so that number handling
     * follows this slot.
     */
    int mSlotId;
    final PresenceConnection presenceConnection;

    public NetworkListener(PresenceConnection presenceConnection, int slotId) {
        this.presenceConnection = presenceConnection;
        this.mSlotId = slotId;
    }

    /**
     * For framework origin the converted status picks the callback; if none is registered the
     * event is dropped. Any status other than SUCCESS or RETRY_INIT_PUBLISH ends the request, so
     * both the callback and the request are removed after the callback has been told.
     */
    public void onCmdStatusChanged(CmdStatus cmdStatus) {
        CmdStatus convertedCmdStatus = translateCmdStatus(cmdStatus);
        SLogger.dbg("[UCE#]", mSlotId, "onCmdStatusChanged, CmdStatus: " + cmdStatus.toString() + ", Converted CmdStatus: " + convertedCmdStatus.toString());

        if (this.presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_FRAMEWORKS) {
            UceCallbackBase callback = this.presenceConnection.getCallback(convertedCmdStatus);
            if (callback == null) {
                return;
            }

            callback.onCmdStatusChanged(this.presenceConnection.getListenerValidator(), convertedCmdStatus);
            // SUCCESS keeps the registration for the later publish or subscribe result, and
            // RETRY_INIT_PUBLISH keeps it because a retried publishCapInfo with isInitialRetry
            // true reuses the first attempt's registration instead of adding a new one.
            if (convertedCmdStatus.getStatus() != CmdStatus.StatusCode.SUCCESS
                    && convertedCmdStatus.getStatus() != CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
                this.presenceConnection.removeCallback(cmdStatus);
                this.presenceConnection.removeRequest(cmdStatus);
            }
            return;
        } else if (presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL) {
            // External origin has no per-request callbacks and nothing is removed here; mListener
            // must have been set through setListener first, since it is called without a null
            // check.
            this.presenceConnection.mListener.onCmdStatusChanged(this.presenceConnection.getListenerValidator(), convertedCmdStatus);
            return;
        } else {
            // Any other origin value is only logged and the event is not delivered.
            SLogger.dbg("[UCE#]", mSlotId, "Unknown presence connection origin(" + presenceConnection.mOrigin + ")");
        }
    }

    /**
     * Stamps the registered request id onto the response so the receiver can match it to its own
     * request; no registration is removed here, that is left to the status, publish and subscribe
     * handlers.
     */
    public void onSipResponseReceived(CmdStatus cmdStatus, SipResponse sipResponse) {
        SLogger.dbg("[UCE#]", mSlotId, "onSipResponseReceived, SipResponse: " + sipResponse.toString(), LoggerTopic.MODULE);

        CmdStatus convertedCmdStatus = translateCmdStatus(cmdStatus);
        // The id comes from the converted status, so when a registered request exists its id wins
        // over whatever the network copy carries.
        sipResponse.setRequestId(convertedCmdStatus.getRequestId());

        if (this.presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_FRAMEWORKS) {
            UceCallbackBase callback = this.presenceConnection.getCallback(convertedCmdStatus);
            if (callback == null) {
                return;
            }
            callback.onSipResponseReceived(this.presenceConnection.getListenerValidator(), convertedCmdStatus, sipResponse);
        } else if (this.presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL) {
            this.presenceConnection.mListener.onSipResponseReceived(this.presenceConnection.getListenerValidator(), convertedCmdStatus, sipResponse);
        }
    }

    /**
     * External origin first feeds the result to the PublisherDefault instance for this context and
     * slot, then to mListener. Framework origin hands it to a registered callback and removes that
     * callback, since a publish result is final; without a callback it falls back to mListener.
     * Other origins are ignored.
     */
    public void onPublishResultReceived(CmdStatus cmdStatus, PublicationInfo pubInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "onPublishResultReceived, PublicationInfo: " + pubInfo.toStringExceptCap());
        CmdStatus convertedCmdStatus = translateCmdStatus(cmdStatus);
        if (this.presenceConnection.mOrigin != PresenceConnection.ORIGIN_FROM_RCS_FRAMEWORKS) {
            if (presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL) {
                PublisherDefault.getInstance(this.presenceConnection.mContext, this.presenceConnection.getSlotId()).onResponseReceived(pubInfo);
                this.presenceConnection.mListener.onPublishResultReceived(this.presenceConnection.getId(), this.presenceConnection.getListenerValidator(), convertedCmdStatus, pubInfo);
                return;
            }
            return;
        }

        UceCallbackBase callback = this.presenceConnection.getCallback(convertedCmdStatus);
        if (callback != null) {
            callback.onPublishResultReceived(
                    this.presenceConnection.getId(),
                    this.presenceConnection.getListenerValidator(),
                    convertedCmdStatus,
                    pubInfo);
            // Only the callback is removed here; the request stays registered until a later
            // publish or unpublish replaces it through invalidatePreviousPublication.
            this.presenceConnection.removeCallback(convertedCmdStatus);
            return;
        }

        // Reached for framework-origin publishes sent without a callback, such as publishCapInfo
        // with a plain PublicationInfo.
        this.presenceConnection.mListener.onPublishResultReceived(
                this.presenceConnection.getId(),
                this.presenceConnection.getListenerValidator(),
                convertedCmdStatus,
                pubInfo);
    }

    /**
     * Does not check the origin: a registered callback is preferred, otherwise mListener if it is
     * set. The request itself is never removed here; that happens when a TERMINATED NOTIFY arrives
     * or a failing status is reported.
     */
    public void onSubscribeResultReceived(CmdStatus cmdStatus, SipResponse sipResponse, String subscriptionTerminatedReason) {
        SLogger.dbg("[UCE#]", mSlotId, "onSubscribeResultReceived");
        CmdStatus convertedCmdStatus = translateCmdStatus(cmdStatus);
        UceCallbackBase callback = this.presenceConnection.getCallback(convertedCmdStatus);
        if (callback != null) {
            callback.onSubscribeResultReceived(
                    this.presenceConnection.getId(),
                    this.presenceConnection.getListenerValidator(),
                    convertedCmdStatus,
                    sipResponse,
                    subscriptionTerminatedReason);
            // A success such as 200 keeps the callback because NOTIFY messages follow on the same
            // subscription; a final failure such as 404 removes it since no NOTIFY will come.
            if (sipResponse.getCode() >= 400) {
                this.presenceConnection.removeCallback(cmdStatus);
            }
        } else if (this.presenceConnection.mListener != null) {
            this.presenceConnection.mListener.onSubscribeResultReceived(
                    this.presenceConnection.getId(),
                    this.presenceConnection.getListenerValidator(),
                    convertedCmdStatus,
                    sipResponse,
                    subscriptionTerminatedReason);
        }
    }

    /**
     * Decodes the NOTIFY body, parses it by operation type, delivers it by origin, then always
     * reports a success flag to the adaptor and, on TERMINATED, drops the request. The flag starts
     * false and only the branches below set it.
     */
    public void onNotifyReceived(CmdStatus cmdStatus, SubscriptionInfo subscriptionInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, SubscriptionInfo: " + subscriptionInfo.toString(), LoggerTopic.MODULE);

        boolean conversionSuccess = false;
        CmdStatus convertedCmdStatus = translateCmdStatus(cmdStatus);
        UceCallbackBase callback = this.presenceConnection.getCallback(convertedCmdStatus);
        // Stays empty if decompression throws, so the parsers later see an empty body instead of a
        // partial one.
        String capInfo = "";
        if (subscriptionInfo.isCompressFormatSupport()) {
            try {
                capInfo = ZipUtil.decompress(subscriptionInfo.getPayload());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Uncompressed payloads are decoded with the platform default charset and re-encoded
            // the same way before parsing.
            capInfo = new String(subscriptionInfo.getPayload());
        }
        switch (subscriptionInfo.getOpType()) {
            case INDIVIDUAL:
                PresenceInfo pi = null;
                // start parsing NOTIFY body to presence info for Individual
                if (subscriptionInfo.getDataFormat() > 0) {

                    try {
                        pi = new PresenceInfoDecoder(mSlotId).parse(capInfo.getBytes());
                    } catch (ParserConfigurationException |IOException |SAXException e) {
                        SLogger.dbg("[UCE#]", mSlotId, "exception: " + e);
                    }
                } else {
                    SLogger.dbg("[UCE#]", mSlotId,"body length is 0. presInfo is null");
                }

                // Framework origin counts as success even when parsing failed, because the raw
                // capInfo string is handed to the callback alongside the parsed object.
                if (presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_FRAMEWORKS) {
                    conversionSuccess = true;
                    if (callback != null) {
                        callback.onNotifyCapInfo(this.presenceConnection.getListenerValidator(), convertedCmdStatus, pi, capInfo, subscriptionInfo.getState(), subscriptionInfo.getTerminatedReason(), subscriptionInfo.getRetryAfter());
                        // Only the callback is removed here; request removal is shared by all
                        // paths after the switch.
                        if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                            this.presenceConnection.removeCallback(cmdStatus);
                        }
                    }
                } else if (presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL) {
                    // External origin reports failure when parsing failed, but the listener is
                    // still called, with a null PresenceInfo.
                    if (pi != null) {
                        conversionSuccess = true;
                    } else {
                        SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, individual subscribe parsing fail");
                    }
                    presenceConnection.mListener.onNotifyCapInfo(presenceConnection.getListenerValidator(), convertedCmdStatus, pi);
                } else {
                    // Origins other than the two known ones deliver nothing and still report
                    // success.
                    conversionSuccess = true;
                }
                break;
            case LIST:
                ResourceListInfo resListInfo = null;
                // Collects the raw PIDF bodies in the order the parts arrive, for framework
                // callbacks only.
                ArrayList<String> xmlDiffDoc = new ArrayList<>();

                // A boundary alone is enough to treat the body as multipart, even if the content
                // type says otherwise.
                if (subscriptionInfo.getContentType() == SubscriptionInfo.ContentType.MULTIPART_RELATED
                        || subscriptionInfo.getMultipartRelatedBoundary() != null) {  // case for multipart/related
                    ArrayList<PartialContent> contentList = new MultipartRelatedContentDecoder(mSlotId).parse(capInfo.getBytes(), subscriptionInfo.getMultipartRelatedBoundary());
                    // An empty part list leaves conversionSuccess false, and the code still falls
                    // through to delivery with a null resListInfo.
                    if (!contentList.isEmpty()) {
                        conversionSuccess = true;
                        PresenceInfo presInfo = null;

                        // Parts are taken in order and a PIDF part needs the RLMI part to have
                        // come first. For example, [rlmi, pidf, pidf] fills two resources, while
                        // [pidf, rlmi] fails at index 0 because resListInfo is still null.
                        for (int i = 0; i < contentList.size(); i++) {
                            SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, contentType: " + contentList.get(i).getContentType());
                            if (contentList.get(i).getContentType().contains("application/rlmi+xml")) {
                                resListInfo = new ResourceListInfoDecoder(mSlotId).parse(contentList.get(i).getBody());
                                if (resListInfo != null) {
                                    // The subscription state is copied into the meta info;
                                    // TERMINATED adds the reason and retry-after, any other state
                                    // adds the expiry.
                                    Subscriber.State state = subscriptionInfo.getState();
                                    resListInfo.getMetaInfo().setSubState(state);
                                    if (state == Subscriber.State.TERMINATED) {
                                        resListInfo.getMetaInfo().setSubTerminatedReason(subscriptionInfo.getTerminatedReason());
                                        resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subscriptionInfo.getRetryAfter());
                                    } else {
                                        resListInfo.getMetaInfo().setSubExpires(subscriptionInfo.getExpire());
                                    }
                                } else {
                                    conversionSuccess = false;
                                    SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, rlmi parsing fail");
                                    // This break leaves only the for loop, so delivery below still
                                    // runs, with the null resListInfo.
                                    break;
                                }
                            } else if (contentList.get(i).getContentType().contains("application/pidf+xml")
                                    || contentList.get(i).getContentType().contains("application/pidf-diff+xml")) {
                                // The raw body is kept before parsing, so a part that then fails
                                // to parse is still in xmlDiffDoc.
                                xmlDiffDoc.add(new String(contentList.get(i).getBody()));
                                presInfo = null;
                                try {
                                    presInfo = new PresenceInfoDecoder(mSlotId).parse(contentList.get(i).getBody());
                                } catch (ParserConfigurationException |IOException |SAXException e) {
                                    e.printStackTrace();
                                }
                                if (presInfo != null && resListInfo != null) {
                                    // Both sides lose a leading '+' and are trimmed before going
                                    // through the same PhoneNumberUtil conversion, so a plus-sign
                                    // difference alone does not stop a match.
                                    PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(this.presenceConnection.mContext, mSlotId, presInfo.getUri().replace("+", "").trim());
                                    String presInfoUri = phoneNumberUtil.convertUriToNumberWithoutFormatting();

                                    int index = -1;
                                    for (int j = 0; j < resListInfo.getResourceInfos().size(); j++) {
                                        phoneNumberUtil = new PhoneNumberUtil(this.presenceConnection.mContext, mSlotId, resListInfo.getResourceInfos().get(j).getResUri().replace("+", "").trim());
                                        String resUri = phoneNumberUtil.convertUriToNumberWithoutFormatting();
                                        if (presInfoUri.equals(resUri)) { // only the first matching ResourceInstanceInfo is used
                                            index = j;
                                            break;
                                        }
                                    }

                                    // A PIDF whose number matches no resource is skipped without
                                    // clearing conversionSuccess.
                                    if (index > -1) {
                                        resListInfo.getResourceInfos().get(index).getInstanceInfo().setPresenceInfo(presInfo);
                                        SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, set pidf to ResourceInstanceInfo");
                                    }
                                } else {
                                    conversionSuccess = false;
                                    SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, pidf parsing fail, pi: " + presInfo + ", resListInfo: " + resListInfo);
                                    // Leaves only the for loop; later parts are not looked at and
                                    // delivery still happens.
                                    break;
                                }
                            }
                        }
                    } else {
                        SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, multipart/related parsing fail");
                    }
                } else {  // case for non-multipart/related
                    // A plain resource-list body is parsed in one piece, with no per-resource PIDF
                    // to attach.
                    if (subscriptionInfo.getContentType() == SubscriptionInfo.ContentType.XML_RESLIST) {
                        resListInfo = new ResourceListInfoDecoder(mSlotId).parse(capInfo.getBytes());
                        if (resListInfo != null) {
                            conversionSuccess = true;
                            Subscriber.State state = subscriptionInfo.getState();
                            resListInfo.getMetaInfo().setSubState(state);
                            if (state ==Subscriber.State.TERMINATED) {
                                resListInfo.getMetaInfo().setSubTerminatedReason(subscriptionInfo.getTerminatedReason());
                                resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subscriptionInfo.getRetryAfter());
                            } else {
                                resListInfo.getMetaInfo().setSubExpires(subscriptionInfo.getExpire());
                            }
                        } else {
                            SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, rlmi parsing fail");
                            // Unlike the multipart case, this break leaves the whole switch, so
                            // nothing is delivered and only the failed NOTIFY result is sent.
                            break;
                        }
                    } else {
                        // Other content types carry nothing to parse; for TERMINATED a bare
                        // ResourceListInfo is built so receivers still learn the state, reason and
                        // retry-after, otherwise resListInfo stays null.
                        SLogger.dbg("[UCE#]", mSlotId, "content type is not multipart or rlmi(" + subscriptionInfo.getContentType() + ")");
                        if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                            SLogger.dbg("[UCE#]", mSlotId, "Subscription state is TERMINATED. Set state, reason and retryAfter.");
                            resListInfo = new ResourceListInfo();
                            resListInfo.setMetaInfo(new ResourceListMetaInfo());
                            Subscriber.State state = subscriptionInfo.getState();
                            resListInfo.getMetaInfo().setSubState(state);
                            if (state ==Subscriber.State.TERMINATED) {
                                resListInfo.getMetaInfo().setSubTerminatedReason(subscriptionInfo.getTerminatedReason());
                                resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subscriptionInfo.getRetryAfter());
                            } else {
                                resListInfo.getMetaInfo().setSubExpires(subscriptionInfo.getExpire());
                            }
                        } else {
                            SLogger.dbg("[UCE#]", mSlotId, "Subscription state is " + subscriptionInfo.getState()  + "Need to check abnormal situation.");
                        }
                    }
                    // Every non-multipart path that gets here reports success, including the
                    // unsupported content type with a null resListInfo.
                    conversionSuccess = true;
                }

                // Framework callbacks get the raw PIDF list too, while the external listener gets
                // only the ResourceListInfo.
                if (this.presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_FRAMEWORKS) {
                    if (callback != null) {
                        callback.onNotifyListCapInfo(
                                this.presenceConnection.getListenerValidator(),
                                convertedCmdStatus,
                                resListInfo,
                                xmlDiffDoc);
                        if(subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
                            presenceConnection.removeCallback(cmdStatus);
                        }
                    }
                    break;
                } else if (this.presenceConnection.mOrigin == PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL) {
                    this.presenceConnection.mListener.onNotifyListCapInfo(
                            this.presenceConnection.getListenerValidator(),
                            convertedCmdStatus,
                            resListInfo);
                }
                break;
            // Other operation types deliver nothing and report success.
            default:
                conversionSuccess = true;
                break;
        }

        SLogger.dbg("[UCE#]", mSlotId, "onNotifyReceived, Send NOTIFY result. RequestId: " + cmdStatus.getRequestId() + ", AppSessionId: " + cmdStatus.getAppSessionId());
        // The result is sent with the network's own CmdStatus, not the converted one, and it is
        // sent whether or not anything was delivered.
        presenceConnection.mAdaptor.sendNotifyResult(cmdStatus, conversionSuccess);

        // if the subscription state from NOTIFY is TERMINATED, remove the registered request
        if (subscriptionInfo.getState() == Subscriber.State.TERMINATED) {
            SLogger.dbg("[UCE#]", mSlotId, "Subscription state is TERMINATED. Remove request");
            // Request removal uses the converted status, while the callback removals above use the
            // incoming one.
            presenceConnection.removeRequest(convertedCmdStatus);
        } else {
            SLogger.dbg("[UCE#]", mSlotId, "Subscription state is not TERMINATED. Wait for next NOTIFY");
        }
    }

    /**
     * Looks up the registered CmdStatus by app session id and copies the incoming status onto it.
     * The stored object is changed in place, so everything holding it sees the new status. If no
     * request is registered for that session id, the incoming one is returned as is.
     */
    private CmdStatus translateCmdStatus(CmdStatus cmdStatus) {
        // Registered requests are keyed by app session id, so the network copy only needs to carry
        // that id to be matched.
        CmdStatus regCmdStatus = presenceConnection.getRequest(cmdStatus.getAppSessionId());
        if (regCmdStatus == null) {
            return cmdStatus;
        }
        // Only the status is copied; the registered object keeps its own request id and other
        // fields, which is why onSipResponseReceived can stamp the caller's request id onto the
        // response.
        regCmdStatus.setStatus(cmdStatus.getStatus());
        return regCmdStatus;
    }
}
