/*
 * Carries an RCS service's common configuration across processes through Binder: display name, own
 * ContactId, validity flag, messaging UX and default method, minimum battery level and provisioned
 * key/value settings. Stub.asInterface gives a client either the implementation itself, when it is
 * in the same process, or a Proxy. The Proxy writes the interface token and arguments into a
 * Parcel and calls transact with a fixed code. Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the abstract method and writes an exception header followed
 * by any result. Both sides share DESCRIPTOR and the thirteen codes, so a change to either must be
 * made on both.
 */
package com.garvivan.services.rcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.contact.ContactId;
import java.util.Map;

/**
 * Common service configuration API: display name, own contact, validity of the configuration,
 * messaging UX and default method, minimum battery level and the provisioned values.
 */
public interface ICommonServiceConfiguration extends IInterface {
    String getMyDisplayName();

    void setMyDisplayName(String displayName);

    ContactId getMyContactId();

    boolean isConfigValid();

    int getMessagingUX();

    int getDefaultMessagingMethod();

    void setDefaultMessagingMethod(int messagingMethod);

    int getMinimumBatteryLevel();

    void setMinimumBatteryLevel(int batteryLevel);

    /**
     * Key and value travel as plain Parcel strings, so a null key or a null result crosses the
     * process boundary as null.
     */
    String getProvisionedValue(String key);

    void setProvisionedValue(String key, String value);

    /**
     * The Stub sends this map with writeMap and the Proxy reads it with readHashMap, so a remote
     * caller always gets a HashMap, whatever map type the implementation returns.
     */
    Map getProvisionedValues();

    void setProvisionedValues(Map config);

    /**
     * Service side of ICommonServiceConfiguration: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements ICommonServiceConfiguration {
        /**
         * Serves three purposes: the Proxy writes it as the interface token, onTransact checks it
         * with enforceInterface, and asInterface uses it as the key for queryLocalInterface.
         * Changing it on only one side makes every call fail the check.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.ICommonServiceConfiguration";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_getMyDisplayName = 1;
        static final int TRANSACTION_setMyDisplayName = 2;
        static final int TRANSACTION_getMyContactId = 3;
        static final int TRANSACTION_isConfigValid = 4;
        static final int TRANSACTION_getMessagingUX = 5;
        static final int TRANSACTION_getDefaultMessagingMethod = 6;
        static final int TRANSACTION_setDefaultMessagingMethod = 7;
        static final int TRANSACTION_getMinimumBatteryLevel = 8;
        static final int TRANSACTION_setMinimumBatteryLevel = 9;
        static final int TRANSACTION_getProvisionedValue = 10;
        static final int TRANSACTION_setProvisionedValue = 11;
        static final int TRANSACTION_getProvisionedValues = 12;
        /**
         * The codes run from 1 to 13, starting at IBinder.FIRST_CALL_TRANSACTION, so every one of
         * them passes the interface-token check in onTransact. A new method needs the next free
         * number, used the same way on both sides.
         */
        static final int TRANSACTION_setProvisionedValues = 13;

        public Stub() {
            // Registers this object under DESCRIPTOR. That lets queryLocalInterface on this binder
            // return it, which is how asInterface skips the Proxy when caller and service share a
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static ICommonServiceConfiguration asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The result is non-null only for a binder living in this process that was attached
            // under the same descriptor. Calls then go straight to the object without any
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICommonServiceConfiguration) {
                return (ICommonServiceConfiguration) iin;
            }
            // The binder belongs to another process, so every call on the returned Proxy is
            // marshalled through transact.
            return new ICommonServiceConfiguration.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the call range carry the interface token. Any other code carries none
            // and ends in the default branch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token that the Proxy wrote first and throws SecurityException if it
                // does not match DESCRIPTOR, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getMyDisplayName: {
                    String _result = this.getMyDisplayName();
                    // The exception header must come before the result, because the Proxy's
                    // readException consumes it first. If the implementation call above throws,
                    // neither the header nor the result is written.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setMyDisplayName: {
                    // Reads the single string the Proxy wrote after the token; a null display name
                    // arrives as null.
                    String displayName = data.readString();
                    this.setMyDisplayName(displayName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMyContactId: {
                    ContactId _result = this.getMyContactId();
                    reply.writeNoException();
                    // writeTypedObject writes a presence marker and then the ContactId's own
                    // fields, so a null result arrives as null on the client. The flag marks the
                    // object as written as a return value.
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isConfigValid: {
                    boolean _result = this.isConfigValid();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getMessagingUX: {
                    int _result = this.getMessagingUX();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDefaultMessagingMethod: {
                    int _result = this.getDefaultMessagingMethod();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setDefaultMessagingMethod: {
                    // The int is read right after the token, matching the single writeInt in the
                    // Proxy.
                    int messagingMethod = data.readInt();
                    this.setDefaultMessagingMethod(messagingMethod);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMinimumBatteryLevel: {
                    int _result = this.getMinimumBatteryLevel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setMinimumBatteryLevel: {
                    int batteryLevel = data.readInt();
                    this.setMinimumBatteryLevel(batteryLevel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProvisionedValue: {
                    // A null key passes through unchanged to the implementation.
                    String key = data.readString();
                    String _result = this.getProvisionedValue(key);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setProvisionedValue: {
                    // Key is read first and value second, matching the Proxy's write order.
                    // Swapping either side would store the value under the name of the key, for
                    // example setProvisionedValue("a", "b") would set "b" to "a".
                    String key = data.readString();
                    String value = data.readString();
                    this.setProvisionedValue(key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProvisionedValues: {
                    Map _result = this.getProvisionedValues();
                    reply.writeNoException();
                    // writeMap writes the entry count and then each key and value with writeValue.
                    // The Proxy reads these back with readHashMap.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_setProvisionedValues: {
                    // The class loader of the runtime implementation class is used to build any
                    // Parcelable values found in the map.
                    Map config = data.readHashMap(getClass().getClassLoader());
                    this.setProvisionedValues(config);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed go to Binder.onTransact, which answers the framework's own
                    // codes and returns false for any other.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements ICommonServiceConfiguration {
            /**
             * The service's binder; every method below sends its transaction through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this Proxy. Passing the proxy on in
                // another call therefore sends the service's own binder, not a second wrapper.
                return mRemote;
            }

            @Override
            public String getMyDisplayName() {
                // Both Parcels come from a pool. The finally block returns them on every path,
                // including a thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because the Stub's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: transact blocks until the service has
                    // filled reply.
                    mRemote.transact(Stub.TRANSACTION_getMyDisplayName, data, reply, 0);
                    // Consumes the header from writeNoException. If the service wrote an exception
                    // instead, it is rethrown here, before any result is read.
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    // A RemoteException, such as one caused by the service process dying, is
                    // wrapped in an unchecked exception because the interface methods declare
                    // none. Callers see a lost service only as a RuntimeException.
                    throw new RuntimeException(e);
                } finally {
                    // The return expression has already been evaluated when finally runs, so
                    // recycling reply cannot affect the returned string.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMyDisplayName(String displayName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, in the position where the Stub's readString expects
                    // it.
                    data.writeString(displayName);
                    mRemote.transact(Stub.TRANSACTION_setMyDisplayName, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ContactId getMyContactId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMyContactId, data, reply, 0);
                    reply.readException();
                    // Reads the presence marker written by writeTypedObject. If it is set, the
                    // object is built through ContactId.CREATOR; otherwise the result is null.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConfigValid() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConfigValid, data, reply, 0);
                    reply.readException();
                    // Must read a boolean because the Stub answered this code with writeBoolean;
                    // reading another type would misread the reply.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMessagingUX() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMessagingUX, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDefaultMessagingMethod() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDefaultMessagingMethod, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDefaultMessagingMethod(int messagingMethod) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The single int argument follows the token, matching the Stub's one readInt
                    // for this code.
                    data.writeInt(messagingMethod);
                    mRemote.transact(Stub.TRANSACTION_setDefaultMessagingMethod, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMinimumBatteryLevel() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMinimumBatteryLevel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMinimumBatteryLevel(int batteryLevel) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as setDefaultMessagingMethod: token, then one int. Only the
                    // transaction code tells the Stub which setter to call.
                    data.writeInt(batteryLevel);
                    mRemote.transact(Stub.TRANSACTION_setMinimumBatteryLevel, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getProvisionedValue(String key) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The key follows the token. The reply holds the exception header and then one
                    // string, which may be null.
                    data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getProvisionedValue, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProvisionedValue(String key, String value) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Key first, then value: the Stub reads them in this order.
                    data.writeString(key);
                    data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_setProvisionedValue, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map getProvisionedValues() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProvisionedValues, data, reply, 0);
                    reply.readException();
                    // Uses the Proxy's own class loader to build any Parcelable values in the
                    // returned map.
                    return reply.readHashMap(getClass().getClassLoader());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProvisionedValues(Map config) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes the entry count and each key and value. The Stub reads the
                    // same layout back with readHashMap.
                    data.writeMap(config);
                    mRemote.transact(Stub.TRANSACTION_setProvisionedValues, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
