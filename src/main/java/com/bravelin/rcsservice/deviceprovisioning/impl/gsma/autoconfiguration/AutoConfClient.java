/*
 * Runs one slot's auto-configuration as a table-driven state machine. The table maps each State to
 * an AutoConfOps, and request() hands the client to the ops of the current state. The client holds
 * the current state, the properties built from the TelephonyInfo, the listener that receives the
 * outcome, and a counter of error retries that is checked against the profile's maximum.
 * Subclasses change the table by overriding initStateOperations, which the constructor calls as
 * its last step.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Runs the auto-configuration exchange of one slot as a state machine: each state has its
 * AutoConfOps, which sends the request of that step and moves the client on from the response.
 */
public class AutoConfClient {

    protected static final String TAG = "[DEVP]";

    /**
     * The steps of the exchange.
     */
    public enum State {
        IDLE,
        INITIAL,
        CELLULAR,
        NON_CELLULAR,
        GBA_AUTH,
        SECURITY_ENHANCED
    }

    /**
     * The result that a step reports.
     */
    public enum Status {
        SUCCESS,
        FAILED
    }

    /**
     * Why a step reported its status.
     */
    public enum ReasonCode {
        WAIT_NOTIFICATION_FROM_NETWORK,
        ACCESS_DENIED,
        RETRY_AFTER,
        RETRY_ERROR,
        NO_RETRIES,
        ILLEGAL_STATE,
        HTTP_FAILED,
        UNEXPECTED_HTTP_MESSAGE,
        UNHANDLED_RESPONSE,
        TIMEOUT_NETWORK,
        SERVER_DECLINED,
        INTERNAL_ERROR,
        OTHER_ERROR,
        USER_ABORT
    }

    /**
     * Receives what the exchange yields.
     */
    public interface IAutoConfClient {
        void onHttpErrorResponse(int errCode, String errMessage);

        void onStatusChanged(Status status, ReasonCode reasonCode);

        void onRetryRequested(boolean isErrorWhenUndefinedRetryRequested, int delaySecond);

        void onConfDocumentReceived(Document document);
    }

    /**
     * Filled by initStateOperations during construction. A state with no entry makes request()
     * report FAILED with ILLEGAL_STATE and go back to IDLE, and makes notifySmsReceived drop the
     * message.
     */
    protected final Map<State, AutoConfOps> mRegisteredOps = new HashMap<>();
    protected final Context mContext;
    protected final int mSlotId;
    private final IAutoConfProperties mProperties;
    private final IAutoConfClient mListener;
    /**
     * Read and written only through the synchronized getState and setStatus. retry, retryError and
     * a request for a state with no operations all put it back to IDLE.
     */
    private State mState = State.IDLE;
    /**
     * Counts only retryError calls; retry() leaves it alone. Only resetRetryCounter sets it back
     * to zero.
     */
    private int mRetryCounter = 0;

    public AutoConfClient(Context context, int slotId, TelephonyInfo info,
            IAutoConfClient listener) {
        mContext = context;
        mSlotId = slotId;
        mListener = listener;
        mProperties = new AutoConfProperties(context, info);
        // Called from the constructor, so an override runs before any field initializer of the
        // subclass. AutoConfClientVzw's override uses only its arguments and the inherited map.
        initStateOperations(context, slotId);
    }

    /**
     * Registers the operations of each state.
     */
    protected void initStateOperations(Context context, int slotId) {
        mRegisteredOps.put(State.IDLE, new AutoConfOpsIdle(context, slotId));
        mRegisteredOps.put(State.INITIAL, new AutoConfOpsInitial(context, slotId));
        mRegisteredOps.put(State.CELLULAR, new AutoConfOpsCellular(context, slotId));
        mRegisteredOps.put(State.NON_CELLULAR, new AutoConfOpsNonCellular(context, slotId));
        mRegisteredOps.put(State.GBA_AUTH, new AutoConfOpsGbaAuth(context, slotId));
        mRegisteredOps.put(State.SECURITY_ENHANCED,
                new AutoConfOpsSecurityEnhanced(context, slotId));
    }

    public IAutoConfProperties getProperties() {
        return mProperties;
    }

    public IAutoConfClient getListener() {
        return mListener;
    }

    public synchronized State getState() {
        return mState;
    }

    /**
     * Sets the State despite the method's name. It only logs the change and does not tell the
     * listener.
     */
    public synchronized void setStatus(State state) {
        SLogger.dbg(TAG, mSlotId, "setStatus, " + mState + " -> " + state, LoggerTopic.MODULE);
        mState = state;
    }

    /**
     * Sends the request of the current state.
     */
    public void request() {
        AutoConfOps ops = mRegisteredOps.get(getState());
        if (ops == null) {
            SLogger.dbg(TAG, mSlotId, "request, no operations for " + getState(),
                    LoggerTopic.MODULE);
            setStatus(State.IDLE);
            // The state is set to IDLE before the listener hears of the failure, so a request made
            // from the callback starts a new run from IDLE.
            mListener.onStatusChanged(Status.FAILED, ReasonCode.ILLEGAL_STATE);
            return;
        }
        ops.request(this);
    }

    public void notifySmsReceived(ShortMessage message) {
        // An SMS goes only to the ops of the current state; in IDLE that ops just logs it.
        AutoConfOps ops = mRegisteredOps.get(getState());
        if (ops != null) {
            ops.notifySmsReceived(message);
        }
    }

    public void recover() {
        // Recovers every registered ops, not only the current state's, and leaves mState
        // unchanged.
        for (AutoConfOps ops : mRegisteredOps.values()) {
            ops.recover();
        }
    }

    /**
     * A retry that the server asked for; it does not count against the error retries.
     */
    public void retry(int delaySecond) {
        setStatus(State.IDLE);
        // false tells the listener this delay came from the server, not from an error.
        mListener.onRetryRequested(false, delaySecond);
    }

    /**
     * A retry after an error; it counts against the error retries.
     */
    public void retryError(int delaySecond) {
        // The counter is raised before the listener is called, so a check of isErrorRetryAvailable
        // from the callback already counts this attempt. Example: with a maximum of 3, the third
        // retryError makes the counter 3 and the check false.
        mRetryCounter++;
        setStatus(State.IDLE);
        mListener.onRetryRequested(true, delaySecond);
    }

    public int getRetryCounter() {
        return mRetryCounter;
    }

    public void resetRetryCounter() {
        mRetryCounter = 0;
    }

    public boolean isErrorRetryAvailable() {
        try {
            // The maximum is read from the current profile on each call. If the profile is not
            // ready, the result is false, which blocks both error retries and requests.
            return mRetryCounter < IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getDeviceProvisioningRule().getMaxErrorRetryTrials();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }
    }

    public boolean isRequestAvailable() {
        // Requests are allowed only while error retries remain, so once the maximum is reached a
        // new request is refused until resetRetryCounter is called.
        return isErrorRetryAvailable();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getState() + "][retry=" + mRetryCounter + "]";
    }
}
