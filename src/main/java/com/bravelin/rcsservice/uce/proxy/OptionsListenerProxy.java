/*
 * Adapts callbacks arriving on this service's own IOptionsProxyListener interface to the framework
 * IOptionsListener given at construction. Each callback builds the framework counterpart of its
 * argument and passes it straight on: a StatusCode from an int, or an OptionsSipResponse,
 * OptionsCmdStatus or OptionsCapInfo whose CapInfo is rebuilt by convert. A RemoteException from
 * the framework listener therefore propagates to the caller. OptionsServiceProxy.addListener
 * creates one of these for each listener it registers.
 */
package com.bravelin.rcsservice.uce.proxy;

import android.os.RemoteException;

import com.android.ims.internal.uce.common.CapInfo;
import com.android.ims.internal.uce.common.StatusCode;
import com.android.ims.internal.uce.options.IOptionsListener;
import com.bravelin.rcsservice.uce.IOptionsProxyListener;
import com.bravelin.rcsservice.uce.OptionsCapInfo;
import com.bravelin.rcsservice.uce.OptionsCmdStatus;
import com.bravelin.rcsservice.uce.OptionsSipResponse;

public class OptionsListenerProxy extends IOptionsProxyListener.Stub{

    private final IOptionsListener mCallback;

    public OptionsListenerProxy(IOptionsListener callback) {
        this.mCallback = callback;
    }

    /**
     * Version callbacks are dropped; nothing reaches mCallback.
     */
    @Override
    public void getVersionCb(String version) {
        //Ignore
    }

    @Override
    public void serviceAvailable(int value) throws RemoteException {
        // The int code is wrapped unchanged in a framework StatusCode.
        StatusCode status = new StatusCode();
        status.setStatusCode(value);
        mCallback.serviceAvailable(status);
    }

    @Override
    public void serviceUnavailable(int value) throws RemoteException {
        StatusCode status = new StatusCode();
        status.setStatusCode(value);
        mCallback.serviceUnavailable(status);
    }

    @Override
    public void sipResponseReceived(String contactUri, OptionsSipResponse sipResponse, OptionsCapInfo capInfo)throws RemoteException {
        com.android.ims.internal.uce.options.OptionsSipResponse response = new com.android.ims.internal.uce.options.OptionsSipResponse();
        // Writes into the CmdId object held by the new framework response instead of replacing it.
        // The cmd id, SIP response code, reason phrase, request id and retry-after are copied.
        response.getCmdId().setCmdId(sipResponse.getCmdId().getCmdId());
        response.setSipResponseCode(sipResponse.getSipResponseCode());
        response.setReasonPhrase(sipResponse.getReasonPhrase());
        response.setRequestId(sipResponse.getRequestId());
        response.setRetryAfter(sipResponse.getRetryAfter());

        com.android.ims.internal.uce.options.OptionsCapInfo info = new com.android.ims.internal.uce.options.OptionsCapInfo();
        // capInfo and the CapInfo inside it must be non-null, since convert reads fields from it
        // directly.
        info.setCapInfo(convert(capInfo.getCapInfo()));

        mCallback.sipResponseReceived(contactUri, response, info);
    }

    @Override
    public void cmdStatus(OptionsCmdStatus opStatus) throws RemoteException {
        com.android.ims.internal.uce.options.OptionsCmdStatus status = new com.android.ims.internal.uce.options.OptionsCmdStatus();
        // Only the cmd id, status code, user data and CapInfo are copied. The app status exposes
        // cmd id and status as plain ints, which are written into the objects the new framework
        // status already holds.
        status.getCmdId().setCmdId(opStatus.getCmdId());
        status.getStatus().setStatusCode(opStatus.getStatus());
        status.setUserData(opStatus.getUserData());
        status.setCapInfo(convert(opStatus.getCapInfo()));
        mCallback.cmdStatus(status);
    }

    @Override
    public void incomingOptions(String contactUri, OptionsCapInfo myCapInfo, int optionsId) throws RemoteException {
        com.android.ims.internal.uce.options.OptionsCapInfo optionsCapInfo = new com.android.ims.internal.uce.options.OptionsCapInfo();
        optionsCapInfo.setCapInfo(convert(myCapInfo.getCapInfo()));
        mCallback.incomingOptions(contactUri, optionsCapInfo, optionsId);
    }

    /**
     * Copies flags, timestamp and extensions into a new framework CapInfo. Fields not copied here,
     * including FT via SMS, video-only call, VS during CS and capa-extended, stay as a new
     * framework CapInfo holds them. A null argument throws NullPointerException.
     */
    private CapInfo convert(com.bravelin.rcsservice.uce.CapInfo capInfo) {
        CapInfo info = new CapInfo();
        info.setCapTimestamp(capInfo.getCapTimestamp());
        info.setCdViaPresenceSupported(capInfo.isCdViaPresenceSupported());
        info.setSmSupported(capInfo.isSmSupported());
        info.setImSupported(capInfo.isImSupported());
        info.setFullSnFGroupChatSupported(capInfo.isFullSnFGroupChatSupported());
        info.setFtSupported(capInfo.isFtSupported());
        info.setFtThumbSupported(capInfo.isFtThumbSupported());
        info.setFtSnFSupported(capInfo.isFtSnFSupported());
        info.setFtHttpSupported(capInfo.isFtHttpSupported());
        info.setIsSupported(capInfo.isIsSupported());
        info.setVsSupported(capInfo.isVsSupported());
        info.setSpSupported(capInfo.isSpSupported());
        info.setIpVoiceSupported(capInfo.isIpVoiceSupported());
        info.setRcsIpVoiceCallSupported(capInfo.isRcsIpVoiceCallSupported());
        info.setIpVideoSupported(capInfo.isIpVideoSupported());
        info.setRcsIpVideoCallSupported(capInfo.isRcsIpVideoCallSupported());
        info.setGeoPullSupported(capInfo.isGeoPullSupported());
        info.setGeoPullFtSupported(capInfo.isGeoPullFtSupported());
        info.setGeoPushSupported(capInfo.isGeoPushSupported());
        info.setExts(capInfo.getExts());
        info.setCallComposerSupported(capInfo.isCallComposerSupported());
        info.setMmtelCallComposerSupported(capInfo.isMmtelCallComposerSupported());
        info.setSharedMapSupported(capInfo.isSharedMapSupported());
        info.setSharedSketchSupported(capInfo.isSharedSketchSupported());
        info.setPostCallSupported(capInfo.isPostCallSupported());
        return info;
    }
}
