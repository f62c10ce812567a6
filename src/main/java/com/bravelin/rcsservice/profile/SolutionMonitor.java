package com.bravelin.rcsservice.profile;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;

/**
 * One instance per id, holding the solution values read from the app's assets when that instance
 * is first created.
 */
public class SolutionMonitor {
    public static final SparseArray sMe = new SparseArray();
    private static final String TAG = "[PROF]";
    private static final String SOLUTION_ROOT = "solution";
    private static final String SOLUTION_APPROVAL = SOLUTION_ROOT + "/approval.sol";
    private static final String SOLUTION_TEST = SOLUTION_ROOT + "/test.sol";
    private final Context mContext;
    private final int mSlotId;
    private SolutionInfo mInfo;

    /**
     * Synchronized so that concurrent first calls for one id create a single instance. The context
     * is used only by that first call; later calls return the cached instance unchanged.
     */
    public static synchronized SolutionMonitor getInstance(final Context context, final int subId) {
        if (sMe.indexOfKey(subId) < 0) {
            sMe.put(subId, new SolutionMonitor(context, subId));
        }

        return (SolutionMonitor) sMe.get(subId);
    }

    private SolutionMonitor(final Context context, final int slotId) {
        mContext = context;
        mSlotId = slotId;
        // The approval file wins, and the test file is read only when the approval file cannot be
        // opened. Bad content inside a file does not trigger the fallback, because fromSol handles
        // its own errors.
        if (mContext != null && mContext.getAssets() != null) {
            try {
                // Reads Approval solution
                mInfo = SolutionInfo.fromSol(mContext.getAssets().open(SOLUTION_APPROVAL));
            } catch (IOException e) {
                try {
                    // Reads Test solution
                    mInfo = SolutionInfo.fromSol(mContext.getAssets().open(SOLUTION_TEST));
                } catch (IOException e2) {
                    SLogger.dbg(TAG, mSlotId, SOLUTION_TEST + " failed to load. Check this file.",
                            LoggerTopic.ABNORMAL_EVENT);
                }
            }
        } else {
            // Without a context or assets, mInfo stays null.
            SLogger.dbg(TAG, slotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * @brief Get Device Code concatenated with {@link #getManufacturerCode()} and
     * {@link #getModelCode()}
     */
    public String getDeviceCode() {
        // For example, manufacturer "AB" and model "12" give "AB12". A missing part adds nothing
        // rather than "null".
        return getManufacturerCode() + getModelCode();
    }

    /**
     * @brief Get Manufacturer Code defined in solution file
     */
    public String getManufacturerCode() {
        // A key absent from the file reads as "", never null.
        String res = mInfo != null ? mInfo.getManufacturerCode() : null;
        return res != null ? res : "";
    }

    /**
     * @brief Get Model Code defined in solution file
     */
    public String getModelCode() {
        String res = mInfo != null ? mInfo.getModelCode() : null;
        return res != null ? res : "";
    }

    /**
     * @brief Check whether the terminal solution is approved or not.
     */
    public boolean isServiceAvailable() {
        return false;
    }

    /**
     * @brief Whether the RCS service is activated by user
     */
    public boolean isServiceActivated(int slotId) {
        return false;
    }

    /**
     * @brief Whether the RCS service activation mode can be changed by user
     */
    public boolean isServiceActivationModeChangeable(int slotId) {
        return false;
    }

    /**
     * @brief Whether the RCS Service of the given SIM card already started.
     */
    public boolean isServiceStarted(int slotId) {
        return false;
    }

    /**
     * @param slotId your slotId
     * @param feature feature to check for the start of the feature corresponding to the provided
     *                feature
     * @return true if the given feature is already started. false otherwise. <br>
     * see {@link SolutionInfo#BITMASK_CAPABILITY},
     * {@link SolutionInfo#BITMASK_CHAT}, {@link SolutionInfo#BITMASK_FILETRANSFER},
     * {@link SolutionInfo#BITMASK_IMAGESHARE}, {@link SolutionInfo#BITMASK_VIDEOSHARE}.
     * {@link SolutionInfo#BITMASK_GEOLOCSHARE},
     * {@link SolutionInfo#BITMASK_CHATBOT} for supported feature.
     */
    public boolean isFeatureStarted(int slotId, int feature) {
        return false;
    }

    /**
     * @brief Whether the RCS Feature(ex. chat, filetransfer) activation mode can be changed by user
     */
    public boolean isFeatureActivationModeChangeable(int slotId) {
        return false;
    }
}
