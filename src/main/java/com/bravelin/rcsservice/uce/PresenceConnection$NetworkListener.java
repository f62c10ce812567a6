package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.ZipUtil;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The NetworkListener class for PresenceConnection.
 */
class PresenceConnection$NetworkListener implements IPresenceNetworkListener {
    /**
     * Every event is first mapped to this connection's registered CmdStatus. Requests, callbacks
     * and the listener are then reached through this field.
     */
    final PresenceConnection mPresenceConnection;
    int mSlotId;

    public PresenceConnection$NetworkListener(PresenceConnection presenceConnection, int slotId) {
        this.mPresenceConnection = presenceConnection;
        this.mSlotId = slotId;
    }

    @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
    public void onCmdStatusChanged(CmdStatus request) {
        CmdStatus update = translateCmdStatus(request);
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onCmdStatusChanged, CmdStatus: " + request.toString() + ", Converted CmdStatus: " + update.toString());

        PresenceConnection presenceConnection = this.mPresenceConnection;
        int origin = presenceConnection.mOrigin;
        if (origin == 2) {
            UceCallbackBase uceCb = presenceConnection.getCallback(update);
            if (uceCb != null) {
                uceCb.onCmdStatusChanged(this.mPresenceConnection.getListenerValidator(), update);
                // SUCCESS and RETRY_INIT_PUBLISH keep the request and its callback for further
                // updates. Any other status ends them. Removal uses the network's request object,
                // while the lookup used the translated one.
                if (update.getStatus() != CmdStatus.StatusCode.SUCCESS && update.getStatus() != CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
                    this.mPresenceConnection.removeCallback(request);
                    this.mPresenceConnection.removeRequest(request);
                }
            }
        } else if (origin == 1) {
            // For origin 1, mListener must already be set. Nothing here checks it for null.
            presenceConnection.mListener.onCmdStatusChanged(presenceConnection.getListenerValidator(), update);
        } else {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Unknown presence connection origin(" + this.mPresenceConnection.mOrigin + ")");
        }
    }

    @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
    public void onSipResponseReceived(CmdStatus request, SipResponse response) {
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onSipResponseReceived, SipResponse: " + response.toString(), LoggerTopic.MODULE);

        CmdStatus update = translateCmdStatus(request);
        // The response is given the tracked request's id so that receivers can match it to the
        // command.
        response.setRequestId(update.getRequestId());

        PresenceConnection presenceConnection = this.mPresenceConnection;
        int origin = presenceConnection.mOrigin;
        if (origin == 2) {
            UceCallbackBase uceCb = presenceConnection.getCallback(update);
            if (uceCb != null) {
                uceCb.onSipResponseReceived(this.mPresenceConnection.getListenerValidator(), update, response);
            }
        } else if (origin == 1) {
            presenceConnection.mListener.onSipResponseReceived(presenceConnection.getListenerValidator(), update, response);
        }
    }

    @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
    public void onPublishResultReceived(CmdStatus request, PublicationInfo pubInfo) {
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onPublishResultReceived, PublicationInfo: " + pubInfo.toStringExceptCap());
        CmdStatus update = translateCmdStatus(request);

        PresenceConnection presenceConnection = this.mPresenceConnection;
        int origin = presenceConnection.mOrigin;
        if (origin == 2) {
            UceCallbackBase uceCb = presenceConnection.getCallback(update);
            // With origin 2, a callback receives only one publish result and is then dropped. If
            // there is no callback, the result goes to mListener instead.
            if (uceCb != null) {
                uceCb.onPublishResultReceived(this.mPresenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, pubInfo);
                this.mPresenceConnection.removeCallback(update);
                return;
            }
            presenceConnection.mListener.onPublishResultReceived(presenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, pubInfo);
        } else if (origin == 1) {
            // For origin 1, PublisherDefault sees the publish result before the listener does.
            PublisherDefault.getInstance(presenceConnection.mContext, presenceConnection.getSlotId()).onResponseReceived(pubInfo);
            this.mPresenceConnection.mListener.onPublishResultReceived(this.mPresenceConnection.getId(), this.mPresenceConnection.getListenerValidator(), update, pubInfo);
        }
    }

    @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
    public void onSubscribeResultReceived(CmdStatus request, SipResponse response, String contentType) {
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onSubscribeResultReceived");
        CmdStatus update = translateCmdStatus(request);
        // Subscribe results go to the callback whatever the origin. The callback is kept for codes
        // below 400, because NOTIFYs follow. The request is not removed here.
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

    @Override // com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener
    public void onNotifyReceived(CmdStatus request, SubscriptionInfo subcriptionInfo) {
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, SubscriptionInfo: " + subcriptionInfo.toString(), LoggerTopic.MODULE);
        // Stays empty if decompression fails. Parsing then fails, or the empty body is delivered.
        String payload = "";
        CmdStatus update = translateCmdStatus(request);
        UceCallbackBase uceCb = this.mPresenceConnection.getCallback(update);
        if (subcriptionInfo.isCompressFormatSupport()) {
            try {
                payload = ZipUtil.decompress(subcriptionInfo.getPayload());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            payload = new String(subcriptionInfo.getPayload());
        }
        PresenceInfo presInfo = null;
        ResourceListInfo resListInfo = null;
        boolean result = true;
        switch (subcriptionInfo.getOpType()) {
            case INDIVIDUAL: {
                // A value of 0 or less means there is no body. presInfo stays null and is still
                // delivered to the callback or listener.
                if (subcriptionInfo.getDataFormat() <= 0) {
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
                if (origin == 2) {
                    if (uceCb != null) {
                        uceCb.onNotifyCapInfo(presenceConnection.getListenerValidator(), update, presInfo, payload, subcriptionInfo.getState(), subcriptionInfo.getTerminatedReason(), subcriptionInfo.getRetryAfter());
                        if (subcriptionInfo.getState() == Subscriber.State.TERMINATED) {
                            this.mPresenceConnection.removeCallback(request);
                        }
                    }
                } else if (origin == 1) {
                    // A parse failure only turns the NOTIFY result negative. The listener is still
                    // called with null.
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
                // The body is treated as multipart when the content type says so, or whenever a
                // boundary is present.
                if (subcriptionInfo.getContentType() == SubscriptionInfo.ContentType.MULTIPART_RELATED || subcriptionInfo.getMultipartRelatedBoundary() != null) {
                    ArrayList<PartialContent> pidfParsingList = new MultipartRelatedContentDecoder(this.mSlotId).parse(payload.getBytes(), subcriptionInfo.getMultipartRelatedBoundary());
                    if (!pidfParsingList.isEmpty()) {
                        // Keeps the last successfully parsed PIDF across parts
                        PresenceInfo presenceInfoFromMultipart = null;
                        int i = 0;
                        while (true) {
                            if (i >= pidfParsingList.size()) {
                                break;
                            }
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, contentType: " + pidfParsingList.get(i).getContentType());
                            // The rlmi part must come before the PIDF parts. A PIDF part seen
                            // while resListInfo is null fails the whole NOTIFY. The first failure
                            // stops the loop, and later parts are not read.
                            if (pidfParsingList.get(i).getContentType().contains("application/rlmi+xml")) {
                                resListInfo = new ResourceListInfoDecoder(this.mSlotId).parse(pidfParsingList.get(i).getBody());
                                if (resListInfo == null) {
                                    SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, rlmi parsing fail");
                                    result = false;
                                    break;
                                }
                                Subscriber.State state = subcriptionInfo.getState();
                                resListInfo.getMetaInfo().setSubState(state);
                                if (state == Subscriber.State.TERMINATED) {
                                    resListInfo.getMetaInfo().setSubTerminatedReason(subcriptionInfo.getTerminatedReason());
                                    resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subcriptionInfo.getRetryAfter());
                                } else {
                                    resListInfo.getMetaInfo().setSubExpires(subcriptionInfo.getExpire());
                                }
                            } else if (pidfParsingList.get(i).getContentType().contains("application/pidf+xml") || pidfParsingList.get(i).getContentType().contains("application/pidf-diff+xml")) {
                                // The raw PIDF text is added before it is parsed, so pidfList can
                                // hold bodies that did not match or parse.
                                pidfList.add(new String(pidfParsingList.get(i).getBody()));
                                try {
                                    presenceInfoFromMultipart = new PresenceInfoDecoder(this.mSlotId).parse(pidfParsingList.get(i).getBody());
                                } catch (ParserConfigurationException | IOException | SAXException e) {
                                    e.printStackTrace();
                                }
                                if (presenceInfoFromMultipart == null || resListInfo == null) {
                                    SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, pidf parsing fail, pi: " + presenceInfoFromMultipart + ", resListInfo: " + resListInfo);
                                    result = false;
                                    break;
                                }
                                // The PIDF goes to the first resource whose URI, with '+' removed,
                                // converts to the same unformatted number. If no resource matches,
                                // it is attached nowhere.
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
                        // An empty part list means no resource list. The callback or listener is
                        // still called with null.
                        resListInfo = null;
                        result = false;
                    }
                } else {
                    SubscriptionInfo.ContentType contentType = subcriptionInfo.getContentType();
                    SubscriptionInfo.ContentType contentType2 = SubscriptionInfo.ContentType.XML_RESLIST;
                    int slotId = this.mSlotId;
                    if (contentType == contentType2) {
                        resListInfo = new ResourceListInfoDecoder(slotId).parse(payload.getBytes());
                        if (resListInfo == null) {
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, rlmi parsing fail");
                            result = false;
                            // Skip the list notification and only report the NOTIFY result
                            break;
                        } else {
                            Subscriber.State subscriptionState = subcriptionInfo.getState();
                            resListInfo.getMetaInfo().setSubState(subscriptionState);
                            if (subscriptionState == Subscriber.State.TERMINATED) {
                                resListInfo.getMetaInfo().setSubTerminatedReason(subcriptionInfo.getTerminatedReason());
                                resListInfo.getMetaInfo().setResourceSubTerminatedRetryAfter(subcriptionInfo.getRetryAfter());
                            } else {
                                resListInfo.getMetaInfo().setSubExpires(subcriptionInfo.getExpire());
                            }
                        }
                    } else {
                        SLogger.dbg("[UCE#]", Integer.valueOf(slotId), "content type is not multipart or rlmi(" + subcriptionInfo.getContentType() + ")");
                        // A body that is neither multipart nor rlmi is reported only when the
                        // subscription is TERMINATED. It is reported as metadata with no
                        // resources. Otherwise resListInfo stays null and result stays true.
                        if (subcriptionInfo.getState() == Subscriber.State.TERMINATED) {
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is TERMINATED. Set state, reason and retryAfter.");
                            resListInfo = new ResourceListInfo();
                            ResourceListMetaInfo resourceListMetaInfo = new ResourceListMetaInfo();
                            Subscriber.State subscriptionState2 = subcriptionInfo.getState();
                            resourceListMetaInfo.setSubState(subscriptionState2);
                            if (subscriptionState2 == Subscriber.State.TERMINATED) {
                                resourceListMetaInfo.setSubTerminatedReason(subcriptionInfo.getTerminatedReason());
                                resourceListMetaInfo.setResourceSubTerminatedRetryAfter(subcriptionInfo.getRetryAfter());
                            } else {
                                resourceListMetaInfo.setSubExpires(subcriptionInfo.getExpire());
                            }
                            resListInfo.setMetaInfo(resourceListMetaInfo);
                        } else {
                            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is " + subcriptionInfo.getState() + "Need to check abnormal situation.");
                        }
                    }
                }
                PresenceConnection presenceConnection2 = this.mPresenceConnection;
                int origin = presenceConnection2.mOrigin;
                if (origin == 2) {
                    if (uceCb != null) {
                        uceCb.onNotifyListCapInfo(presenceConnection2.getListenerValidator(), update, resListInfo, pidfList);
                        // Only the callback is removed here. The request is removed after the
                        // NOTIFY result has been sent.
                        if (subcriptionInfo.getState() == Subscriber.State.TERMINATED) {
                            this.mPresenceConnection.removeCallback(request);
                        }
                    }
                } else if (origin == 1) {
                    presenceConnection2.mListener.onNotifyListCapInfo(presenceConnection2.getListenerValidator(), update, resListInfo);
                }
                break;
            }
            default:
                break;
        }
        // The result goes out after delivery for every op type, even after parse failures. The
        // rlmi failure break is the only way to skip delivery and still reach this point.
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "onNotifyReceived, Send NOTIFY result. RequestId: " + request.getRequestId() + ", AppSessionId: " + request.getAppSessionId());
        this.mPresenceConnection.mAdaptor.sendNotifyResult(request, result);
        // The request lives across NOTIFYs until TERMINATED. It is removed using the translated
        // status, while the callback was removed using the network's request object.
        if (subcriptionInfo.getState() == Subscriber.State.TERMINATED) {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is TERMINATED. Remove request");
            this.mPresenceConnection.removeRequest(update);
            return;
        }
        SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "Subscription state is not TERMINATED. Wait for next NOTIFY");
    }

    /**
     * Returns the registered CmdStatus for the same app session id, with only the status copied
     * from the network's copy. Callbacks therefore always see the object they registered. A
     * request must already be registered under that session id.
     */
    private CmdStatus translateCmdStatus(CmdStatus cmdStatus) {
        CmdStatus updateCmdStatus = this.mPresenceConnection.getRequest(cmdStatus.getAppSessionId());
        updateCmdStatus.setStatus(cmdStatus.getStatus());
        return updateCmdStatus;
    }
}
