/*
 * Callback carrying the integer result of a call composer request.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling;

public interface IMmtelCallComposer {
    void onReqCallComposerMmtelRsp(int resultCode);

}
