/*
 * Keeps one slot's file transfers keyed by transfer id in insertion order. Every read, add and
 * remove locks on the map, so calls from different threads do not interleave. Adding an id that is
 * already present replaces the earlier transfer.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.log.SLogger;

import java.util.LinkedHashMap;
import java.util.Map;

public class FtHttpCache implements IFtHttpCache {

	private static final String TAG = "[FT##]";

	private final int mSlotId;
	private final Map<String, IFtHttp> mCacheMap = new LinkedHashMap<>();

	public FtHttpCache(final int slotId) {
		mSlotId = slotId;
	}

	@Override
	public IFtHttp getFtHttp(final String transferId) {
		// Returns null for an unknown id and logs the miss.
		synchronized (mCacheMap) {
			final IFtHttp ftHttp = mCacheMap.get(transferId);
			if (ftHttp == null) {
				SLogger.dbg(TAG, mSlotId, "ftHttp not found in mCacheMap");
			}
			return ftHttp;
		}
	}

	@Override
	public void addFtHttp(final String transferId, final IFtHttp ftHttp) {
		synchronized (mCacheMap) {
			SLogger.dbg(TAG, mSlotId, "addFtHttp, transferId: " + transferId);
			mCacheMap.put(transferId, ftHttp);
		}
	}

	@Override
	public void removeFtHttp(final String transferId) {
		synchronized (mCacheMap) {
			SLogger.dbg(TAG, -1, "removeFtHttp, transferId: " + transferId);
			mCacheMap.remove(transferId);
		}
	}
}
