/*
 * Serves a binder interface that reports and changes file-transfer settings for one SIM slot, one
 * instance per slot. Each getter and setter passes straight through to the slot's
 * IFileTransferConfiguration, fetched once when the instance is built. Instances are cached in a
 * static SparseArray keyed by slot id and handed out by getInstance. The image resize option
 * crosses the binder as an int and is converted to and from the nested enum.
 */
package com.bravelin.rcsservice.gsma.filetransfer;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;

public class FileTransferServiceConfigurationImpl extends IFileTransferServiceConfiguration.Stub {
    /**
     * Cache keyed by slot id; shown code only adds entries, never removes them.
     */
    public static final SparseArray<FileTransferServiceConfigurationImpl> sMe = new SparseArray<>();
    private final int mSlotId;
    private final IFileTransferConfiguration mFileTransferConfiguration;

    /**
     * Package-private, so other classes should reach instances through getInstance to keep one per
     * slot.
     */
    FileTransferServiceConfigurationImpl(Context ctx, int slotId) {
        mSlotId = slotId;
        mFileTransferConfiguration = IFileTransferConfiguration.getInstance(ctx, slotId);
    }

    /**
     * Get the singleton instance for the given slot
     */
    public static synchronized FileTransferServiceConfigurationImpl getInstance(Context ctx, int slotId) {
        // indexOfKey returns a negative value when the slot is absent; the static synchronized
        // method makes concurrent first calls for one slot create a single instance. The ctx is
        // used only on that first call, and later calls return the cached object whatever ctx they
        // pass.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new FileTransferServiceConfigurationImpl(ctx, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public long getWarnSize() {
        return mFileTransferConfiguration.getFtWarnSize();
    }

    @Override
    public long getMaxSize() {
        return mFileTransferConfiguration.getMaxSizeFileTr();
    }

    @Override
    public long getMaxAudioMessageDuration() {
        return mFileTransferConfiguration.getMaxAudioMessageDuration();
    }

    @Override
    public boolean isAutoAcceptEnabled() {
        return mFileTransferConfiguration.isFtAutoAccept();
    }

    @Override
    public void setAutoAccept(boolean enabled) {
        // Writes through to the slot's configuration object, which later isAutoAcceptEnabled calls
        // read from.
        mFileTransferConfiguration.setAutoAccept(enabled);
    }

    @Override
    public boolean isAutoAcceptModeChangeable() {
        return mFileTransferConfiguration.isAutoAcceptModeChangeable();
    }

    @Override
    public boolean isAutoAcceptInRoamingEnabled() {
        return mFileTransferConfiguration.isAutoAcceptInRoamingEnabled();
    }

    @Override
    public void setAutoAcceptInRoaming(boolean enabled) {
        mFileTransferConfiguration.setAutoAcceptInRoaming(enabled);
    }

    @Override
    public int getImageResizeOption() {
        // Enum to int through getInt, e.g. NEVER_RESIZE gives 2.
        return mFileTransferConfiguration.getImageResizeOption().getInt();
    }

    @Override
    public void setImageResizeOption(int imageResizeOption) {
        // Unknown ints fall back to ALWAYS_RESIZE, so setImageResizeOption(5) followed by
        // getImageResizeOption may return 0 rather than 5.
        ImageResizeOption resizeOption = ImageResizeOption.getEnumByInt(imageResizeOption);
        mFileTransferConfiguration.setImageResizeOption(resizeOption);
    }

    @Override
    public int getMaxFileTransfers() {
        return mFileTransferConfiguration.getMaxFileTransfers();
    }

    @Override
    public boolean isGroupFileTransferSupported() {
        return mFileTransferConfiguration.isGroupFileTransferSupported();
    }

    @Override
    public long getExtMSRPMaxSizeFileTr() {
        return mFileTransferConfiguration.getExtMSRPMaxSizeFileTr();
    }

    @Override
    public long getExtMSRPFtWarnSize() {
        return mFileTransferConfiguration.getExtMSRPFtWarnSize();
    }

    @Override
    public String getFtDefaultMech() {
        return mFileTransferConfiguration.getFtDefaultMech();
    }

    @Override
    public long getMaxSizeFileTrIncoming() {
        return mFileTransferConfiguration.getMaxSizeFileTrIncoming();
    }

    @Override
    public long getExtMSRMaxSizeFileTrIncoming() {
        return mFileTransferConfiguration.getExtMSRMaxSizeFileTrIncoming();
    }

    @Override
    public long getExtMaxSize() {
        // Delegates to getMaxSize of the configuration, a different call from the getMaxSizeFileTr
        // used by getMaxSize above.
        return mFileTransferConfiguration.getMaxSize();
    }

    /**
     * Option of resizing image enum
     */
    public enum ImageResizeOption {
        /**
         * Always resize image
         */
        ALWAYS_RESIZE(0),
        /**
         * Always ask
         */
        ALWAYS_ASK(1),
        /**
         * Never resize image
         */
        NEVER_RESIZE(2);

        /**
         * Int code of each constant, the form used across the binder.
         */
        private final int value;

        private ImageResizeOption(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }

        /**
         * Convert an int value to the enum, ALWAYS_RESIZE if no value matches
         */
        public static ImageResizeOption getEnumByInt(int i) {
            // Scans values() in declaration order and returns the first constant whose code equals
            // i; with no match, e.g. i = -1, the ALWAYS_RESIZE default is returned.
            ImageResizeOption result = ALWAYS_RESIZE;
            for (ImageResizeOption e : ImageResizeOption.values()) {
                if (e.value == i) {
                    return e;
                }
            }
            return result;
        }
    }
}// end of class
