/*
 * Wraps one MSRP session in a Thread that hands nearly all of its work to two helpers.
 * MsrpSessionHelper handles setup, open, close, the thread's run work and the path and
 * local-address queries; it is either passed in or built here. MsrpSessionSendHelper handles every
 * kind of outgoing content. Both helpers get a reference to this session, and its package-private
 * fields, such as the message maps, the abort flag and the paths, are open to code in the same
 * package.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.MsrpSessionInterface;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.session.GroupDataManagement;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;

public class MsrpSession extends Thread {

  protected static final String TAG = "[CONN][MSRP]";
  IIncomingMsrpListener mIncomingMsrpListener;
  MsrpMessageIntfImpl mListener;
  MsrpSessionHelper mMsrpSessionHelper;
  MsrpSessionSendHelper mMsrpSessionSendHelper;
  MsrpConnectivityHandler mConnectivityHandler;
  InetSocketAddress mServerAddress = null;
  private final Random mRand = new Random();
  /**
   * nextInt(10000) yields 0 to 9999. mRand is declared on the line above, so it is already
   * initialised when this runs.
   */
  private final int mNo = mRand.nextInt(10000);
  /**
   * Picks a local port from 26400 to 36399; for example, mNo 123 gives port 26523. This depends on
   * mNo being initialised on the line above.
   */
  int mLocalPort = mNo + 26400;
  String mIpAddress;
  int mSize = 0;
  int mLastChunkSize = 0;
  DataInputStream mData = null;
  boolean mMore = false;
  BufferedInputStream mInBuffer = null;
  /**
   * Runs as a field initialiser, before the constructor assigns mSlotId, so -1 is passed only as
   * the slot used for logging.
   */
  String mSessionId = generateId(-1);
  String mFromPath = null;
  String mToPath;
  String mBindMessage = null;
  boolean mIsIpV6 = false;
  boolean mResult = false;
  boolean mIsActive = true;
  boolean mIsOpened = false;
  boolean mIsSecured = false;
  InetAddress mLocalIP;
  InetAddress mRemoteIP;
  int mTotalSize = 0;
  public boolean mEcSession = false;
  /**
   * The outgoing map is keyed by message id, as removeOutgoingMessage shows, while getMsrpMessage
   * searches its values by transaction id instead.
   */
  HashMap<String, MsrpMessage> mIncomingMessages;
  HashMap<String, MsrpMessage> mOutgoingMessages;
  String mFileMessageId = null;
  boolean mIsFtConnection = false;
  boolean mIsChatbotSession = false;
  boolean mAbort = false;

  Timer mTimer = null;
  boolean mConnectionState = false;
  MsrpSessionInterface mMsrpSessionInterface;
  boolean mIsDummyMessage = false;
  boolean mOutgoing = false;
  private final int mSlotId;
  private final Context mContext;

  public MsrpSession(Context context, int slotId, String toPath, MsrpSessionInterface msrpSessionInterface) {
    // Passing a null helper makes the other constructor build a fresh MsrpSessionHelper.
    this(context, slotId, toPath, msrpSessionInterface, null);
    SLogger.dbg(TAG, slotId, "Constructor, toPath: " + toPath);
  }

  public MsrpSession(Context context, int slotId, String toPath,
                     MsrpSessionInterface msrpSessionInterface, MsrpSessionHelper msrpSessionHelper) {
    SLogger.dbg(TAG, slotId, "Constructor, toPath: " + toPath);
    this.mContext = context;
    this.mSlotId = slotId;
    this.mToPath = toPath;
    // The send helper is built first, and both helpers receive this session before the constructor
    // has finished.
    mMsrpSessionSendHelper = new MsrpSessionSendHelper(mContext, slotId, this);
    if (null == msrpSessionHelper) {
      this.mMsrpSessionHelper = new MsrpSessionHelper(mContext, slotId, this);
    } else {
      this.mMsrpSessionHelper = msrpSessionHelper;
    }
    // This must follow the helper assignment above, because initMsrpSessionModule calls straight
    // into mMsrpSessionHelper.
    initMsrpSessionModule(toPath, msrpSessionInterface);
  }

  public String getPathUri() {
    return mMsrpSessionHelper.getPathUri();
  }

  /*
   * Method returns the port assigned for this message session
   */
  public int getLocalPort() {
    return mLocalPort;
  }

  /*
   * Method returns the Unique Identifier generated for this message session
   */
  public String getSessionId() {
    return mSessionId;
  }

  public boolean isIpV6() {
    return mIsIpV6;
  }

  public InetAddress getLocalIpAddress() {
    return mMsrpSessionHelper.getLocalIpAddress();
  }

  private void initMsrpSessionModule(String toPath, MsrpSessionInterface sessionInterface) {
    mMsrpSessionHelper.initMsrpSessionModule(toPath, sessionInterface);
  }

  /**
   * Only replaces the stored path; initMsrpSessionModule is not run again with the new value.
   */
  public void setToPath(String toPath) {
    SLogger.dbg(TAG, mSlotId, "setToPath, toPath: " + toPath);
    this.mToPath = toPath;
  }

  public int open(InetAddress remoteIP, int remotePort, boolean isActive) {
    return mMsrpSessionHelper.open(remoteIP, remotePort, isActive);
  }

  public void close() {
    mMsrpSessionHelper.close();
  }

  public void send(ContentType contentType, byte[] content, boolean deliveryReportRequired, String messageId,
                   ChatBitMask chatBitmask) {
    mMsrpSessionSendHelper.send(contentType, content, deliveryReportRequired, messageId, chatBitmask);
  }

  public void send(ContentType contentType, byte[] content, boolean deliveryReportRequired, String messageId,
                   boolean isCpim) {
    mMsrpSessionSendHelper.send(contentType, content, deliveryReportRequired, messageId, isCpim);
  }

  public void sendLargeModeFile(ContentType contentType, byte[] content, boolean deliveryReportRequired, String fileId,
                                ChatBitMask chatBitmask) {
    mMsrpSessionSendHelper.sendLargeModeFile(contentType, content, deliveryReportRequired, fileId, chatBitmask);
  }

  public void resendChunk(File file) {
    mMsrpSessionSendHelper.resendChunk(file);
  }

  public void sendFileChunks() {
    mMsrpSessionSendHelper.sendFileChunks(false);
  }

  public void sendFile(File file, ContentType
          contentType, boolean deliveryReportRequired, int fileSize, String messageId, int start) {
    mMsrpSessionSendHelper.sendFile(file, contentType, deliveryReportRequired, fileSize, messageId, start);
  }

  public void sendImdnNotification(ImdnReportMessage reportMsg) {
    mMsrpSessionSendHelper.sendImdnNotification(reportMsg);
  }

  public boolean isEcSession() {
    return this.mEcSession;
  }

  public void setEcSession(boolean ecSession) {
    this.mEcSession = ecSession;
  }

  /**
   * Only this send variant locks on the session object, so concurrent group-data sends are
   * serialised, while the other send methods take no lock.
   */
  public synchronized void sendGroupDataManagement(ContentType contentType, GroupDataManagement groupDataManagement) {
    mMsrpSessionSendHelper.sendGroupDataManagement(contentType, groupDataManagement);
  }

  public String sendComposingNotification(long refresh, ContentType contentType, String state) {
    return mMsrpSessionSendHelper.sendComposingNotification(refresh, contentType, state);
  }

  /* Marks the ongoing file transfer as aborted */
  public void abortTransfer() {

    SLogger.dbg(TAG, mSlotId, "abortTransfer");

    // Only raises the flag and stops nothing itself; the transfer ends wherever other code checks
    // mAbort.
    mAbort = true;

  }

  void sendDummy() {
    mMsrpSessionSendHelper.sendDummy();
  }

  @Override
  public void run() {
    // Runs on this thread once start() is called; all of the work is done in the helper.
    mMsrpSessionHelper.run();
  }

  public void setIsChatbotSession(boolean isChatbotSession) {
    this.mIsChatbotSession = isChatbotSession;
  }

  public void setIsFtConnection(boolean isFtConnection) {
    this.mIsFtConnection = isFtConnection;
  }

  /**
   * Scans every outgoing message and returns the first one whose transaction-id map contains the
   * given id, or null if none matches. The id is a transaction id, not a message id, and the scan
   * is linear in the number of outgoing messages.
   */
  MsrpMessage getMsrpMessage(String id) {
    Iterator<MsrpMessage> iterator = this.mOutgoingMessages.values().iterator();
    MsrpMessage msrpMessage = null;
    while (iterator.hasNext()) {
      msrpMessage = iterator.next();
      if (msrpMessage.getTransactionIdList().containsKey(id)) {
        SLogger.dbg(TAG, mSlotId, "getMsrpMessage, Matching message id: " + msrpMessage.getMessageId());
        return msrpMessage;
      }
    }
    SLogger.dbg(TAG, mSlotId, "getMsrpMessage, message id not found");

    return null;
  }

  public boolean removeOutgoingMessage(String messageId) {
    MsrpMessage message = this.mOutgoingMessages.get(messageId);
    if (message == null) {
      return false;
    }
    // The message is deleted before its map entry is removed. If the id is unknown, the method
    // returns false and changes nothing.
    message.delete();
    this.mOutgoingMessages.remove(messageId);
    return true;
  }

  String generateId(int slotId) {
    UUID uuid = UUID.randomUUID();
    long leastSignificantBits = uuid.getLeastSignificantBits();
    // Uses only the low 64 bits of a random UUID, printed as unsigned hex without leading zeros.
    // For example, -1L gives "ffffffffffffffff" and 255L gives "ff", so ids can be shorter than 16
    // characters.
    String id = Long.toHexString(leastSignificantBits);
    SLogger.dbg(TAG, slotId, "Generated ID: " + id);
    return id;
  }

}
