/*
 * Defines a Binder IPC contract for starting and stopping a remote service, creating and
 * destroying options and presence sub-services by integer id, and fetching those sub-services as
 * Binder interfaces. A caller wraps an IBinder with Stub.asInterface. For a binder in another
 * process it gets a Proxy, which writes the interface token and the arguments into a Parcel, sends
 * them under a numeric transaction code, and reads back an exception marker and the result. On the
 * serving side a Stub subclass receives onTransact, checks the token, reads the arguments in the
 * same order, calls its own implementation, and writes the marker and the result. Default answers
 * every call with false, 0 or null, or does nothing.
 */
package com.bravelin.rcsservice.uce;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Every method declares RemoteException because a call made through a Proxy crosses a process
 * boundary, and the far side can fail or die mid-call.
 */
public interface IUceProxyService extends IInterface {
    /**
     * Interface token written first into every request and checked by the Stub. It must stay
     * identical to the literal strings in the Stub constructor, asInterface and onTransact, or the
     * token check fails and calls are rejected.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IUceProxyService";

    /**
     * The listener travels as a strong binder, so the serving side receives an object it can call
     * back on rather than a copy of data.
     */
    boolean startService(IUceProxyListener listener) throws RemoteException;

    boolean stopService() throws RemoteException;

    boolean isServiceStarted() throws RemoteException;

    /**
     * Returns an int id that the caller later hands to destroyOptionsService. The long cookie is
     * carried through unchanged as eight bytes and is not interpreted anywhere in this contract.
     */
    int createOptionsService(IOptionsProxyListener optionsProxyListener, long cookie) throws RemoteException;

    /**
     * Same wire layout as createOptionsService, with the subId string appended after the cookie; a
     * null subId travels as a null string.
     */
    int createOptionsServiceForSubscription(IOptionsProxyListener optionsProxyListener, long cookie, String subId) throws RemoteException;

    /**
     * Takes the id returned by one of the two create calls above.
     */
    void destroyOptionsService(int serviceId) throws RemoteException;

    int createPresenceService(IPresenceProxyListener presenceProxyListener, long cookie) throws RemoteException;

    int createPresenceServiceForSubscription(IPresenceProxyListener presenceProxyListener, long cookie, String subId)
            throws RemoteException;

    void destroyPresenceService(int serviceId) throws RemoteException;

    boolean getServiceStatus() throws RemoteException;

    /**
     * Returns the sub-service as a live Binder interface rather than an id, so the caller can
     * invoke it directly.
     */
    IPresenceProxyService getPresenceService() throws RemoteException;

    IPresenceProxyService getPresenceServiceForSubscription(String subId) throws RemoteException;

    IOptionsProxyService getOptionsService() throws RemoteException;

    IOptionsProxyService getOptionsServiceForSubscription(String subId) throws RemoteException;

    /**
     * Server-side base: an implementation extends Stub and supplies the service methods, while
     * Stub turns incoming Binder transactions into calls on them. Being a Binder, an instance can
     * be sent across processes.
     */
    public abstract static class Stub extends Binder implements IUceProxyService {
       /**
        * The values match the case labels in onTransact and the codes the Proxy passes to
        * transact, for example startService is 1 and getOptionsServiceForSubscription is 14. Both
        * sides must agree on every number, or a call lands on the wrong method.
        */
       static final int TRANSACTION_createOptionsService = 4;
       static final int TRANSACTION_createOptionsServiceForSubscription = 5;
       static final int TRANSACTION_createPresenceService = 7;
       static final int TRANSACTION_createPresenceServiceForSubscription = 8;
       static final int TRANSACTION_destroyOptionsService = 6;
       static final int TRANSACTION_destroyPresenceService = 9;
       static final int TRANSACTION_getOptionsService = 13;
       static final int TRANSACTION_getOptionsServiceForSubscription = 14;
       static final int TRANSACTION_getPresenceService = 11;
       static final int TRANSACTION_getPresenceServiceForSubscription = 12;
       static final int TRANSACTION_getServiceStatus = 10;
       static final int TRANSACTION_isServiceStarted = 3;
       static final int TRANSACTION_startService = 1;
       static final int TRANSACTION_stopService = 2;

       /**
        * Registers this object under its descriptor so that queryLocalInterface on the same binder
        * returns it, which lets asInterface skip marshalling for callers in the same process.
        */
       public Stub() {
          this.attachInterface(this, "com.bravelin.rcsservice.uce.IUceProxyService");
       }

       /**
        * Returns null for a null binder instead of building a Proxy around nothing.
        */
       public static IUceProxyService asInterface(IBinder binder) {
          if(binder == null) {
             return null;
          } else {
             // queryLocalInterface yields the object attached in the Stub constructor only when
             // the binder lives in this process under this descriptor; for a remote binder it
             // yields null.
             IInterface iin = binder.queryLocalInterface("com.bravelin.rcsservice.uce.IUceProxyService");
             // A local match is cast and called directly, with no Parcel involved. Anything else
             // is wrapped in a new Proxy, so every call to asInterface on a remote binder creates
             // a separate Proxy over the same binder.
             return iin != null && iin instanceof IUceProxyService?(IUceProxyService)iin:new IUceProxyService.Stub.Proxy(binder);
          }
       }

       public IBinder asBinder() {
          return this;
       }

       /**
        * Runs on a Binder thread of the serving process for each incoming call. Returning true
        * tells the framework the code was handled and the reply is complete.
        */
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          // 1 through 16777215 (0xFFFFFF) is the range for user call codes, and only those have
          // the interface token checked; enforceInterface throws if the token does not equal the
          // descriptor. System codes above that range skip the check and reach the default branch.
          if(code >= 1 && code <= 16777215) {
             data.enforceInterface("com.bravelin.rcsservice.uce.IUceProxyService");
          }

          // Each case reads arguments in exactly the order the matching Proxy method wrote them
          // after the token. It then writes the no-exception marker before any result, because the
          // Proxy calls readException before it reads the value.
          switch(code) {
          case 1:
             // The listener arrives as a raw binder and is turned into an IUceProxyListener before
             // the call.
             boolean startResult = this.startService(IUceProxyListener.Stub.asInterface(data.readStrongBinder()));
             reply.writeNoException();
             reply.writeBoolean(startResult);
             return true;
          case 2:
             boolean stopResult = this.stopService();
             reply.writeNoException();
             reply.writeBoolean(stopResult);
             return true;
          case 3:
             boolean serviceStarted = this.isServiceStarted();
             reply.writeNoException();
             reply.writeBoolean(serviceStarted);
             return true;
          case 4:
             // Java evaluates arguments left to right, so the binder is read before the long,
             // matching the Proxy's write order. For example, a cookie of 42 written by writeLong
             // is read back here as 42.
             int optionsHandle = this.createOptionsService(IOptionsProxyListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
             reply.writeNoException();
             reply.writeInt(optionsHandle);
             return true;
          case 5:
             // Three reads in order: binder, long, string. Swapping any two would misread the
             // Parcel and hand the method wrong values.
             int optionsSubHandle = this.createOptionsServiceForSubscription(IOptionsProxyListener.Stub.asInterface(data.readStrongBinder()), data.readLong(), data.readString());
             reply.writeNoException();
             reply.writeInt(optionsSubHandle);
             return true;
          case 6:
             // The id from an earlier create call comes back as an int. Only the exception marker
             // is written, matching the void return.
             this.destroyOptionsService(data.readInt());
             reply.writeNoException();
             return true;
          case 7:
             int presenceHandle = this.createPresenceService(IPresenceProxyListener.Stub.asInterface(data.readStrongBinder()), data.readLong());
             reply.writeNoException();
             reply.writeInt(presenceHandle);
             return true;
          case 8:
             int presenceSubHandle = this.createPresenceServiceForSubscription(IPresenceProxyListener.Stub.asInterface(data.readStrongBinder()), data.readLong(), data.readString());
             reply.writeNoException();
             reply.writeInt(presenceSubHandle);
             return true;
          case 9:
             this.destroyPresenceService(data.readInt());
             reply.writeNoException();
             return true;
          case 10:
             boolean serviceStatus = this.getServiceStatus();
             reply.writeNoException();
             reply.writeBoolean(serviceStatus);
             return true;
          case 11:
             IPresenceProxyService presenceService = this.getPresenceService();
             reply.writeNoException();
             // writeStrongInterface writes the returned object's binder so the caller receives a
             // reference to it, and a null service is written as a null binder.
             reply.writeStrongInterface(presenceService);
             return true;
          case 12:
             IPresenceProxyService presenceSubService = this.getPresenceServiceForSubscription(data.readString());
             reply.writeNoException();
             reply.writeStrongInterface(presenceSubService);
             return true;
          case 13:
             IOptionsProxyService optionsService = this.getOptionsService();
             reply.writeNoException();
             reply.writeStrongInterface(optionsService);
             return true;
          case 14:
             IOptionsProxyService optionsSubService = this.getOptionsServiceForSubscription(data.readString());
             reply.writeNoException();
             reply.writeStrongInterface(optionsSubService);
             return true;
          // Codes outside the switch, including system codes, go to Binder's default handling,
          // which returns false for codes it does not recognise.
          default:
             return super.onTransact(code, data, reply, flags);
          }
       }

        final static class Proxy implements IUceProxyService {
                /**
                 * Remote binder that every call is sent through. asBinder also returns it, so
                 * passing a Proxy into a Parcel sends the original remote binder on.
                 */
                private IBinder mRemote;

                Proxy(IBinder remote) {
                    this.mRemote = remote;
                }

                public IBinder asBinder() {
                    return this.mRemote;
                }

                /**
                 * Returns the same descriptor the Stub checks, without a remote call.
                 */
                public final String getInterfaceDescriptor() {
                    return IUceProxyService.DESCRIPTOR;
                }

                public boolean startService(IUceProxyListener listener) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The token must come first in the Parcel because onTransact's
                        // enforceInterface reads it before any argument.
                        data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                        data.writeStrongInterface(listener);
                        // Flags 0 makes this a blocking two-way call, so the thread waits until
                        // the serving side has filled reply.
                        this.mRemote.transact(1, data, reply, 0);
                        // Rethrows here any exception the serving side wrote in place of the
                        // no-exception marker, so the boolean is read only after a normal reply.
                        reply.readException();
                        boolean status = reply.readBoolean();
                        return status;
                    } finally {
                        // Recycling in finally returns both Parcels to the pool even when transact
                        // or readException throws.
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

                /**
                 * Writes the listener, then the cookie, matching the read order of case 4. The int
                 * returned is whatever id the serving side chose.
                 */
                public int createOptionsService(IOptionsProxyListener optionsProxyListener, long cookie)
                        throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                        data.writeStrongInterface(optionsProxyListener);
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
                        // The subId string goes last, after the cookie, because case 5 reads it
                        // third.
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

                /**
                 * Sends only the id. There is no result to read, but readException still surfaces
                 * a failure thrown on the serving side.
                 */
                public void destroyOptionsService(int serviceId) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                        data.writeInt(serviceId);
                        this.mRemote.transact(6, data, reply, 0);
                        // Even with no return value this must run, so a remote exception is not
                        // silently dropped.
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

                /**
                 * Sent as code 10, distinct from code 3 used by isServiceStarted, so the serving
                 * side answers the two separately.
                 */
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
                        // The reply holds a binder, not data. It is turned into an
                        // IPresenceProxyService through which later calls reach the object the
                        // serving side returned.
                        IPresenceProxyService _result = IPresenceProxyService.Stub.asInterface(reply.readStrongBinder());
                        return _result;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                /**
                 * subId is written right after the token, because case 12 reads a single string
                 * and nothing else.
                 */
                public IPresenceProxyService getPresenceServiceForSubscription(String subId)
                        throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IUceProxyService.DESCRIPTOR);
                        data.writeString(subId);
                        this.mRemote.transact(12, data, reply, 0);
                        reply.readException();
                        IPresenceProxyService presence = IPresenceProxyService.Stub.asInterface(reply.readStrongBinder());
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
                        IOptionsProxyService _result = IOptionsProxyService.Stub.asInterface(reply.readStrongBinder());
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
                        // Same conversion as the presence getters, but into an
                        // IOptionsProxyService for the object the serving side returned under code
                        // 14.
                        IOptionsProxyService options = IOptionsProxyService.Stub.asInterface(reply.readStrongBinder());
                        return options;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
    }

    /**
     * Implementation with no behaviour: booleans are false, ids are 0, service getters return null
     * and the destroy calls return at once.
     */
    public static class Default implements IUceProxyService {

            public boolean startService(IUceProxyListener listener) throws RemoteException {
                return false;
            }

            public boolean stopService() throws RemoteException {
                return false;
            }

            public boolean isServiceStarted() throws RemoteException {
                return false;
            }

            public int createOptionsService(IOptionsProxyListener optionsProxyListener, long cookie)
                    throws RemoteException {
                return 0;
            }

            public int createOptionsServiceForSubscription(IOptionsProxyListener optionsProxyListener, long cookie,
                                                           String subId) throws RemoteException {
                return 0;
            }

            /**
             * Returning without action means a destroy succeeds for any id, whether or not it was
             * ever created.
             */
            public void destroyOptionsService(int serviceId) throws RemoteException {
            }

            public int createPresenceService(IPresenceProxyListener presenceProxyListener, long cookie)
                    throws RemoteException {
                return 0;
            }

            public int createPresenceServiceForSubscription(IPresenceProxyListener presenceProxyListener,
                                                            long cookie, String subId) throws RemoteException {
                return 0;
            }

            public void destroyPresenceService(int serviceId) throws RemoteException {
            }

            public boolean getServiceStatus() throws RemoteException {
                return false;
            }

            public IPresenceProxyService getPresenceService() throws RemoteException {
                return null;
            }

            public IPresenceProxyService getPresenceServiceForSubscription(String subId) throws RemoteException {
                return null;
            }

            public IOptionsProxyService getOptionsService() throws RemoteException {
                return null;
            }

            public IOptionsProxyService getOptionsServiceForSubscription(String subId) throws RemoteException {
                return null;
            }

            /**
             * Returns null rather than a binder, so writing a Default into a Parcel with
             * writeStrongInterface sends a null binder.
             */
            public IBinder asBinder() {
                return null;
            }
        }
}
