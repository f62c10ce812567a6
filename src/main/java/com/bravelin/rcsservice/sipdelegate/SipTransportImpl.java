/*
 * Implements the platform SIP transport for one SIM slot. getInstance builds and caches one
 * instance per slot, wiring a shared container of delegates, a registration handler, a message
 * handler and parser, and a router that receives network events from the slot's adaptor. Create
 * and destroy requests from the framework are validated on the calling thread, then posted to a
 * private handler thread, so they run one at a time in the order they were posted. The remaining
 * methods forward registration state and listeners to the registration handler, push configuration
 * to the delegates in the container, and publish a snapshot of state to the logger monitor.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.os.Binder;
import android.os.HandlerThread;
import android.telephony.ims.DelegateMessageCallback;
import android.telephony.ims.DelegateRequest;
import android.telephony.ims.DelegateStateCallback;
import android.telephony.ims.FeatureTagState;
import android.telephony.ims.stub.SipDelegate;
import android.telephony.ims.stub.SipTransportImplBase;
import android.util.SparseArray;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.registration.ISipDelegateRegistrationListener;
import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SipTransportImpl extends SipTransportImplBase {

    private static final String TAG = "[SIPD]";

    /**
     * Cache of one transport per slot id; getInstance reads and fills it only while holding its
     * lock, so concurrent first calls for a slot build a single instance.
     */
    public static final SparseArray<SipTransportImpl> sMe = new SparseArray<>();

    private final Context mContext;

    private final int mSlotId;

    private final SipDelegateContainer mSipDelegateContainer;
    private final SipDelegateRegistrationHandler mSipDelegateRegistrationHandler;
    private final DelegateMessageHandler mMessageHandler;
    private final SipDelegateMessageInfoParser mMessageInfoParser;
    /**
     * Background thread on which every create and destroy request runs, so the container is
     * changed by those requests one at a time.
     */
    private final HandlerThread mInnerThread;

    SipTransportImpl(Context context, int slotId,
            SipDelegateContainer sipDelegateContainer,
            SipDelegateRegistrationHandler sipDelegateRegistrationHandler,
            DelegateMessageHandler messageHandler,
            SipDelegateMessageInfoParser messageInfoParser,
            HandlerThread innerThread) {
        mContext = context;
        mSlotId = slotId;
        mSipDelegateContainer = sipDelegateContainer;
        mSipDelegateRegistrationHandler = sipDelegateRegistrationHandler;
        mMessageHandler = messageHandler;
        mMessageInfoParser = messageInfoParser;

        mInnerThread = innerThread;
        // Started here, so the handler thread is running before any create or destroy request
        // posts work to it.
        innerThread.start();

    }


    public static SipTransportImpl getInstance(Context context, int id) {
        synchronized (sMe) {
            // indexOfKey is negative when the slot has no entry yet; for example, the first call
            // for slot 0 creates and stores the transport, and later calls for slot 0 return that
            // same object.
            if (sMe.indexOfKey(id) < 0) {
                sMe.put(id, createSipTransport(context, id));
            }
            return sMe.get(id);
        }
    }

    /**
     * Builds the object graph for one slot. The provisioning-feature handler is shared by the
     * container and the parser, and the message handler and parser are shared by the router and by
     * every delegate created later, so all of them see the same state.
     */
    private static SipTransportImpl createSipTransport(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "createSipTransport", LoggerTopic.MODULE);

        ISipDelegateAdaptor sipDelegateAdaptor = ISipDelegateAdaptor.getInstance(context, slotId);
        SipDelegateProvisioningFeatures updateFeatureHandler =
                new SipDelegateProvisioningFeatures(context, slotId);
        SipDelegateContainer sipDelegateContainer = new SipDelegateContainer(context, slotId,
                updateFeatureHandler);
        DelegateMessageHandler messageHandler = new DelegateMessageHandler(slotId,
                sipDelegateAdaptor);
        SipDelegateMessageInfoParser messageInfoParser = new SipDelegateMessageInfoParser(slotId,
                updateFeatureHandler);
        SipDelegateRouter sipDelegateRouter = new SipDelegateRouter(context, slotId,
                sipDelegateContainer, messageHandler, messageInfoParser);

        // Registers the router with the slot's adaptor so incoming network traffic can be routed
        // to delegates in the container.
        sipDelegateAdaptor.addSipDelegateNetworkListener(sipDelegateRouter);

        SipDelegateRegistrationHandler sipDelegateRegistrationHandler =
                SipDelegateRegistrationHandler.createSipDelegateRegistrationHandler(context,
                        slotId, sipDelegateContainer);

        // The thread is named with TAG and is not started here; the constructor starts it.
        HandlerThread innerThread = new HandlerThread(TAG);

        return new SipTransportImpl(context, slotId, sipDelegateContainer,
                sipDelegateRegistrationHandler, messageHandler, messageInfoParser, innerThread);
    }

    /**
     * Create a SipDelegate with the requested delegate request. This method also includes a
     * callback object to notify asynchronous status of the create request to the SipDelegate
     * requester along with a callback object specifying methods to handle messages for the
     * SipDelegate being created.
     */
    @Override
    public void createSipDelegate(int subId, DelegateRequest request,
            DelegateStateCallback callback, DelegateMessageCallback messageCallback) {
        SLogger.dbg(TAG,mSlotId,"createSipDelegate");

        // Perform the surrounding work under this fake identity
        final long fakeIdentity = Binder.clearCallingIdentity();
        try {
            // Validation runs inside the try, so an IllegalArgumentException reaches the caller
            // only after the finally block has restored the identity; when it throws, nothing is
            // posted.
            validateCreateSipDelegate(subId, request, callback, messageCallback);
            // Posting makes this call return before the delegate exists; the requester learns the
            // outcome through callback.onCreated once the posted work runs.
            mInnerThread.getThreadHandler().post(
                    () -> createSipDelegateInternal(request, callback, messageCallback));
        } finally {
            // Revert the fake identity to the original so that the calling code still runs
            // under the original identity.
            Binder.restoreCallingIdentity(fakeIdentity);
        }
    }

    /**
     * Rejects a negative subId, a null request or one with no feature tags, and either callback
     * being null; subId is only checked for sign and is not otherwise used by creation.
     */
    private void validateCreateSipDelegate(int subId, DelegateRequest request,
            DelegateStateCallback callback, DelegateMessageCallback messageCallback) {
        if (subId < 0) {
            throw new IllegalArgumentException("subId: " + subId);
        }
        if (request == null || request.getFeatureTags().isEmpty()) {
            throw new IllegalArgumentException("DelegateRequest: " + request);
        }
        if (callback == null) {
            throw new IllegalArgumentException("DelegateStateCallback: " + null);
        }
        if (messageCallback == null) {
            throw new IllegalArgumentException("DelegateMessageCallback: " + null);
        }
    }

    /**
     * Internal method of
     * {@link #createSipDelegate(int, DelegateRequest, DelegateStateCallback, DelegateMessageCallback)}
     */
    public void createSipDelegateInternal(DelegateRequest request,
            DelegateStateCallback callback, DelegateMessageCallback messageCallback) {
        SLogger.dbg(TAG, mSlotId, "createSipDelegateInternal");
        // Each delegate gets its own callbacks plus the transport's shared message handler, parser
        // and registration handler.
        SipDelegateImpl sipDelegate = new SipDelegateImpl(mContext,mSlotId, messageCallback,
                callback, mMessageHandler, mMessageInfoParser, mSipDelegateRegistrationHandler);
        FeatureTagHandler featureTagHandler = sipDelegate.getFeatureTagHandler();

        FeatureTagWrapper featureTagWrapper = new FeatureTagWrapper(mSlotId, request.getFeatureTags());
        featureTagHandler.addFeatureTags(featureTagWrapper);

        // Denied tags are computed against the delegates already in the container, before this new
        // delegate is added to it.
        Set<FeatureTagState> deniedTags = featureTagHandler.filterDeniedTags(mSipDelegateContainer);

        mSipDelegateContainer.addSipDelegate(sipDelegate);

        // The requester learns of the delegate and its denied tags after the delegate is added to
        // the container.
        onSipDelegateCreatedWrapper(request, callback, sipDelegate, deniedTags);

        // Runs on each creation, after the requester's onCreated callback has returned.
        mSipDelegateRegistrationHandler.stopFeaturesDeregistrationTimer();

    }

    /**
     * Wrapper of {@link DelegateStateCallback#onCreated(SipDelegate, Set)}
     */
    public void onSipDelegateCreatedWrapper(DelegateRequest request,
            DelegateStateCallback stateCallback,SipDelegate delegate, Set<FeatureTagState> deniedTags) {
        String deniedTagsString = deniedTags.stream()
                .map(FeatureTagState::getFeatureTag)
                .collect(Collectors.joining(", "));

        SLogger.dbg(TAG, mSlotId, "onSipDelegateCreatedWrapper, request: " + request.toString()
                + ", deniedTags: " + deniedTagsString, LoggerTopic.MODULE);
        // The callback receives a new HashSet copy rather than the set returned by the feature tag
        // handler.
        stateCallback.onCreated(delegate, new HashSet<>(deniedTags));
    }

    /**
     * Request that the existing SipDelegate be destroyed.
     */
    @Override
    public void destroySipDelegate(SipDelegate sipDelegate, int reason) {
        // Unlike creation, validation here runs before logging and before the identity is cleared,
        // so a bad delegate or reason throws straight to the caller.
        validateDestroySipDelegate(sipDelegate, reason);
        SLogger.dbg(TAG, mSlotId, "destroySipDelegate, reason : " + reason, LoggerTopic.MODULE);
        final long fakeIdentity = Binder.clearCallingIdentity();
        try {
            mInnerThread.getThreadHandler().post(() -> destroySipDelegateInternal(sipDelegate, reason));
        } finally {
            // Revert the fake identity to the original so that the calling code still runs
            // under the original identity.
            Binder.restoreCallingIdentity(fakeIdentity);
        }
    }

    private void validateDestroySipDelegate(SipDelegate sipDelegate, int reason) {
        // Membership is checked at call time; a second destroy for the same delegate posted before
        // the first has run still passes here and is caught later by the null check in
        // destroySipDelegateInternal.
        if (sipDelegate == null || !mSipDelegateContainer.getSipDelegateList().contains(
                sipDelegate)) {
            throw new IllegalArgumentException("SipDelegate: " + sipDelegate);
        }
        // Only reasons 0 through 4 are accepted; for example, 5 or -1 throws.
        if (IntStream.of(0, 1, 2, 3, 4)
                .noneMatch(value -> value == reason)) {
            throw new IllegalArgumentException("SipDelegateDestroyReason: " + reason);
        }
    }

    public void destroySipDelegateInternal(SipDelegate sipDelegate, int reason) {

        // Reason 3 first runs the device provisioning manager's stop-by-user resolver,
        // synchronously on this thread, before the delegate is removed; it runs even if the
        // delegate turns out to be absent.
        if (reason == 3) {
            Runnable stopByUserResolver = DeviceProvisioningManager.getInstance(mContext)
                    .getStopByUserResolver(mSlotId,
                            ShannonRcsServiceProxy.getImsRcsConfigExecutor());
            stopByUserResolver.run();
        }

        SipDelegateImpl delegate = mSipDelegateContainer.removeSipDelegate(sipDelegate);
        // Null means the delegate was no longer in the container, so neither listener cleanup nor
        // the onDestroyed callback happens.
        if (delegate == null) {
            SLogger.err(TAG, mSlotId,
                    "destroySipDelegate, delegate does not exist.", LoggerTopic.MODULE);
            return;
        }

        ISipDelegateAdaptor sipDelegateAdaptor = ISipDelegateAdaptor.getInstance(mContext, mSlotId);
        FeatureTagHandler featureTagHandler = delegate.getFeatureTagHandler();
        // Removes the adaptor's message listening for every dialog still active on this delegate
        // before the requester is told it was destroyed.
        sipDelegateAdaptor.removeSipDelegateMessageListener(
                featureTagHandler.getAllActiveDialogs());

        delegate.delegateStateCallback.onDestroyed(reason);
    }

    /**
     * @return the provisioned capability bitmask of the SIP delegates.
     */
    public long getDelegateCapability() {
        return mSipDelegateContainer.getProvisionedCapabilityBitmask();
    }

    public SipDelegateContainer getSipDelegateContainer() {
        return mSipDelegateContainer;
    }

    public void setRcsRegistrationListener(IRcsRegistrationListener client) {
        SLogger.dbg(TAG, mSlotId, "setRegistrationListener");
        mSipDelegateRegistrationHandler.setRcsRegistrationListener(client);
    }

    public void unsetRcsRegistrationListener() {
        SLogger.dbg(TAG, mSlotId, "unsetRcsRegistrationListener");
        mSipDelegateRegistrationHandler.unsetRcsRegistrationListener();
    }

    public IRcsRegistrationListener getRcsRegistrationListener() {
        return mSipDelegateRegistrationHandler.getRcsRegistrationListener();
    }

    public ISipDelegateRegistrationListener getSipDelegateRegistrationListener() {
        // The registration handler itself serves as the SIP delegate registration listener.
        return mSipDelegateRegistrationHandler;
    }

    public RegistrationState getRegistrationState() {
        return mSipDelegateRegistrationHandler.getRegistrationState();
    }

    public void setRegistrationState(RegistrationState state) {
        mSipDelegateRegistrationHandler.setRegistrationState(state);
    }

    public void setShannonImsRcsRegistration(ShannonImsRcsRegistration shannonImsRcsRegistration) {
        mSipDelegateRegistrationHandler.setShannonImsRcsRegistration(shannonImsRcsRegistration);
    }

    /**
     * Uses the argument, not this instance's slot.
     */
    public void addRcsServiceProxyListener(int slotId) {
        IRcsServiceProxy.getInstance(slotId).addListener(mSipDelegateRegistrationHandler);
    }

    public void notifyFeatureTagRegistrationState() {
        mSipDelegateRegistrationHandler.notifyFeatureTagRegistrationState();
    }

    /**
     * Runs on the calling thread, not the inner thread, and pushes the message handler's latest
     * valid configuration to each delegate currently in the container; with no delegates it only
     * logs.
     */
    public void triggerLatestDelegateConfigUpdate() {
        SLogger.dbg(TAG, mSlotId, "triggerLatestDelegateConfigUpdate");
        List<SipDelegateImpl> sipDelegateList = mSipDelegateContainer.getSipDelegateList();
        for (SipDelegateImpl sipDelegate : sipDelegateList) {
            sipDelegate.triggerLatestDelegateConfiguration(
                    mMessageHandler.getLatestValidConfiguration());
        }
    }

    public void dumpParameters() {
        // LinkedHashMap keeps insertion order, so the dump lists both bitmasks, then the
        // registration state, then Delegate#0 up to Delegate#n-1 in container order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        List<SipDelegateImpl> sipDelegateList = mSipDelegateContainer.getSipDelegateList();

        map.put("DelegateCapability",
                String.valueOf(mSipDelegateContainer.getCapabilityBitmask()));
        map.put("DelegateProvisionedCapability",
                String.valueOf(mSipDelegateContainer.getProvisionedCapabilityBitmask()));
        map.put("RegistrationState",
                String.valueOf(mSipDelegateRegistrationHandler.getRegistrationState()));
        for (int i = 0; i < sipDelegateList.size(); i++) {
            map.put("Delegate#" + i, sipDelegateList.get(i).toString());
        }

        // Published to this slot's monitor container, under the category derived from TAG.
        LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag(TAG))
                .getContainer(mSlotId)
                .updateParameterList(map);
    }

}
