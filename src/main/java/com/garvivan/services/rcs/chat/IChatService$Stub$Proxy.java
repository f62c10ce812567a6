package com.garvivan.services.rcs.chat;

import android.os.IBinder;

final class IChatService$Stub$Proxy implements IChatService {
   private IBinder mRemote;

   /**
    * Holds the remote binder, and asBinder returns it unchanged.
    */
   IChatService$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }
}
