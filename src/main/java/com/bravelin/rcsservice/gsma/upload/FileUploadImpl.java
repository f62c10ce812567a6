/*
 * FileUploadImpl puts one IFileUploadManager behind the IFileUpload binder interface and also acts
 * as that manager's listener. The query and abort calls pass straight to the manager. Manager
 * callbacks become state codes or progress values, which go to the shared
 * GsmaFileUploadListenerHandler keyed by the manager's upload id. The aborted, failed and success
 * callbacks first drop the upload from the owning FileUploadServiceImpl's cache, so later lookups
 * there return nothing.
 */
package com.bravelin.rcsservice.gsma.upload;

import android.net.Uri;

import com.garvivan.services.rcs.upload.FileUploadInfo;
import com.garvivan.services.rcs.upload.IFileUpload;
import com.bravelin.rcsservice.datamodels.types.gsma.upload.FileUpload;
import com.bravelin.rcsservice.interfaces.filetransfer.FileUploadManagerListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileUploadManager;

/**
 * File Upload implementation
 */
public class FileUploadImpl extends IFileUpload.Stub implements FileUploadManagerListener {
	private final IFileUploadManager mUploadManager;
	private final GsmaFileUploadListenerHandler mGsmaFileUploadListenerHandler;
	private final FileUploadServiceImpl mFileUploadServiceImpl;

	/**
	 * Package-private, built by FileUploadServiceImpl.uploadFile, which then registers the new
	 * object as the manager's listener and starts the upload.
	 */
	FileUploadImpl(IFileUploadManager uploadManager, GsmaFileUploadListenerHandler gsmaFileUploadListenerHandler,
			FileUploadServiceImpl fileUploadServiceImpl) {
		mUploadManager = uploadManager;
		mGsmaFileUploadListenerHandler = gsmaFileUploadListenerHandler;
		mFileUploadServiceImpl = fileUploadServiceImpl;
	}

	@Override
	public String getUploadId() {
		return mUploadManager.getUploadId();
	}

	@Override
	public Uri getFile() {
		return mUploadManager.getFileUri();
	}

	@Override
	public FileUploadInfo getUploadInfo() {
		return mUploadManager.getUploadInfo();
	}

	@Override
	public int getState() {
		return mUploadManager.getFileState();
	}

	@Override
	public void abortUpload() {
		mUploadManager.abortUpload();
	}

	@Override
	public void handleUploadInitiating() {
		setUploadState(FileUpload.State.INITIATING);

	}

	@Override
	public void handleUploadStarted() {
		setUploadState(FileUpload.State.STARTED);

	}

	@Override
	public void handleUploadAborted() {
		mFileUploadServiceImpl.removeFileFromCacheMap(mUploadManager.getUploadId());
		setUploadState(FileUpload.State.ABORTED);

	}

	@Override
	public void handleUploadFail() {
		mFileUploadServiceImpl.removeFileFromCacheMap(mUploadManager.getUploadId());
		setUploadState(FileUpload.State.FAILED);
	}

	@Override
	public void handleUploadSuccess(FileUploadInfo info) {
		// The cache entry is removed before any notification goes out, so a listener reacting to
		// TRANSFERRED no longer finds this upload through getFileUpload.
		mFileUploadServiceImpl.removeFileFromCacheMap(mUploadManager.getUploadId());
		setUploadState(FileUpload.State.TRANSFERRED);
		// Success sends two events, the state change first and then onUploaded carrying the
		// manager's result info.
		mGsmaFileUploadListenerHandler.onUploaded(mUploadManager.getUploadId(), info);
	}

	@Override
	public void handleOnProgressUpdate(long currentSize, long totalSize) {
		// Sizes are forwarded unchanged, and progress does not produce a state change.
		mGsmaFileUploadListenerHandler.onProgressUpdate(mUploadManager.getUploadId(), currentSize, totalSize);
	}

	/**
	 * The enum is sent as its int code from getInt, tagged with the current upload id.
	 */
	void setUploadState(FileUpload.State state) {
		mGsmaFileUploadListenerHandler.onStateChanged(mUploadManager.getUploadId(), state.getInt());
	}
}
