package stubs.modem;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternal;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalInd;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalRes;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalStub;
import vendor.samsung_slsi.telephony.hardware.radioExternal.RadioExternalResponseInfo;

/**
 * Stands for the modem, as the vendor radio HAL service (AIDL IOemSlsiRadioExternal, instance
 * "default") that OemSlsiRadioExternalHalFactory finds through ServiceManager. It keeps the
 * response and indication callbacks each client gives in setResponseFunctions, joins segmented
 * requests, and answers every request once, on its own thread as a one-way HAL does: the reply
 * goes to the requesting client with the request's serial and error 0, then the indications that
 * the request leads to go to every client (each keeps those of its slot), a payload over 2048
 * bytes in segments; a request of no client (client id 0: the IMS app's) gets no reply, and its
 * indications go to every client all the same. Payloads are little-endian, in the format
 * network/adaptor writes (see RilFrame).
 *
 * What a request is answered with is computed by the handler registered for its RIL message id and
 * RSM id (the common frame's rsmId), or for its RIL message id alone; each feature adds its
 * handlers in a ModemFeature class of its own. A request without a handler is taken: its common
 * frame comes back with a zero status after it (four bytes, as wide as any reply's status; a reply
 * is read only as far as its class reads), or an empty payload when it has no common frame, and no
 * indication follows.
 *
 * Install it before the slot's link starts (ShannonRcsService.onCreate, or
 * IRcsNetworkAdaptor.getInstance(context, slot).startNetworkHelper()): the adaptors live as long
 * as the run, and each start attaches them anew to the HAL registered then.
 */
public class StandInModem extends IOemSlsiRadioExternalStub {
    /** The service name the AIDL proxy waits for. */
    public static final String SERVICE_NAME = IOemSlsiRadioExternal.DESCRIPTOR + "/default";
    /** Stands for any RSM id when a handler is registered. */
    public static final int ANY_RSM_ID = -1;

    private static final int SEGMENT_SIZE = 2048;

    /** Computes the answer to one request. */
    public interface RequestHandler {
        void answer(ModemRequest request, ModemAnswer answer);
    }

    private static final class Client {
        final IOemSlsiRadioExternalRes mRes;
        final IOemSlsiRadioExternalInd mInd;

        Client(IOemSlsiRadioExternalRes res, IOemSlsiRadioExternalInd ind) {
            mRes = res;
            mInd = ind;
        }
    }

    /** Segments of a request still being received. */
    private static final class Segments {
        final TreeMap<Integer, byte[]> mParts = new TreeMap<>();
        int mReceived;
    }

    private final Map<Integer, Client> mClients = new HashMap<>();
    private final Map<Long, RequestHandler> mHandlers = new HashMap<>();
    private final Map<Long, Segments> mSegments = new HashMap<>();
    private final BlockingQueue<ModemRequest> mRequests = new LinkedBlockingQueue<>();
    private final HandlerThread mThread = new HandlerThread("StandInModem");
    private final Handler mHandler;
    private int mNextClientId = 1;

    public StandInModem() {
        // The links attached to the modem live as long as the run, and so does the modem's thread.
        mThread.setDaemon(true);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Makes a modem with the given features' answers and registers it as the declared HAL service,
     * where the AIDL proxy looks it up.
     */
    public static StandInModem install(ModemFeature... features) {
        StandInModem modem = new StandInModem();
        for (ModemFeature feature : features) {
            feature.addTo(modem);
        }
        ShadowServiceManager.addBinderService(SERVICE_NAME, IOemSlsiRadioExternal.class, modem);
        ShadowServiceManager.setServiceDeclaredOrNot(SERVICE_NAME, true);
        ShadowServiceManager.setServiceAvailability(SERVICE_NAME, true);
        return modem;
    }

    /** Answers requests of this RIL message id and RSM id (or ANY_RSM_ID) with the handler. */
    public void answer(int rilcMsgId, int rsmId, RequestHandler handler) {
        synchronized (mHandlers) {
            mHandlers.put(key(rilcMsgId, rsmId), handler);
        }
    }

    /** Answers every request of this RIL message id with the handler. */
    public void answer(int rilcMsgId, RequestHandler handler) {
        answer(rilcMsgId, ANY_RSM_ID, handler);
    }

    /** The next request received, waiting up to timeoutMs; null if none came. */
    public ModemRequest takeRequest(long timeoutMs) throws InterruptedException {
        return mRequests.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Sends an indication that no request led to (e.g. one from the network) to every client. */
    public void indicate(int slotId, int rilcMsgId, byte[] payload) {
        mHandler.post(() -> sendIndication(slotId, rilcMsgId, payload));
    }

    /**
     * Takes the modem out of ServiceManager, so that no link attaches to it any more. It goes on
     * answering the links already attached: their requests share one queue with every other
     * slot's, which a request left unanswered would stop for the rest of the run.
     */
    public void close() {
        ShadowServiceManager.setServiceAvailability(SERVICE_NAME, false);
    }

    @Override
    public int setResponseFunctions(IOemSlsiRadioExternalRes responseCallback,
            IOemSlsiRadioExternalInd indicationCallback, String listenerName) {
        synchronized (mClients) {
            int clientId = mNextClientId++;
            mClients.put(clientId, new Client(responseCallback, indicationCallback));
            return clientId;
        }
    }

    @Override
    public void clearResponseFunctions(int clientId) {
        synchronized (mClients) {
            mClients.remove(clientId);
        }
    }

    @Override
    public void sendRequestRaw(int serial, int clientId, int rilcMsgId, int slotId, byte[] data) {
        ModemRequest request = new ModemRequest(serial, clientId, rilcMsgId, slotId, data);
        mHandler.post(() -> handle(request));
    }

    @Override
    public void sendRequestRawSegment(int serial, int clientId, int rilcMsgId, int slotId,
            byte[] data, int segIndex, int totalLen) {
        byte[] whole = null;
        synchronized (mSegments) {
            long key = key(clientId, serial);
            Segments segments = mSegments.computeIfAbsent(key, k -> new Segments());
            if (segments.mParts.put(segIndex, data) == null) {
                segments.mReceived += data.length;
            }
            if (segments.mReceived >= totalLen) {
                mSegments.remove(key);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (byte[] part : segments.mParts.values()) {
                    out.write(part, 0, part.length);
                }
                whole = out.toByteArray();
            }
        }
        if (whole != null) {
            sendRequestRaw(serial, clientId, rilcMsgId, slotId, whole);
        }
    }

    private void handle(ModemRequest request) {
        mRequests.add(request);

        RequestHandler handler;
        synchronized (mHandlers) {
            handler = request.hasHeader() ? mHandlers.get(key(request.rilcMsgId, request.rsmId()))
                    : null;
            if (handler == null) {
                handler = mHandlers.get(key(request.rilcMsgId, ANY_RSM_ID));
            }
        }
        ModemAnswer answer = new ModemAnswer();
        if (handler != null) {
            handler.answer(request, answer);
        }
        if (answer.mReply == null) {
            answer.mReply = request.hasHeader()
                    ? new RilFrame(request.rsmId(), request.appSessionId()).u32(0).build()
                    : new byte[0];
        }

        Client client;
        synchronized (mClients) {
            client = mClients.get(request.clientId);
        }
        if (client != null) {
            RadioExternalResponseInfo info = new RadioExternalResponseInfo();
            info.serial = request.serial;
            info.error = 0;
            try {
                client.mRes.sendRequestRawResponse(info, answer.mReply);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ModemAnswer.Indication indication : answer.mIndications) {
            sendIndication(request.slotId, indication.rilcMsgId, indication.payload);
        }
    }

    private void sendIndication(int slotId, int rilcMsgId, byte[] payload) {
        Client[] clients;
        synchronized (mClients) {
            clients = mClients.values().toArray(new Client[0]);
        }
        try {
            for (Client client : clients) {
                if (payload.length <= SEGMENT_SIZE) {
                    client.mInd.rilExternalRawIndication(rilcMsgId, slotId, payload);
                    continue;
                }
                for (int from = 0, index = 0; from < payload.length; from += SEGMENT_SIZE, index++) {
                    int length = Math.min(SEGMENT_SIZE, payload.length - from);
                    byte[] segment = new byte[length];
                    System.arraycopy(payload, from, segment, 0, length);
                    client.mInd.rilExternalRawIndicationSeg(rilcMsgId, slotId, segment, index,
                            payload.length);
                }
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long key(int high, int low) {
        return ((long) high << 32) | (low & 0xffffffffL);
    }
}
