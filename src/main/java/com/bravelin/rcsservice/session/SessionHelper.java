/*
 * Keeps a per-slot cache of chat, MAAP and file-transfer session objects, and rebuilds a missing
 * entry from the session and file-transfer database tables the first time it is looked up. Lookups
 * by conversation ID go through getRcsSession, which fills the cache from reconstructRcsSession;
 * the typed getters then check which session interface the cached object implements. The removal
 * methods drop the cache entry, delete the matching database rows, and delete the stored files for
 * that conversation's transfers. A second map links IMDN message IDs to file-transfer sessions so
 * delivery reports can find their session. Every read and write of the session map here
 * synchronizes on the map itself; the report map takes no lock.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bravelin.rcsservice.chat.participant.ParticipantList;
import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.database.GroupChatTable;
import com.bravelin.rcsservice.database.RcsFileTransferTable;
import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatReasonCode;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.State;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.IconSourceType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.database.IImsDbTable;
import com.bravelin.rcsservice.interfaces.database.IRcsSessionTable;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;

/**
 * One instance serves one SIM slot; mSlotId is passed to every table lookup and every session it
 * creates, so data from different slots never mixes in one helper.
 */
public class SessionHelper implements ISessionHelper {
    public final Context mContext;
    private final int mSlotId;
    private static final String TAG = "[SESS]";
    /**
     * The map is a LinkedHashMap, so iteration follows insertion order. Chat sessions are keyed by
     * conversation ID and FT sessions by transfer ID, both in this one map. The map also serves as
     * the lock for all session-cache access.
     */
    public final HashMap mSessionCacheMap = new LinkedHashMap();
    /**
     * Maps IMDN message ID to FT session. It is filled only through addRcsFtSessionForReports and
     * has no database fallback.
     */
    public final HashMap mImdnFtCacheMap = new LinkedHashMap();

    public SessionHelper(Context context, int slotId) {
        this.mContext = context;
        this.mSlotId = slotId;
    }

    /**
     * Returns the cached session or rebuilds it from RcsSessionTable. The lock is held during the
     * rebuild, so two callers asking for the same uncached ID get one shared instance: the second
     * caller finds the entry the first one stored.
     */
    @Override
    public IRcsSession getRcsSession(String conversationId) {
        synchronized (this.mSessionCacheMap) {
            IRcsSession iRcsSession = (IRcsSession) this.mSessionCacheMap.get(conversationId);
            if (iRcsSession != null) {
                return iRcsSession;
            }
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "failed to get session from mSessionCacheMap  conversationId: " + conversationId, LoggerTopic.MODULE);
            // Null here means there is no session row, or the stored session type is not one of
            // the single or group types.
            IRcsSession reconstructedSession = reconstructRcsSession(conversationId);
            if (reconstructedSession != null) {
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + conversationId + ") is mapped to an instance of Session and save in mSessionCacheMap", LoggerTopic.MODULE);
                this.mSessionCacheMap.put(conversationId, reconstructedSession);
                return reconstructedSession;
            }
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "rcsSession does not exist with conversationId: " + conversationId + " in DB", LoggerTopic.MODULE);
            return null;
        }
    }

    /**
     * The first session stored for a conversation ID wins; a later session with the same ID is
     * ignored and the existing entry is kept.
     */
    @Override
    public void addRcsSession(IRcsSession iRcsSession) {
        if (iRcsSession != null) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "addRcsSession, conversationId: " + iRcsSession.getConversationId(), LoggerTopic.MODULE);
            synchronized (this.mSessionCacheMap) {
                if (this.mSessionCacheMap.containsKey(iRcsSession.getConversationId())) {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "conversationId: " + iRcsSession.getConversationId() + " already exist in mSessionCacheMap.", LoggerTopic.MODULE);
                    return;
                } else {
                    this.mSessionCacheMap.put(iRcsSession.getConversationId(), iRcsSession);
                    return;
                }
            }
        }
        // Reached only when the argument is null, because both branches above return.
        SLogger.err(TAG, Integer.valueOf(this.mSlotId), "rcsSession null, unable to update mSessionCacheMap", LoggerTopic.MODULE);
    }

    /**
     * Returns null both when no session exists and when the session for this ID is a different
     * kind, such as a group session. Any rebuild from the database is cached as a side effect.
     */
    @Override
    public ISingleSession getRcsSingleSession(String conversationId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getRcsSingleSession, conversationId: " + conversationId, LoggerTopic.MODULE);
        IRcsSession rcsSession = getRcsSession(conversationId);
        if (rcsSession == null) {
            return null;
        }
        if (rcsSession instanceof ISingleSession) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + conversationId + ") is mapped to an instance of SingleSession", LoggerTopic.MODULE);
            return (ISingleSession) rcsSession;
        }
        SLogger.err(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + conversationId + ") is not mapped to an instance of SingleSession: " + rcsSession.getClass().getSimpleName(), LoggerTopic.MODULE);
        return null;
    }

    /**
     * FT sessions share the chat-session cache and are keyed by transfer ID. On a miss the session
     * is rebuilt from the two file-transfer tables and cached under the transfer ID.
     */
    @Override
    public IFtSession getRcsFtSession(String transferId) {
        IFtSession iFtSession;
        synchronized (this.mSessionCacheMap) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getRcsSingleSession, transferId: " + transferId, LoggerTopic.MODULE);
            iFtSession = (IFtSession) this.mSessionCacheMap.get(transferId);
            if (iFtSession == null) {
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "failed to get ftSession from mSessionCacheMap", LoggerTopic.MODULE);
                IRcsSession reconstructedSession = reconstructRcsFtSession(transferId);
                if (reconstructedSession == null) {
                    SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Failed to retrieve rcsSession from Db (" + transferId + ")", LoggerTopic.MODULE);
                    return null;
                } else if (reconstructedSession instanceof IFtSession) {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "transferId(" + transferId + ") is mapped to an instance of FtSession", LoggerTopic.MODULE);
                    IFtSession reconstructedFtSession = (IFtSession) reconstructedSession;
                    this.mSessionCacheMap.put(transferId, reconstructedFtSession);
                    iFtSession = reconstructedFtSession;
                } else {
                    // Nothing is cached in this branch and iFtSession stays null, so the method
                    // returns null.
                    SLogger.err(TAG, Integer.valueOf(this.mSlotId), "transferId(" + transferId + ") is not mapped to FtSession", LoggerTopic.MODULE);
                }
            }
        }
        return iFtSession;
    }

    /**
     * No caching here: each call builds a new FT-HTTP object from the database rows.
     */
    @Override
    public IFtHttp getRcsFtHttpSession(String transferId) {
        SLogger.info(TAG, Integer.valueOf(this.mSlotId), "getRcsFtHttpSession, transferId : " + transferId, LoggerTopic.MODULE);
        return reconstructFtHttp(transferId);
    }

    /**
     * Reads the ext_protocol column of the FileTransferTable row. It returns null when the row is
     * missing or the column does not exist, because getColumnIndexOrThrow throws
     * IllegalArgumentException. The cursor is closed by the try-with-resources block.
     */
    @Override
    public ExtProtocol getFileTransferType(String transferId) {
        LoggerTopic loggerTopic = LoggerTopic.MODULE;
        SLogger.info(TAG, Integer.valueOf(this.mSlotId), "getFileTransferType, transferId : " + transferId, loggerTopic);
        ImsDbTable fileTransferTable = FileTransferTable.getInstance(this.mContext, this.mSlotId);
        try (Cursor fileTransferCursor = fileTransferTable.getCursorSingleRowByPrimaryKey(transferId)) {
            if (fileTransferCursor == null) {
                SLogger.info(TAG, Integer.valueOf(this.mSlotId), "Returned cursor empty in FileTransferTable", loggerTopic);
                return null;
            }
            return ExtProtocol.getEnumByString(fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("ext_protocol")));
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), e);
            return null;
        }
    }

    /**
     * Needs a row for the transfer ID in both FileTransferTable and RcsFileTransferTable, plus a
     * resolvable chat session. It returns null as soon as any of these is missing. The session's
     * type only decides the group flag passed to getFtHttp.
     */
    private IFtHttp reconstructFtHttp(String transferId) {
        LoggerTopic loggerTopic = LoggerTopic.MODULE;
        SLogger.info(TAG, Integer.valueOf(this.mSlotId), "reconstructFtHttp, transferId : " + transferId, loggerTopic);
        ImsDbTable fileTransferTable = FileTransferTable.getInstance(this.mContext, this.mSlotId);
        ImsDbTable rcsFileTransferTable = RcsFileTransferTable.getInstance(this.mContext, this.mSlotId);
        try (Cursor fileTransferCursor = fileTransferTable.getCursorSingleRowByPrimaryKey(transferId);
                Cursor rcsFileTransferCursor = rcsFileTransferTable.getCursorSingleRowByPrimaryKey(transferId)) {
            if (fileTransferCursor == null) {
                SLogger.info(TAG, Integer.valueOf(this.mSlotId), "Returned cursor empty in FileTransferTable", loggerTopic);
                return null;
            }
            if (rcsFileTransferCursor == null) {
                SLogger.info(TAG, Integer.valueOf(this.mSlotId), "Returned cursor empty in RcsFileTransferTable", loggerTopic);
                return null;
            }
            String chatId;
            try {
                // Only this column read is guarded; a missing chat_id column gives null instead of
                // an exception.
                chatId = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("chat_id"));
            } catch (IllegalArgumentException e) {
                return null;
            }
            FileInfo fileInfo = reconstructHttpFileData(transferId);
            // Can rebuild and cache the owning chat session as a side effect, even when fileInfo
            // later turns out to be null.
            IRcsSession rcsSession = getRcsSession(chatId);
            if (rcsSession == null) {
                SLogger.info(TAG, Integer.valueOf(this.mSlotId), "rcsSession returned by getRcsSession is null", loggerTopic);
                return null;
            }
            if (fileInfo == null) {
                SLogger.info(TAG, Integer.valueOf(this.mSlotId), "fileInfo returned by reconstructFileData is null", loggerTopic);
                return null;
            }
            return getFtHttp(rcsSession, fileInfo);
        }
    }

    /**
     * The group flag is true only for IGroupSession instances. Every other session kind, single
     * ones included, is treated as non-group.
     */
    public IFtHttp getFtHttp(IRcsSession iRcsSession, FileInfo fileInfo) {
        if (iRcsSession instanceof IGroupSession) {
            return createFtHttp(fileInfo, true);
        }
        return createFtHttp(fileInfo, false);
    }

    /**
     * Builds the FT-HTTP object from stored data through IFtHttp.fromDb, using this helper's
     * context and slot.
     */
    public IFtHttp createFtHttp(FileInfo fileInfo, boolean isGroup) {
        return IFtHttp.fromDb(this.mContext, this.mSlotId, fileInfo, isGroup);
    }

    /**
     * Works only from the cache and never reads the database. Example: the cache maps "c1" to a
     * SingleSession. The first call wraps it in a new MaapSession and swaps the entry. A second
     * call then returns that same MaapSession through the IMaapSession branch. If no MAAP or
     * single session is cached, the result is null.
     */
    @Override
    public IMaapSession getRcsMaapSession(String conversationId) {
        synchronized (this.mSessionCacheMap) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getRcsMaapSession, conversationId: " + conversationId, LoggerTopic.MODULE);
            IRcsSession iRcsSession = (IRcsSession) this.mSessionCacheMap.get(conversationId);
            MaapSession maapSession = null;
            if (iRcsSession instanceof IMaapSession) {
                return (IMaapSession) iRcsSession;
            }
            if (iRcsSession instanceof ISingleSession) {
                try {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "mContext switch from SingleSession to MaapSession", LoggerTopic.MODULE);
                    ISingleSession iSingleSession = (ISingleSession) iRcsSession;
                    // MaapSession's constructor throws RcsProfileIllegalStateException when the
                    // profile is not ready. The exception is logged, maapSession stays null, the
                    // cache is left unchanged, and the method returns null.
                    maapSession = new MaapSession(this.mContext, this.mSlotId, iSingleSession);
                    // This replace changes the entry only if the key still maps to this exact
                    // single session. Under the lock that always holds, so the single session is
                    // swapped for its MAAP wrapper.
                    this.mSessionCacheMap.replace(conversationId, iSingleSession, maapSession);
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "RcsProfile is not ready");
                }
            }
            if (maapSession != null) {
                return maapSession;
            }
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "failed to get maapSession from mMaapSessionCacheMap", LoggerTopic.MODULE);
            return null;
        }
    }

    /**
     * Same lookup and type check as getRcsSingleSession, but it accepts only IGroupSession
     * instances.
     */
    @Override
    public IGroupSession getRcsGroupSession(String conversationId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getRcsGroupSession, conversationId: " + conversationId, LoggerTopic.MODULE);
        IRcsSession rcsSession = getRcsSession(conversationId);
        if (rcsSession == null) {
            return null;
        }
        if (rcsSession instanceof IGroupSession) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + conversationId + ") is mapped to an instance of GroupSession", LoggerTopic.MODULE);
            return (IGroupSession) rcsSession;
        }
        SLogger.err(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + conversationId + ") is not mapped to an instance of GroupSession: " + rcsSession.getClass().getSimpleName(), LoggerTopic.MODULE);
        return null;
    }

    /**
     * Touches only the database: the session row is deleted by primary key and chat messages are
     * deleted by chat_id. The cache is left as it is.
     */
    @Override
    public void removeSingleSessionInDb(String conversationId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeSingleSessionInDb, conversationId: " + conversationId, LoggerTopic.MODULE);
        IImsDbTable rcsSessionTable = RcsSessionTable.getInstance(this.mContext, this.mSlotId);
        ImsDbTable chatMessageTable = ChatMessageTable.getInstance(this.mContext, this.mSlotId);
        rcsSessionTable.deleteSingleRowWithPK(conversationId);
        chatMessageTable.deleteSingleRowWithNonPK("chat_id", conversationId);
    }

    /**
     * Unlike the single-session variant, this deletes no ChatMessageTable rows; it deletes only by
     * conversation ID through RcsSessionTable.
     */
    @Override
    public void removeGroupSessionInDb(String conversationId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeGroupSessionInDb, conversationId: " + conversationId, LoggerTopic.MODULE);
        RcsSessionTable.getInstance(this.mContext, this.mSlotId).deleteByConversationId(conversationId);
    }

    /**
     * The cache entry, the database rows and the file-transfer data and files are all removed
     * while the lock is held. No leave call is made, unlike for group sessions.
     */
    @Override
    public void removeRcsSingleSession(String conversationId) {
        synchronized (this.mSessionCacheMap) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeRcsSingleSession, conversationId: " + conversationId, LoggerTopic.MODULE);
            this.mSessionCacheMap.remove(conversationId);
            removeSingleSessionInDb(conversationId);
            removeFtRelatedData(conversationId);
        }
    }

    @Override
    public void removeRcsGroupSession(String conversationId) {
        synchronized (this.mSessionCacheMap) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeRcsGroupSession, conversationId: " + conversationId, LoggerTopic.MODULE);
            // This lookup can rebuild the session from the database and cache it, which is why the
            // cache entry is removed afterwards. getRcsSession synchronizes on the same map, and
            // that works because Java monitors are reentrant.
            IGroupSession rcsGroupSession = getRcsGroupSession(conversationId);
            if (rcsGroupSession != null) {
                // The session is left while it still exists in the cache and database; the removal
                // steps follow.
                rcsGroupSession.leave();
            }
            this.mSessionCacheMap.remove(conversationId);
            removeGroupSessionInDb(conversationId);
            removeGsmaGroupChat(conversationId);
            removeFtRelatedData(conversationId);
        }
    }

    /**
     * Clears the GSMA group-chat row for this chat_id. Unlike the other removal methods, it does
     * not touch the cache or session rows.
     */
    @Override
    public void removeGsmaGroupChat(String conversationId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeGsmaGroupChat, conversationId: " + conversationId, LoggerTopic.MODULE);
        GroupChatTable.getInstance(this.mContext, this.mSlotId).deleteSingleRowWithNonPK("chat_id", conversationId);
    }

    /**
     * Does nothing for a null path, a null context or a missing application info. The separator
     * appended to dataDir means the data directory itself never matches. A sibling directory whose
     * name merely starts with the same text also never matches. Example: with dataDir "/d/app",
     * "/d/app/files/a.jpg" is deleted but "/d/app2/x" is not.
     */
    public void deleteFile(String path) {
        Context context;
        if (path == null || (context = this.mContext) == null || context.getApplicationInfo() == null) {
            return;
        }
        try {
            File fileToDelete = createFile(path);
            // Only files inside the app's own data directory are deleted
            String dataDir = new File(this.mContext.getApplicationInfo().dataDir).getCanonicalPath();
            if (!fileToDelete.getCanonicalPath().startsWith(dataDir + File.separator)) {
                return;
            }
            if (!fileToDelete.exists()) {
                return;
            }
            // The first delete uses the path as given. If the file still exists, a second attempt
            // deletes the canonical (resolved) path. A failed delete returns false and is not
            // reported.
            fileToDelete.delete();
            if (!fileToDelete.exists()) {
                return;
            }
            fileToDelete.getCanonicalFile().delete();
        } catch (IOException e) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "deleteFile, IOException :" + e);
        }
    }

    /**
     * Every path handed to deleteFile is turned into a File here.
     */
    public File createFile(String path) {
        return new File(path);
    }

    /**
     * The two file paths are read from the RcsFileTransferTable row before that row is deleted.
     * Deleting the rows first would lose the paths and leave the files on disk. A null path, for
     * example a transfer without an icon, is skipped by deleteFile.
     */
    @Override
    public void removeSingleFileTransfer(String transferId) {
        ImsDbTable rcsFileTransferTable = RcsFileTransferTable.getInstance(this.mContext, this.mSlotId);
        ImsDbTable fileTransferTable = FileTransferTable.getInstance(this.mContext, this.mSlotId);
        deleteFile(rcsFileTransferTable.queryStringSingleFieldWithNonPK("ft_id", transferId, "physicalpath"));
        deleteFile(rcsFileTransferTable.queryStringSingleFieldWithNonPK("ft_id", transferId, "iconphysicalpath"));
        fileTransferTable.deleteSingleRowWithNonPK("ft_id", transferId);
        rcsFileTransferTable.deleteSingleRowWithNonPK("ft_id", transferId);
    }

    /**
     * Collects every ft_id stored with this chat_id in RcsFileTransferTable and removes each
     * transfer's files and rows. A null list means there is nothing to remove.
     */
    @Override
    public void removeFtRelatedData(String conversationId) {
        List<String> transferIds = RcsFileTransferTable.getInstance(this.mContext, this.mSlotId).queryStringListByNonPrimaryKey("chat_id", conversationId, "ft_id");
        if (transferIds != null) {
            for (String transferId : transferIds) {
                removeSingleFileTransfer(transferId);
            }
        }
    }

    /**
     * The cursor is opened only to confirm that the row exists and is closed right away. Each
     * field is then read through a separate RcsSessionTable getter keyed by the same conversation
     * ID.
     */
    private IRcsSession reconstructRcsSession(String conversationId) {
        LoggerTopic loggerTopic = LoggerTopic.MODULE;
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "reconstructRcsSession, conversationId: " + conversationId, loggerTopic);
        IRcsSessionTable rcsSessionTable = RcsSessionTable.getInstance(this.mContext, this.mSlotId);
        try (Cursor sessionCursor = rcsSessionTable.getCursorSingleRowByPrimaryKey(conversationId)) {
            if (sessionCursor == null) {
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Returned cursor empty in RcsSessionTable", loggerTopic);
                return null;
            }
        }
        SessionType sessionType = rcsSessionTable.getSessionType(conversationId);
        String participantList = rcsSessionTable.getParticipantList(conversationId);
        String contributionId = rcsSessionTable.getContributionId(conversationId);
        String replyToContributionId = rcsSessionTable.getReplyToContributionId(conversationId);
        String pAssertedService = rcsSessionTable.getPAssertedService(conversationId);
        Direction direction = rcsSessionTable.getDirection(conversationId);
        String selfUri = rcsSessionTable.getSelfUri(conversationId);
        String focusUri = rcsSessionTable.getFocusUri(conversationId);
        long timeStamp = rcsSessionTable.getTimeStamp(conversationId);
        SessionStatus sessionStatus = rcsSessionTable.getSessionStatus(conversationId);
        ChatMode chatMode = rcsSessionTable.getChatMode(conversationId);
        GroupChatType groupChatType = rcsSessionTable.getGroupChatType(conversationId);
        String subject = rcsSessionTable.getSubject(conversationId);
        // The stored bitmask value is loaded into a fresh ChatBitMask for this slot.
        ChatBitMask chatBitMask = new ChatBitMask(this.mSlotId);
        chatBitMask.setChatBitMasks(rcsSessionTable.getBitMask(conversationId));
        boolean sendDisplayedReport = rcsSessionTable.isSendDisplayedReport(conversationId);
        IParticipantList participants = ParticipantList.decodeFromCp(this.mContext, this.mSlotId, participantList);
        RcsDateTime rcsDateTime = new RcsDateTime(timeStamp);
        // A rebuilt single session always starts with a success reason code and an UNSPECIFIED
        // content reason code.
        ChatReasonCode chatReasonCode = ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS;
        ChatLog.Message.Content.ReasonCode reasonCode = ChatLog.Message.Content.ReasonCode.UNSPECIFIED;
        switch (sessionType) {
            case ONE_TO_ONE:
            case LARGE_ONE_TO_ONE:
                return createSingleSession(this.mContext, this.mSlotId, conversationId, participants, contributionId,
                        replyToContributionId, pAssertedService, direction, selfUri, focusUri, rcsDateTime,
                        sessionStatus, sessionType, chatReasonCode, chatMode, reasonCode, sendDisplayedReport,
                        chatBitMask);
            case ONE_TO_MANY:
            case GROUP:
            case LARGE_MODE_GROUP: {
                // A group icon is built only when an icon URI is stored; otherwise the session
                // gets no icon.
                Uri iconUri = rcsSessionTable.getIcon(conversationId);
                GroupChatIcon groupChatIcon;
                if (iconUri != null) {
                    IconSourceType iconSourceType = rcsSessionTable.getIconSourceType(conversationId);
                    String iconParticipant = rcsSessionTable.getIconParticipant(conversationId);
                    long iconTimestamp = rcsSessionTable.getIconTimestamp(conversationId);
                    groupChatIcon = GroupChatIcon.createFromUri(this.mContext, this.mSlotId, iconSourceType, iconUri,
                            iconParticipant, new RcsDateTime(iconTimestamp));
                } else {
                    groupChatIcon = null;
                }
                // A rebuilt group session is passed a null secondary ID and the ABORTED GSMA
                // state, whatever state it was saved in.
                return createGroupSession(this.mContext, this.mSlotId, chatBitMask, subject, groupChatIcon, null,
                        conversationId, participants, contributionId, replyToContributionId, pAssertedService,
                        direction, selfUri, focusUri, rcsDateTime, sessionStatus, sessionType,
                        GroupChat.State.ABORTED, chatMode, groupChatType, sendDisplayedReport);
            }
            // Any other session type yields null, which getRcsSession reports as a missing
            // session.
            default:
                return null;
        }
    }

    /**
     * Passes every argument unchanged to the SingleSession constructor.
     */
    public SingleSession createSingleSession(Context context, int slotId, String conversationId, IParticipantList iParticipantList, String contributionId, String replyToContributionId, String pAssertedService, Direction direction, String selfUri, String focusUri, RcsDateTime rcsDateTime, SessionStatus sessionStatus, SessionType sessionType, ChatReasonCode chatReasonCode, ChatMode chatMode, ChatLog.Message.Content.ReasonCode reasonCode, boolean sendDisplayedReport, ChatBitMask chatBitMask) {
        return new SingleSession(context, slotId, conversationId, iParticipantList, contributionId, replyToContributionId, pAssertedService, direction, selfUri, focusUri, rcsDateTime, sessionStatus, sessionType, chatReasonCode, chatMode, reasonCode, sendDisplayedReport, chatBitMask);
    }

    /**
     * Passes every argument unchanged to the GroupSession constructor.
     */
    public GroupSession createGroupSession(Context context, int slotId, ChatBitMask chatBitMask, String subject, GroupChatIcon groupChatIcon, String secondaryId, String conversationId, IParticipantList iParticipantList, String contributionId, String replyToContributionId, String pAssertedService, Direction direction, String selfUri, String focusUri, RcsDateTime rcsDateTime, SessionStatus sessionStatus, SessionType sessionType, GroupChat.State state, ChatMode chatMode, GroupChatType groupChatType, boolean sendDisplayedReport) {
        return new GroupSession(context, slotId, chatBitMask, subject, groupChatIcon, secondaryId, conversationId, iParticipantList, contributionId, replyToContributionId, pAssertedService, direction, selfUri, focusUri, rcsDateTime, sessionStatus, sessionType, state, chatMode, groupChatType, sendDisplayedReport);
    }

    /**
     * Most fields come from the RcsFileTransferTable row. chat_id and direction come from
     * FileTransferTable, and the displayed-report flag comes from the chat's RcsSessionTable row.
     * A missing column or missing file data throws IllegalArgumentException, which is logged and
     * turned into null.
     */
    public IRcsSession reconstructRcsFtSession(String transferId) {
        LoggerTopic loggerTopic = LoggerTopic.MODULE;
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "reconstructRcsFtSession, transferId: " + transferId, loggerTopic);
        IRcsSessionTable rcsSessionTable = RcsSessionTable.getInstance(this.mContext, this.mSlotId);
        ImsDbTable fileTransferTable = FileTransferTable.getInstance(this.mContext, this.mSlotId);
        ImsDbTable rcsFileTransferTable = RcsFileTransferTable.getInstance(this.mContext, this.mSlotId);
        try (Cursor fileTransferCursor = fileTransferTable.getCursorSingleRowByPrimaryKey(transferId);
                Cursor rcsFileTransferCursor = rcsFileTransferTable.getCursorSingleRowByPrimaryKey(transferId)) {
            if (fileTransferCursor == null) {
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Returned cursor empty in FileTransferTable", loggerTopic);
                return null;
            }
            if (rcsFileTransferCursor == null) {
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Returned cursor empty in RcsFileTransferTable", loggerTopic);
                return null;
            }
            String chatId = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("chat_id"));
            // Unlike reconstructRcsSession, no stored bitmask is loaded here; the FT session gets
            // a freshly built ChatBitMask.
            ChatBitMask chatBitMask = new ChatBitMask(this.mSlotId);
            SessionType sessionType = SessionType.getEnumByInt(rcsFileTransferCursor.getInt(rcsFileTransferCursor.getColumnIndexOrThrow("session_type")));
            String participantList = rcsFileTransferCursor.getString(rcsFileTransferCursor.getColumnIndexOrThrow("participant_list"));
            String contributionId = rcsFileTransferCursor.getString(rcsFileTransferCursor.getColumnIndexOrThrow("contribution_id"));
            String replyToContributionId = rcsFileTransferCursor.getString(rcsFileTransferCursor.getColumnIndexOrThrow("in_reply_to_contribution"));
            int directionValue = fileTransferCursor.getInt(fileTransferCursor.getColumnIndexOrThrow("direction"));
            String selfUri = rcsFileTransferCursor.getString(rcsFileTransferCursor.getColumnIndexOrThrow("self_uri"));
            String focusUri = rcsFileTransferCursor.getString(rcsFileTransferCursor.getColumnIndexOrThrow("focus_uri"));
            long timestamp = rcsFileTransferCursor.getLong(rcsFileTransferCursor.getColumnIndexOrThrow("timestamp"));
            int sessionStatusValue = rcsFileTransferCursor.getInt(rcsFileTransferCursor.getColumnIndexOrThrow("session_status"));
            boolean sendDisplayedReport = rcsSessionTable.isSendDisplayedReport(chatId);
            IParticipantList participants = ParticipantList.decodeFromCp(this.mContext, this.mSlotId, participantList);
            Direction direction = Direction.getEnumByInt(directionValue);
            RcsDateTime rcsDateTime = new RcsDateTime(timestamp);
            SessionStatus sessionStatus = SessionStatus.getEnumByInt(sessionStatusValue);
            FileInfo fileInfo = reconstructFileData(transferId);
            if (fileInfo == null) {
                // Reported through the IllegalArgumentException handler below
                throw new IllegalArgumentException("info is null");
            }
            // The session is built with chatId as its conversation, while getRcsFtSession caches
            // it under the transfer ID.
            return new FtSession(this.mContext, this.mSlotId, chatId, participants, contributionId, replyToContributionId, direction, selfUri, focusUri, rcsDateTime, sessionStatus, sessionType, fileInfo, sendDisplayedReport, chatBitMask);
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), e);
            return null;
        }
    }

    /**
     * Used by the FT-HTTP rebuild path; reconstructFileData below serves the FtSession path.
     */
    private FileInfo reconstructHttpFileData(String transferId) {
        return SessionHelperFile.reconstructHttpFileData(this.mContext, this.mSlotId, transferId);
    }

    /**
     * Both file-data helpers delegate to SessionHelperFile with this helper's context and slot.
     */
    public FileInfo reconstructFileData(String transferId) {
        return SessionHelperFile.reconstructFileData(this.mContext, this.mSlotId, transferId);
    }

    /**
     * Cache-only lookup that returns null for an ID never added or already removed.
     */
    @Override
    public IFtSession getRcsFtSessionForReports(String imdnMessageId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getRcsFtSessionForReports, ImdnMessageID: " + imdnMessageId);
        return (IFtSession) this.mImdnFtCacheMap.get(imdnMessageId);
    }

    /**
     * A second call with the same IMDN ID replaces the earlier session.
     */
    @Override
    public void addRcsFtSessionForReports(IFtSession iFtSession, String imdnMessageId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "addRcsFtSessionForReports, ImdnMessageID: " + imdnMessageId);
        this.mImdnFtCacheMap.put(imdnMessageId, iFtSession);
    }

    @Override
    public void removeRcsFtSessionForReports(String imdnMessageId) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeRcsFtSessionForReports, ImdnMessageID: " + imdnMessageId);
        this.mImdnFtCacheMap.remove(imdnMessageId);
    }

    /**
     * Returns true at the first single session whose MSRP connection is established or being set
     * up. It also returns true at the first group session whose GSMA state is INITIATING or
     * STARTED. Sessions of other kinds, such as FT sessions, never count. Example: a single
     * session in SETUP_IN_PROGRESS returns true, while a group in ABORTED state is skipped.
     */
    @Override
    public boolean activeSessionExist() {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "activeSessionExist", LoggerTopic.MODULE);
        synchronized (this.mSessionCacheMap) {
            for (Map.Entry entry : (Set<Map.Entry>) this.mSessionCacheMap.entrySet()) {
                IRcsSession iRcsSession = (IRcsSession) entry.getValue();
                if (iRcsSession instanceof ISingleSession) {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + ((String) entry.getKey()) + ") is mapped to an instance of SingleSession", LoggerTopic.MODULE);
                    MsrpConnectionStatus msrpConnectionStatus = ((ISingleSession) iRcsSession).getTransferConnection().getMsrpConnectionStatus();
                    if (msrpConnectionStatus != MsrpConnectionStatus.CONNECTION_ESTABLISHED && msrpConnectionStatus != MsrpConnectionStatus.SETUP_IN_PROGRESS) {
                        continue;
                    }
                    return true;
                } else if (iRcsSession instanceof IGroupSession) {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "conversationId(" + ((String) entry.getKey()) + ") is mapped to an instance of groupSession", LoggerTopic.MODULE);
                    GroupChat.State gsmaState = ((IGroupSession) iRcsSession).getGsmaState();
                    if (gsmaState != GroupChat.State.INITIATING && gsmaState != GroupChat.State.STARTED) {
                        continue;
                    }
                    return true;
                }
            }
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "unable to find active session, return false", LoggerTopic.MODULE);
            return false;
        }
    }

    /**
     * Returns the map's values() view rather than a copy, so later cache changes show through it.
     * The lock covers only fetching the view.
     */
    @Override
    public Collection getSessionListCache() {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getSessionListCache");
        synchronized (this.mSessionCacheMap) {
            return this.mSessionCacheMap.values();
        }
    }
}
