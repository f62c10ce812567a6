/*
 * Reacts to the provisioning state that was resolved for a parsed configuration document. The
 * resolver first passes the document in through onConfigurationLoaded, which keeps it in a field
 * that every later callback reads, so that call must come before any state callback. For
 * authorized, disabled, dormant and RCS-off states it saves the document, updates client
 * properties from its version, schedules the next allowed request after the validity period and
 * passes the document's "doc" component to the adaptor. Reverted states replace the stored
 * document and transfer it without scheduling a new request. Idle and error states only report
 * FAILED to the listener.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.configuration.ConfComponent;
import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.State;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Date;
import java.util.List;

/**
 * Handles the configuration state callbacks for a loaded configuration document.
 *
 */
public class ActionConfigDefault implements ConfigurationStateResolver.Callback<ConfDocument> {

    private static final String TAG = "[DEVP]";

    private final AutoConfiguration.IAutoConfiguration mListener;
    private final AutoConfiguration mAutoConfiguration;
    private final AutoConfigurationHelper mHelper;
    private final IConfigurationAdaptor mAdaptor;
    /**
     * Null until onConfigurationLoaded runs. Every document-handling path dereferences it, so a
     * state callback that arrives first throws NullPointerException.
     */
    private ConfDocument mConfigDocument;

    ActionConfigDefault(AutoConfiguration config, AutoConfigurationHelper helper,
            IConfigurationAdaptor adaptor) {
        mAutoConfiguration = config;
        // The listener is read once here and kept for the object's lifetime.
        mListener =  config.getListener();
        mHelper = helper;
        mAdaptor = adaptor;
    }

    @Override
    public void onConfigurationLoaded(ConfDocument confDocument) {
        mConfigDocument = confDocument;
    }

    @Override
    public void onIdle() {
        SLogger.dbg(TAG, mAutoConfiguration.mSlotId, "Unexpected state: document is null",
                LoggerTopic.MODULE);
        // In this state no document is stored or transferred; the listener only learns that the
        // attempt failed.
        mListener.onStateChanged(State.FAILED, ReasonCode.UNEXPECTED_NETWORK_OPERATION);
    }

    @Override
    public void onServicesAuthorized() {
        // Authorization is the only state in this class that clears the stored RCS-disabled state
        // before running the common path.
        onValidVersionDocumentReceived();
    }

    @Override
    public void onRevertedTemporarily() {
        // All three reverted states share one path. It keeps the new document but sets no new
        // request time.
        onRevertedVersionDocumentReceived();
    }

    @Override
    public void onRevertedPermanently() {
        onRevertedVersionDocumentReceived();
    }

    @Override
    public void onRevertedUntilUserRequest() {
        onRevertedVersionDocumentReceived();
    }

    @Override
    public void onDisabledTemporarily() {
        // Disabled, dormant and RCS-off states run the same common path as authorization but leave
        // the stored RCS-disabled state untouched.
        onDocumentReceived();
    }

    @Override
    public void onDisabledPermanently() {
        onDocumentReceived();
    }

    @Override
    public void onDisabledUntilUserRequest() {
        onDocumentReceived();
    }

    @Override
    public void onDormant() {
        onDocumentReceived();
    }

    @Override
    public void onRcsTurnedOff() {
        onDocumentReceived();
    }

    @Override
    public void onError(int errorCode) {
        SLogger.dbg(TAG, mAutoConfiguration.mSlotId, "Unexpected state:" + errorCode,
                LoggerTopic.MODULE);
        // The error code only reaches the log; the listener always receives OTHER_ERROR.
        mListener.onStateChanged(State.FAILED, ReasonCode.OTHER_ERROR);
    }

    /**
     * Steps run in a fixed order: save the document, derive the next allowed request time, tell
     * the listener, then transfer the document to the adaptor.
     */
    private void onDocumentReceived() {
        mHelper.updateConfigDocument(mConfigDocument);

        final int docVersVersion = mConfigDocument.getVersVersion();
        final long docVersValidity = mConfigDocument.getVersValidity();
        mAutoConfiguration.updateClientProperties(docVersVersion);

        SLogger.dbg(TAG, mAutoConfiguration.mSlotId,
                "onValidVersionDocumentReceived,"
                        + "docVersVersion: " + docVersVersion + "/"
                        + "docVersValidity: " + docVersValidity,
                LoggerTopic.MODULE);

        // Set current time as available request time with VersValidity (sec.)
        long from = System.currentTimeMillis();
        long offset = mHelper.calculateRetryValidity(docVersValidity);
        // The offset is in seconds and is scaled to milliseconds as long arithmetic. For example,
        // from = 1,000,000 ms and an offset of 3600 give 1,000,000 + 3,600,000 = 4,600,000 ms.
        long nextExecutionTime = from + (1000 * offset);

        Date now = new Date(from);
        Date targetExecutionTime = new Date(nextExecutionTime);

        SLogger.dbg(TAG, mAutoConfiguration.mSlotId,
                "onValidVersionDocumentReceived,"
                        + "now: " + now + "/"
                        + "target: " + targetExecutionTime,
                LoggerTopic.MODULE);

        setAvailableRequestTimeMillis(targetExecutionTime.getTime());
        mListener.onRetryRequested(targetExecutionTime);
        transferConfig();
    }

    private void onValidVersionDocumentReceived() {
        mHelper.storeRcsDisabledState("");
        onDocumentReceived();
    }

    protected void setAvailableRequestTimeMillis(long targetTime) {
        // The stored request time is marked not removable before it is updated. If the update
        // fails, the failure is only logged and the caller continues to notify and transfer.
        mHelper.setAvailableRequestTimeRemovable(false);
        if (!mHelper.updateAvailableRequestTimeMillis(targetTime)) {
            SLogger.dbg(TAG, mAutoConfiguration.mSlotId,
                    "setAvailableRequestTimeMillis is failed", LoggerTopic.MODULE);
        }
    }

    private void onRevertedVersionDocumentReceived() {
        mHelper.replaceConfigDocument(mConfigDocument);
        // Unlike the common path, the reverted path marks the time not removable but leaves its
        // value as it was.
        mHelper.setAvailableRequestTimeRemovable(false);
        transferConfig();
    }

    protected void transferConfig() {
        // Only the value of the first "doc" component is transferred. If the list is empty, get(0)
        // throws IndexOutOfBoundsException.
        List<ConfComponent> docList = mConfigDocument.getComponentsByName("doc");
        mAdaptor.transferConfigurationDocument(docList.get(0).getValue(), mAutoConfiguration);
    }

    /**
     * Get the AutoConfiguration.
     * @return AutoConfiguration object
     */
    public AutoConfiguration getAutoConfiguration() {
        return mAutoConfiguration;
    }

    /**
     * These protected accessors let subclasses such as ActionConfigVzw reuse the stored
     * collaborators and document.
     */
    protected AutoConfigurationHelper getAutoConfigurationHelper() {
        return mHelper;
    }

    protected ConfDocument getConfigDocument() {
        return mConfigDocument;
    }

    protected AutoConfiguration.IAutoConfiguration getListener() {
        return mListener;
    }

}
