package com.bravelin.rcsservice.filetransfer;

import com.garvivan.services.rcs.upload.FileUploadInfo;
import com.bravelin.rcsservice.datamodels.types.gsma.upload.FileUpload;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads an upload response body fully in the background, then hands it to the upload manager for
 * parsing and the report of the upload's result.
 */
class ReadInputStream {
    private static final String TAG = "[FT##]";
    private final ExecutorService mExecutor;
    final FileUploadManager uploadManager;

    ReadInputStream(FileUploadManager uploadManager) {
        this.uploadManager = uploadManager;
        // Each instance gets its own single-thread executor, and one instance is made per
        // response.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void executeAsync(InputStream inputStream) {
        mExecutor.execute(() -> {
            final byte[] result = doInBackground(inputStream);
            // Posting back keeps parsing and listener calls on the manager's handler thread.
            uploadManager.mHandler.post(() -> {
                onPostExecute(result);
            });
        });
        mExecutor.shutdown();
    }

    /**
     * @param streams input stream
     * @return byte[]
     */
    private byte[] doInBackground(InputStream... streams) {
        SLogger.dbg(TAG, uploadManager.mSlotId, "doInBackground", LoggerTopic.MODULE);
        // Only the first stream is read.
        InputStream stream = streams[0];
        int readByte;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Reads byte by byte. After an IOException null is returned, so a cut body is not
            // parsed.
            readByte = stream.read();
            while (readByte != -1) {
                out.write(readByte);
                readByte = stream.read();
            }
        } catch (IOException e) {
            SLogger.dbg(TAG, uploadManager.mSlotId, "IOException on ReadInputStream: " + e, LoggerTopic.ABNORMAL_EVENT);
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                SLogger.dbg(TAG, uploadManager.mSlotId, "IOException on close: " + e, LoggerTopic.ABNORMAL_EVENT);
            }
        }
        return out.toByteArray();
    }

    /**
     * Processes the read bytes and reports the upload result
     */
    private void onPostExecute(byte[] result) {

        // A body that could not be read whole, or is not valid file-info XML, fails the upload.
        FileUploadInfo info = result == null ? null : uploadManager.processXmlRawFile(result);
        if (info == null) {
            uploadManager.setFileState(FileUpload.State.FAILED);
            uploadManager.mListener.handleUploadFail();
            return;
        }
        uploadManager.setFileState(FileUpload.State.TRANSFERRED);
        uploadManager.mListener.handleUploadSuccess(info);
    }
}
