/*
 * Runs auto-configuration over cellular by forcing the https protocol before each request. A 200
 * OK carrying a non-empty Set-Cookie stores that cookie and sends the request again; a 200 OK
 * without one is handed on for configuration processing. Any SMS received in this mode is reported
 * as a failure.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 셀룰러 네트워크를 통한 자동 구성 HTTP 요청을 처리하는 Ops 모듈입니다.
 *
 */
public class AutoConfOpsCellular extends AutoConfOps {

    /**
     * Constructor
     * @param context Application Context
     * @param phoneId Phone ID
     */
    public AutoConfOpsCellular(Context context, int phoneId){
        super(context, phoneId);
    }

    /**
     * 프로토콜을 https로 설정하고 HTTP Request를 실행 한다.
     */
    @Override
    protected void onRequest() {
        getProperties().setProtocol("https");
        sendRequest();
    }

    @Override
    protected void onSmsReceived(ShortMessage message) {
        // The message content is not read; an SMS in this mode always reports FAILED with
        // INTERNAL_ERROR.
        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED, AutoConfClient.ReasonCode.INTERNAL_ERROR);
    }

    @Override
    protected void on200Ok(final Map headers, final InputStream inputStream) {
        SLogger.dbg(TAG, mSlotId,"on200OK");
        String strSetCookie = HeaderUtil.toHeaderString(headers, "Set-Cookie");

        // A null or empty Set-Cookie counts as absent, so the response is treated as the
        // configuration reply.
        if (!StringUtil.isEmpty(strSetCookie)) {
            SLogger.dbg(TAG, mSlotId,"New Set-Cookie is received");
            getProperties().setCookie(strSetCookie);
            // Re-entering onRequest resets https and resends with the stored cookie, repeating for
            // as long as responses keep carrying a new Set-Cookie.
            onRequest();
        } else {
            // The headers and the unread body stream are passed on as received.
            on200OKWithConfiguration(headers, inputStream);
        }
    }
}
