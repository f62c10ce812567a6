/*
 * Declares what a file transfer session offers. It joins three contracts: the general session
 * contract of IRcsSession, the file transfer operations of IFileTransferInterface, and access to
 * an IMDN report network listener. On top of these it adds starting a transfer, reading and
 * setting the transfer state, IMDN timestamps and updates, and control of the underlying
 * connection.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.Operation;
import com.bravelin.rcsservice.datamodels.types.filetransfer.OperationFileDir;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferInterface;
import com.bravelin.rcsservice.time.RcsDateTime;

/**
 * Because of these three parents, an implementation must also supply getImdnReportNetworkListener
 * and every IRcsSession method. That lets an IFtSession be passed wherever an IRcsSession is
 * taken, such as ISessionHelper.addRcsSession.
 */
public interface IFtSession extends IRcsSession, IFileTransferInterface, IImdnReportNetworkListenerProvider {

    void transferFile(Uri mContent, boolean mSecure, FileTransfer.Disposition mDisposition, int mCopyControl);

    /**
     * A state change always carries a FileTransfer.ReasonCode with the new FileState in the same
     * call, and getFileState reads the state back.
     */
    void setFtState(FileState ftState, FileTransfer.ReasonCode reasonCode);

    FtBitMask getFtBitMask();

    int getSipCode();

    ImdnInfoBitMask getImdnBitMask();

    SessionType getFtSessionType();

    void setTimestampDelivered(RcsDateTime timestampDelivered);

    void setTimestampDisplayed(RcsDateTime timetstampDisplayed);

    int getCopyControl();

    FileState getFileState();

    String getImdnMessageId();

    void updateImdn(ImdnReportMessage imdnReportMessage);

    void setIsGroupFt(boolean isGroupFt);

    Operation getOperation();

    OperationFileDir getOperationType();

    /**
     * Takes the parts of an IMDN as separate values, whereas updateImdn takes a whole
     * ImdnReportMessage.
     */
    void onImdnNotification(DispositionStatus status, DispositionType type, RcsDateTime timestamp, String contactUri);

    void sendNewFtSessionResponse(int rspCode);

    void terminateFtSessionConnection();
    void sendDlFileIntent();
    void releaseSessionConnection();
    void resumeConnectionModule(int resumeSessionFlag);
    void setLargeModeSessionOnly();
}
