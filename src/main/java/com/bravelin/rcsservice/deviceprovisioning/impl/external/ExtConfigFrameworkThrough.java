/*
 * Reads a fixed set of RCS provisioning values from the platform ProvisioningManager for this
 * slot's subscription, and forwards them to the inherited adaptor as one integer-keyed map.
 * prepareExternalEnvironment() creates the manager, registers a change callback that runs on a
 * private single-thread executor, and fills the key list. startInternal() iterates that list, so
 * the environment step has to run first. Each value is read with the getter that matches its
 * declared data type, then stored as an Integer when it parses as one and as the raw string
 * otherwise. destroyInternal() unregisters the callback and shuts the executor down.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.external;

import android.content.Context;
import android.telephony.ims.ImsException;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.datamodels.types.provisioning.DataType;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExtConfigFrameworkThrough extends ExternalConfiguration {
    private static final String TAG = "[DEVP]";

    /**
     * Platform provisioning access for this slot's subscription; null before preparation and again
     * after destroyInternal().
     */
    private ProvisioningManager mProvisionedConfig;

    /**
     * Single thread on which the platform delivers provisioning-change callbacks.
     */
    private ExecutorService mExecutionDelegate;

    /**
     * Assigned only after registration succeeds, so destroyInternal() unregisters only a callback
     * that was actually registered.
     */
    private ProvisioningManager.Callback mConfigChangeCb;

    /**
     * Keys read by startInternal(); built by prepareKeyStrings().
     */
    List<ProvisionedDataType> mTargetKeys;

    public ExtConfigFrameworkThrough(Context context, int slotId,
            DeviceProvisioningCallback listener) {
        super(context, slotId, listener);
    }

    @Override
    protected void prepareExternalEnvironment() {
        SLogger.dbg(TAG, mSlotId, "ExternalEnvironment");

        try {
            mProvisionedConfig = ProvisioningManager.createForSubscriptionId(
                    TelephonyProxy.get().getReceivable().getSubIdFromPhoneId(mSlotId));
            mExecutionDelegate = Executors.newSingleThreadExecutor();
            // The listener receives this object so that change notifications can reach it.
            ProvisioningManager.Callback configChangeCb = new ImsConfigListener(this);

            mProvisionedConfig.registerProvisioningChangedCallback(mExecutionDelegate,
                    configChangeCb);
            mConfigChangeCb = configChangeCb;
        } catch (ImsException e) {
            // A registration failure is only logged, and the method goes on to prepare the key
            // list. mConfigChangeCb then stays null, so destroyInternal() skips the unregister
            // step.
            String message = "ImsException is occurred while registering callback, " + e
                    .getMessage();
            SLogger.dbg(TAG, mSlotId, message, LoggerTopic.ABNORMAL_EVENT);
        }

        prepareKeyStrings();
    }

    private void prepareKeyStrings() {
        // A new list is built on each call, so repeated preparation does not duplicate keys.
        mTargetKeys = new ArrayList<>();
        mTargetKeys.add(ProvisionedDataType.RCS_PUBLISH_TIMER_SEC);
        mTargetKeys.add(ProvisionedDataType.RCS_PUBLISH_OFFLINE_AVAILABILITY_TIMER_SEC);
        mTargetKeys.add(ProvisionedDataType.RCS_PUBLISH_SOURCE_THROTTLE_MS);
        mTargetKeys.add(ProvisionedDataType.USE_GZIP_FOR_LIST_SUBSCRIPTION);
    }

    /**
     * Builds a one-entry provisioning document: a wap-provisioningdoc root holding a single parm
     * element whose name and value attributes carry the key and the value. Returns null if no
     * parser can be configured.
     */
    private Document newChangedConfigDocument(String key, String value) {
        Document doc = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            Element rootElem = doc.createElement("wap-provisioningdoc");
            Element parm = doc.createElement("parm");
            parm.setAttribute("name", key);
            parm.setAttribute("value", value);
            rootElem.appendChild(parm);
            doc.appendChild(rootElem);
        } catch (ParserConfigurationException e) {
            SLogger.dbg(TAG, mSlotId, "ParserConfigurationException", e);
        }

        return doc;
    }

    @Override
    protected void startInternal() {
        Map<Integer, Object> extConfigs = new HashMap<>();
        // Each key is handled on its own. A RuntimeException on one key is logged and the loop
        // moves on, so the map can hold fewer entries than mTargetKeys.
        for (ProvisionedDataType ptype : mTargetKeys) {
            try {
                String orig = "";
                //prepare original values
                if (ptype.getDataType() == DataType.INTEGER) {
                    // Integer-typed keys are read as int and turned into decimal text, so both
                    // branches meet as a string below.
                    int oinum = mProvisionedConfig.
                            getProvisioningIntValue(ptype.getKey());
                    orig = String.valueOf(oinum);
                } else {
                    orig = mProvisionedConfig.
                            getProvisioningStringValue(ptype.getKey());
                }
                String message = "key:" + ptype.name() + " value:" + orig;
                SLogger.dbg(TAG, mSlotId, message, LoggerTopic.MODULE);

                // Case handle to how value should be cast.
                try {
                    // Any value that parses as an int is stored as an Integer, even when it comes
                    // from a string-typed key. For example, "30" becomes 30, while "true" or a
                    // null string fails to parse and is stored as it is.
                    int valInt = Integer.parseInt(orig);
                    extConfigs.put(ptype.getKey(), valInt);
                } catch (NumberFormatException e) {
                    message = "keep as String value. accepted.";
                    SLogger.dbg(TAG, mSlotId, message);
                    extConfigs.put(ptype.getKey(), orig);
                }

            } catch (RuntimeException e) {
                String message = "Unexpected RuntimeException is occurred" + e.getMessage();
                SLogger.dbg(TAG, mSlotId, message, LoggerTopic.ABNORMAL_EVENT);
            }
        }
        String keyCount = "stored value count:" + extConfigs.size();
        SLogger.dbg(TAG, mSlotId, keyCount);
        // The map is sent even when it is empty, for example when every read failed.
        mAdaptor.transferConfiguration(extConfigs, null);
    }

    @Override
    protected void destroyInternal() {
        // Guarded because registration may have failed in prepareExternalEnvironment().
        if (mProvisionedConfig != null && mConfigChangeCb != null) {
            mProvisionedConfig.unregisterProvisioningChangedCallback(mConfigChangeCb);
            mConfigChangeCb = null;
        }
        mProvisionedConfig = null;
        mExecutionDelegate.shutdown();
    }
}
