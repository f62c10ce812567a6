package stubs.ims;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.imsservice.internal.IRcsService;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.modem.RilFrame;
import stubs.modem.StandInModem;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternal;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalStub;

/**
 * Stands for the IMS service app (com.bravelin.imsservice) on the RCS registration side: it binds
 * the RCS service's registration action of its slot (com.bravelin.rcsservice.ShannonRcsService0
 * or 1), opens the registration with its listener and reports the APN that came up. When the RCS
 * service asks for a REGISTER (early ready), it has the modem's IMS stack register (asking the
 * modem over the radio HAL, as a client that takes no reply), whose SIP configuration then goes to
 * the RCS service's link, registers the capabilities asked for and reports REGISTERING, then
 * REGISTERED; a capability change re-registers with the new capabilities. To deregister it
 * reports DEREGISTERING, and DEREGISTERED once the RCS service is ready to end. Its
 * reports run on the main looper, as the IMS app answers after its own signalling, not inside
 * the RCS service's call.
 */
public class ImsServiceApp {
    private static final String RCS_PACKAGE = "com.bravelin.rcsservice";
    private static final String REGISTRATION_ACTION = "com.bravelin.rcsservice.ShannonRcsService";
    /** The registration states as the IMS app reports them (RegistrationState's values). */
    private static final int REGISTERED = 0;
    private static final int REGISTERING = 1;
    private static final int DEREGISTERING = 2;
    private static final int DEREGISTERED = 3;

    private final Context mContext;
    private final int mSlotId;
    private final String mPublicUserIdentity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IRcsService mRcsService;
    private ApnInfo mApn;
    private RegistrationInfo mRegistration;
    private volatile boolean mFinalReady;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRcsService = IRcsService.Stub.asInterface(service);
            try {
                mRcsService.open(mListener);
                if (mApn != null) {
                    mRcsService.notifyServiceApnEnabled(mApn);
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRcsService = null;
        }
    };

    private final IRcsRegistrationListener.Stub mListener = new IRcsRegistrationListener.Stub() {
        @Override
        public void onEarlyReady(int capability) {
            mHandler.post(() -> register(capability & 0xFFFFFFFFL, 0L));
        }

        @Override
        public boolean onDelegateExtendedEarlyReady(int capability, int extendedCapability,
                long delegateCapability) {
            mHandler.post(() -> register(combine(capability, extendedCapability),
                    delegateCapability));
            return true;
        }

        @Override
        public void onFinalReady() {
            mFinalReady = true;
        }

        @Override
        public void onReadyToEnd() {
            mHandler.post(() -> report(DEREGISTERED, newRegistrationInfo()));
        }

        @Override
        public void onCapabilityChanged(int capability) {
            mHandler.post(() -> register(capability & 0xFFFFFFFFL, 0L));
        }

        @Override
        public boolean onDelegateExtendedCapabilityChanged(int capability, int extendedCapability,
                long delegateCapability) {
            mHandler.post(() -> register(combine(capability, extendedCapability),
                    delegateCapability));
            return true;
        }
    };

    public ImsServiceApp(Context context, int slotId, String publicUserIdentity) {
        mContext = context;
        mSlotId = slotId;
        mPublicUserIdentity = publicUserIdentity;
    }

    /**
     * The IMS PDN came up with the given APN type: binds the RCS registration of this slot, which
     * opens it and reports the APN once connected.
     */
    public boolean start(int apnType, boolean isRoaming) {
        mApn = new ApnInfo();
        mApn.setType(apnType);
        mApn.setIsRoaming(isRoaming);
        if (mRcsService != null) {
            try {
                mRcsService.notifyServiceApnEnabled(mApn);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        Intent intent = new Intent(REGISTRATION_ACTION + mSlotId).setPackage(RCS_PACKAGE);
        return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /** The IMS PDN went down: the RCS service is told, then closed and unbound. */
    public void stop() throws RemoteException {
        if (mRcsService == null) {
            return;
        }
        mRcsService.notifyServiceApnDisabled();
        mRcsService.close();
        mContext.unbindService(mConnection);
        mRcsService = null;
    }

    public boolean isFinalReady() {
        return mFinalReady;
    }

    /** The last registration reported to the RCS service, null before the first. */
    public RegistrationInfo getRegistration() {
        return mRegistration;
    }

    private static long combine(int capability, int extendedCapability) {
        return ((long) extendedCapability << 32) | (capability & 0xFFFFFFFFL);
    }

    private void register(long capabilities, long delegateCapability) {
        IOemSlsiRadioExternal modem = IOemSlsiRadioExternalStub.asInterface(
                ServiceManager.getService(StandInModem.SERVICE_NAME));
        if (modem != null) {
            modem.sendRequestRaw(0, 0, RilMessageId.RILC_REQ_AIMS_REGISTER_IND.getCode(), mSlotId,
                    new RilFrame(RcsRsmId.SIT_RCS_REQ_SEND_REGISTER.getValue(), 0)
                            .u8(RegisterReqType.REGISTER.getValue()).u16(0).str16("").build());
        }
        RegistrationInfo info = newRegistrationInfo();
        info.setCapabilities(capabilities);
        info.setSipDelegateCapability(delegateCapability);
        List<String> uris = new ArrayList<>();
        uris.add(mPublicUserIdentity);
        info.setAssociatedUris(uris);
        report(REGISTERING, info);
        report(REGISTERED, info);
    }

    /**
     * The IMS app is about to deregister (e.g. the PDN goes away): it reports DEREGISTERING and
     * sends its de-REGISTER once the RCS service is ready to end.
     */
    public void deregister() {
        mFinalReady = false;
        report(DEREGISTERING, newRegistrationInfo());
    }

    private RegistrationInfo newRegistrationInfo() {
        RegistrationInfo info = new RegistrationInfo(mSlotId);
        info.setApnType(mApn.getType());
        return info;
    }

    private void report(int state, RegistrationInfo info) {
        mRegistration = info;
        try {
            mRcsService.notifyRegistrationState(state, info);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
