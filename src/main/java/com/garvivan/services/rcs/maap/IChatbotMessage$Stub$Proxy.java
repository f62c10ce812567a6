package com.garvivan.services.rcs.maap;

import android.os.IBinder;
import android.os.Parcel;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Client side of IChatbotMessage. Each getter sends only the interface token and reads one value
 * back.
 */
final class IChatbotMessage$Stub$Proxy implements IChatbotMessage {
    private IBinder mRemote;

    IChatbotMessage$Stub$Proxy(IBinder obj) {
        this.mRemote = obj;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public ContactId getRemoteContact() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                // The token must match the descriptor the stub checks, or the stub rejects the
                // call.
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                // Codes here must match the stub's TRANSACTION_ constants. They follow those
                // numbers, not the interface's declaration order.
                this.mRemote.transact(1, _data, _reply, 0);
                // A remote exception is rethrown here before any value is read from the reply.
                _reply.readException();
                // A null marker in the reply gives null. Otherwise ContactId.CREATOR rebuilds the
                // object.
                return _reply.readTypedObject(ContactId.CREATOR);
            } finally {
                // The Parcels are released in finally, so an exception from transact does not
                // strand pooled Parcels.
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String getId() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(2, _data, _reply, 0);
                _reply.readException();
                // readString returns null when the service wrote a null string.
                return _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String getContent() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(3, _data, _reply, 0);
                _reply.readException();
                return _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int getIntDirection() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(4, _data, _reply, 0);
                _reply.readException();
                // Returned as the raw int the service wrote, with no range check here.
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String getMimeType() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(5, _data, _reply, 0);
                _reply.readException();
                // The value may be null, in the same way as the other string getters.
                return _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public long getTimestamp() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(6, _data, _reply, 0);
                _reply.readException();
                // Timestamps are 64-bit longs, matching writeLong on the stub side. Reading an int
                // here would leave the reply out of step.
                return _reply.readLong();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public long getTimestampDelivered() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(7, _data, _reply, 0);
                _reply.readException();
                // This is a separate transaction from getTimestamp, with code 7 rather than 6.
                return _reply.readLong();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public long getTimestampDisplayed() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(8, _data, _reply, 0);
                _reply.readException();
                // Code 8 must match TRANSACTION_getTimestampDisplayed in the stub.
                return _reply.readLong();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public long getTimestampSent() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(9, _data, _reply, 0);
                _reply.readException();
                // Code 9 must match TRANSACTION_getTimestampSent in the stub.
                return _reply.readLong();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public boolean isExpiredDelivery() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(10, _data, _reply, 0);
                _reply.readException();
                // Read with readBoolean to match the stub's writeBoolean for code 10.
                return _reply.readBoolean();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int getIntReasonCode() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(11, _data, _reply, 0);
                _reply.readException();
                // getIntReasonCode (code 11) and getReasonCodeExt (code 15) are separate
                // transactions, each with its own round trip.
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public String getChatId() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(12, _data, _reply, 0);
                _reply.readException();
                // Code 12 returns the chat id string, which may be null.
                return _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public boolean isRead() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(13, _data, _reply, 0);
                _reply.readException();
                // Code 13 must match TRANSACTION_isRead. It is read as a boolean, the way the stub
                // writes it.
                return _reply.readBoolean();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int getStatus() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(14, _data, _reply, 0);
                _reply.readException();
                // Returned as the raw int the service wrote, with no range check here.
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int getReasonCodeExt() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                this.mRemote.transact(15, _data, _reply, 0);
                _reply.readException();
                // Code 15 is the highest code in this interface; a new getter needs a new number
                // on both sides.
                return _reply.readInt();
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
        throw (T) thrown;
    }
}
