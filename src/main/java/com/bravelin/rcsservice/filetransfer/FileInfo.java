/*
 * Holds the state of one RCS file transfer on top of the fields inherited from RcsFile. An
 * outgoing transfer is built from a content Uri; an incoming one is built from the negotiated file
 * attributes. Most of the work is forwarded to a FileInfoHelper, which is handed this object and
 * can read and write its package-private fields: preparing send data, syncing from a session, MMS
 * sender or HTTP sender, timestamp updates and database writes. The plain getters and setters keep
 * transfer state such as direction, contact, reason codes, progress and icon details between those
 * calls.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileInfoHashType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.RcsFile;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.dbsync.filetransfer.IGsmaFtSyncData;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileIconInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.File;
import java.util.Arrays;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public class FileInfo extends RcsFile { //NOSONAR
  // Check RcsFile for inherited fields such as, mFileUri, mCreateDate, mFileInfoHashType, mFileName

  // Authority of the FileProvider used to generate content URIs
  public static final String FILE_PROVIDER = "com.bravelin.rcsservice.fileprovider";

  /**
   * Static, so every FileInfo shares one directory path. Each constructor overwrites it with the
   * context's files directory. A null context or null files directory leaves the value an earlier
   * instance stored, which is null if none has.
   */
  static String mDirPath;

  String mFileExpiryTime;

  // File Icon Info
  IFileIconInfo mFileIcon = null;

  // File State Info
  private FileState mFileState = FileState.INITIATING;
  /**
   * Kept in step with mGsmaReasonCodeExt by setGsmaReasonCode.
   */
  private FileTransfer.ReasonCode mGsmaReasonCode = FileTransfer.ReasonCode.UNSPECIFIED;
  private FileTransfer.ExtReasonCode mGsmaReasonCodeExt = FileTransfer.ExtReasonCode.UNSPECIFIED;
  private ExtProtocol mExtProtocol = ExtProtocol.UNKNOWN;

  FileReadStatus mFileReadStatus = FileReadStatus.UNSPECIFIED;
  IGsmaFtSyncData mFileSyncData = null;

  /**
   * Amount transferred so far, in the same unit as mSize; read by getFileStart, getTransferred and
   * getProgressPercentage.
   */
  private long mTransferred = 0L;

  private final Context mContext;

  int mSlotId;
  private SessionType mSessionType;
  private Direction mDirection = Direction.IRRELEVANT;
  private IShannonContactId mContact;
  private RcsDateTime mTimestamp;
  String mContributionId;
  private String mConversationId;
  private String mTransferId;
  byte [] mHash;

  /**
   * Created in the base constructor with a reference to this object, so its methods see these
   * fields as they are at call time, not as they were at construction.
   */
  FileInfoHelper mFileInfoHelper;

  // Timestamps
  RcsDateTime mTimestampSent;
  RcsDateTime mTimestampDisplayed;
  RcsDateTime mTimestampDelivered;

  /**
   * Range of the file for this transfer; the receive constructor sets mEnd to the full size when
   * no end is given.
   */
  int mStart;
  int mEnd;
  int mAudioDuration;

  RcsDateTime mModifyDate;

  FileTransfer.Disposition mDisposition = FileTransfer.Disposition.ATTACH;
  boolean mNoDbSync = false;
  boolean mIsAttachedThumbnail = false;

  /**
   * Evaluates to 1,048,576 (1024 * 1024).
   */
  final long mLowDiskSpace = 1024 * 1024;



  /*
    Constructor
    @param context device context
    @param slotId
   */
  public FileInfo(final Context context, final int slotId) {
    super();

    mContext = context;
    mSlotId = slotId;

    if(context != null && context.getFilesDir() != null) {
      mDirPath = context.getFilesDir().getAbsolutePath();
    }

    // Built last, after mContext, mSlotId and mDirPath are set, because the helper is given the
    // context, the slot and this object.
    this.mFileInfoHelper = new FileInfoHelper(this.mContext, this.mSlotId, this);

    SLogger.dbg("[FT##]", mSlotId, "Constructor, File Dir: "+ mDirPath);
  }


  /*
    Constructor
    @param context device context
    @param slotId
    @param fileUri uri possessed by the file to be sent
    @param isRequestThumbnail whether to attach a file icon
   */
  // Constructor for a file to be sent
  public FileInfo(final Context context, final int slotId, final Uri fileUri,
                  final boolean isRequestThumbnail) {
    // Runs the base constructor first so the helper exists before prepareData delegates to it.
    this(context, slotId);

    // fileUri must be non-null, since toSafeString is called on it here.
    SLogger.dbg("[FT##]", mSlotId, "Constructor, fileUri: " + fileUri.toSafeString()
        + ", attachFileIcon: " + isRequestThumbnail);

    this.prepareData(fileUri, isRequestThumbnail);
  }


  /*
    Constructor
    @param context device context
    @param slotId
    @param fileCreateDate
    @param fileModDate
    @param fileType mime type string
    @param fileHashType
    @param fileHash
    @param fileId unique id
    @param fileRangeStart
    @param fileRangeEnd
    @param fileName
    @param fileIconName
    @param sessionType
   */
  // Constructor for receiving a file
  // The file is being received with the below filePath
  public FileInfo(final Context context, final int slotId, final RcsDateTime fileCreateDate, final RcsDateTime fileModDate,
                  final String fileType, final int fileSize, final FileInfoHashType fileHashType, final byte [] fileHash,
                  final String fileId, final int fileRangeStart, final int fileRangeEnd, final String fileName, final String fileIconName,
                  final SessionType sessionType) {
    this(context, slotId);

    mTransferId = fileId;
    this.mFileName = fileName;
    mHash = fileHash;

    mSize = fileSize;
    mCreateDate = fileCreateDate;
    mModifyDate = fileModDate;
    mMimeType = fileType;
    mFileInfoHashType = fileHashType;
    mStart = fileRangeStart;
    // A range end of 0 means the whole file: fileSize 5000 with fileRangeEnd 0 gives mEnd 5000,
    // while fileRangeEnd 3000 keeps 3000.
    mEnd = fileRangeEnd == 0 ? fileSize : fileRangeEnd;
    mSessionType = sessionType;
    // Every receive builds a new FileIconInfo from the given icon name.
    mFileIcon = new FileIconInfo(context, mSlotId, fileIconName);
    // Depends on mDirPath from the base constructor and on mFileName and mMimeType set above, so
    // it must stay after those assignments.
    mPath = FileInfoPathHelper.generateFilePath(mDirPath, mFileName, mMimeType);

    // fileHashType must be non-null, since getString() is called on it here.
    SLogger.dbg("[FT##]", mSlotId, "Constructor, fileCreateDate: " + fileCreateDate
        + ", fileModDate: " + fileModDate + ", fileType: " + fileType + ", fileSize: " + fileSize
        + ", fileHasType: " + fileHashType.getString() + ", fileHash: " + Arrays.toString(fileHash)
        + ", fileId: " + fileId + ", fileRangeStart: " + fileRangeStart + ", fileRangeEnd: "
        + fileRangeEnd + ", fileName: " + fileName + ", fileIconName: " + fileIconName
        + ", sessionType: " + sessionType + ", filePath: " + mPath);
  }


  public void setData(final IFtHttpFileInfo fileInfo) {
    this.mFileInfoHelper.setData(fileInfo);
  }


  /**
   * Same as the one-argument form but also passes the icon's HTTP file info to the helper.
   */
  public void setData(final IFtHttpFileInfo fileInfo, final IFtHttpFileInfo icon) {
    this.mFileInfoHelper.setData(fileInfo,icon);
  }


  /**
   * Decided from mMimeType alone, not from the file's contents.
   */
  public boolean isImageFile() {
    return FileInfoExtensionHelper.isImageFile(mSlotId, mMimeType);
  }

  /*
    Called in Constructor, builds the data for sending a file
    @param fileUri uri possessed by the file to be sent
    @param isRequestThumbnail whether to attach a file icon
   */
  public void prepareData(final Uri fileUri, final boolean isRequestThumbnail) {
    // Called by the send constructor and again by updateFileInfoFromNewFilePath after a resize.
    this.mFileInfoHelper.prepareData(fileUri, isRequestThumbnail);
  }


  /*  Sync Function : Sync File Info Data */
  public void syncData(final IFtSession session) {
    this.mFileInfoHelper.syncData(session);
  }


  /*  Sync Function : Sync File Info MMs Data */
  public void syncMmsData(final IMmsSender mmsSender) {
    this.mFileInfoHelper.syncMmsData(mmsSender);
  }

  /*  Sync Function : Sync File Info Http Data */
  public void syncHttpData(final IFtHttp httpSender) {
    this.mFileInfoHelper.syncHttpData(httpSender);
  }


  public void updateDb() {
    this.mFileInfoHelper.updateDb();
  }


  /**
   * Replaces any existing icon object with a new one built for the given name.
   */
  public void setFileIconInfo(String fileIconName) {
    mFileIcon = new FileIconInfo(mContext, mSlotId, fileIconName);
  }

  /*===========TIMESTAMPS=====================*/

  public void updateTimestampDelivered(RcsDateTime delivered) {
    this.mFileInfoHelper.updateTimestampDelivered(delivered);
  }

  public void updateTimestampDisplayed(RcsDateTime displayed) {
    this.mFileInfoHelper.updateTimestampDisplayed(displayed);
  }

  public void updateTimestampDeliveredDisplayed(RcsDateTime delivery) {
    this.mFileInfoHelper.updateTimestampDeliveredDisplayed(delivery);
  }

  public void updateTimestampSent(RcsDateTime sent) {
    this.mFileInfoHelper.updateTimestampSent(sent);
  }


  public void setIsAttachThumbnail(boolean attachThumbnail) {
    mIsAttachedThumbnail = attachThumbnail;
  }


  public boolean getIsAttachedThumbnail() {
    return mIsAttachedThumbnail;
  }


  /**
   * Refreshes the send data from the resized file before persisting; updateDb must come second so
   * the database receives the refreshed values.
   */
  public void changeFileInfoDetailsAfterResize(String filePath) {
    SLogger.dbg("[FT##]", mSlotId, "changeFileInfoDetailsAfterResize");
    updateFileInfoFromNewFilePath(filePath);
    updateDb();
  }


  /* File Icon Creator functions */
  public void createFileDetails(String mimeType) {
    this.mFileInfoHelper.createFileDetails(mimeType);
  }


  /*
    Returns transfer id for uniquely identify this session
    @return Transfer id
   */
  public String getTransferId() {
    return mTransferId;
  }


  public void setTransferId(String transferId) {
    mTransferId = transferId;
  }


  public byte[] getHash() {
    return mHash;
  }


  public IFileIconInfo getFileIcon() {
    return mFileIcon;
  }


  public void setFileIcon(IFileIconInfo fileIcon) {
    mFileIcon = fileIcon;
  }


  /**
   * Returns mTransferred rather than mStart, so the reported start point moves with
   * setTransferred, not with setStart.
   */
  public long getFileStart() {
    return mTransferred;
  }


  public int getFileEnd() {
    return mEnd;
  }


  public RcsDateTime getCreateDate() {
    return mCreateDate;
  }


  public RcsDateTime getModifyDate() {
    return mModifyDate;
  }


  /**
   * Turns the path into a Uri through FileInfoPathHelper and re-runs prepareData, always
   * requesting a thumbnail, whatever flag the object was first built with.
   */
  public void updateFileInfoFromNewFilePath(final String resizedFilePath) {
    final Uri resizedFileUri = FileInfoPathHelper.getUriFromFilePath(mContext, resizedFilePath);
    prepareData(resizedFileUri, true);
  }


  /*
  Sets the conversation id for this session.
  @param conversationId
   */
  public void setConversationId(final String conversationId) {
    mConversationId = conversationId;
  }


  /*
    Gets the conversation id for this session.
    @return conversation id
   */
  public String getConversationId() {
    return mConversationId;
  }


  /**
   * Like the other icon accessors, yields null when no icon object is set; getFileIconSize yields
   * 0 in that case.
   */
  public String getFileIconMimeType() {
    return mFileIcon == null ? null : mFileIcon.getMimeType();
  }


  public String getFileIconPath() {
    return mFileIcon == null ? null : mFileIcon.getPhysicalPath();
  }


  public android.net.Uri getFileIconUri() {
    return mFileIcon == null ? null : mFileIcon.getFileIconUri();
  }


  public String getFileIconUriString() {
    return mFileIcon == null ? null : mFileIcon.getFileIconUriString();
  }


  public String getFileIconExpiryTime() {
    return mFileIcon == null ? null : mFileIcon.getExpiryTime();
  }


  public RcsDateTime getTimestamp() {
    return mTimestamp;
  }


  public void setTimestamp(final RcsDateTime timestamp) {
    mTimestamp = timestamp;
  }


  public RcsDateTime getTimestampSent() {
    return mTimestampSent;
  }


  public void setTimestampSent(final RcsDateTime timestampSent) {
    this.mTimestampSent = timestampSent;
  }


  public RcsDateTime getTimestampDisplayed() {
    return mTimestampDisplayed;
  }


  public void setTimestampDisplayed(final RcsDateTime timestampDisplayed) {
    this.mTimestampDisplayed = timestampDisplayed;
  }


  public RcsDateTime getTimestampDelivered() {
    return mTimestampDelivered;
  }


  public void setTimestampDelivered(final RcsDateTime timestampDelivered) {
    this.mTimestampDelivered = timestampDelivered;
  }


  public void setStart(int start) {
    this.mStart = start;
  }


  public void setEnd(int end) {
    this.mEnd = end;
  }


  public SessionType getSessionType() {
    return mSessionType;
  }


  /*
    Sets the file Uri for this file info obj.
  */
  @Override
  public void setFileUri(final Uri fileUri) {
    mFileUri = fileUri;
  }


  public void setFileUri(final File file) {
    // FileProvider only maps files under paths configured for the FILE_PROVIDER authority and
    // throws IllegalArgumentException otherwise. The permission grant runs only once a Uri was
    // built.
    mFileUri = FileProvider.getUriForFile(mContext, FileInfo.FILE_PROVIDER, file);
    IFileManager.grantUriPermissions(mContext,mFileUri);
  }

  /*
    Method to get the read status for a particular file info obj.
    @return filereadstatus.
   */
  public FileReadStatus getReadStatus() {
    return mFileReadStatus;
  }


  /*
    Method to set the read status for a particular file info obj.
    @param  filereadstatus.
   */
  public void setReadStatus(final FileReadStatus readStatus) {
    this.mFileReadStatus = readStatus;
  }


  public FileTransfer.ReasonCode getGsmaReasonCode() {
    return mGsmaReasonCode;
  }


  public void setGsmaReasonCode(final FileTransfer.ReasonCode gsmaReasonCode) {
    mGsmaReasonCode = gsmaReasonCode;
    // Overwrites the extended code with the one that has the same integer value, so any earlier
    // setGsmaReasonCodeExt is lost. Call setGsmaReasonCodeExt after this if the extended code must
    // differ. gsmaReasonCode must be non-null.
    this.mGsmaReasonCodeExt = FileTransfer.ExtReasonCode.getEnumByInt(gsmaReasonCode.getInt());
  }


  public Direction getDirection() {
    return mDirection;
  }


  public void setDirection(Direction direction) {
    mDirection = direction;
  }


  public FileTransfer.ExtReasonCode getGsmaReasonCodeExt() {
    return mGsmaReasonCodeExt;
  }


  public void setGsmaReasonCodeExt(FileTransfer.ExtReasonCode gsmaReasonCodeExt) {
    this.mGsmaReasonCodeExt = gsmaReasonCodeExt;
  }


  public FileState getFileState() {
    // Logs on every call, including the three calls made inside isResumableState.
    SLogger.dbg("[FT##]", mSlotId, "getFileState");
    return mFileState;
  }


  public boolean isResumableState() {
    // True for PAUSED, FAILED or ABORTED. Every other state, including INITIATING at creation,
    // gives false.
    return getFileState().equals(FileState.PAUSED)
        || getFileState().equals(FileState.FAILED)
        || getFileState().equals(FileState.ABORTED);
  }


  public void setFileState(FileState fileState) {
    mFileState = fileState;
  }


  public void setSessionType(SessionType sessionType) {
    mSessionType = sessionType;
  }


  public long getTransferred() {
    return mTransferred;
  }


  public void setTransferred(long transferred) {
    this.mTransferred = transferred;
  }


  public void setContributionId(String contributionId) {
    this.mContributionId = contributionId;
  }


  /*
   * Sets whether DB sync is skipped for this file
   *
   * @param flag for DB operation
   */
  public void setNoDbSyncFlag(final boolean flag) {
    mNoDbSync = flag;
  }


  public IShannonContactId getContact() {
    return mContact;
  }

  
  public String getContactStr() {
    // Null when no contact has been set.
    return mContact != null ? mContact.toString() : null;
  }


  public void setContact(final IShannonContactId contact) {
    mContact = contact;
  }


  public void setExtProtocol(final ExtProtocol protocol) {
    mExtProtocol = protocol;
  }


  public ExtProtocol getExtProtocol() {
    return mExtProtocol;
  }


  public void setFileExpiryTime(String expiryTime) {
    mFileExpiryTime = expiryTime;
  }


  public String getFileExpiryTime() {
    return mFileExpiryTime;
  }


  public String getFileIconUrl() {
    return mFileIcon == null ? null : mFileIcon.getFileIconUrl();
  }


  public long getFileIconSize() {
    return mFileIcon == null ? 0 : mFileIcon.getFileIconSize();
  }


  public boolean deleteFileIcon() {
    return this.mFileInfoHelper.deleteFileIcon();
  }


  public void setAudioDuration(int audioDuration) {
    this.mAudioDuration = audioDuration;
  }


  public int getAudioDuration() {
    return mAudioDuration;
  }

  public void setDisposition(final FileTransfer.Disposition disposition) {
    mDisposition = disposition;
  }

  public FileTransfer.Disposition getDisposition() {
    return mDisposition;
  }

  public int getProgressPercentage() {
    // Integer percentage of mTransferred over mSize, with 0 for a zero size to avoid dividing by
    // zero. For example, 500 of 2000 gives 25 and 1999 of 2000 gives 99. Math.toIntExact throws
    // ArithmeticException only if the quotient exceeds the int range, which requires mTransferred
    // to be far above mSize.
    return 0L != mSize ? Math.toIntExact(mTransferred * 100 / mSize) : 0;
  }

  }
