/*
 * Handles Android GBA authentication requests one at a time. Each incoming request is checked,
 * filled in with phone id, private identity, user agent and the GET method, then queued. Only the
 * queue head runs, on a single-thread executor, through a SingleRegiGbaAuthenticator whose shared
 * listener reports keys or failure to the framework. When the head finishes it is removed and the
 * next one starts. The queue and executor are created in onBind; onUnbind fails everything still
 * pending and shuts the executor down.
 */
package com.bravelin.rcsservice.authentication.gba;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.gba.GbaService;

import androidx.annotation.VisibleForTesting;

import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.gba.FeatureNotReadyException;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.InvalidAppTypeException;
import com.bravelin.rcsservice.datamodels.gba.InvalidNafUriException;
import com.bravelin.rcsservice.datamodels.gba.InvalidSubscriptionIdentifierException;
import com.bravelin.rcsservice.datamodels.gba.InvalidUaSecurityProtocolException;
import com.bravelin.rcsservice.datamodels.gba.RealmParameterFirstPart;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.datamodels.http.authentication.IAuthenticateResponseListener;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxyReceivable;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ShannonGbaService extends GbaService {
    public static final String TAG = "[AUTH][GBA#]";

    /**
     * Replaced for every request that starts, so it always belongs to the request at the queue
     * head.
     */
    private SingleRegiGbaAuthenticator mAuthenticator;

    // The current requestToken can be exposed to multi-thread in cases there are multiple GBA requests.
    // Since updating/consuming mCurrentGbaRequestToken is executed at sequentially offered requests, multi-thread access is not a problem.
    volatile int mCurrentGbaRequestToken;

    // Variables for handling multiple GBA request offer
    private static final Object sRequestQueueLock = new Object();
    /**
     * Holds GbaSessionData objects. The head stays in the queue while it runs, so a non-empty
     * queue means a session is active.
     */
    private Queue mRequestQueue;
    /**
     * A single thread, so an authenticator challenge never overlaps another request's challenge.
     */
    private ExecutorService mGbaExecutorService;

    @Override
    public IBinder onBind(Intent intent) {
        SLogger.dbg(TAG, -1, "Binding ShannonGbaService...");
        mRequestQueue = new ConcurrentLinkedQueue();
        mGbaExecutorService = Executors.newSingleThreadExecutor();
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SLogger.dbg(TAG, -1, "Unbinding ShannonGbaService...");
        // Pending requests, including one still in flight, are failed with code 2 before shutdown.
        // An in-flight completion arriving later then finds the queue empty and only logs an
        // error.
        returnFailureForPendingRequests(2, "ShannonGbaService is unbinding");
        mGbaExecutorService.shutdown();
        return super.onUnbind(intent);
    }

    @Override
    public void onAuthenticationRequest(int subscriptionId, int token, int appType, Uri nafUrl,
            byte[] uaSecurityProtocol, boolean forceBootStrapping) {
        SLogger.dbg(TAG, -1, "New authentication request, subscriptionId: "
                + subscriptionId + ", token: " + token + ", appType: " + appType + ", nafUrl: "
                + nafUrl + ", securityProtocol: " + Arrays.toString(uaSecurityProtocol)
                + ", forceBootstrapping: " + forceBootStrapping, LoggerTopic.MODULE);

        try {
            GbaSessionData data = new GbaSessionData(subscriptionId, token, appType, nafUrl,
                    uaSecurityProtocol, forceBootStrapping);
            ITelephonyProxyReceivable receivable = TelephonyProxy.get().getReceivable();
            int phoneId = receivable.getPhoneIdFromSubId(subscriptionId);
            // A phone id of -1 means no phone maps to the subscription. Like every lookup failure
            // below, it is reported as not ready (code 2).
            if (phoneId == -1) {
                throw new FeatureNotReadyException("Invalid phoneId");
            }
            String privateUserIdentity = null;
            // Any exception from the profile lookup is turned into the same not-ready failure as a
            // null identity.
            try {
                privateUserIdentity = receivable.getTelephonySubscriptionProfile(phoneId).getImpi();
            } catch (Exception e) {
                throw new FeatureNotReadyException("Invalid privateUserIdentity");
            }
            if (privateUserIdentity == null) {
                throw new FeatureNotReadyException("Invalid privateUserIdentity");
            }
            UserAgent ua = getUserAgentForGba(phoneId);
            if (ua == null) {
                throw new FeatureNotReadyException("Invalid userAgent");
            }
            data.setPhoneId(phoneId);
            data.setPrivateUserIdentity(privateUserIdentity);
            data.setUserAgent(ua);
            data.setNafMethod(Method.GET);

            // After the offer, a size of 1 means the queue was empty, so this request is the head
            // and starts now. Otherwise it waits until removeFromRequestQueue starts it. For
            // example, tokens 7 and 8 arriving back to back give sizes 1 and 2: 7 starts and 8
            // waits.
            synchronized (sRequestQueueLock) {
                mRequestQueue.offer(data);

                if (mRequestQueue.size() == 1) {
                    triggerGbaRequestFromQueueHead();
                } else {
                    SLogger.dbg(TAG, phoneId, "Active GBA session exists, queuing gbaRequest # "
                            + data.getToken() + "...");
                }
            }
        } catch (FeatureNotReadyException e) {
            // These failures happen before anything is queued, so isTriggerNext is false. Codes: 2
            // not ready, 4 bad NAF URI, 5 bad security protocol, 0 for anything else.
            handleGbaFailure(token, 2, e.getMessage(), false);
        } catch (InvalidNafUriException e) {
            handleGbaFailure(token, 4, e.getMessage(), false);
        } catch (InvalidUaSecurityProtocolException e) {
            handleGbaFailure(token, 5, e.getMessage(), false);
        } catch (InvalidSubscriptionIdentifierException | InvalidAppTypeException e) {
            handleGbaFailure(token, 0, e.getMessage(), false);
        } catch (Exception e) {
            e.printStackTrace();
            handleGbaFailure(token, 0, e.getMessage(), false);
        }
    }

    @VisibleForTesting
    SingleRegiGbaAuthenticator getSingleRegiGbaAuthenticator(RealmParameterFirstPart realmParameterFirstPart) {
        return new SingleRegiGbaAuthenticator(realmParameterFirstPart);
    }

    private void triggerGbaRequestFromQueueHead() {
        final GbaSessionData currentRequest;
        int queueSize;
        synchronized (sRequestQueueLock) {
            // Peek rather than poll: the head must stay queued while it runs so that new offers
            // see a size above 1 and wait.
            currentRequest = (GbaSessionData) mRequestQueue.peek();
            queueSize = mRequestQueue.size();
        }
        if (currentRequest == null) {
            SLogger.dbg(TAG, -1, "There are no pending gbaRequests.");
            return;
        }

        SLogger.dbg(TAG, currentRequest.getPhoneId(), "Current gbaRequest: "
                + currentRequest.getToken() + ", mRequestQueue.size(): " + queueSize);

        try {
            mGbaExecutorService.execute(() -> {
                handleAuthenticationRequest(currentRequest);
            });
        } catch (RejectedExecutionException e) {
            // Exception will be thrown when mGbaExecutorService is shutdown while multi-token offer being processed.
            returnFailureForPendingRequests(2, "mGbaExecutorService is shutdown");
        } catch (Exception e) {
            e.printStackTrace();
            returnFailureForPendingRequests(0, e.getMessage());
        }
    }

    @VisibleForTesting
    void handleAuthenticationRequest(GbaSessionData gbaSessionData) {
        try {
            // Stored before the challenge because the listener gets no token. Only one request
            // runs at a time, so this token is the head's.
            mCurrentGbaRequestToken = gbaSessionData.getToken();
            mAuthenticator = getSingleRegiGbaAuthenticator(gbaSessionData.getRealmParameterFirstPart());
            mAuthenticator.challenge(gbaSessionData, mResponseListener);
        } catch (Exception e) {
            e.printStackTrace();
            // True, so the failed head is removed and the next queued request still gets started.
            handleGbaFailure(gbaSessionData.getToken(), 0, e.getMessage(), true);
        }
    }

    /**
     * One listener is shared by all requests. It identifies the request only through
     * mCurrentGbaRequestToken.
     */
    private final IAuthenticateResponseListener mResponseListener = new IAuthenticateResponseListener() {
        @Override
        public void onResponse(Authorization response, IHttpSessionData data) {
            GbaSessionData gbaSessionData = (GbaSessionData) data;
            // The key and B-TID are read from the session data handed back with the response.
            byte[] ksNaf = gbaSessionData.getKsNaf();
            String btid = gbaSessionData.getBtid();

            handleGbaSuccess(mCurrentGbaRequestToken, ksNaf, btid);
        }

        @Override
        public void onFailed(int errorCode, String message) {
            handleGbaFailure(mCurrentGbaRequestToken, errorCode, message, true);
        }
    };

    @VisibleForTesting
    void handleGbaSuccess(int token, byte[] ksNaf, String btid) {
        SLogger.dbg(TAG, -1, "GBA success. Token "
                + token + ", btid: " + btid, LoggerTopic.MODULE);
        // Keys are reported before removal, so the framework gets this result before the next
        // request begins.
        reportKeysAvailable(token, ksNaf, btid);
        removeFromRequestQueue(token);
    }

    @VisibleForTesting
    final void handleGbaFailure(int token, int errorCode, String message, boolean isTriggerNext) {
        SLogger.dbg(TAG, -1, "GBA failure. Token: "
                + token + ", reason: " + errorCode + " (" + message + ")", LoggerTopic.MODULE);
        reportAuthenticationFailure(token, errorCode);
        // False for requests that were never queued or were already drained from the queue, so
        // removal is not attempted twice.
        if (isTriggerNext) {
            removeFromRequestQueue(token);
        }
    }

    private void returnFailureForPendingRequests(int failureMode, String message) {
        synchronized (sRequestQueueLock) {
            // Drains under the lock. Each entry is failed with isTriggerNext false, so this loop
            // never re-enters removeFromRequestQueue or starts a new request.
            while (!mRequestQueue.isEmpty()) {
                GbaSessionData data = (GbaSessionData) mRequestQueue.remove();
                handleGbaFailure(data.getToken(), failureMode, message, false);
            }
        }
    }

    private void removeFromRequestQueue(int targetToken) {
        synchronized (sRequestQueueLock) {
            GbaSessionData data = (GbaSessionData) mRequestQueue.peek();
            if (data == null) {
                SLogger.err(TAG, -1, "GBA authentication response is received, but mRequestQueue is empty.");
                return;
            }
            // Only the head may complete. If the head is token 7 and a completion arrives for 9,
            // the queue is out of step, and every pending request is failed with code 0 instead of
            // removing the wrong entry.
            if (data.getToken() != targetToken) {
                returnFailureForPendingRequests(0, "Desynchronized mRequestQueue");
                return;
            }
            mRequestQueue.poll();
        }
        // Runs outside the lock after the poll. It starts the new head, or just logs when the
        // queue is now empty.
        triggerGbaRequestFromQueueHead();

    }

    /**
     * Returns null if any step of the profile chain throws or yields nothing. The caller treats
     * null as not ready.
     */
    private UserAgent getUserAgentForGba(int phoneId) {
        UserAgent ua = null;
        try {
            ua = IRcsProfileManager.getInstance(getApplicationContext(), phoneId).getProfile()
                    .getGeneralRule().getUserAgentBootstrappingFunction();
            SLogger.dbg(TAG, phoneId, "User agent for GBA: " + ua);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ua;
    }

}
