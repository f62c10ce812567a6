/*
 * Implements the framework IOptionsService for one slot by forwarding each call to this service's
 * IOptionsProxyService and wrapping the int result in a StatusCode. Framework types coming in are
 * converted to the app's own CapInfo and OptionsCapInfo, and listeners are wrapped in
 * OptionsListenerProxy so later callbacks are translated back. setMyInfo, getContactCap,
 * getContactListCap and responseIncomingOptions catch RemoteException and report status 1, while
 * addListener and removeListener let it propagate. getVersion and getMyInfo do not contact the
 * service.
 */
package com.bravelin.rcsservice.uce.proxy;

import android.os.RemoteException;

import com.android.ims.internal.uce.common.CapInfo;
import com.android.ims.internal.uce.common.StatusCode;
import com.android.ims.internal.uce.common.UceLong;
import com.android.ims.internal.uce.options.IOptionsListener;
import com.android.ims.internal.uce.options.IOptionsService;
import com.android.ims.internal.uce.options.OptionsCapInfo;
import com.android.ims.internal.uce.options.OptionsCmdStatus;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.IOptionsProxyService;

public class OptionsServiceProxy extends IOptionsService.Stub {
    private final IOptionsProxyService mService;
    private final int mSlotId;

    private static final String TAG = "[UCE#]";


    public OptionsServiceProxy(int slotId, IOptionsProxyService service) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mService = service;
    }

    @Override
    public StatusCode getVersion(int optionsHandle) {
        SLogger.dbg(TAG, mSlotId, "getVersion");
        // Returns null rather than a StatusCode, so callers receive no status object.
        return null;
    }

    @Override
    public StatusCode addListener(int optionsHandle, IOptionsListener listener, UceLong uceLong) throws RemoteException {
        SLogger.dbg(TAG, mSlotId, "addListener");
        StatusCode status = new StatusCode();
        int result;

        // The listener is wrapped so callbacks from the service reach it as framework types.
        // uceLong is unwrapped to its long value, and a null uceLong throws before the service is
        // called.
        result = mService.addListener(optionsHandle, new OptionsListenerProxy(listener), uceLong.getUceLong());
        status.setStatusCode(result);
        return status;
    }

    @Override
    public StatusCode removeListener(int optionsHandle, UceLong uceLong) throws RemoteException {
        SLogger.dbg(TAG, mSlotId, "removeListener");
        StatusCode status = new StatusCode();
        int result;

        long uceLongId = uceLong.getUceLong();
        result = mService.removeListener(optionsHandle, uceLongId);
        status.setStatusCode(result);
        return status;

    }

    /**
     * Builds a framework OptionsCmdStatus with the given cmd id, status 0 and the caller's user
     * data; each public method passes its own constant cmd id. Only the StatusCode of this object
     * is returned, so the cmd id and user data stay local.
     */
    private OptionsCmdStatus initOptionsCmdStatus(int cmdId, int userData){
        OptionsCmdStatus opstate = new OptionsCmdStatus();
        opstate.getCmdId().setCmdId(cmdId);
        opstate.getStatus().setStatusCode(0);
        opstate.setUserData(userData);
        return opstate;
    }
    @Override
    public StatusCode setMyInfo(int optionsHandle, CapInfo capInfo, int reqUserData) {
        SLogger.dbg(TAG, mSlotId, "setMyInfo optionsServiceHandle: " + optionsHandle + ", capInfo: " + capInfo);
        OptionsCmdStatus opstate = initOptionsCmdStatus(1, reqUserData);
        opstate.setCapInfo(capInfo);

        // Stays 1 when the service call throws RemoteException, so a failed remote call is
        // reported as status 1. A null capInfo makes convert throw NullPointerException, which
        // this handler does not catch.
        int result = 1;
        try {
            com.bravelin.rcsservice.uce.CapInfo info = convert(capInfo);
            result = mService.setMyInfo(optionsHandle, info, reqUserData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        opstate.getStatus().setStatusCode(result);
        return opstate.getStatus();
    }

    /**
     * Works in the opposite direction to OptionsListenerProxy.convert, copying a framework CapInfo
     * into the app CapInfo. It also carries the video-only call and VS-during-CS flags; FT via SMS
     * and capa-extended are not read.
     */
    private com.bravelin.rcsservice.uce.CapInfo convert(CapInfo capInfo) {
        com.bravelin.rcsservice.uce.CapInfo info = new com.bravelin.rcsservice.uce.CapInfo();
        info.setCapTimestamp(capInfo.getCapTimestamp());
        info.setCdViaPresenceSupported(capInfo.isCdViaPresenceSupported());
        info.setSpSupported(capInfo.isSpSupported());
        info.setFtHttpSupported(capInfo.isFtHttpSupported());
        info.setFtSupported(capInfo.isFtSupported());
        info.setFtThumbSupported(capInfo.isFtThumbSupported());
        info.setFtSnFSupported(capInfo.isFtSnFSupported());
        info.setGeoPullFtSupported(capInfo.isGeoPullFtSupported());
        info.setGeoPullSupported(capInfo.isGeoPullSupported());
        info.setGeoPushSupported(capInfo.isGeoPushSupported());
        info.setImSupported(capInfo.isImSupported());
        info.setSmSupported(capInfo.isSmSupported());
        info.setFullSnFGroupChatSupported(capInfo.isFullSnFGroupChatSupported());
        info.setIpVoiceSupported(capInfo.isIpVoiceSupported());
        info.setIpVideoSupported(capInfo.isIpVideoSupported());
        info.setRcsIpVoiceCallSupported(capInfo.isRcsIpVoiceCallSupported());
        info.setRcsIpVideoCallSupported(capInfo.isRcsIpVideoCallSupported());
        info.setRcsIpVideoOnlyCallSupported(capInfo.isRcsIpVideoOnlyCallSupported());
        info.setIsSupported(capInfo.isIsSupported());
        info.setVsSupported(capInfo.isVsSupported());
        info.setVsDuringCSSupported(capInfo.isVsDuringCSSupported());
        info.setCallComposerSupported(capInfo.isCallComposerSupported());
        info.setMmtelCallComposerSupported(capInfo.isMmtelCallComposerSupported());
        info.setPostCallSupported(capInfo.isPostCallSupported());
        info.setSharedMapSupported(capInfo.isSharedMapSupported());
        info.setSharedSketchSupported(capInfo.isSharedSketchSupported());
        info.setExts(capInfo.getExts());
        return info;
    }

    @Override
    public StatusCode getMyInfo(int optionsHandle, int reqUserData) {
        SLogger.dbg(TAG, mSlotId, "getMyInfo");
        // No service call is made; the status is always 0 whatever the handle or user data.
        OptionsCmdStatus opstate = initOptionsCmdStatus(0, reqUserData);
        opstate.getStatus().setStatusCode(0);

        return opstate.getStatus();
    }

    @Override
    public StatusCode getContactCap(int optionsHandle, String contactUri, int reqUserData) {
        SLogger.dbg(TAG, mSlotId, "getContactCap");
        OptionsCmdStatus opstate = initOptionsCmdStatus(2, reqUserData);

        int result = 1;
        try {
            result = mService.getContactCap(optionsHandle, contactUri, reqUserData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        opstate.getStatus().setStatusCode(result);

        return opstate.getStatus();
    }

    @Override
    public StatusCode getContactListCap(int optionsHandle, String[] contactList, int reqUserData) {
        SLogger.dbg(TAG, mSlotId, "getContactListCap");
        OptionsCmdStatus opstate = initOptionsCmdStatus(3, reqUserData);
        int result = 1;
        try {
            // contactList is passed through as is; a null or empty array is not checked here.
            result = mService.getContactListCap(optionsHandle, contactList, reqUserData);
        } catch (RemoteException e) {
           e.printStackTrace();
        }
        opstate.getStatus().setStatusCode(result);

        return opstate.getStatus();
    }

    @Override
    public StatusCode responseIncomingOptions(int optionsHandle, int optionsRequestId, int reqUserData, String reasonPhrase, OptionsCapInfo capInfo, boolean sendEmptyCapability) {
        SLogger.dbg(TAG, mSlotId, "responseIncomingOptions reasonPhrase: " + reasonPhrase);
        OptionsCmdStatus opstate = initOptionsCmdStatus(4, reqUserData);
        int result = 1;
        try {
            // Only the CapInfo inside capInfo is converted into the app OptionsCapInfo;
            // sendEmptyCapability and the reason phrase are forwarded unchanged.
            com.bravelin.rcsservice.uce.OptionsCapInfo info = new com.bravelin.rcsservice.uce.OptionsCapInfo();
            info.setCapInfo(convert(capInfo.getCapInfo()));
            result = mService.responseIncomingOptions(optionsHandle, optionsRequestId, reqUserData, reasonPhrase, info, sendEmptyCapability);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        opstate.getStatus().setStatusCode(result);

        return opstate.getStatus();

    }
}
