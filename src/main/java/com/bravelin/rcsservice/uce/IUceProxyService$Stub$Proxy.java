package com.bravelin.rcsservice.uce;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy. Each method writes its arguments and sends the code that matches the Stub's
 * TRANSACTION constants. The write order must equal the Stub's read order exactly, because parcels
 * carry no field names.
 */
final class IUceProxyService$Stub$Proxy implements IUceProxyService {
        /**
         * Remote binder set once in the constructor. All calls go through it.
         */
        private IBinder mRemote;

        IUceProxyService$Stub$Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        public IBinder asBinder() {
            return this.mRemote;
        }

        public final String getInterfaceDescriptor() {
            return IUceProxyService.DESCRIPTOR;
        }

        public boolean startService(IUceProxyListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token must be written first, because the stub's enforceInterface reads it
                // before any argument and throws on a mismatch.
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                // A null listener is sent as a null binder. The service-side asInterface turns
                // that back into null.
                data.writeStrongInterface(listener);
                // Flag 0 makes this a two-way call that blocks the calling thread until the
                // service replies.
                this.mRemote.transact(1, data, reply, 0);
                // Rethrows an exception reported by the service. It must come before the result is
                // read, because the exception header precedes the result in the reply.
                reply.readException();
                boolean status = reply.readBoolean();
                return status;
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        public boolean stopService() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                this.mRemote.transact(2, data, reply, 0);
                reply.readException();
                boolean status = reply.readBoolean();
                return status;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isServiceStarted() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                this.mRemote.transact(3, data, reply, 0);
                reply.readException();
                boolean status = reply.readBoolean();
                return status;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public int createOptionsService(IOptionsProxyListener optionsProxyListener, long cookie)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeStrongInterface(optionsProxyListener);
                // The cookie follows the listener, matching the Stub, which reads the binder and
                // then the long.
                data.writeLong(cookie);
                this.mRemote.transact(4, data, reply, 0);
                reply.readException();
                int serviceId = reply.readInt();
                return serviceId;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public int createOptionsServiceForSubscription(IOptionsProxyListener optionsProxyListener, long cookie,
                String subId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeStrongInterface(optionsProxyListener);
                data.writeLong(cookie);
                // subId goes last, after the cookie. A null string is carried as null.
                data.writeString(subId);
                this.mRemote.transact(5, data, reply, 0);
                reply.readException();
                int serviceId = reply.readInt();
                return serviceId;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public void destroyOptionsService(int serviceId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                // No result is read, because the reply holds only the exception header.
                data.writeInt(serviceId);
                this.mRemote.transact(6, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public int createPresenceService(IPresenceProxyListener presenceProxyListener, long cookie)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeStrongInterface(presenceProxyListener);
                data.writeLong(cookie);
                this.mRemote.transact(7, data, reply, 0);
                reply.readException();
                int serviceId = reply.readInt();
                return serviceId;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public int createPresenceServiceForSubscription(
                IPresenceProxyListener presenceProxyListener, long cookie, String subId)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeStrongInterface(presenceProxyListener);
                data.writeLong(cookie);
                data.writeString(subId);
                this.mRemote.transact(8, data, reply, 0);
                reply.readException();
                int serviceId = reply.readInt();
                return serviceId;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public void destroyPresenceService(int serviceId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeInt(serviceId);
                this.mRemote.transact(9, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean getServiceStatus() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                this.mRemote.transact(10, data, reply, 0);
                reply.readException();
                boolean status = reply.readBoolean();
                return status;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public IPresenceProxyService getPresenceService() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                this.mRemote.transact(11, data, reply, 0);
                reply.readException();
                // A null binder in the reply becomes null here, which happens when the service
                // returned no presence service.
                IPresenceProxyService _result = IPresenceProxyService$Stub.asInterface(reply.readStrongBinder());
                return _result;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public IPresenceProxyService getPresenceServiceForSubscription(String subId)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeString(subId);
                this.mRemote.transact(12, data, reply, 0);
                reply.readException();
                IPresenceProxyService presence = IPresenceProxyService$Stub.asInterface(reply.readStrongBinder());
                return presence;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public IOptionsProxyService getOptionsService() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                this.mRemote.transact(13, data, reply, 0);
                reply.readException();
                IOptionsProxyService _result = IOptionsProxyService$Stub.asInterface(reply.readStrongBinder());
                return _result;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public IOptionsProxyService getOptionsServiceForSubscription(String subId)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                data.writeString(subId);
                this.mRemote.transact(14, data, reply, 0);
                reply.readException();
                // As above, this may be null when the service had no options service for this
                // subId.
                IOptionsProxyService options = IOptionsProxyService$Stub.asInterface(reply.readStrongBinder());
                return options;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
