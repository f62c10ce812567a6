/*
 * Gives operator-specific policy for one phone: a mode selector, and retry methods for file
 * transfer and chat chosen from SIP or MSRP error codes. getInstance keeps one OperatorManager per
 * phone id in a shared registry.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpRetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.session.OperatorManager;

public interface IOperatorManager {
    /**
     * Fields in an interface are implicitly public static final, so this one SparseArray is shared
     * by every caller and maps phone id to manager.
     */
    SparseArray<IOperatorManager> sMe = new SparseArray<>();
    public static IOperatorManager getInstance(Context context, int phoneId) {
        // Locking on sMe makes the check and the put one step, so two threads asking for the same
        // phone id get the same instance. An indexOfKey result below zero means there is no entry
        // yet.
        synchronized (sMe) {
            if (sMe.indexOfKey(phoneId) < 0) {
                sMe.put(phoneId, new OperatorManager(context, phoneId));
            }
            return sMe.get(phoneId);
        }
    }

    IModeSelector getModeSelector();

    RetryMethod getFtRetryMethod(SipResponseCode errorCode);

    RetryMethod getChatRetryMethod(SipResponseCode error);

    MsrpRetryMethod getMsrpFtRetryMethod(MsrpErrorCode msrpError);

    MsrpRetryMethod getMsrpChatRetryMethod(MsrpErrorCode msrpError);
}
