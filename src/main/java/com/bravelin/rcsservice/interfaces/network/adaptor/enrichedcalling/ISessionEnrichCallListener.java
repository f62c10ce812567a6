package com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling;

import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSipResponse;

/**
 * Receives enriched-call results and events for one session, as registered through
 * addSessionEnrichCallListeners.
 */
public interface ISessionEnrichCallListener  {
    void onIndEnrichCallRsp(EnrichCallSipResponse sipResponse, MsrpInfo msrpInfo);

    void onReqEnrichCallRsp(int sipRspCode);

    void onReqEnrichCallMtRsp( int sipRspCode);

    void onReqMsrpSessionStatusRsp(int sipRspCode);

    /**
     * resCode is a string here, unlike the integer codes of the other callbacks.
     */
    void onIndEnrichCallTermMt(int callId, int mediaId, String resCode);

    void onIndEnrichCallTermRsp(int callId);

    void onIndEnrichCallMsrpStatus(MsrpSessionCpStatus msrpStatus);
}
