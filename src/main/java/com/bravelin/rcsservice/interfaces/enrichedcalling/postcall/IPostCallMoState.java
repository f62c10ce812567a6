/*
 * State callbacks for an MSRP connection and a completed file upload.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.postcall;

public interface IPostCallMoState {
    void onMsrpConnected();
    void onFileUploadCompleted();
}
