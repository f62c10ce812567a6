/*
 * Manages the connection lifecycle of one MSRP session for MsrpSession, keeping no session state
 * of its own and reading and writing the parent's fields instead. initMsrpSessionModule must run
 * first: it creates the connectivity handler, the message maps, the listeners and the TLS decision
 * that the other methods rely on. open validates addresses and paths, initialises an active or
 * passive connection and starts the parent. run then establishes the connection and feeds incoming
 * bytes to a parser until mResult turns false. close tears everything down and reports state 3.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.connection.msrp.MsrpSessionInterface;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IParsableMessageHandler;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;

/**
 * API to access MSRP Operations
 *
 */
public class MsrpSessionHelper {

	private static final String TAG = "[CONN][MSRP]";
	/**
	 * Holds all session state; every method here mutates this object's fields.
	 */
	private final MsrpSession mParent;
	Context mContext;
	int mSlotId;

	public MsrpSessionHelper(Context context, int slotId, MsrpSession parent) {
		mContext = context;
		mSlotId = slotId;
		mParent = parent;
	}

	/**
	 * Get the URI MSRP Path.
	 *
	 * @return URI The URI representation of MSRP Path
	 */
	String getPathUri() {

		// The path URI is fetched once and cached in mFromPath, and mConnectivityHandler must
		// already exist.
		if (null == mParent.mFromPath) {
			mParent.mFromPath = mParent.mConnectivityHandler.retrievePathUri(mParent.mLocalPort,
					"tcp", mParent.mSessionId);
		}

		SLogger.dbg(TAG, mSlotId, " FromPath Uri is: " + mParent.mFromPath);
		return mParent.mFromPath;
	}

	/**
	 * Get the IP address of the network interface used for the MSRP
	 * communication.
	 *
	 * @return The local IP address
	 */
	InetAddress getLocalIpAddress() {

		// The IP string and its type are fetched together on the first call only; later calls
		// reuse the cached string.
		if (null == mParent.mIpAddress) {
			mParent.mIpAddress = mParent.mConnectivityHandler.retrieveIPAddress();
			SLogger.dbg(TAG, mSlotId, "retrieveIPAddress: " + mParent.mIpAddress);
			mParent.mIsIpV6 = mParent.mConnectivityHandler.retrieveIpType();
		}

		InetAddress inetAddr = null;
		// If parsing fails, the exception is printed and null is returned, which open rejects with
		// code 2.
		try {
			inetAddr = InetAddress.getByName(mParent.mIpAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SLogger.dbg(TAG, mSlotId, "getLocalIpAddress: " + inetAddr);
		return inetAddr;
	}

	/**
	 * Init MSRP session.
	 *
	 * @param toPath
	 *             MSRP PATH Header destination URI
	 * @param inMsrpSessionInterface
	 *             Callback for session state changes
	 */
	void initMsrpSessionModule(String toPath, MsrpSessionInterface inMsrpSessionInterface) {
		SLogger.dbg(TAG, mSlotId, "initMsrpSessionModule, toPath: " + toPath);

		// This replaces any earlier handler, so it must come before getPathUri or
		// getLocalIpAddress use it.
		mParent.mConnectivityHandler = new MsrpConnectivityHandler(mContext, mSlotId);
		mParent.mMsrpSessionInterface = inMsrpSessionInterface;
		mParent.mIsOpened = false;

		// List of pending outgoing messages.
		mParent.mOutgoingMessages = new HashMap<String, MsrpMessage>();
		// List of currently receiving messages.
		mParent.mIncomingMessages = new HashMap<String, MsrpMessage>();
		mParent.mListener = new MsrpMessageIntfImpl(mContext, mSlotId, mParent);

		mParent.mIncomingMsrpListener = new IncomingMsrpListenerImpl(mContext, mSlotId, mParent);
		if (null == mParent.mFromPath) {
			mParent.mFromPath = getPathUri();
		}

		if ((null != toPath) && (null != mParent.mFromPath)) {
			mParent.mIsSecured = false;
			if (toPath.contains("msrps")) {
				if (mParent.mFromPath.contains("msrps")) {
					mParent.mIsSecured = true;
				}
			}
		}
		// The toPath argument only feeds the TLS decision; this logs the parent's mToPath, which
		// this method does not set.
		SLogger.dbg(TAG, mSlotId,
				"initMsrpSessionModule, mSessionId: " + mParent.mSessionId + " created for "
						+ mParent.mFromPath + " -> " + mParent.mToPath + " TLS: "
						+ mParent.mIsSecured);
	}

	/**
	 * Open and init MSRP session.
	 *
	 * @param remoteIP
	 *             Remote IP address
	 * @param remotePort
	 *             Remote MSRP port
	 * @param isActive
	 *             Active or Passive mode for connectivity object
	 * @return 0 on success or when nothing to do, otherwise an error code.
	 */
	int open(InetAddress remoteIP, int remotePort,
			boolean isActive) {
		SLogger.dbg(TAG, mSlotId, "open, remoteIp: "
				+ remoteIP + ", remotePort: " + remotePort);

		// The remote IP is stored before validation, so it stays set even when open returns an
		// error.
		mParent.mRemoteIP = remoteIP;
		mParent.mLocalIP = getLocalIpAddress();
		int localPort = mParent.getLocalPort();

		// Any missing address or zero port returns code 2 before the connection state is touched.
		if ((null == mParent.mLocalIP) || (0 == localPort)
				|| (null == mParent.mRemoteIP) || (0 == remotePort)) {
			SLogger.err(TAG, mSlotId,
					"open, Invalid network parameter", LoggerTopic.MODULE);
			return 2;
		}

		if ((null == mParent.mToPath) || (null == mParent.mFromPath)) {
			SLogger.err(TAG, mSlotId, "open, Invalid path parameter", LoggerTopic.MODULE);
			return 2;
		}

		if (mParent.mIsOpened) {
			SLogger.dbg(TAG, mSlotId, "open, Already opened");
			return 0;
		}

		// A true mConnectionState means an earlier open already began connecting, so this returns
		// 0 without initialising again.
		if (mParent.mConnectionState) {
			SLogger.dbg(TAG, mSlotId,
					"open, Trying to connect session");
		} else {
			InetSocketAddress selfAddress = new InetSocketAddress(mParent.mLocalIP, localPort);
			mParent.mServerAddress = new InetSocketAddress(mParent.mRemoteIP, remotePort);

			SLogger.dbg(TAG, mSlotId, "open, mSelfAddress: "
					+ selfAddress + ", mServerAddress: "
					+ mParent.mServerAddress + ", active: " + isActive);

			// This is set before initialising so later open calls see the attempt; it is reset on
			// failure so open can be retried.
			mParent.mConnectionState = true;
			mParent.mIsActive = isActive;

			int result;
			if (isActive) {
				result = mParent.mConnectivityHandler.initialiseActiveConnection(
						selfAddress, mParent.mIsSecured);
			} else {
				result = mParent.mConnectivityHandler.initialisePassiveConnection(
						selfAddress, mParent.mIsSecured);
			}
			// The parent is started only on code 0; any other code is passed back to the caller
			// unchanged.
			if (result == 0) {
				mParent.start();
			} else {
				mParent.mConnectionState = false;
			}
			return result;
		}
		return 0;
	}

	/**
	 * close MSRP session.
	 */
	void close() {
		SLogger.dbg(TAG, mSlotId, "close");
		// Only opened sessions are torn down; in this helper, only a successful active connection
		// sets mIsOpened.
		if (mParent.mIsOpened) {
			// Clearing mResult makes run's read loop stop.
			mParent.mResult = false;
			mParent.mConnectionState = false;
			try {
				mParent.mConnectivityHandler.closeConnection();
				mParent.mInBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mParent.mIsOpened = false;
			mParent.mConnectivityHandler.releaseNetwork();

			// Each pending message is deleted before the maps are emptied or left for discard.
			Iterator<MsrpMessage> iterator = mParent.mOutgoingMessages.values().iterator();
			while (iterator.hasNext()) {
				MsrpMessage msrpMessage = iterator.next();
				msrpMessage.delete();
			}
			mParent.mOutgoingMessages.clear();

			iterator = mParent.mIncomingMessages.values().iterator();
			while (iterator.hasNext()) {
				MsrpMessage msrpMessage = iterator.next();
				msrpMessage.delete();
			}
			// Teardown is reported as state 3 with reason 0.
			mParent.mMsrpSessionInterface.onStateChanged(mParent.mSessionId, 3, 0);
		}
	}

	/**
	 * establish Msrp connection.
	 *
	 * @return
	 *             Connection Result.
	 */
	boolean establishConnection() {
		SLogger.dbg(TAG, mSlotId, "establishConnection");

		// In active mode a failed connect reports state 0 with reason 4; success marks the session
		// opened and sends a dummy message.
		if (mParent.mIsActive) {
			mParent.mResult =
						   mParent.mConnectivityHandler.makeActiveConnection(mParent.mLocalIP,
								   mParent.mServerAddress, mParent.mIsSecured);
			if (!mParent.mResult) {
				mParent.mMsrpSessionInterface.onStateChanged(mParent.mSessionId, 0, 4);
			} else {
				mParent.mIsOpened = true;
				mParent.sendDummy();
				mParent.mIsDummyMessage = true;
			}
		} else {
			// In passive mode only the result is recorded here.
			mParent.mResult = mParent.mConnectivityHandler.makePassiveConnection();
		}
		// The buffer is created whatever the result, so close can always close it.
		mParent.mInBuffer = new BufferedInputStream(
				mParent.mConnectivityHandler.getInputStream());
		return mParent.mResult;
	}

	/**
	 * Message processing handler for MSRP response and request
	 */

	void run() {

		// A new parser is created for each run and delivers parsed messages through the parent's
		// incoming listener.
		IParsableMessageHandler parsable =
				IParsableMessageHandler.create(mSlotId, mContext, mParent.mIncomingMsrpListener);

		SLogger.dbg(TAG, mSlotId, "run, Session " + mParent.mSessionId + " thread");
		if (establishConnection()) {
			// The loop polls available() without waiting and stops when close clears mResult or
			// when an IOException reports state 3 with reason 5.
			while (mParent.mResult) {
				try {
					if ((mParent.mInBuffer != null) && (mParent.mInBuffer.available() > 0)) {
						parsable.onIncomingMessage(mParent.mInBuffer);
					}
				} catch (IOException e) {
					SLogger.err(TAG, mSlotId, "Getting out of the while loop");
					mParent.mMsrpSessionInterface.onStateChanged(mParent.mSessionId, 3, 5);
					e.printStackTrace();
					break;
				}
			}

			// Closes the connection after the loop unless the handler reports it is already
			// closed.
			if (!mParent.mConnectivityHandler.isClosed()) {
				SLogger.dbg(TAG, mSlotId, "run, connection is closed");
				mParent.mConnectivityHandler.closeConnection();
			}
		} else {
			// A failed establishment is reported as state 3 with reason 4.
			mParent.mMsrpSessionInterface.onStateChanged(mParent.mSessionId, 3, 4);
		}
	}

}
