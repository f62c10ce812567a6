/*
 * Answers broadcast queries from the RCS client about API compatibility, service start state and
 * activation mode, and applies activation-mode change requests. onReceive dispatches on the intent
 * action. Each query writes its answer as an extra onto the received intent, restricts delivery to
 * the client package and broadcasts it back as the current user. Compatibility is decided by
 * looking up the requested service name in compatibilityMap and asking the IClientAPICompatibility
 * handler found there.
 */
package com.bravelin.rcsservice.gsma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.gsma.capability.CapabilityServiceImpl;
import com.bravelin.rcsservice.gsma.chat.ChatServiceImpl;
import com.bravelin.rcsservice.gsma.contact.ContactServiceImpl;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferServiceImpl;
import com.bravelin.rcsservice.gsma.history.HistoryServiceImpl;
import com.bravelin.rcsservice.gsma.maap.ChatbotServiceImpl;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Map;

public class GsmaServiceIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "[GSMA]";
    /**
     * -1 marks a missing int extra in compatibility requests, and it is also passed as the slot id
     * in every log call here.
     */
    private static final int INVALID_EXTRA = -1;
    private static final String CLIENT_PACKAGE_NAME = "com.bravelin.rcs.client";
    /**
     * Maps a service implementation's simple class name to its compatibility handler and is filled
     * once by the static block. The map is raw, so isCompatible casts what it gets back.
     */
    private static final Map compatibilityMap = new HashMap<>();
    // Only the "GSMA" codename with API version 1 or 2 is accepted
    private static final IClientAPICompatibility compatibilityCodes =
        (serviceName, codename, version, increment) -> {
        boolean isCompatible = false;
        // Any other codename, including null, returns false without logging.
        if ("GSMA".equals(codename)) {
            if (version == 1 || version == 2) {
                SLogger.dbg(TAG, INVALID_EXTRA, "IClientAPICompatibility, isCompatible: true");
                isCompatible = true;
            } else {
                SLogger.dbg(TAG, INVALID_EXTRA, "IClientAPICompatibility, isCompatible: default false");
            }
        }
        return isCompatible;
    };

    static {
        // These six service names are the only ones that can be checked, and they all share the
        // same handler.
        compatibilityMap.put(CapabilityServiceImpl.class.getSimpleName(), compatibilityCodes);
        compatibilityMap.put(ContactServiceImpl.class.getSimpleName(), compatibilityCodes);
        compatibilityMap.put(ChatServiceImpl.class.getSimpleName(), compatibilityCodes);
        compatibilityMap.put(FileTransferServiceImpl.class.getSimpleName(), compatibilityCodes);
        compatibilityMap.put(HistoryServiceImpl.class.getSimpleName(), compatibilityCodes);
        compatibilityMap.put(ChatbotServiceImpl.class.getSimpleName(), compatibilityCodes);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SLogger.dbg(TAG, INVALID_EXTRA, "onReceive, Intent Received: ", intent);
        // Slot 0's registration is used for every action below.
        final IRcsRegistration registration = IRcsRegistration.getInstance(context, 0);
        final String action = intent.getAction();
        // A broadcast with no action cannot be dispatched, so it is dropped without a reply.
        if (action == null) {
            SLogger.dbg(TAG, INVALID_EXTRA, "onReceive, action is null");
            return;
        }
        if (context == null) {
            SLogger.dbg(TAG, INVALID_EXTRA, "Context is not ready");
            return;
        }

        switch (action) {
            case "com.garvivan.services.rcs.action.GET_COMPATIBILITY": {
                final boolean result = isCompatible(intent.getStringExtra("get_compatibility_service"),
                        intent.getStringExtra("get_compatibility_codename"),
                        intent.getIntExtra("get_compatibility_version", INVALID_EXTRA),
                        intent.getIntExtra("get_compatibility_increment", INVALID_EXTRA));

                // The reply reuses the incoming intent, so it keeps the original action and
                // request extras alongside get_compatibility_response.
                intent.putExtra("get_compatibility_response", result);
                intent.setPackage(CLIENT_PACKAGE_NAME);
                context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
                break;
            }
            case "com.garvivan.services.rcs.action.GET_SERVICE_STARTING_STATE": {
                final boolean status = registration.getServiceStartedStatus();
                intent.putExtra("get_service_starting_state", status);
                intent.setPackage(CLIENT_PACKAGE_NAME);
                context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
                break;
            }

            case "com.garvivan.services.rcs.action.GET_ACTIVATION_MODE_CHANGEABLE": {
                final boolean status = registration.getActivationModeChangeableStatus();
                intent.putExtra("get_activation_mode_changeable", status);
                intent.setPackage(CLIENT_PACKAGE_NAME);
                context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
                break;
            }

            case "com.garvivan.services.rcs.action.GET_ACTIVATION_MODE": {
                // Reports only the IS_RCS_ACTIVATED user mode.
                final boolean status = registration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED);
                intent.putExtra("get_activation_mode", status);
                intent.setPackage(CLIENT_PACKAGE_NAME);
                context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
                break;
            }

            case "com.garvivan.services.rcs.action.SET_ACTIVATION_MODE": {
                // A missing extra reads as false, which is a request to deactivate.
                final boolean status = intent.getBooleanExtra("set_activation_mode", false);

                // The changeable check runs first, and a refused request returns without any reply
                // broadcast.
                if (!registration.getActivationModeChangeableStatus()) {
                    SLogger.dbg(TAG, INVALID_EXTRA, "onReceive, setActivationMode : Cannot change activation mode - permission denied!");
                    return;
                }

                final boolean currentStatus = registration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED);
                // Skips the write when nothing would change, for example when true is requested
                // while RCS is already activated.
                if (status == currentStatus) {
                    SLogger.dbg(TAG, INVALID_EXTRA, "onReceive, setActivationMode : Already set to: " + status);
                    return;
                }

                // Unlike the query actions, a successful change sends no reply broadcast.
                registration.setActivationMode(status);
                break;
            }

            default:
                SLogger.dbg(TAG, INVALID_EXTRA, "onReceive, Unknown Intent", intent);
        }
    }

    private boolean isCompatible(final String serviceName,
                                 final String codename,
                                 final int version,
                                 final int increment) {
        SLogger.dbg(TAG, INVALID_EXTRA, "isCompatible, serviceName: " + serviceName
                + ", codename: " + codename
                + ", version: " + version
                + ", increment: " + increment);
        // A null or empty name, or any -1 int, rejects the request before the map lookup, so a
        // sender that really passes -1 as version or increment is treated as if the extra were
        // missing.
        if (TextUtils.isEmpty(serviceName)
                || TextUtils.isEmpty(codename)
                || version == INVALID_EXTRA
                || increment == INVALID_EXTRA) {
            return false;
        }
        final IClientAPICompatibility handler
                = (IClientAPICompatibility) compatibilityMap.get(serviceName);
        // An unknown service name finds no handler and yields false. For example, ChatServiceImpl
        // with codename GSMA, version 2 and increment 0 gives true, while version 3 gives false.
        // The increment only has to be present, because its value is never checked.
        return handler != null && handler.isCompatible(serviceName, codename, version, increment);
    }

    interface IClientAPICompatibility {
        boolean isCompatible(final String serviceName,
                             final String codename,
                             final int version,
                             final int increment);
    }
}
