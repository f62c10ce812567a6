/*
 * Overrides only the disabled-until-user-request state. It runs the same store, schedule and
 * transfer sequence as the base class's common path, but also clears the stored token and leaves
 * the stored RCS-disabled state alone. Any exception raised along the way is caught and reported
 * as error -12. Every other state behaves as in ActionConfigDefault.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Date;

/**
 * Verizon variant of ActionConfigDefault.
 *
 */
public class ActionConfigVzw extends ActionConfigDefault {

    private static final String TAG = "[DEVP]";

    ActionConfigVzw(AutoConfiguration config, AutoConfigurationHelper helper,
            IConfigurationAdaptor adaptor) {
        super(config, helper, adaptor);
    }

    /**
     * Stores the received document, clears the stored token and schedules the next request.
     */
    @Override
    public void onDisabledUntilUserRequest() {
        try {
            ConfDocument confDocument = getConfigDocument();
            getAutoConfigurationHelper().updateConfigDocument(confDocument);
            // Clearing the token with an empty string is the step this path adds to the base
            // sequence.
            getAutoConfigurationHelper().updateStoredToken("");

            final int docVersVersion = confDocument.getVersVersion();
            final long docVersValidity = confDocument.getVersValidity();
            getAutoConfiguration().updateClientProperties(docVersVersion);

            // Set current time as available request time with VersValidity (sec.)
            long from = System.currentTimeMillis();
            long offset = getAutoConfigurationHelper().calculateRetryValidity(docVersValidity);
            // Same conversion as the base class: a validity offset of 60 seconds gives a target
            // 60,000 ms after the current time.
            long nextExecutionTime = from + (1000 * offset);

            Date now = new Date(from);
            Date targetExecutionTime = new Date(nextExecutionTime);

            SLogger.dbg(TAG, getAutoConfiguration().mSlotId,
                    "onDisabledUntilUserRequest,"
                            + "now: " + now + "/"
                            + "target: " + targetExecutionTime,
                    LoggerTopic.MODULE);

            setAvailableRequestTimeMillis(targetExecutionTime.getTime());
            getListener().onRetryRequested(targetExecutionTime);
            transferConfig();
        }catch (Exception e){
            SLogger.dbg(TAG, getAutoConfiguration().mSlotId, e.getMessage(),
                    LoggerTopic.ABNORMAL_EVENT);
            // Any failure, such as a null document or a missing "doc" component, ends here, and
            // onError reports FAILED with OTHER_ERROR. Steps that finished before the exception,
            // such as storing the document, are not undone.
            onError(-12);
        }
    }
}
