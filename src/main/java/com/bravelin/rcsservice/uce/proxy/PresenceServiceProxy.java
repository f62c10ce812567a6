/*
 * Bridges the Android IMS presence interface (IPresenceService) to this service's own
 * IPresenceProxyService for one SIM slot. Incoming framework calls are logged, their framework
 * parcelables are copied into the service's own types, and the call is forwarded to mService; the
 * integer result is wrapped in a framework StatusCode. For callbacks, addListener wraps the
 * framework IPresenceListener in a PresenceListenerProxy and hands that to mService. When the
 * service reports events, the proxy rebuilds each payload as the framework class and passes it to
 * the original listener. Neither class keeps mutable state beyond the slot id, the target service
 * and the wrapped callback.
 */
package com.bravelin.rcsservice.uce.proxy;

import android.os.RemoteException;

import com.android.ims.internal.uce.common.StatusCode;
import com.android.ims.internal.uce.common.UceLong;
import com.android.ims.internal.uce.presence.IPresenceListener;
import com.android.ims.internal.uce.presence.IPresenceService;
import com.android.ims.internal.uce.presence.PresCapInfo;
import com.android.ims.internal.uce.presence.PresCmdStatus;
import com.android.ims.internal.uce.presence.PresPublishTriggerType;
import com.android.ims.internal.uce.presence.PresResInstanceInfo;
import com.android.ims.internal.uce.presence.PresServiceInfo;
import com.android.ims.internal.uce.presence.PresSubscriptionState;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.CapInfo;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.IPresenceProxyListener;
import com.bravelin.rcsservice.uce.IPresenceProxyService;
import com.bravelin.rcsservice.uce.PresResInfo;
import com.bravelin.rcsservice.uce.PresRlmiInfo;
import com.bravelin.rcsservice.uce.PresSipResponse;
import com.bravelin.rcsservice.uce.PresTupleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PresenceServiceProxy extends IPresenceService.Stub {
    private static final String TAG = "[UCE#]";
    /**
     * Slot this proxy serves; it tags every debug log line and selects which ISessionIdManager
     * instance supplies request ids.
     */
    private final int mSlotId;
    /**
     * Backend every supported command is forwarded to; it is fixed at construction.
     */
    private final IPresenceProxyService mService;

    public PresenceServiceProxy(int slotId, IPresenceProxyService service) {
        this.mSlotId = slotId;
        this.mService = service;
    }

    @Override
    public StatusCode getVersion(int presenceServiceHdl) {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "getVersion");
        return null;
    }

    /**
     * Unlike the publish and query commands, a RemoteException from mService is not caught here
     * but propagates to the framework caller. uceLong must be non-null, because its raw long is
     * unwrapped before forwarding.
     */
    @Override
    public StatusCode addListener(int presenceServiceHdl, IPresenceListener listener, UceLong uceLong) throws RemoteException {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "addListener");
        StatusCode statusCode = new StatusCode();
        // A new PresenceListenerProxy is created for each registration, so the backend sees a
        // distinct wrapper object each time. The backend's int result becomes the returned status
        // code.
        statusCode.setStatusCode(this.mService.addListener(presenceServiceHdl, new PresenceListenerProxy(listener), uceLong.getUceLong()));
        return statusCode;
    }

    /**
     * Removal is keyed only by the handle and the unwrapped long value, not by listener identity.
     * This matters because the wrapper objects created in addListener are not kept here.
     */
    @Override
    public StatusCode removeListener(int presenceServiceHdl, UceLong uceLong) throws RemoteException {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "removeListener");
        StatusCode statusCode = new StatusCode();
        statusCode.setStatusCode(this.mService.removeListener(presenceServiceHdl, uceLong.getUceLong()));
        return statusCode;
    }

    @Override
    public StatusCode reenableService(int presenceServiceHdl, int userData) {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "reEnableService");
        return null;
    }

    /**
     * Builds a command status with the given command id, a status code of 0 and the caller's
     * userData. Each call also takes a fresh request id from this slot's ISessionIdManager, so
     * every command issued through this proxy consumes one session id.
     */
    private PresCmdStatus initPresCmdStatus(int cmdId, int userData) {
        PresCmdStatus status = new PresCmdStatus();
        status.getCmdId().setCmdId(cmdId);
        status.getStatus().setStatusCode(0);
        status.setUserData(userData);
        status.setRequestId(ISessionIdManager.getInstance(this.mSlotId).getSessionId());
        return status;
    }

    @Override
    public StatusCode publishMyCap(int presenceServiceHdl, PresCapInfo presCapInfo, int userData) {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "publishMyCap, presenceServiceHdl: " + presenceServiceHdl + ", presCapInfo: " + presCapInfo);
        // The publish, single-contact and contact-list commands each pass their own fixed command
        // id: 1, 2 and 3 in that order.
        PresCmdStatus cmdStatus = initPresCmdStatus(1, userData);
        // Starts as FAILED so that a RemoteException from the backend still yields a definite
        // failure code. The exception is printed, not rethrown, so the framework caller sees a
        // normal return carrying FAILED.
        int status = CmdStatus.StatusCode.FAILED.getValue();
        try {
            // convert runs before the remote call and outside the catch block. A null presCapInfo,
            // or a null nested cap info, therefore throws out of this method instead of producing
            // FAILED.
            status = this.mService.publishMyCap(presenceServiceHdl, convert(presCapInfo), userData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        cmdStatus.getStatus().setStatusCode(status);
        // Only the inner StatusCode is returned; the command id, user data and request id set by
        // initPresCmdStatus do not reach the caller through this return value.
        return cmdStatus.getStatus();
    }

    /**
     * Copies the framework capability record field by field into the service's CapInfo and pairs
     * it with the contact URI. Any capability flag added to CapInfo must also get a line here, or
     * it will silently keep its default value. The extensions value from getExts is passed on as
     * returned, not rebuilt.
     */
    private com.bravelin.rcsservice.uce.PresCapInfo convert(PresCapInfo presCapInfo) {
        CapInfo capInfo = new CapInfo();
        capInfo.setCapTimestamp(presCapInfo.getCapInfo().getCapTimestamp());
        capInfo.setCdViaPresenceSupported(presCapInfo.getCapInfo().isCdViaPresenceSupported());
        capInfo.setSpSupported(presCapInfo.getCapInfo().isSpSupported());
        capInfo.setFtHttpSupported(presCapInfo.getCapInfo().isFtHttpSupported());
        capInfo.setFtSupported(presCapInfo.getCapInfo().isFtSupported());
        capInfo.setFtThumbSupported(presCapInfo.getCapInfo().isFtThumbSupported());
        capInfo.setFtSnFSupported(presCapInfo.getCapInfo().isFtSnFSupported());
        capInfo.setGeoPullFtSupported(presCapInfo.getCapInfo().isGeoPullFtSupported());
        capInfo.setGeoPullSupported(presCapInfo.getCapInfo().isGeoPullSupported());
        capInfo.setGeoPushSupported(presCapInfo.getCapInfo().isGeoPushSupported());
        capInfo.setImSupported(presCapInfo.getCapInfo().isImSupported());
        capInfo.setSmSupported(presCapInfo.getCapInfo().isSmSupported());
        capInfo.setFullSnFGroupChatSupported(presCapInfo.getCapInfo().isFullSnFGroupChatSupported());
        capInfo.setIpVoiceSupported(presCapInfo.getCapInfo().isIpVoiceSupported());
        capInfo.setIpVideoSupported(presCapInfo.getCapInfo().isIpVideoSupported());
        capInfo.setRcsIpVoiceCallSupported(presCapInfo.getCapInfo().isRcsIpVoiceCallSupported());
        capInfo.setRcsIpVideoCallSupported(presCapInfo.getCapInfo().isRcsIpVideoCallSupported());
        capInfo.setRcsIpVideoOnlyCallSupported(presCapInfo.getCapInfo().isRcsIpVideoOnlyCallSupported());
        capInfo.setIsSupported(presCapInfo.getCapInfo().isIsSupported());
        capInfo.setVsSupported(presCapInfo.getCapInfo().isVsSupported());
        capInfo.setVsDuringCSSupported(presCapInfo.getCapInfo().isVsDuringCSSupported());
        capInfo.setExts(presCapInfo.getCapInfo().getExts());
        return new com.bravelin.rcsservice.uce.PresCapInfo(capInfo, presCapInfo.getContactUri());
    }

    @Override
    public StatusCode getContactCap(int presenceServiceHdl, String contact, int userData) {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "getContactCap");
        PresCmdStatus cmdStatus = initPresCmdStatus(2, userData);
        // Same failure default as publishMyCap. The contact string is forwarded unchanged, so any
        // validation or normalisation of it is left to the backend.
        int statusCode = CmdStatus.StatusCode.FAILED.getValue();
        try {
            statusCode = this.mService.getContactCap(presenceServiceHdl, contact, userData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        cmdStatus.getStatus().setStatusCode(statusCode);
        return cmdStatus.getStatus();
    }

    @Override
    public StatusCode getContactListCap(int presenceServiceHdl, String[] contactList, int userData) {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "getContactListCap");
        PresCmdStatus cmdStatus = initPresCmdStatus(3, userData);
        List<String> contacts = new ArrayList<>();
        Collections.addAll(contacts, contactList);
        int statusCode = CmdStatus.StatusCode.FAILED.getValue();
        try {
            // The original contactList array is what the backend receives.
            statusCode = this.mService.getContactListCap(presenceServiceHdl, contactList, userData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        cmdStatus.getStatus().setStatusCode(statusCode);
        return cmdStatus.getStatus();
    }

    @Override
    public StatusCode setNewFeatureTag(int presenceServiceHdl, String contact, PresServiceInfo presServiceInfo, int userData) {
        SLogger.dbg(TAG, (Integer) this.mSlotId, "setNewFeatureTag");
        return null;
    }

    /**
     * Adapts backend callbacks to the framework listener. Every method builds a new framework
     * object from the backend's fields and calls mCallback once. A RemoteException thrown by
     * mCallback propagates back to the backend that made the callback.
     */
    public static class PresenceListenerProxy extends IPresenceProxyListener.Stub {
        private final IPresenceListener mCallback;

        public PresenceListenerProxy(IPresenceListener callback) {
            this.mCallback = callback;
        }

        @Override
        public void serviceAvailable(int statusCode) throws RemoteException {
            // The backend sends a bare int; it is wrapped in a new StatusCode because the
            // framework listener expects the parcelable type.
            StatusCode status = new StatusCode();
            status.setStatusCode(statusCode);
            this.mCallback.serviceAvailable(status);
        }

        @Override
        public void serviceUnAvailable(int statusCode) throws RemoteException {
            StatusCode status = new StatusCode();
            status.setStatusCode(statusCode);
            this.mCallback.serviceUnAvailable(status);
        }

        @Override
        public void publishTriggering(int triggerType) throws RemoteException {
            PresPublishTriggerType type = new PresPublishTriggerType();
            // The trigger type int is copied unchanged, so backend and framework must use the same
            // numbering for trigger types.
            type.setPublishTrigeerType(triggerType);
            this.mCallback.publishTriggering(type);
        }

        @Override
        public void cmdStatus(com.bravelin.rcsservice.uce.PresCmdStatus _cmdStatus) throws RemoteException {
            // Copies exactly four fields: the command id, the request id, the status code and the
            // user data. This lets the framework match the result to the request it issued.
            PresCmdStatus cmdStatus = new PresCmdStatus();
            cmdStatus.getCmdId().setCmdId(_cmdStatus.getCmdId().getCmdId());
            cmdStatus.setRequestId(_cmdStatus.getRequestId());
            cmdStatus.getStatus().setStatusCode(_cmdStatus.getStatus().getStatusCode());
            cmdStatus.setUserData(_cmdStatus.getUserData());
            this.mCallback.cmdStatus(cmdStatus);
        }

        @Override
        public void sipResponseReceived(PresSipResponse _presSipResponse) throws RemoteException {
            com.android.ims.internal.uce.presence.PresSipResponse presSipResponse = new com.android.ims.internal.uce.presence.PresSipResponse();
            presSipResponse.getCmdId().setCmdId(_presSipResponse.getCmdId().getCmdId());
            presSipResponse.setReasonPhrase(_presSipResponse.getReasonPhrase());
            presSipResponse.setRequestId(_presSipResponse.getRequestId());
            presSipResponse.setRetryAfter(_presSipResponse.getRetryAfter());
            // The backend's getCode value becomes the framework's SIP response code; the reason
            // phrase and retry-after value are copied alongside it.
            presSipResponse.setSipResponseCode(_presSipResponse.getCode());
            this.mCallback.sipResponseReceived(presSipResponse);
        }

        @Override
        public void getVersionCb(String version) {
        }

        @Override
        public void capInfoReceived(String contact, PresTupleInfo[] _presTupleInfos) throws RemoteException {
            // Defaults to an empty array rather than null, so the framework listener always
            // receives an array. For example, a null or zero-length input forwards zero tuples,
            // while three backend tuples forward three framework tuples in the same order.
            com.android.ims.internal.uce.presence.PresTupleInfo[] presTupleInfos = new com.android.ims.internal.uce.presence.PresTupleInfo[0];
            if (_presTupleInfos != null && _presTupleInfos.length != 0) {
                presTupleInfos = new com.android.ims.internal.uce.presence.PresTupleInfo[_presTupleInfos.length];
                for (int i = 0; i < presTupleInfos.length; i++) {
                    PresTupleInfo presTupleInfo = _presTupleInfos[i];
                    com.android.ims.internal.uce.presence.PresTupleInfo frameworkTupleInfo = new com.android.ims.internal.uce.presence.PresTupleInfo();
                    // Only the contact URI, feature tag and timestamp are carried across for each
                    // tuple. No element of _presTupleInfos may be null, since each one is read
                    // directly.
                    frameworkTupleInfo.setContactUri(presTupleInfo.getContactUri());
                    frameworkTupleInfo.setFeatureTag(presTupleInfo.getFeatureTag());
                    frameworkTupleInfo.setTimestamp(presTupleInfo.getTimestamp());
                    presTupleInfos[i] = frameworkTupleInfo;
                }
            }
            this.mCallback.capInfoReceived(contact, presTupleInfos);
        }

        @Override
        public void listCapInfoReceived(PresRlmiInfo _presRlmiInfo, PresResInfo[] _presResInfos) throws RemoteException {
            // When _presRlmiInfo is null, a default-constructed RLMI object is forwarded instead
            // of null, so the listener always gets a non-null first argument.
            com.android.ims.internal.uce.presence.PresRlmiInfo presRlmiInfo = new com.android.ims.internal.uce.presence.PresRlmiInfo();
            if (_presRlmiInfo != null) {
                presRlmiInfo.setFullState(_presRlmiInfo.isFullState());
                presRlmiInfo.setListName(_presRlmiInfo.getListName());
                PresSubscriptionState presSubscriptionState = new PresSubscriptionState();
                // The subscription state is rebuilt from its raw value. It must be non-null
                // whenever _presRlmiInfo is non-null, or this line throws.
                presSubscriptionState.setPresSubscriptionState(_presRlmiInfo.getPresSubscriptionState().getPresSubscriptionStateValue());
                presRlmiInfo.setPresSubscriptionState(presSubscriptionState);
                presRlmiInfo.setRequestId(_presRlmiInfo.getRequestId());
                presRlmiInfo.setSubscriptionExpireTime(_presRlmiInfo.getSubscriptionExpireTime());
                presRlmiInfo.setUri(_presRlmiInfo.getUri());
                presRlmiInfo.setVersion(_presRlmiInfo.getVersion());
                presRlmiInfo.setSubscriptionTerminatedReason(_presRlmiInfo.getSubscriptionTerminatedReason());
            }
            // As in capInfoReceived, a null or empty resource list becomes a zero-length array
            // rather than null.
            com.android.ims.internal.uce.presence.PresResInfo[] presResInfos = new com.android.ims.internal.uce.presence.PresResInfo[0];
            if (_presResInfos != null && _presResInfos.length != 0) {
                presResInfos = new com.android.ims.internal.uce.presence.PresResInfo[_presResInfos.length];
                for (int i = 0; i < presResInfos.length; i++) {
                    PresResInfo presResInfo = _presResInfos[i];
                    com.android.ims.internal.uce.presence.PresResInfo frameworkResInfo = new com.android.ims.internal.uce.presence.PresResInfo();
                    frameworkResInfo.setDisplayName(presResInfo.getDisplayName());
                    PresResInstanceInfo presResInstanceInfo = new PresResInstanceInfo();
                    presResInstanceInfo.setPresentityUri(presResInfo.getInstanceInfo().getPresentityUri());
                    presResInstanceInfo.setReason(presResInfo.getInstanceInfo().getReason());
                    presResInstanceInfo.setResId(presResInfo.getInstanceInfo().getResId());
                    presResInstanceInfo.setResInstanceState(presResInfo.getInstanceInfo().getResInstanceState());
                    // Unlike the outer array, the per-resource tuple array has no null or empty
                    // guard. Each resource's getInstanceInfo and getTupleInfo must be non-null, or
                    // this line throws. An empty tuple array simply yields an empty framework
                    // array.
                    com.android.ims.internal.uce.presence.PresTupleInfo[] presTupleInfos = new com.android.ims.internal.uce.presence.PresTupleInfo[presResInfo.getInstanceInfo().getTupleInfo().length];
                    for (int j = 0; j < presTupleInfos.length; j++) {
                        PresTupleInfo presTupleInfo = presResInfo.getInstanceInfo().getTupleInfo()[j];
                        com.android.ims.internal.uce.presence.PresTupleInfo frameworkTupleInfo = new com.android.ims.internal.uce.presence.PresTupleInfo();
                        frameworkTupleInfo.setContactUri(presTupleInfo.getContactUri());
                        frameworkTupleInfo.setFeatureTag(presTupleInfo.getFeatureTag());
                        frameworkTupleInfo.setTimestamp(presTupleInfo.getTimestamp());
                        presTupleInfos[j] = frameworkTupleInfo;
                    }
                    presResInstanceInfo.setTupleInfo(presTupleInfos);
                    // The instance info is attached only after its tuple array is filled. The
                    // resource URI and display name complete each framework resource entry.
                    frameworkResInfo.setInstanceInfo(presResInstanceInfo);
                    frameworkResInfo.setResUri(presResInfo.getResUri());
                    presResInfos[i] = frameworkResInfo;
                }
            }
            this.mCallback.listCapInfoReceived(presRlmiInfo, presResInfos);
        }

        @Override
        public void unpublishMessageSent() throws RemoteException {
            this.mCallback.unpublishMessageSent();
        }
    }

}
