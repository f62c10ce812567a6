/*
 * Serves the IFileUploadService binder for one slot: it checks whether uploading is possible,
 * starts uploads, tracks running ones and registers listeners. uploadFile builds a FileInfo and an
 * IFileUploadManager, wraps them in a FileUploadImpl, caches it by upload id, attaches it as the
 * manager's listener and starts the transfer. When the upload ends, the FileUploadImpl removes
 * itself through removeFileFromCacheMap. Listeners go to the GsmaFileUploadListenerHandler that is
 * handed to every FileUploadImpl this service creates. Apart from getServiceVersion and the
 * listener null checks, failures are logged and rethrown as a bare RemoteException.
 */
package com.bravelin.rcsservice.gsma.upload;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.upload.IFileUpload;
import com.garvivan.services.rcs.upload.IFileUploadListener;
import com.garvivan.services.rcs.upload.IFileUploadService;
import com.garvivan.services.rcs.upload.IFileUploadServiceConfiguration;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.gsma.CommonServiceConfigurationImpl;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileUploadManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * File Upload service implementation
 */
public class FileUploadServiceImpl extends IFileUploadService.Stub {
	private static final String TAG = "[GSMA][FU##]";
	private final Context mContext;
	private final GsmaFileUploadListenerHandler mGsmaFileUploadListener;
	private final int mSlotId;
	/**
	 * Keyed by upload id. The LinkedHashMap keeps insertion order, so getFileUploads lists uploads
	 * in the order they were started. Entries leave only when an upload aborts, fails or succeeds,
	 * or when starting it throws. All access is synchronized on the map itself.
	 */
	private final HashMap mFileUploadCacheMap = new LinkedHashMap();


	public FileUploadServiceImpl(Context context, int slotId) {
		SLogger.dbg(TAG, slotId, "Constructor");
		mContext = context;
		mSlotId = slotId;
		// The handler is looked up by slot id and is the same object later given to each new
		// FileUploadImpl, so listeners added here see events from those uploads.
		mGsmaFileUploadListener = GsmaFileUploadListenerHandler.getInstance(slotId);
	}

	@Override
	public IFileUploadServiceConfiguration getConfiguration() throws RemoteException {
		SLogger.dbg(TAG, mSlotId, "getConfiguration");
		try {
			return FileUploadServiceConfigurationImpl.getInstance(mContext, mSlotId);
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in getConfiguration: " + e);
			throw new RemoteException();
		}
	}

	@Override
	public boolean canUploadFile() throws RemoteException {
		// The result stays false when the slot is not registered, and a registered slot returns
		// the profile's HTTP file-transfer flag.
		boolean canUpload = false;
		try {
			IRcsRegistration iRcsRegistration = IRcsRegistration.getInstance(mContext, mSlotId);
			if (!iRcsRegistration.isRegistered()) {
				return canUpload;
			}

			IRcsProfileManager iRcsProfileManager = IRcsProfileManager.getInstance(mContext, mSlotId);

			canUpload = iRcsProfileManager.getProfile().getChatServiceRule().isSupportFtHttp();
		} catch (RcsProfileIllegalStateException e) {
			// A profile that is not ready surfaces as a RemoteException, not as false.
			SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
			throw new RemoteException();
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in canUploadFile: " + e);
			throw new RemoteException();
		}
		return canUpload;
	}

	@Override
	public List getFileUploads() throws RemoteException {
		List <IBinder> fileUploadList;
		try {
			// The list is built under the lock, so it is a snapshot: uploads that finish
			// afterwards stay in the returned list. It follows the order in which the uploads
			// started.
			synchronized (mFileUploadCacheMap) {
				fileUploadList = new ArrayList(mFileUploadCacheMap.size());
				Iterator iter = mFileUploadCacheMap.values().iterator();
				while (iter.hasNext()) {
					IFileUpload fileUpload = (IFileUpload) iter.next();
					fileUploadList.add(fileUpload.asBinder());
				}
			}
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in getFileUploads: " + e);
			throw new RemoteException();
		}
		return fileUploadList;
	}

	@Override
	public IFileUpload getFileUpload(String uploadId) throws RemoteException {
		IFileUpload fileUpload = null;
		try {
			synchronized (mFileUploadCacheMap) {
				// Returns null for an unknown id and also for an upload that has already ended,
				// because its entry was removed.
				fileUpload = (IFileUpload) mFileUploadCacheMap.get(uploadId);
			}
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in getFileUpload: " + e);
			throw new RemoteException();
		}
		return fileUpload;
	}

	@Override
	public IFileUpload uploadFile(Uri file, boolean fileIcon) throws RemoteException {
		IFileUpload fileUpload = null;
		try {
			FileInfo uploadFileInfo = new FileInfo(mContext, mSlotId, file, fileIcon);
			IFileUploadManager uploadManager = IFileUploadManager.create(mContext, mSlotId, uploadFileInfo);
			fileUpload = new FileUploadImpl(uploadManager, mGsmaFileUploadListener, this);
			synchronized (mFileUploadCacheMap) {
				// The entry is stored before the listener is attached and the upload is started,
				// so a terminal callback fired during uploadFile removes an entry that already
				// exists instead of one that a later put would recreate.
				mFileUploadCacheMap.put(uploadManager.getUploadId(), fileUpload);
			}
			// The cast holds because fileUpload was created as a FileUploadImpl just above.
			uploadManager.addListener((FileUploadImpl) fileUpload);
			uploadManager.uploadFile();

		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in uploadFile: " + e);
			if (fileUpload != null) {
				synchronized (mFileUploadCacheMap) {
					// Removal is by value, which works whether or not the put ran, and is a no-op
					// if it did not.
					mFileUploadCacheMap.values().remove(fileUpload);
				}
			}
			throw new RemoteException();
		}
		return fileUpload;
	}

	@Override
	public void addEventListener(IFileUploadListener listener) throws RemoteException {
		SLogger.dbg(TAG, mSlotId, "addEventListener");
		// Null is rejected before the try block, so this is the one error that carries a message.
		if (listener == null) {
			throw new RemoteException("listener is null");
		}

		try {
			mGsmaFileUploadListener.addEventListener(listener);
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in addEventListener: " + e);
			throw new RemoteException();
		}
	}

	@Override
	public void removeEventListener(IFileUploadListener listener) throws RemoteException {
		SLogger.dbg(TAG, mSlotId, "removeEventListener");
		if (listener == null) {
			throw new RemoteException("listener is null");
		}

		try {
			mGsmaFileUploadListener.removeEventListener(listener);
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in removeEventListener: " + e);
			throw new RemoteException();
		}
	}

	@Override
	public int getServiceVersion() {
		// The reported service version is fixed at 2.
		int version = 2;
		SLogger.dbg(TAG, mSlotId, "getServiceVersion: " + version);
		return version;
	}

	@Override
	public ICommonServiceConfiguration getCommonConfiguration() throws RemoteException {
		SLogger.dbg(TAG, mSlotId, "getCommonConfiguration");
		try {
			return CommonServiceConfigurationImpl.getInstance(mContext, mSlotId);
		} catch (Exception e) {
			SLogger.dbg(TAG, mSlotId, "Exception in getCommonConfiguration: " + e);
			throw new RemoteException();
		}
	}

	/**
	 * Called by FileUploadImpl on abort, failure or success, and an unknown id leaves the map
	 * unchanged.
	 */
	public void removeFileFromCacheMap(String uploadId) {
		synchronized (mFileUploadCacheMap) {
			mFileUploadCacheMap.remove(uploadId);
		}
	}

}
