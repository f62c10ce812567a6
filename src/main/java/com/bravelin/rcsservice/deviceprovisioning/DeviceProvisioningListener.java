/*
 * Binder-side listener that forwards each provisioning callback, with its arguments unchanged, to
 * a wrapped ProvisioningStatusCallback.
 */
package com.bravelin.rcsservice.deviceprovisioning;

class DeviceProvisioningListener extends IDeviceProvisioningListener.Stub {

  /**
   * Every forwarding method dereferences this without a check, so it must be non-null; only
   * toString tolerates a null delegate.
   */
  private final ProvisioningStatusCallback mListener;

  DeviceProvisioningListener(ProvisioningStatusCallback listener) {
    mListener = listener;
  }

  @Override
  public void onProvisioned() {
    mListener.onProvisioned();
  }

  @Override
  public void onUnprovisioned() {
    mListener.onUnprovisioned();
  }

  @Override
  public void onFailed() {
    mListener.onFailed();
  }

  @Override
  public void onHttpErrorResponseReceived(int responseStatus, String responseData) {
    mListener.onHttpErrorResponseReceived(responseStatus, responseData);
  }

  @Override
  public void onUserConsentReceived(byte[] tcData) {
    mListener.onUserConsentReceived(tcData);
  }

  @Override
  public void onConfigurationReceived(byte[] tcData) {
    mListener.onConfigurationReceived(tcData);
  }

  @Override
  public String toString() {
    return mListener != null ? mListener.toString() : "";
  }
}
