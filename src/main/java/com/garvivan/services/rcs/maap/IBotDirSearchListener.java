/*
 * Binder callback contract for the outcome of a bot directory search: one call reports failure for
 * a query, and the other reports success with a count and a list of bot entries. Their query,
 * startIndex and searchTag parameters match in name and type those of
 * IChatBotService.triggerChatbotDirectorySearch. A receiving process extends Stub, whose
 * onTransact unpacks codes 1 and 2. A sender gets a Proxy from asInterface, which writes the same
 * fields in the same order and makes a blocking call.
 */
package com.garvivan.services.rcs.maap;

import android.os.RemoteException;
import android.os.IInterface;

import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface IBotDirSearchListener extends IInterface {
    void onBotListFetchFailure(String query, int startIndex, int searchTag) throws RemoteException;

    void onBotListFetchSuccess(String query, int startIndex, int searchTag, int associatedBotNum, List chatBotList) throws RemoteException;

    public abstract static class Stub extends Binder implements IBotDirSearchListener {
        /**
         * The constructor and the token check share this constant, but asInterface and Proxy
         * repeat the string literally, so a change must be made in all of them.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.maap.IBotDirSearchListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBotDirSearchListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.maap.IBotDirSearchListener");
            if (iin == null || !(iin instanceof IBotDirSearchListener)) {
                return new IBotDirSearchListener.Stub.Proxy(obj);
            }
            return (IBotDirSearchListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: reads each code's arguments in the order the Proxy writes them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the call range carry no token, so they skip this check and reach the
            // default branch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1: {
                    String query = data.readString();
                    int startIndex = data.readInt();
                    int searchTag = data.readInt();
                    this.onBotListFetchFailure(query, startIndex, searchTag);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    String query = data.readString();
                    int startIndex = data.readInt();
                    int searchTag = data.readInt();
                    // Nothing here ties associatedBotNum to the list size; each travels as its own
                    // field.
                    int associatedBotNum = data.readInt();
                    // createStringArrayList pairs with writeStringList in Proxy and yields null
                    // when the sender passed a null list; onBotListFetchSuccess receives the
                    // result through a raw List parameter.
                    List<String> chatBotList = data.createStringArrayList();
                    this.onBotListFetchSuccess(query, startIndex, searchTag, associatedBotNum, chatBotList);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        final static class Proxy implements IBotDirSearchListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onBotListFetchFailure(String query, int startIndex, int searchTag) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IBotDirSearchListener");
                        _data.writeString(query);
                        _data.writeInt(startIndex);
                        _data.writeInt(searchTag);
                        // Code 1 must match the failure case in onTransact; flags 0 blocks the
                        // sender until the listener returns.
                        this.mRemote.transact(1, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void onBotListFetchSuccess(String query, int startIndex, int searchTag, int associatedBotNum, List chatBotList) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IBotDirSearchListener");
                        _data.writeString(query);
                        _data.writeInt(startIndex);
                        _data.writeInt(searchTag);
                        _data.writeInt(associatedBotNum);
                        // The raw List goes through writeStringList, so each element must be a
                        // String, or marshalling throws ClassCastException.
                        _data.writeStringList(chatBotList);
                        // Code 2 must match the success case; the reply holds only the exception
                        // header.
                        this.mRemote.transact(2, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException and the cast is erased, so a checked
                // RemoteException passes out of these undeclared methods unchanged.
                throw (T) thrown;
            }
        }
    }
}
