package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The base class to build an appropriate MSRP message to be sent.
 */
abstract class MsrpBaseMessage {
    protected static final String TAG = "[CONN][MSRP]";
    String mMessageID = null;
    String mTransactionID = null;
    String mToPath = null;
    String mFromPath = null;

    protected int mSlotId;

    public MsrpBaseMessage(int slotId) {
            mSlotId = slotId;
    }

    /**
     * Returns the Message id of the msrp message
     *
     * @return {@link #mMessageID}
     */
    String getMessageID() {
        return mMessageID;
    }

    /**
     * Returns the Transaction id of the msrp message
     *
     * @return {@link #mTransactionID}
     */
    String getTransactionID() {
        return mTransactionID;
    }

    /**
     * Returns the to-Path of the message
     *
     * @return {@link #mToPath}
     */
    String getToPath() {
        return mToPath;
    }

    /**
     * Returns the from-Path of the message
     *
     * @return {@link #mFromPath}
     */
    String getFromPath() {
        return mFromPath;
    }

    /**
     * Sends the message via an associated {@link OutputStream}
     *
     * @param outstream
     *            the {@link OutputStream} through which the message has to be
     *            sent
     * @throws IOException
     */
    public void send(final OutputStream outstream) throws IOException {
        SLogger.dbg(TAG, mSlotId, "send");
        BufferedOutputStream out = new BufferedOutputStream(outstream);
        // assembleData never returns null. At worst it returns only the header bytes.
        out.write(assembleData());
        // The flush is required because the buffered wrapper holds the bytes. The wrapper is not
        // closed, so the caller's stream stays open.
        out.flush();
    }

    /**
     * Sends a dummy message that just comprises the header.
     *
     * @param outstream
     *            the {@link OutputStream} through which the message has to be
     *            sent
     * @throws IOException
     */
    public void sendDummy(final OutputStream outstream) throws IOException {
        SLogger.dbg(TAG, mSlotId, "sendDummy");
        BufferedOutputStream out = new BufferedOutputStream(outstream);
        StringBuilder header = buildHeader("SEND");
        // The dummy has no body, so the completed end line comes straight after the header.
        header.append(buildMessageCompletedEnd());
        out.write(header.toString().getBytes());
        out.flush();
    }

    /**
     * Builds the data to be sent through the {@link OutputStream}. The header,
     * body and the end line are constructed and assembled
     */
    private byte[] assembleData() {
        SLogger.dbg(TAG, mSlotId, "assembleData");

        byte[] headerData = buildMessage().getBytes();
        byte[] bodyData = getDataBytes();
        byte[] newLine = null;
        byte[] endLineData = null;

        // When bodyData is null, that means the message doesn't contain body
        // (e.g. DISCONNECT request).
        // We need to create newLine byte ONLY when bodyData is not null.
        if (bodyData != null) {
            newLine = "\r\n".getBytes();
        } else {
            SLogger.dbg(TAG, mSlotId, "assembleData, bodyData is null");
        }

        String endLine = getEndLine();
        if (endLine != null) {
            endLineData = endLine.getBytes();
        }

        ByteArrayOutputStream assembledData = new ByteArrayOutputStream();

        try {
            assembledData.write(headerData);

            if (bodyData != null) {
                assembledData.write(bodyData);
                // The CRLF closes the body before the end line. Body-less messages get no extra
                // CRLF, so the end line follows the header directly.
                assembledData.write(newLine);
            }

            if (endLineData != null) {
                assembledData.write(endLineData);
            }
        } catch (IOException e) {
            // ByteArrayOutputStream writes to memory and does not throw in practice, so this
            // branch is not expected to run.
            e.printStackTrace();
        }

        return assembledData.toByteArray();
    }

    /**
     * Returns the start of the End-Line of a message, without the status flag
     * ("$" completed, "+" continue, "#" aborted).
     *
     * @param slotId
     *            the slot id used for logging
     * @param transactionID
     *            the transaction id of the message
     *
     * @return the end line string
     */
    static String buildEndLineString(int slotId, String transactionID) {
        SLogger.dbg(TAG, slotId, "buildEndLineString, transactionID: " + transactionID);

        // Seven dashes plus the transaction id. The caller appends the flag, so "a1" gives
        // "-------a1" and then "$", "+" or "#".
        return "-------" + transactionID;
    }

    /**
     * Text written first. assembleData adds no separator between it and any body.
     */
    protected abstract String buildMessage();

    /**
     * Builds the MSRP message header
     *
     * @param method
     *            the MSRP method of the message
     * @return the message header
     */
    StringBuilder buildHeader(String method) {
        SLogger.dbg(TAG, mSlotId, "buildHeader, s: " + method);

        // Builds "MSRP <tid> <method>" then To-Path, From-Path and Message-ID, each line ending in
        // CRLF. For tid "a1" and method SEND the first line is "MSRP a1 SEND\r\n". A null field is
        // written as the text "null". The 256 capacity only sizes the builder.
        return new StringBuilder(256).append("MSRP ").append(mTransactionID).append(" ").append(method)
                .append("\r\n").append("To-Path: ").append(mToPath).append("\r\n").append("From-Path: ")
                .append(mFromPath).append("\r\n").append("Message-ID: ").append(mMessageID).append("\r\n");
    }

    /**
     * Gets the data in bytes of the message to be sent
     *
     * @return {@code null} by default
     */
    public byte[] getDataBytes() {
        SLogger.dbg(TAG, mSlotId, "getDataBytes, super class function");

        // Subclasses that carry a body override this. Null means no body and no CRLF after it.
        return null;
    }

    /**
     * Gets the Endline string. By default returns {@code null}
     *
     * @return {@code null}
     */
    public String getEndLine() {
        // Null means assembleData writes nothing after the header or body.
        return null;
    }

    /**
     * builds the end line when the message is ended with complete status
     *
     * @return the end line ending with "$"
     */
    String buildMessageCompletedEnd() {
        SLogger.dbg(TAG, mSlotId, "buildMessageCompletedEnd");

        // For transaction id "a1" this gives "-------a1$\r\n".
        return "-------" + mTransactionID + "$\r\n";
    }

    /**
     * builds the end line when the message is ended with continue status
     *
     * @return the end line ending with "+"
     */
    String buildMessageContinueEnd() {
        SLogger.dbg(TAG, mSlotId, "buildMessageContinueEnd");

        return "-------" + mTransactionID + "+\r\n";
    }

    /**
     * builds the end line when the message is ended with aborted status
     *
     * @return the end line ending with "#"
     */
    String buildMessageAbortedEnd() {
        SLogger.dbg(TAG, mSlotId, "buildMessageAbortedEnd");

        return "-------" + mTransactionID + "#\r\n";
    }
}
