/*
 * Turns presence-stack callbacks for one SIM slot into Pres* objects and hands them to the
 * listener that the parent binder keeps under each listenerValidator, and copies the capabilities
 * it receives into the slot's capability table. Most callbacks first look up the pending
 * PresCmdStatus in mParent by request id, and drop the event when there is none. Notify callbacks
 * convert the tuples, write them through updateCapabilityDb, send intents via RcsCapaNotifier when
 * RcsUceNotifyMatcher reports the contacts as requested, and only then call the listener. Publish
 * results update the parent's published flag and go on to the profile's capability rule. Subscribe
 * results handle 403 and 404, then remove the request-to-URI entry from the parent.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.database.CapabilityTable;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnectionListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives presence results for one SIM slot. It turns them into Pres* objects for the listener
 * the parent binder holds under listenerValidator, and keeps the capability table up to date.
 */
class PresenceServiceBinderConnectionListener implements IPresenceConnectionListener {
    /**
     * Used to build PhoneNumberUtil, the profile manager, the chatbot manager and the capability
     * notifier for this slot.
     */
    Context mContext;
    /**
     * Holds the pending commands, the listeners keyed by listenerValidator, the request-id-to-URI
     * map and the published flag that every callback here reads or changes.
     */
    private final PresenceServiceBinder mParent;
    int mSlotId;
    /**
     * Capability table for mSlotId. It is fetched once in the constructor and shared by every
     * callback on this instance.
     */
    ICapabilityTable mCapTable;

    private static final String TAG = "[UCE#]";

    public PresenceServiceBinderConnectionListener(Context cont, int slotId, PresenceServiceBinder binder) {
        mContext = cont;
        mSlotId = slotId;
        mParent = binder;
        mCapTable = ICapabilityTable.getInstance(cont, slotId);
    }

    /**
     * Sets a status code on the pending PresCmdStatus according to the command result, then
     * reports it. SUCCESS maps to 0, FAILED to 1, NOT_ALLOWED to 10, TIMEOUT to 7, and any other
     * status except RETRY_INIT_PUBLISH maps to 14. The object is changed in place, so the parent's
     * stored record keeps the new code even if no listener is found afterwards.
     */
    @Override
    public void onCmdStatusChanged(long listenerValidator, CmdStatus cmdStatus) {
        SLogger.dbg(TAG, mSlotId, "ConnectionListener : onCmdStatusChanged");

        // Simplex commands return before the parent lookup, so they never read or change a pending
        // command and are never reported.
        if(cmdStatus.isSimplex()) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onCmdStatusChanged, This command is simplex cmdStatus: " + cmdStatus);
            return;
        }

        // The request id is the key into the parent's pending commands. A null result means there
        // is nothing to update or report.
        PresCmdStatus presCmdStatus = mParent.getRequestedCmd(cmdStatus.getRequestId());
        if (presCmdStatus == null) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onCmdStatusChanged, presCmdStatus is null");
            return;
        }

        // Map the command status onto the presence status code reported to the listener
        switch (cmdStatus.getStatus()) {
            case SUCCESS:
                presCmdStatus.getStatus().setStatusCode(0);
                break;
            case FAILED:
                presCmdStatus.getStatus().setStatusCode(1);
                break;
            // RETRY_INIT_PUBLISH keeps whatever code the status already carries, but execution
            // still reaches the listener call below.
            case RETRY_INIT_PUBLISH:
                break;
            case NOT_ALLOWED:
                presCmdStatus.getStatus().setStatusCode(10);
                break;
            case TIMEOUT:
                presCmdStatus.getStatus().setStatusCode(7);
                break;
            default:
                presCmdStatus.getStatus().setStatusCode(14);
                break;
        }

        // The listener is looked up only after the status has been changed. When it is null, the
        // changed code stays in the parent's record without being delivered.
        IPresenceProxyListener listener = mParent.getListener(listenerValidator);
        if(listener == null)
        {
            SLogger.dbg(TAG, mSlotId, "Listener is null");
            return;
        }

        // A RemoteException is only printed. The callback is not retried and the status is not
        // rolled back.
        try {
            listener.cmdStatus(presCmdStatus);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the SIP response's code, reason phrase, request id and retry-after into a
     * PresSipResponse and sends it to the listener. Simplex commands and request ids without a
     * pending command are dropped first, in the same way as in onCmdStatusChanged.
     */
    @Override
    public void onSipResponseReceived(long listenerValidator, CmdStatus cmdStatus, SipResponse sipResponse) {
        SLogger.dbg(TAG, mSlotId, "ConnectionListener : onSipResponseReceived");
        if(cmdStatus.isSimplex()) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onSipResponseReceived, This command is simplex cmdStatus: " + cmdStatus);
            return;
        }

        PresCmdStatus presCmdStatus = mParent.getRequestedCmd(cmdStatus.getRequestId());
        if (presCmdStatus == null) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onSipResponseReceived, presCmdStatus is null");
            return;
        }

        PresSipResponse presSipResponse = new PresSipResponse();
        presSipResponse.setCode(sipResponse.getCode());
        presSipResponse.setReasonPhrase(sipResponse.getReasonPhrase());
        presSipResponse.setRequestId(sipResponse.getRequestId());
        // The command id comes from the pending command found by the SIP response's own request
        // id, not by the command status's request id.
        presSipResponse.setCmdId(mParent.getRequestedCmd(sipResponse.getRequestId()).getCmdId());
        presSipResponse.setRetryAfter(sipResponse.getRetryAfter());

        IPresenceProxyListener listener = mParent.getListener(listenerValidator);
        if(listener == null)
        {
            SLogger.dbg(TAG, mSlotId, "Listener is null");
            return;
        }

        try {
            listener.sipResponseReceived(presSipResponse);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles publish results by operation type. INITIAL and MODIFY successes go through
     * setPublished, which sets the flag only on SIP 200. A REMOVE success clears the flag. Other
     * op types are only logged. Whatever the type, the result is then passed to the profile's user
     * capability rule. For example, INITIAL with SUCCESS but a SIP 202 leaves the flag unchanged
     * and still reaches handlePublishResponse.
     */
    @Override
    public void onPublishResultReceived(int connectionId, long listenerValidator, CmdStatus cmdStatus, PublicationInfo pubInfo) {
        SLogger.dbg(TAG, mSlotId, "onPublishResultReceived, status: " + cmdStatus.getStatus());
        switch (pubInfo.getOpType()) {
            case INITIAL:
                if (cmdStatus.getStatus() == CmdStatus.StatusCode.SUCCESS) {
                    setPublished(pubInfo);
                } else if (cmdStatus.getStatus() == CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
                    SLogger.dbg(TAG, mSlotId, "ConnectionListener : onPublishResultReceived, RETRY_INIT_PUBLISH status code");
                }
                break;
            case MODIFY:
                if (cmdStatus.getStatus() == CmdStatus.StatusCode.SUCCESS) {
                    setPublished(pubInfo);
                }
                break;
            case REMOVE:
                if (cmdStatus.getStatus() == CmdStatus.StatusCode.SUCCESS) {
                    mParent.setPublished(false);
                }
                // For REMOVE this runs whether or not the removal succeeded. Any pending
                // unpreparing reply for the parent's proxy listener is cancelled first, and then a
                // new one is issued.
                if (!mParent.regiWithoutVolte()) {
                    IRcsServiceProxy.getInstance(mSlotId)
                            .cancelReplyUnpreparing(
                                    mParent.getPresenceServiceBinderProxyListener());
                    IRcsServiceProxy.getInstance(mSlotId)
                            .replyUnpreparing(mParent.getPresenceServiceBinderProxyListener());
                }
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "onPublishResultReceived, OpType " + pubInfo.getOpType().name() + " will not be handled.");
                break;
        }

        // Every publish result reaches the rule here, including unhandled op types. If the profile
        // is not ready, the result is only logged.
        try {
            IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getUserCapabilityServiceRule().handlePublishResponse(connectionId, cmdStatus, PublisherDefault.getInstance(mContext, mSlotId), pubInfo);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
    }

    /**
     * Handles subscribe results using the contact stored for the request id. A 403 with error text
     * goes to the rule. A 404 without error text marks the contact as non-RCS. A 404 with error
     * text goes to the rule. All other codes are only logged. In every case the request's URI
     * mapping is removed at the end.
     */
    @Override
    public void onSubscribeResultReceived(int connectionId, long listenerValidator, CmdStatus cmdStatus, SipResponse sipResponse, String errorText) {
        String remoteContact = getContactFromUriMatcher(cmdStatus.getRequestId());
        int code = sipResponse.getCode();
        SLogger.dbg(
                TAG,
                mSlotId,
                "onSubscribeResultReceived, RemoteContact: " + remoteContact
                        + ", Response code: " + code);
        IRcsProfileManager rcsProfileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
        if(code == 403) {
            if(errorText != null) {
                try {
                    rcsProfileManager.getProfile().getUserCapabilityServiceRule().handleErrorText(remoteContact, mCapTable, errorText);
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "errorText is null. Skip error text handling.");
            }
        } else if(code == 404) {
            if (errorText == null) {
                // The formatted number is used as the table key and for the chatbot lookup, so the
                // raw remote contact never reaches the database here.
                PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, remoteContact);
                String formattedContact = phoneNumberUtil.formatPhoneNumber();
                SLogger.dbg(TAG, mSlotId, "errorText is null. Register Non RCS User(" + formattedContact + ")");

                if (remoteContact != null) {
                    IChatbotManager chatbotManager = IChatbotManager.getInstance(mContext, mSlotId);
                    // A chatbot contact that answers with 404 is also recorded in the inactive
                    // chatbot list before its capability row is cleared.
                    if (chatbotManager.isChatbotContact(formattedContact)) {
                        SLogger.dbg(TAG, mSlotId, "Remote user is chatbot contact, received 404" + formattedContact + ")");
                        chatbotManager.insertInactiveChatbotList(formattedContact);
                    }

                    // Store the contact as a non-RCS user with no capabilities
                    long timestamp = new Date().getTime();
                    // Writes a row keyed by the formatted number with zeros and nulls in every
                    // capability column and the current time as its timestamp. The online flag is
                    // then set to false, marking the contact as a non-RCS user.
                    mCapTable.updateCapabilityTableSingleRow(
                            formattedContact, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, timestamp,
                            0L, 0, 0, 0, 0,
                            0, null, 0, 0L,
                            formattedContact, 0, 0);
                    mCapTable.updateSingleBooleanFieldWithPK(formattedContact, CapabilityTable.IS_ONLINE, false);
                }
            } else {
                try {
                    rcsProfileManager.getProfile().getUserCapabilityServiceRule().handleErrorText(remoteContact, mCapTable, errorText);
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
                }
            }
        }
        // Runs after every branch, so the request id's URI entry never outlives its subscribe
        // result. A later lookup for the same id returns whatever the parent then holds.
        mParent.removeUri(cmdStatus.getRequestId());
    }

    /**
     * This overload, which also carries subscriber state, principal and version, ignores the event
     * entirely.
     */
    @Override
    public void onNotifyCapInfo(long listenerValidator, CmdStatus cmdStatus, PresenceInfo presenceInfo, String remoteContact, Subscriber.State subscriberState, String subscriberPrincipal, int version){
    }

    /**
     * Converts the notified tuples into PresTupleInfo, stores them in the capability table, and
     * then delivers them. The intent to applications depends only on the notify matcher, so it is
     * sent even when the listener is null.
     */
    @Override
    public void onNotifyCapInfo(long listenerValidator, CmdStatus cmdStatus, PresenceInfo presenceInfo) {
        SLogger.dbg(TAG, mSlotId, "ConnectionListener : onNotifyCapInfo");
        PresCmdStatus presCmdStatus = mParent.getRequestedCmd(cmdStatus.getRequestId());
        if (presCmdStatus == null) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onNotifyCapInfo, presCmdStatus is null");
            return;
        }

        List<PresTupleInfo> tuplesList = new ArrayList<>();
        for (PresenceTupleInfo presenceTupleInfo : presenceInfo.getTuples()) {
            PresTupleInfo presTupleInfo = new PresTupleInfo();
            presTupleInfo.setContactUri(presenceTupleInfo.getContactUri());
            presTupleInfo.setFeatureTag(presenceTupleInfo.getFeatureTag());
            presTupleInfo.setTimestamp(presenceTupleInfo.getTimestamp());
            tuplesList.add(presTupleInfo);
        }

        // Runs before any delivery. updateCapabilityDb takes the contact from the first tuple and
        // applies every tuple's feature tag to that contact.
        updateCapabilityDb(tuplesList);

        for(PresTupleInfo presTuple : tuplesList) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener, onNotifyCapInfo: " + presTuple.getContactUri() + ", TAG: " + presTuple.getFeatureTag());
        }

        IPresenceProxyListener listener = mParent.getListener(listenerValidator);
        // The listener gets the raw presence URI. The matcher and the intent use the number
        // converted from it.
        String contact = presenceInfo.getUri();

        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        String formattedContact = phoneNumberUtil.convertUriToNumber();

        RcsUceNotifyMatcher rcsUceNotifyMatcher = RcsUceNotifyMatcher.getInstance(mSlotId);
        if (rcsUceNotifyMatcher.isAddedToReqContact(formattedContact)) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener: onNotifyCapInfo, Requested by application via intent");
            RcsCapaNotifier capaNotifier = RcsCapaNotifier.getInstance(mContext, mSlotId);
            capaNotifier.sendCapaViaIntent(formattedContact, tuplesList);
        }

        if(listener == null)
        {
            SLogger.dbg(TAG, mSlotId, "Listener is null");
            return;
        }

        try {
            listener.capInfoReceived(contact, tuplesList.toArray(new PresTupleInfo[0]));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload, which also carries subscription termination reasons, ignores the event
     * entirely.
     */
    @Override
    public void onNotifyListCapInfo(long listenerValidator, CmdStatus cmdStatus, ResourceListInfo resourceListInfo,
            List subscriptionTermReason) {}

    /**
     * Builds an RLMI summary and one PresResInfo per resource, and updates the table resource by
     * resource. When resourceListInfo is null, both rlmi and resInfos stay null and the listener
     * is still called with those nulls.
     */
    @Override
    public void onNotifyListCapInfo(long listenerValidator, CmdStatus cmdStatus, ResourceListInfo resourceListInfo) {
        SLogger.dbg(TAG, mSlotId, "ConnectionListener : onNotifyListCapInfo");
        PresCmdStatus presCmdStatus = mParent.getRequestedCmd(cmdStatus.getRequestId());
        if (presCmdStatus == null) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onNotifyListCapInfo, presCmdStatus is null");
            return;
        }

        List<PresResInfo> resInfos = null;
        Set<String> formattedContactList = null;
        PresRlmiInfo rlmi = null;

        if (resourceListInfo == null) {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onNotifyListCapInfo, body is empty");
        } else {
            rlmi = new PresRlmiInfo();
            resInfos = new ArrayList<>();
            rlmi.setRequestId(cmdStatus.getRequestId());
            // Copies the list metadata into rlmi, including subscription state, expiry time and
            // termination reason.
            rlmi.setUri(resourceListInfo.getMetaInfo().getUri());
            rlmi.setVersion(resourceListInfo.getMetaInfo().getVersion());
            rlmi.setFullState(resourceListInfo.getMetaInfo().isFullState());
            rlmi.setListName(resourceListInfo.getMetaInfo().getListName());

            PresSubscriptionState presSubscriptionState = new PresSubscriptionState();
            presSubscriptionState.setPresSubscriptionState(resourceListInfo.getMetaInfo().getSubState().getValue());
            rlmi.setPresSubscriptionState(presSubscriptionState);

            rlmi.setSubscriptionExpireTime(resourceListInfo.getMetaInfo().getSubExpires());
            rlmi.setSubscriptionTerminatedReason(resourceListInfo.getMetaInfo().getSubTerminatedReason());
            formattedContactList = new HashSet<>();
            // Maps each raw resource URI to its tuples for the intents. If the same URI appears
            // twice, the later resource overwrites the earlier one. Duplicate formatted numbers
            // collapse in the HashSet.
            Map<String, List<PresTupleInfo>> tupleMap = new HashMap<>();

            for(ResourceInfo resourceInfo : resourceListInfo.getResourceInfos()){
                PresResInfo presResInfo = new PresResInfo();
                PresResInstanceInfo presResInstanceInfo = new PresResInstanceInfo();
                presResInfo.setDisplayName(resourceInfo.getDisplayName());
                presResInfo.setResUri(resourceInfo.getResUri());

                presResInstanceInfo.setResId(resourceInfo.getInstanceInfo().getId());
                presResInstanceInfo.setReason(resourceInfo.getInstanceInfo().getReason());
                presResInstanceInfo.setResInstanceState(resourceInfo.getInstanceInfo().getState().getValue());

                String contact = resourceInfo.getResUri();
                presResInstanceInfo.setPresentityUri(contact);
                SLogger.dbg(TAG, mSlotId, "onNotifyListCapInfo , Formatted Contact: " + contact);
                List<PresTupleInfo> tuplesList = new ArrayList<>();
                PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
                String formattedContact = phoneNumberUtil.convertUriToNumber();

                formattedContactList.add(formattedContact);

                // A resource without presence info keeps an empty tuple array, gets no table
                // update, and is still added to resInfos and tupleMap.
                if(resourceInfo.getInstanceInfo().getPresenceInfo() != null) {
                    for (PresenceTupleInfo presenceTupleInfo : resourceInfo.getInstanceInfo().getPresenceInfo().getTuples()) {
                        PresTupleInfo presTupleInfo = new PresTupleInfo();
                        presTupleInfo.setContactUri(presenceTupleInfo.getContactUri());
                        presTupleInfo.setFeatureTag(presenceTupleInfo.getFeatureTag());
                        presTupleInfo.setTimestamp(presenceTupleInfo.getTimestamp());
                        tuplesList.add(presTupleInfo);
                    }

                    updateCapabilityDb(tuplesList);
                } else {
                    SLogger.dbg(TAG, mSlotId, "onNotifyListCapInfo, resInfo.getInstanceInfo().getPresenceInfo() is null");
                }

                presResInstanceInfo.setTupleInfo(tuplesList.toArray(new PresTupleInfo[0]));
                // Arrays.asList wraps the same array that was just set on the instance info.
                tupleMap.put(contact, Arrays.asList(presResInstanceInfo.getTupleInfo()));

                presResInfo.setInstanceInfo(presResInstanceInfo);
                resInfos.add(presResInfo);
            }

            SLogger.dbg(TAG, mSlotId, "onNotifyListCapInfo, ContactList: " + formattedContactList);
            RcsUceNotifyMatcher rcsUceNotifyMatcher = RcsUceNotifyMatcher.getInstance(mSlotId);
            // The matcher receives every formatted number at once. If it reports them as
            // requested, one intent is sent for each tupleMap entry, keyed by the raw URI,
            // including resources that have empty tuple lists.
            if (rcsUceNotifyMatcher.isAddedToReqArray(formattedContactList.toArray(new String[0]))) {
                SLogger.dbg(TAG, mSlotId, "onNotifyListCapInfo, Requested by application via intent");
                RcsCapaNotifier capaNotifier = RcsCapaNotifier.getInstance(mContext, mSlotId);
                for(Map.Entry mapElement : tupleMap.entrySet()) {
                    String contact = (String) mapElement.getKey();
                    List<PresTupleInfo> contactTuples = (List<PresTupleInfo>) mapElement.getValue();
                    capaNotifier.sendCapaViaIntent(contact, contactTuples);
                }
            }
        }

        SLogger.dbg(TAG, mSlotId, "onNotifyListCapInfo, rlmi: " + rlmi + ", pResInfos: " + resInfos);
        IPresenceProxyListener listener = mParent.getListener(listenerValidator);

        if(listener == null) {
            SLogger.dbg(TAG, mSlotId, "Listener is null");
            return;
        }

        try {
            // A missing body is passed as a null array, not as an empty one.
            listener.listCapInfoReceived(rlmi, resInfos == null ? null : resInfos.toArray(new PresResInfo[0]));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ConnectionListener";
    }

    /**
     * Writes the capabilities of one contact, taken from the first tuple's URI, into the table. It
     * returns without writing when the list is null or empty, or when that URI is empty. Each
     * recognised feature tag sets one flag on a new UserCapInfo. For example, the IM and FT tags
     * together set ImSupported and FtSupported and leave the other flags at their UserCapInfo
     * defaults.
     */
    private void updateCapabilityDb(List<PresTupleInfo> tuplesList) {
        SLogger.dbg(TAG, mSlotId, "updateCapabilityDb");
        if(tuplesList == null || tuplesList.isEmpty()) {
            return;
        }

        String contactUri = tuplesList.get(0).getContactUri();
        if(contactUri.equals("")) {
            SLogger.dbg(TAG, mSlotId, "updateCapabilityDb, contactUri is empty");
            return;
        }
        // capInfo keeps the raw URI, while the table row is keyed by the number converted from it
        // on the next lines.
        UserCapInfo capInfo = new UserCapInfo();
        capInfo.setUri(contactUri);

        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, capInfo.getUri());
        contactUri = phoneNumberUtil.convertUriToNumber();
        SLogger.dbg(TAG, mSlotId, "updateCapabilityDb, capInfo: " + capInfo.getUri() + ", contactUri: " + contactUri);

        for (PresTupleInfo presTuple : tuplesList) {
            String featureTag = presTuple.getFeatureTag();
            // Empty feature tags are skipped, and tags that are repeated just set the same flag
            // again.
            if(featureTag.equals("")) {
                continue;
            }
            SLogger.dbg(TAG, mSlotId, "updateCapabilityDb, feature tag: " + featureTag);
            // Matching is by exact string. A tag whose quoting, encoding or parameter order
            // differs falls through to default and sets nothing. Two different tags both set IM
            // support.
            switch (featureTag) {
                case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"":
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"":
                    capInfo.setImSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"":
                    capInfo.setFtSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp\"":
                    capInfo.setCdViaPresenceSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopush\"":
                    capInfo.setGeoPushSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geosms\"":
                    capInfo.setGeoPushVisSmsSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot\";+g.gsma.rcs.botversion=\"#=1\"":
                    capInfo.setChatbotSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot.sa\";+g.gsma.rcs.botversion=\"#=1\"":
                    capInfo.setChatbotSASupported(true);
                    break;
                case "+g.gsma.rcs.isbot":
                    capInfo.setIsChatbot(true);
                    break;
                case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video":
                    capInfo.setIpVideoSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\"":
                    capInfo.setFtHttpSupported(true);
                    break;
                case "+g.gsma.callcomposer":
                    capInfo.setCallComposerViaMmTELSupported(true);
                    break;
                case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"":
                    capInfo.setCallComposerViaMSRPSupported(true);
                    break;
                case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedmap\"":
                    capInfo.setSharedMapSupported(true);
                    break;
                case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedsketch\"":
                    capInfo.setSharedSketchSupported(true);
                    break;
                case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.callunanswered\"":
                    capInfo.setPostCallSupported(true);
                    break;
                case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.ftsms\"":
                    capInfo.setFtSmsSupported(true);
                    break;
                default:
                    break;
            }
        }

        // The online flag is set to true right after the row update. Any contact with at least one
        // tuple and a non-empty URI is therefore marked online, even if none of its tags was
        // recognised.
        mCapTable.updateCapabilityDbRow(contactUri, capInfo);
        mCapTable.updateSingleBooleanFieldWithPK(contactUri, CapabilityTable.IS_ONLINE, true);
    }

    /**
     * Reads the parent's request-id-to-URI map, once for the log and once for the return value. It
     * returns whatever the parent returns for an unknown request id.
     */
    String getContactFromUriMatcher(int reqId) {
        SLogger.dbg(
                TAG,
                mSlotId,
                "getContactFromUriMatcher, mUriMatcher key: " + reqId
                        + ", value: " + mParent.getUri(reqId));

        return mParent.getUri(reqId);
    }

    /**
     * Sets the parent's published flag only when the SIP response code is exactly 200. Any other
     * code, such as 202, is only logged and leaves the flag as it was.
     */
    private void setPublished(PublicationInfo pubInfo) {
        if (pubInfo.getSipResp().getCode() == 200) {
            mParent.setPublished(true);
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onPublishResultReceived, publish success");
        } else {
            SLogger.dbg(TAG, mSlotId, "ConnectionListener : onPublishResultReceived, publish failed with response code: " + pubInfo.getSipResp().getCode());
        }
    }
}
