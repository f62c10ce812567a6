package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.util.concurrent.ScheduledExecutorService;

/**
 * When the provisioning manager is ready, this resolver hands an externally supplied configuration
 * stream to the manager for this slot.
 */
public class ResolveOverrideConfiguration extends DeviceProvisioningManagerResolverBase {

    private final String mContentType;
    private final String mEncoding;
    /**
     * The stream is held unread until onReady, then passed to the manager as is; this class never
     * closes it.
     */
    private final InputStream mConfiguration;

    /**
     * Constructs a new {@code this} with the specified collaborator
     *
     * @param slotId        the slot identifier
     * @param instance      the instance of manager for provisioning
     * @param scheduler     the scheduler
     * @param encoding      the specified encoding scheme
     * @param contentType   the specified content type
     * @param configuration the specified configuartion
     */
    public ResolveOverrideConfiguration(int slotId,
                                        DeviceProvisioningManager instance,
                                        ScheduledExecutorService scheduler,
                                        String encoding,
                                        String contentType,
                                        InputStream configuration) {
        super(slotId, instance, scheduler);

        mContentType = contentType;
        mEncoding = encoding;
        mConfiguration = configuration;
    }

    /**
     * This method is invoked when the manager for provisioning is ready.
     */
    @Override
    protected void onReady() {

        try {

            // The constructor takes encoding before contentType, and both are Strings, so swapping
            // them at a call site compiles silently.
            getManager().overrideConfiguration(
                    mSlotId,
                    mEncoding,
                    mContentType,
                    mConfiguration);

        } catch (Exception e) {

            // Failures are only logged under the note tag and not reported back.
            SLogger.dbg("[DEVP][NOTE]", mSlotId, e.getMessage(), e);
        }
    }
}
