/*
 * Provisioning strategy where the configuration comes from outside the service through a
 * configuration adaptor. The constructor fetches the slot's adaptor, registers itself as the
 * adaptor's network listener and calls the prepareExternalEnvironment hook. start calls the
 * startInternal hook and reports PROVISIONING; the adaptor's onStatusReceived or
 * onResponseReceived later reports PROVISIONED. Subclasses supply the hooks, and destroy forwards
 * to destroyInternal.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.external;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.State;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

public class ExternalConfiguration extends DeviceProvisioning implements
        IConfigNetworkListener {

    IConfigurationAdaptor mAdaptor;

    public ExternalConfiguration(Context context, int phoneId, DeviceProvisioningCallback listener) {
        super(context, phoneId, listener);
        this.mAdaptor = IConfigurationAdaptor.getInstance(mContext, mSlotId);
        this.mAdaptor.setAutoConfigNetworkListener(this);
        // Called from the constructor, so a subclass override runs before the subclass's own
        // constructor body and field initializers.
        prepareExternalEnvironment();
    }

    protected void prepareExternalEnvironment() {

    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public void start() {
        SLogger.dbg("[DEVP]", mSlotId, "Start");
        // The hook runs before the state becomes PROVISIONING, so if the hook throws, the state
        // and the listener are left untouched.
        startInternal();
        setState(State.PROVISIONING);
        mListener.onProvisioningState(mSlotId, State.PROVISIONING,
                ReasonCode.UNSPECIFIED, "");
    }

    protected void startInternal() {

    }

    @Override
    public void startForced()  {
        SLogger.dbg("[DEVP]", mSlotId , "startForced");
        start();
    }

    @Override
    public void startByUser() {
        SLogger.dbg("[DEVP]", mSlotId , "startByUser");
        start();
    }

    @Override
    public void stop() {
        SLogger.dbg("[DEVP]", mSlotId , "stop");
        setState(State.IDLE);
        mListener.onProvisioningState(mSlotId, State.IDLE,
                ReasonCode.UNSPECIFIED, "");
    }

    @Override
    public void stopByUser() {
        SLogger.dbg("[DEVP]", mSlotId , "stopByUser");
        stop();
    }

    @Override
    public void destroy() {
        destroyInternal();
    }

    protected void destroyInternal() {

    }

    /**
     * Either adaptor callback completes provisioning; no payload is inspected, so a status and a
     * response are treated alike.
     */
    @Override
    public void onStatusReceived() {
        setState(State.PROVISIONED);
        mListener.onProvisioningState(mSlotId, State.PROVISIONED,
                ReasonCode.UNSPECIFIED, "");
    }

    @Override
    public void onResponseReceived() {
        setState(State.PROVISIONED);
        mListener.onProvisioningState(mSlotId, State.PROVISIONED,
                ReasonCode.UNSPECIFIED, "");
    }

    /**
     * Every event, whatever its name or params, is reported as a generic failure with the text
     * Unsupported.
     */
    @Override
    public void notifyEvent(String event, Map params) {
        OnGenericFailed("Unsupported");

    }
}
