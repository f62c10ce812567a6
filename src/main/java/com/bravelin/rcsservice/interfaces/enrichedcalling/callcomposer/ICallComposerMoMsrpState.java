/*
 * Declares callbacks for MSRP connection, file upload completion and sending call composer data.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer;

public interface ICallComposerMoMsrpState {

    void onMsrpConnected();

    void onFileUploadCompleted();

    void sendCallComposerData();
}
