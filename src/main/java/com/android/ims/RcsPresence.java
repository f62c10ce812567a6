package com.android.ims;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.CapInfo;
import com.bravelin.rcsservice.uce.IPresenceProxyService;
import com.bravelin.rcsservice.uce.IUceProxyService;
import com.bravelin.rcsservice.uce.PresCapInfo;
import com.bravelin.rcsservice.uce.PresCmdStatus;
import com.bravelin.rcsservice.uce.PresResInfo;
import com.bravelin.rcsservice.uce.PresRlmiInfo;
import com.bravelin.rcsservice.uce.PresSipResponse;
import com.bravelin.rcsservice.uce.PresTupleInfo;
import com.bravelin.rcsservice.uce.RcsCapaNotifier;
import com.bravelin.rcsservice.uce.RcsContactUceCapability;
import com.bravelin.rcsservice.uce.IPresenceProxyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's presence requests of an RCS app (android-all 15 no longer has them), served by a
 * presence service of the UCE service: each request is a capability query of its contacts (a
 * number is queried as its tel URI), and returns the request id that the listener's answer
 * carries. A contact's answer is its capability mask, from the services of its NOTIFY; a contact
 * the network rejects (a SIP error) has none. Answers reach the listener on the main thread,
 * after the request has returned, as the platform's did. When the UCE service triggers a
 * publication, my capabilities are published.
 */
public class RcsPresence {
    private static final String TAG = "[UCE#]";

    private final Context mContext;
    private final int mSlotId;
    private final IPresenceProxyService mService;
    private final int mServiceHandle;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<IRcsPresenceListener> mListeners = new SparseArray<>();
    private final Map<String, Integer> mContactRequests = new HashMap<>();
    private final Map<String, String> mRequestedContacts = new HashMap<>();
    private final SparseArray<Integer> mSessionRequests = new SparseArray<>();
    private int mNextRequestId;

    RcsPresence(Context context, int slotId, IUceProxyService uceService) throws RemoteException {
        mContext = context;
        mSlotId = slotId;
        mServiceHandle = uceService.createPresenceService(mPresenceListener, System.nanoTime());
        mService = uceService.getPresenceService();
    }

    public int requestCapability(List<String> contacts, IRcsPresenceListener listener) throws RcsException {
        int requestId = addRequest(contacts, listener);
        try {
            checkStatus(requestId, mService.getContactListCap(mServiceHandle,
                    contacts.stream().map(RcsPresence::uri).toArray(String[]::new), requestId));
        } catch (RemoteException e) {
            throw new RcsException(e.getMessage());
        }
        return requestId;
    }

    public int requestAvailability(String contact, IRcsPresenceListener listener) throws RcsException {
        int requestId = addRequest(Collections.singletonList(contact), listener);
        try {
            checkStatus(requestId, mService.getContactCap(mServiceHandle, uri(contact), requestId));
        } catch (RemoteException e) {
            throw new RcsException(e.getMessage());
        }
        return requestId;
    }

    private synchronized int nextRequestId() {
        return ++mNextRequestId;
    }

    private synchronized int addRequest(List<String> contacts, IRcsPresenceListener listener) {
        int requestId = nextRequestId();
        mListeners.put(requestId, listener);
        for (String contact : contacts) {
            mContactRequests.put(number(contact), requestId);
            mRequestedContacts.put(number(contact), contact);
        }
        return requestId;
    }

    /**
     * 0 (done) and 2 (the answer follows) are accepted; any other status fails the request.
     */
    private void checkStatus(int requestId, int status) throws RcsException {
        if (status != 0 && status != 2) {
            synchronized (this) {
                mListeners.remove(requestId);
            }
            throw new RcsException("Capability request failed, status: " + status);
        }
    }

    /** The contact as the presence service takes it: a number becomes its tel URI. */
    private static String uri(String contact) {
        return contact.indexOf(':') > 0 ? contact : "tel:" + contact;
    }

    private static String number(String contact) {
        String number = contact.substring(contact.indexOf(':') + 1);
        int at = number.indexOf('@');
        return (at >= 0 ? number.substring(0, at) : number).replaceAll("[^0-9]", "");
    }

    /**
     * Tells the request's listener of its contacts' capabilities, each under the contact as it was
     * requested.
     */
    private synchronized void answer(int requestId, Map<String, Integer> masks) {
        IRcsPresenceListener listener = mListeners.get(requestId);
        if (listener == null) {
            return;
        }
        List<RcsContactUceCapability> capabilities = new ArrayList<>();
        for (Map.Entry<String, Integer> mask : masks.entrySet()) {
            String contact = mRequestedContacts.getOrDefault(number(mask.getKey()), mask.getKey());
            capabilities.add(RcsContactUceCapability.fromPresence(Uri.parse(uri(contact)),
                    mask.getValue()));
            mContactRequests.remove(number(mask.getKey()), requestId);
        }
        if (masks.isEmpty()) {
            mContactRequests.values().removeIf(id -> id == requestId);
        }
        if (!mContactRequests.containsValue(requestId)) {
            mListeners.remove(requestId);
        }
        mHandler.post(() -> {
            try {
                listener.onCapabilitiesReceived(requestId, capabilities);
            } catch (RemoteException e) {
                SLogger.err(TAG, mSlotId, "onCapabilitiesReceived", e);
            }
        });
    }

    private synchronized Integer requestOf(String contact) {
        return mContactRequests.get(number(contact));
    }

    private int mask(String contact, PresTupleInfo[] tuples) {
        return RcsCapaNotifier.getInstance(mContext, mSlotId).buildCapabilities(contact,
                tuples == null ? Collections.emptyList() : Arrays.asList(tuples));
    }

    private final IPresenceProxyListener mPresenceListener = new IPresenceProxyListener.Stub() {
        @Override
        public void serviceAvailable(int status) {
        }

        @Override
        public void serviceUnAvailable(int status) {
        }

        /**
         * The network wants my capabilities: they are published, under the profile's publishing
         * URI, with the services the registration holds. As the platform's, it is done on the
         * main thread, after the trigger's call has returned.
         */
        @Override
        public void publishTriggering(int triggerType) {
            mHandler.post(() -> {
                try {
                    mService.publishMyCap(mServiceHandle, new PresCapInfo(new CapInfo(), null),
                            nextRequestId());
                } catch (RemoteException e) {
                    SLogger.err(TAG, mSlotId, "publishMyCap", e);
                }
            });
        }

        @Override
        public void getVersionCb(String version) {
        }

        @Override
        public void unpublishMessageSent() {
        }

        @Override
        public void cmdStatus(PresCmdStatus cmdStatus) {
            synchronized (RcsPresence.this) {
                mSessionRequests.put(cmdStatus.getRequestId(), cmdStatus.getUserData());
            }
        }

        /**
         * A rejected query (e.g. 404 for a contact that is not an RCS user) is answered with no
         * capabilities.
         */
        @Override
        public void sipResponseReceived(PresSipResponse sipResponse) {
            if (sipResponse.getCode() < 300) {
                return;
            }
            Integer requestId;
            synchronized (RcsPresence.this) {
                requestId = mSessionRequests.get(sipResponse.getRequestId());
            }
            if (requestId != null) {
                answer(requestId, Collections.emptyMap());
            }
        }

        @Override
        public void capInfoReceived(String contactUri, PresTupleInfo[] tupleInfos) {
            Integer requestId = requestOf(contactUri);
            if (requestId != null) {
                answer(requestId, Collections.singletonMap(contactUri, mask(contactUri, tupleInfos)));
            }
        }

        @Override
        public void listCapInfoReceived(PresRlmiInfo rlmiInfo, PresResInfo[] resInfos) {
            if (resInfos == null) {
                return;
            }
            Map<Integer, Map<String, Integer>> answers = new HashMap<>();
            for (PresResInfo resInfo : resInfos) {
                Integer requestId = requestOf(resInfo.getResUri());
                PresTupleInfo[] tuples = resInfo.getInstanceInfo().getTupleInfo();
                if (requestId != null && tuples != null && tuples.length > 0) {
                    answers.computeIfAbsent(requestId, id -> new HashMap<>())
                            .put(resInfo.getResUri(), mask(resInfo.getResUri(), tuples));
                }
            }
            for (Map.Entry<Integer, Map<String, Integer>> answer : answers.entrySet()) {
                answer(answer.getKey(), answer.getValue());
            }
        }
    };
}
