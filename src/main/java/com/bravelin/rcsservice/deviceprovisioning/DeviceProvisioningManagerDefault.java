/*
 * Client-side manager that binds to DeviceProvisioningService and forwards provisioning requests
 * for a SIM slot to the bound service interface. Every forwarding method throws
 * IllegalStateException while mDeviceProvisioning is null and only logs a RemoteException, so a
 * failed remote call shows up to callers only as a missing effect or an empty string. Registered
 * status callbacks are wrapped in DeviceProvisioningListener objects and kept in mCallbacks, so
 * the same wrapper can be handed back to the service when unregistering. overrideConfiguration
 * also validates and decodes a provisioning XML, persists it through IConfPersistManager and then
 * notifies the service.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.bravelin.rcsservice.configuration.ConfCharacteristic;
import com.bravelin.rcsservice.configuration.ConfComponent;
import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.configuration.ConfDocumentDecoder;
import com.bravelin.rcsservice.configuration.ConfParm;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceProvisioningManagerDefault implements DeviceProvisioningManager {
    private static final String TAG = "[DEVP]";

    /**
     * Root element of the configuration XML {@value}.
     */
    private static final String CONFIG_XML_ROOT_NAME = "wap-provisioningdoc"; //$NON-NLS-1$

    /**
     * Remote service handle; null means the service is not connected. It is volatile because the
     * forwarding methods read it without the lock, while createDeviceProvisioningService and
     * isDeviceProvisioningServiceCreated read it under the lock.
     */
    volatile IDeviceProvisioning mDeviceProvisioning;

    /**
     * Set when a bind is requested, so repeated calls do not issue a second bindService while the
     * first is pending. In this class it is only touched under the instance lock.
     */
    boolean mIsBinding;

    final DeviceProvisioningServiceDeathMonitor mDeathMonitor;

    /**
     * Raw Hashtable mapping each caller's ProvisioningStatusCallback to the
     * DeviceProvisioningListener given to the service. Hashtable rejects null keys, so a null
     * callback fails with NullPointerException.
     */
    private final Hashtable mCallbacks = new Hashtable();

    /**
     * Holds the application context, or null when the constructor got null; with null, no bind is
     * ever attempted.
     */
    private Context mContext;

    public DeviceProvisioningManagerDefault(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        // The death monitor receives the caller's context as given, not the application context,
        // and is created before binding starts.
        mDeathMonitor = new DeviceProvisioningServiceDeathMonitor(this, context);

        createDeviceProvisioningService();
    }

    @Override
    public synchronized boolean createDeviceProvisioningService() {
        boolean isCreated = true;

        if (mDeviceProvisioning == null) {
            isCreated = false;
            if (!mIsBinding) {
                if (mContext != null){
                    Intent deviceProvisioning = new Intent(mContext, DeviceProvisioningService.class);
                    mContext.bindService(deviceProvisioning, newServiceConnection(), Context.BIND_AUTO_CREATE);
                    mIsBinding = true;
                }
            }
        }
        return isCreated;
    }

    /**
     * Each bind gets a new DeviceProvisioningServiceConnection that holds a reference to this
     * manager.
     */
    ServiceConnection newServiceConnection() {
        return new DeviceProvisioningServiceConnection(this);
    }

    @Override
    public synchronized boolean isDeviceProvisioningServiceCreated() {
        return (mDeviceProvisioning != null);
    }

    /**
     * The resolver factories call no service method; they only pass this manager and their
     * arguments to the DeferAction they build.
     */
    @Override
    public DeferAction getRegisterCallbackResolver(int slotId, ScheduledExecutorService executor,
            ProvisioningStatusCallback callback) {
        return new ResolveRegisterCallback(slotId, this, executor, callback);
    }

    @Override
    public DeferAction getUnregisterCallbackResolver(int slotId, ScheduledExecutorService executor,
            ProvisioningStatusCallback callback) {
        return new ResolveUnregisterCallback(slotId, this, executor, callback);
    }

    @Override
    public DeferAction getOverrideAutoConfigClientResolver(int slotId, ScheduledExecutorService executor,
            String uaName, String uaVendor, String uaModel, String uaSwVersion) {
        return new ResolveOverrideAutoConfigClient(slotId, this, executor, uaName, uaVendor,
                uaModel, uaSwVersion);
    }

    @Override
    public DeferAction getStopByUserResolver(int slotId, ScheduledExecutorService executor) {
        return new ResolveStopByUser(slotId, this, executor);
    }

    @Override
    public DeferAction getOverrideConfigurationResolver(int slotId, ScheduledExecutorService executor,
            String contentEncoding, String contentType,
            InputStream in) {
        return new ResolveOverrideConfiguration(slotId, this, executor, contentEncoding, contentType, in);
    }

    @Override
    public void registerCallback(int slotId, ProvisioningStatusCallback callback)
            throws IllegalStateException {
        SLogger.dbg(TAG, slotId, "registerCallback");

        if (mDeviceProvisioning != null) {
            try {
                DeviceProvisioningListener providerListener = new DeviceProvisioningListener(callback);
                // The wrapper is stored before the remote call, so if registerListener throws
                // RemoteException the entry stays in the map and onProvisioningReady is still
                // called. Registering the same callback again replaces its earlier wrapper.
                mCallbacks.put(callback, providerListener);
                mDeviceProvisioning.registerListener(slotId, providerListener);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "registerCallback, " + e.getMessage(),
                        LoggerTopic.MODULE);
            }
            // Rechecks the volatile handle, which may have been cleared since the first check; the
            // caller is told provisioning is ready only if it is still set.
            if (this.isDeviceProvisioningServiceCreated()) {
                callback.onProvisioningReady();
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void unregisterCallback(int slotId, ProvisioningStatusCallback callback)
            throws IllegalArgumentException, IllegalStateException {
        SLogger.dbg(TAG, slotId, "unregisterCallback");

        if (mDeviceProvisioning != null) {
            // get returns null for a callback that was never registered, and that null is still
            // passed to unregisterListener before the removal below decides whether to throw.
            DeviceProvisioningListener localCallback = (DeviceProvisioningListener) mCallbacks.get(callback);
            try {
                mDeviceProvisioning.unregisterListener(slotId, localCallback);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "unregisterCallback, " + e.getMessage(),
                        LoggerTopic.MODULE);
            }

            // The map entry is removed even when the remote unregister failed.
            // IllegalArgumentException comes only after the remote call, and only when no entry
            // existed.
            if (null != mCallbacks.remove(callback)) {
                // Callback successfully removed.
            } else {
                throw new IllegalArgumentException("This callback has been never registered.");
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void startByUser(int slotId) throws IllegalStateException {
        SLogger.dbg(TAG, slotId, "startByUser");

        if (mDeviceProvisioning != null) {
            try {
                mDeviceProvisioning.startByUser(slotId);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "startByUser, " + e.getMessage());
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void stopByUser(int slotId) throws IllegalStateException {
        SLogger.dbg(TAG, slotId, "stopByUser");

        if (mDeviceProvisioning != null) {
            try {
                mDeviceProvisioning.stopByUser(slotId);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "stopByUser, " + e.getMessage());
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void requestForced(int slotId) throws IllegalStateException {
        SLogger.dbg(TAG, slotId, "requestForced");

        if (mDeviceProvisioning != null) {
            try {
                mDeviceProvisioning.requestForced(slotId);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "requestForced, " + e.getMessage(),
                        LoggerTopic.ABNORMAL_EVENT);
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void requestForcedWithPrivateCallback(int slotId, ProvisioningStatusCallback callback)
            throws IllegalStateException {
        SLogger.dbg(TAG, slotId, "requestForcedWithPrivateCallback");

        if (mDeviceProvisioning != null) {
            try {
                // This wrapper is not stored in mCallbacks, so it cannot be removed through
                // unregisterCallback.
                mDeviceProvisioning.requestForcedWithPrivateCallback(slotId, new DeviceProvisioningListener(callback));
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "requestForcedWithPrivateCallback, " + e.getMessage(),
                        LoggerTopic.ABNORMAL_EVENT);
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void prepareMechanismForced(int slotId, DeviceProvisioning mechanism) {
        // mechanism is dereferenced for logging, so a null mechanism yields NullPointerException;
        // otherwise the method always ends in UnsupportedOperationException.
        SLogger.dbg(TAG, slotId, "prepareMechanismForced, "
                + "with " + mechanism.getClass().getSimpleName());

        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public void overrideConfiguration(int slotId, String contentEncoding, String contentType,
            InputStream in) throws IllegalArgumentException {
        SLogger.dbg(TAG, slotId, "overrideConfiguration");

        if (mDeviceProvisioning != null) {
            // A null encoding leaves the stream unchanged. Any value containing "gzip", such as
            // "x-gzip", is decompressed, and every other value is rejected before the stream is
            // read.
            if (contentEncoding != null) {
                if (!contentEncoding.contains("gzip")) {
                    throw new IllegalArgumentException("Unsupported encoding:" + contentEncoding); //$NON-NLS-1$
                }

                if (contentEncoding.contains("gzip")) {
                    // The GZIPInputStream constructor reads the gzip header here. If that fails,
                    // the error is logged and IllegalArgumentException is thrown.
                    try {
                        in = new GZIPInputStream(in);
                    } catch (IOException e) {
                        SLogger.dbg(TAG, slotId, "overrideConfiguration, " + e.getMessage(),
                                LoggerTopic.MODULE);
                        throw new IllegalArgumentException("Invalid gzip stream: " + e.getMessage()); //$NON-NLS-1$
                    }
                }
            }

            // This check runs after the gzip header has been read, and contentType must not be
            // null. Values such as "application/xml" or "text/plain; charset=UTF-8" pass.
            if (!contentType.contains("xml") &&
                !contentType.contains("text/plain")) {
                throw new IllegalArgumentException("Unsupported content type:" + contentType);
            }

            Document document = XmlUtil.parse(slotId, in);
            // getElementsByTagName searches the whole document in document order, so the
            // provisioning element need not be the document root, and only the first match is
            // used.
            NodeList nodeList = document.getElementsByTagName(CONFIG_XML_ROOT_NAME);
            if (nodeList.getLength() == 0) {
                throw new IllegalArgumentException("wap-provisioningdoc is not existing");
            }

            Node confDoc = nodeList.item(0);
            ConfDocument decodedConfDoc = ConfDocumentDecoder.get().decode(confDoc.getChildNodes());
            // A provisioning element without decodable child components is rejected before
            // anything is persisted.
            if (decodedConfDoc.getComponents().isEmpty()) {
                throw new IllegalArgumentException("confDoc does not contain any sub tags");
            }

            // The whole provisioning element is also kept as serialized XML. It is stored as
            // parameter doc inside characteristic xDevProv, with both the parent link and the
            // child entry set, then added to the decoded document and persisted for this slot.
            String transformedXml = XmlUtil.transformString(confDoc);
            ConfComponent confParm = new ConfParm("doc", transformedXml);
            ConfCharacteristic characteristic = new ConfCharacteristic("xDevProv");
            confParm.setParent(characteristic);
            characteristic.add(confParm);
            decodedConfDoc.addComponent(characteristic);
            // The configuration is persisted before the service is notified, so a RemoteException
            // below leaves the new configuration stored but not announced to the service.
            IConfPersistManager.getInstance(mContext, slotId).getManageInterface().update(decodedConfDoc);

            // Notify DeviceProvisioningService of changes in configuration.
            try {
                // The service receives the same serialized XML that was stored under xDevProv.
                mDeviceProvisioning.overrideConfiguration(slotId, transformedXml);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "overrideConfiguration, " + e.getMessage(),
                        LoggerTopic.MODULE);
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public void overrideAutoConfigurationClient(int slotId, String uaName, String uaVendor,
            String uaModel, String uaSwVersion) {
        if (mDeviceProvisioning != null) {
            try {
                mDeviceProvisioning.overrideAutoConfigurationClient(slotId, uaName, uaVendor,
                        uaModel, uaSwVersion);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "overrideAutoConfigurationClient, " + e.getMessage(),
                        LoggerTopic.MODULE);
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public String getClientRcsVersion(int slotId) {
        if (mDeviceProvisioning != null) {
            try {
                return mDeviceProvisioning.getClientRcsVersion(slotId);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "getClientRcsVersion, " + e.getMessage(),
                        LoggerTopic.MODULE);
                // On RemoteException an empty string is returned, which callers cannot tell apart
                // from an empty version reported by the service.
                return "";
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }

    @Override
    public String getClientRcsProfile(int slotId) {
        if (mDeviceProvisioning != null) {
            try {
                return mDeviceProvisioning.getClientRcsProfile(slotId);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, slotId, "getClientRcsProfile, " + e.getMessage(),
                        LoggerTopic.MODULE);
                // Uses the same fallback as getClientRcsVersion: an empty string on
                // RemoteException.
                return "";
            }
        } else {
            throw new IllegalStateException("Service is not ready.");
        }
    }
}
