/*
 * Download callbacks that report progress and a final result, both as boxed Long values.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

public interface IDownLoadListener {
    void onPostExecute(Long result);
    void onProgressUpdate(Long progress);
}
