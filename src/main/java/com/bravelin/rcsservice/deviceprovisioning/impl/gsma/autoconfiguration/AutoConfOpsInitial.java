/*
 * Runs the initial auto-configuration step for one SIM slot: a request is sent as soon as one is
 * asked for, incoming SMS are only logged, and the target URL is just the client's configured
 * protocol and FQDN, with no path.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Handle auto-configuration initial procedure.
 */
public class AutoConfOpsInitial extends AutoConfOps {
    private static final String TAG = "[DEVP]";

    public AutoConfOpsInitial(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        // Sends right away, without waiting for any SMS first.
        sendRequest();
    }

    @Override
    protected void onSmsReceived(ShortMessage message) {
        SLogger.dbg(TAG, mSlotId, "No Operation", LoggerTopic.MODULE);
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        String protocol = getClient().getProperties().getProtocol();
        String fqdn = getClient().getProperties().getFqdn();
        return new URL(protocol + "://" + fqdn);
    }

    @Override
    public Map getHeaders() {
        // A fresh empty map each call, so no extra headers are added.
        Map<String, String> headers = new HashMap<>();
        return headers;
    }
}
