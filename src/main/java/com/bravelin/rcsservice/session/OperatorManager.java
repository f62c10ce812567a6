/*
 * Picks carrier-specific behaviour for one SIM slot and answers retry questions for chat and file
 * transfer failures. The constructor builds four retry selectors once, one for each pairing of
 * signalling layer (SIP INVITE or MSRP) and traffic type (IM or FT), and each of the four getters
 * passes the error code to its selector and casts the result. Mode selectors work differently:
 * getModeSelector checks the slot's operator on every call and returns a new selector object each
 * time.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpRetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.interfaces.session.IModeSelector;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.IRetryMethodSelector;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.session.selector.AttModeSelector;
import com.bravelin.rcsservice.session.selector.DefaultModeSelector;
import com.bravelin.rcsservice.session.selector.TmoModeSelector;
import com.bravelin.rcsservice.session.selector.VzwModeSelector;

public class OperatorManager implements IOperatorManager {
    private static final String TAG = "[SESS]";
    private final Context mContext;
    private final int mSlotId;

    /**
     * Selectors for SIP INVITE failures, split by traffic type; they are set in the constructor
     * and never replaced afterwards.
     */
    private IRetryMethodSelector mInviteImRetryMethodSelector;
    private IRetryMethodSelector mInviteFtRetryMethodSelector;
    /**
     * Selectors for MSRP failures, also split into IM and FT and created once.
     */
    private IRetryMethodSelector mMsrpImRetryMethodSelector;
    private IRetryMethodSelector mMsrpFtRetryMethodSelector;

    public OperatorManager(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // Runs last in the constructor because each selector receives mContext and mSlotId, which
        // must already be assigned or the selectors would get null and 0.
        initializeRetryMethodSelectors();
    }

    @Override
    public IModeSelector getModeSelector() {
        // The operators are tested in a fixed order (ATT, then TMOUS, then VZW), so the first
        // match wins, and any slot matching none of them gets the default selector.
        if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
            SLogger.dbg(TAG, mSlotId, "getModeSelector ATT selected");
            // A new selector is made on each call, so callers that want one consistent instance
            // must keep the returned object.
            return new AttModeSelector(mContext, mSlotId);
        } else if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            SLogger.dbg(TAG, mSlotId, "getModeSelector TMO selected");
            return new TmoModeSelector(mContext, mSlotId);
        } else if (Operators.isMatched(mContext, mSlotId, Operators.VZW)) {
            SLogger.dbg(TAG, mSlotId, "getModeSelector VzW selected");
            return new VzwModeSelector(mContext, mSlotId);
        } else {
            SLogger.dbg(TAG, mSlotId, "getModeSelector Default selected");
            return new DefaultModeSelector(mContext, mSlotId);
        }
    }

    private void initializeRetryMethodSelectors() {
        mInviteImRetryMethodSelector = new InviteRetryMethodSelector(mContext, mSlotId,
                RetryMethodSelector.TYPE_IM);
        mInviteFtRetryMethodSelector = new InviteRetryMethodSelector(mContext, mSlotId,
                RetryMethodSelector.TYPE_FT);
        mMsrpImRetryMethodSelector = new MsrpRetryMethodSelector(mContext, mSlotId,
                RetryMethodSelector.TYPE_IM);
        mMsrpFtRetryMethodSelector = new MsrpRetryMethodSelector(mContext, mSlotId,
                RetryMethodSelector.TYPE_FT);
    }

    /**
     * Get {@link RetryMethod} of SIP request for file transfer retry handling
     *
     * @param sipResponseCode for error definition of SIP INVITE request
     */
    @Override
    public RetryMethod getFtRetryMethod(SipResponseCode sipResponseCode) {
        // The cast holds only if the INVITE selector returns a RetryMethod for a SipResponseCode;
        // any other type fails at runtime with ClassCastException.
        return (RetryMethod) mInviteFtRetryMethodSelector.getRetryMethod(sipResponseCode);
    }

    /**
     * Get {@link RetryMethod} of SIP request for chat message retry handling
     *
     * @param sipResponseCode for error definition of SIP INVITE request
     */
    @Override
    public RetryMethod getChatRetryMethod(SipResponseCode sipResponseCode) {
        return (RetryMethod) mInviteImRetryMethodSelector.getRetryMethod(sipResponseCode);
    }

    /**
     * Get {@link MsrpRetryMethod} of MSRP request for file transfer retry handling
     *
     * @param msrpErrorCode for error definition of MSRP request
     */
    @Override
    public MsrpRetryMethod getMsrpFtRetryMethod(MsrpErrorCode msrpErrorCode) {
        // The MSRP selectors are read the same way, and here the result is cast to MsrpRetryMethod
        // instead.
        return (MsrpRetryMethod) mMsrpFtRetryMethodSelector.getRetryMethod(msrpErrorCode);
    }

    /**
     * Get {@link MsrpRetryMethod} of MSRP request for chat message retry handling
     *
     * @param msrpErrorCode for error definition of MSRP request
     */
    @Override
    public MsrpRetryMethod getMsrpChatRetryMethod(MsrpErrorCode msrpErrorCode) {
        return (MsrpRetryMethod) mMsrpImRetryMethodSelector.getRetryMethod(msrpErrorCode);
    }
}
