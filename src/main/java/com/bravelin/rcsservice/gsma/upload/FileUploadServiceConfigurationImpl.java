/*
 * Keeps one configuration object per SIM slot in a static SparseArray, created lazily by
 * getInstance and reused afterwards. Each instance reports the maximum upload size taken from that
 * slot's IFileTransferConfiguration.
 */
package com.bravelin.rcsservice.gsma.upload;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.upload.IFileUploadServiceConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;

/**
 * File Upload service configuration
 */
public class FileUploadServiceConfigurationImpl extends IFileUploadServiceConfiguration.Stub {
	public static final SparseArray<FileUploadServiceConfigurationImpl> sMe =
							new SparseArray<FileUploadServiceConfigurationImpl>();
	private final int mSlotId;
	private final IFileTransferConfiguration mFileTransferConfiguration;

	/**
	 * Class-level synchronization means that two first calls for the same slot create only one
	 * instance, and every later call returns the cached one.
	 */
	public static synchronized FileUploadServiceConfigurationImpl getInstance(Context context, int slotId) {
		if ( sMe.indexOfKey(slotId) < 0) {
			sMe.put(slotId, new FileUploadServiceConfigurationImpl(context, slotId));
		}

		return sMe.get(slotId);
	}

	FileUploadServiceConfigurationImpl(Context context, int slotId) {
		mSlotId = slotId;
		mFileTransferConfiguration = IFileTransferConfiguration.getInstance(context, slotId);
	}
	@Override
	public long getMaxSize() {
		// The limit is the general file-transfer maximum, not a value specific to uploads.
		return mFileTransferConfiguration.getMaxSizeFileTr();
	}

}
