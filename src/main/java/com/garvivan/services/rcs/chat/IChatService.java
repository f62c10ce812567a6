/*
 * Connects chat clients to the chat service over Binder. asInterface hands a caller either the
 * in-process implementation or a Proxy. Proxy methods marshal their arguments into a parcel in
 * declaration order and send them under a fixed code, and Stub.onTransact unpacks them in the same
 * order, calls the implementation, and writes back a no-exception header plus any result. Results
 * that are themselves interfaces, namely one-to-one chats, group chats, messages and the
 * configuration, travel as binders and are rewrapped by the matching Stub.asInterface on the
 * client, so later calls on them go to those binders rather than through this interface. Listener
 * registration runs the other way: the client passes its listener's binder, and the service
 * receives an IOneToOneChatListener or IGroupChatListener built from it, through which it can call
 * back into the client.
 */
package com.garvivan.services.rcs.chat;

import android.net.Uri;
import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;

public interface IChatService extends IInterface {
   /**
    * Lookups, checks and deletion by contact send the contact as a typed parcelable with flag 0; a
    * null contact is sent as a 0 marker and arrives at the implementation as null.
    */
   IOneToOneChat getOneToOneChat(ContactId contact);

   /**
    * Looks a group chat up by its chat id string; the result comes back as a binder, not a copy.
    */
   IGroupChat getGroupChat(String chatId);

   IChatMessage getChatMessage(String msgId);

   boolean isAllowedToInitiateGroupChat();

   /**
    * The contact-specific check sends the contact as a typed parcelable and receives one boolean.
    */
   boolean isAllowedToInitiateGroupChatWithContact(ContactId contact);

   /**
    * The raw List is written with writeTypedList and read back with ContactId.CREATOR, so each
    * element must be a ContactId or null; a null list arrives as null, and the order of elements
    * is kept.
    */
   IGroupChat initiateGroupChat(List contacts, String subject);

   /**
    * Works like initiateGroupChat with an icon Uri appended after the subject; a null icon is sent
    * as a 0 marker.
    */
   IGroupChat initiateGroupChatWithIcon(List contacts, String subject, Uri icon);

   /**
    * Even void methods make a two-way call, so the caller waits for the implementation to finish
    * and sees any exception it reports.
    */
   void markMessageAsRead(String msgId);

   /**
    * The bulk deletions carry no arguments at all; data holds only the interface token.
    */
   void deleteOneToOneChats();

   void deleteGroupChats();

   void deleteOneToOneChatWithContact(ContactId contact);

   void deleteGroupChat(String chatId);

   /**
    * Message operations identify the message only by its id string, sent with writeString.
    */
   void deleteMessage(String msgId);

   void reportMessage(String msgId);

   /**
    * Listeners go over as binders, which lets the service call back into the client's process
    * later.
    */
   void addOneToOneChatListener(IOneToOneChatListener listener);

   void removeOneToOneChatListener(IOneToOneChatListener listener);

   void addGroupChatListener(IGroupChatListener listener);

   void removeGroupChatListener(IGroupChatListener listener);

   /**
    * ids must hold Strings: the Proxy writes the list with writeStringList and the Stub rebuilds
    * an ArrayList with createStringArrayList, so a null list arrives as null.
    */
   void clearMessageDeliveryExpiration(List ids);

   /**
    * Returns the settings interface as a binder; the Proxy wraps it with
    * IChatServiceConfiguration.Stub.asInterface, so the caller gets either the local object or a
    * Proxy to it.
    */
   IChatServiceConfiguration getConfigurationIntf();

    /**
     * Service-side base class; onTransact unpacks each call's arguments in the order the Proxy
     * wrote them, calls the implementation and writes back the result.
     */
    public abstract static class Stub extends Binder implements IChatService {
       /**
        * Codes 1 to 20 follow the declaration order above; the Proxy sends these same constants,
        * so any renumbering must reach both classes at once, and a caller built against the old
        * numbers would reach the wrong method.
        */
       static final int TRANSACTION_getOneToOneChat = 1;
       static final int TRANSACTION_getGroupChat = 2;
       static final int TRANSACTION_getChatMessage = 3;
       static final int TRANSACTION_isAllowedToInitiateGroupChat = 4;
       static final int TRANSACTION_isAllowedToInitiateGroupChatWithContact = 5;
       static final int TRANSACTION_initiateGroupChat = 6;
       static final int TRANSACTION_initiateGroupChatWithIcon = 7;
       static final int TRANSACTION_markMessageAsRead = 8;
       static final int TRANSACTION_deleteOneToOneChats = 9;
       static final int TRANSACTION_deleteGroupChats = 10;
       static final int TRANSACTION_deleteOneToOneChatWithContact = 11;
       static final int TRANSACTION_deleteGroupChat = 12;
       static final int TRANSACTION_deleteMessage = 13;
       static final int TRANSACTION_reportMessage = 14;
       static final int TRANSACTION_addOneToOneChatListener = 15;
       static final int TRANSACTION_removeOneToOneChatListener = 16;
       static final int TRANSACTION_addGroupChatListener = 17;
       static final int TRANSACTION_removeGroupChatListener = 18;
       static final int TRANSACTION_clearMessageDeliveryExpiration = 19;
       static final int TRANSACTION_getConfigurationIntf = 20;

       public Stub() {
          // Registers this object under the descriptor so asInterface can return it directly to
          // callers in the same process.
          this.attachInterface(this, "com.garvivan.services.rcs.chat.IChatService");
       }

       /**
        * Null gives null, a local Stub under the same descriptor is returned as is, and any other
        * binder is wrapped in a new Proxy.
        */
       public static IChatService asInterface(IBinder obj) {
          if(obj == null) {
             return null;
          } else {
             IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.chat.IChatService");
             return iin != null && iin instanceof IChatService?(IChatService)iin:new IChatService.Stub.Proxy(obj);
          }
       }

       @Override
       public IBinder asBinder() {
          return this;
       }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          // Every code from 1 to 20 lies in the user range, so each call must start with this
          // descriptor, or enforceInterface throws SecurityException before any argument is read.
          if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
             data.enforceInterface("com.garvivan.services.rcs.chat.IChatService");
          }

          // Declared before the switch so they are in scope for the cases; each case that uses one
          // assigns it first.
          boolean allowedWithContact;
          IOneToOneChat oneToOneChat;
          switch(code) {
          case TRANSACTION_getOneToOneChat:
             // Mirrors writeTypedObject(contact, 0) in the Proxy: a 0 marker gives null, otherwise
             // ContactId.CREATOR builds the contact.
             ContactId contact = data.readTypedObject(ContactId.CREATOR);
             oneToOneChat = this.getOneToOneChat(contact);
             reply.writeNoException();
             // writeStrongInterface writes the chat's binder, or a null binder if the
             // implementation returned null; the client rewraps it with
             // IOneToOneChat.Stub.asInterface.
             reply.writeStrongInterface(oneToOneChat);
             return true;
          case TRANSACTION_getGroupChat:
             String groupChatId = data.readString();
             IGroupChat groupChat = this.getGroupChat(groupChatId);
             reply.writeNoException();
             reply.writeStrongInterface(groupChat);
             return true;
          case TRANSACTION_getChatMessage:
             String messageId = data.readString();
             IChatMessage chatMessage = this.getChatMessage(messageId);
             reply.writeNoException();
             // The message goes back as a live binder, not a copy of its fields, so each later
             // getter call on it is a separate transaction to that object's binder.
             reply.writeStrongInterface(chatMessage);
             return true;
          case TRANSACTION_isAllowedToInitiateGroupChat:
             boolean allowed = this.isAllowedToInitiateGroupChat();
             reply.writeNoException();
             reply.writeBoolean(allowed);
             return true;
          case TRANSACTION_isAllowedToInitiateGroupChatWithContact:
             ContactId checkedContact = data.readTypedObject(ContactId.CREATOR);
             allowedWithContact = this.isAllowedToInitiateGroupChatWithContact(checkedContact);
             reply.writeNoException();
             reply.writeBoolean(allowedWithContact);
             return true;
          case TRANSACTION_initiateGroupChat:
             ArrayList contacts;
             String subject;
             // The list must be read before the subject because the Proxy writes it first; reading
             // them the other way round would misread both.
             contacts = data.createTypedArrayList(ContactId.CREATOR);
             subject = data.readString();
             IGroupChat initiatedChat = this.initiateGroupChat(contacts, subject);
             reply.writeNoException();
             reply.writeStrongInterface(initiatedChat);
             return true;
          case TRANSACTION_initiateGroupChatWithIcon:
             ArrayList iconChatContacts;
             // The order is list, subject, icon. For two contacts, the subject "Team" and a null
             // icon, data after the token holds the count 2, then a marker 1 and the fields of
             // each contact, then the string, then a single 0 that makes readTypedObject return
             // null for the icon.
             iconChatContacts = data.createTypedArrayList(ContactId.CREATOR);
             String iconChatSubject = data.readString();
             Uri icon = data.readTypedObject(Uri.CREATOR);
             IGroupChat iconChat = this.initiateGroupChatWithIcon(iconChatContacts, iconChatSubject, icon);
             reply.writeNoException();
             reply.writeStrongInterface(iconChat);
             return true;
          case TRANSACTION_markMessageAsRead:
             String readMessageId = data.readString();
             this.markMessageAsRead(readMessageId);
             // Void calls write only the no-exception header, which the Proxy's readException
             // consumes.
             reply.writeNoException();
             return true;
          case TRANSACTION_deleteOneToOneChats:
             // Bulk deletions read nothing after the token.
             this.deleteOneToOneChats();
             reply.writeNoException();
             return true;
          case TRANSACTION_deleteGroupChats:
             this.deleteGroupChats();
             reply.writeNoException();
             return true;
          case TRANSACTION_deleteOneToOneChatWithContact:
             ContactId deletedContact = data.readTypedObject(ContactId.CREATOR);
             // Deletion by contact reads the typed contact exactly as the lookup does.
             this.deleteOneToOneChatWithContact(deletedContact);
             reply.writeNoException();
             return true;
          case TRANSACTION_deleteGroupChat:
             String deletedChatId = data.readString();
             this.deleteGroupChat(deletedChatId);
             reply.writeNoException();
             return true;
          case TRANSACTION_deleteMessage:
             String deletedMessageId = data.readString();
             this.deleteMessage(deletedMessageId);
             reply.writeNoException();
             return true;
          case TRANSACTION_reportMessage:
             String reportedMessageId = data.readString();
             this.reportMessage(reportedMessageId);
             reply.writeNoException();
             return true;
          case TRANSACTION_addOneToOneChatListener:
             // readStrongBinder yields the binder the Proxy wrote for the client's listener, and
             // IOneToOneChatListener.Stub.asInterface wraps it so the implementation can call it.
             IOneToOneChatListener addedOneToOneListener = IOneToOneChatListener.Stub.asInterface(data.readStrongBinder());
             this.addOneToOneChatListener(addedOneToOneListener);
             reply.writeNoException();
             return true;
          case TRANSACTION_removeOneToOneChatListener:
             // Removal receives the listener through the same path as registration, so the
             // implementation sees an object built from the same kind of binder.
             IOneToOneChatListener removedOneToOneListener = IOneToOneChatListener.Stub.asInterface(data.readStrongBinder());
             this.removeOneToOneChatListener(removedOneToOneListener);
             reply.writeNoException();
             return true;
          case TRANSACTION_addGroupChatListener:
             IGroupChatListener addedGroupListener = IGroupChatListener.Stub.asInterface(data.readStrongBinder());
             // Group-chat listeners follow the one-to-one pattern, using
             // IGroupChatListener.Stub.asInterface.
             this.addGroupChatListener(addedGroupListener);
             reply.writeNoException();
             return true;
          case TRANSACTION_removeGroupChatListener:
             IGroupChatListener removedGroupListener = IGroupChatListener.Stub.asInterface(data.readStrongBinder());
             this.removeGroupChatListener(removedGroupListener);
             reply.writeNoException();
             return true;
          case TRANSACTION_clearMessageDeliveryExpiration:
             // Rebuilds the id list written by writeStringList; a null list written by the Proxy
             // arrives as null.
             List messageIds = data.createStringArrayList();
             this.clearMessageDeliveryExpiration(messageIds);
             reply.writeNoException();
             return true;
          case TRANSACTION_getConfigurationIntf:
             IChatServiceConfiguration configurationIntf = this.getConfigurationIntf();
             reply.writeNoException();
             // Like the chat lookups, the configuration goes back as a binder rather than as
             // values.
             reply.writeStrongInterface(configurationIntf);
             return true;
          default:
             // Codes above 20 and framework codes go to Binder.onTransact.
             return super.onTransact(code, data, reply, flags);
          }
       }

        /**
         * Client-side implementation: each method writes the token and its arguments in
         * declaration order, makes one blocking transact, and reads the header and any result.
         */
        final static class Proxy implements IChatService {
           private IBinder mRemote;

           Proxy(IBinder remote) {
              this.mRemote = remote;
           }

           @Override
           public IBinder asBinder() {
              return this.mRemote;
           }

            @Override
            public IOneToOneChat getOneToOneChat(ContactId contact) {
                // Pooled parcels, returned in finally on every path, including a transport failure
                // or a rethrown remote exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // Flag 0 marks an ordinary argument; the presence marker written first lets a
                    // null contact through as null.
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_getOneToOneChat, data, reply, 0);
                    reply.readException();
                    // The result is a binder, turned into a usable IOneToOneChat by that
                    // interface's asInterface.
                    return IOneToOneChat.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IGroupChat getGroupChat(String chatId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeString(chatId);
                    mRemote.transact(Stub.TRANSACTION_getGroupChat, data, reply, 0);
                    reply.readException();
                    // The group chat's binder is rewrapped with IGroupChat.Stub.asInterface on
                    // this side.
                    return IGroupChat.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IChatMessage getChatMessage(String msgId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeString(msgId);
                    mRemote.transact(Stub.TRANSACTION_getChatMessage, data, reply, 0);
                    reply.readException();
                    // readStrongBinder returns null for a null binder, and
                    // IChatMessage.Stub.asInterface maps null to null, so a null result from the
                    // implementation reaches the caller as null.
                    return IChatMessage.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAllowedToInitiateGroupChat() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    mRemote.transact(Stub.TRANSACTION_isAllowedToInitiateGroupChat, data, reply, 0);
                    reply.readException();
                    // A single boolean follows the header; readBoolean must match the Stub's
                    // writeBoolean.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAllowedToInitiateGroupChatWithContact(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // The contact is written with flag 0 and read back with ContactId.CREATOR in
                    // the Stub.
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToInitiateGroupChatWithContact, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IGroupChat initiateGroupChat(List contacts, String subject) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // writeTypedList writes the count and then, for each element, a presence
                    // marker and its fields; the Stub reads it back with createTypedArrayList.
                    data.writeTypedList(contacts);
                    data.writeString(subject);
                    mRemote.transact(Stub.TRANSACTION_initiateGroupChat, data, reply, 0);
                    reply.readException();
                    return IGroupChat.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IGroupChat initiateGroupChatWithIcon(List contacts, String subject, Uri icon) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeTypedList(contacts);
                    data.writeString(subject);
                    // The icon goes last, after the subject, matching the Stub's read order.
                    data.writeTypedObject(icon, 0);
                    mRemote.transact(Stub.TRANSACTION_initiateGroupChatWithIcon, data, reply, 0);
                    reply.readException();
                    return IGroupChat.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void markMessageAsRead(String msgId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeString(msgId);
                    mRemote.transact(Stub.TRANSACTION_markMessageAsRead, data, reply, 0);
                    // No result follows; readException only checks the header for a reported
                    // exception.
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteOneToOneChats() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // Only the token is sent; the call still waits for the reply, so a reported
                    // exception surfaces here.
                    mRemote.transact(Stub.TRANSACTION_deleteOneToOneChats, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteGroupChats() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    mRemote.transact(Stub.TRANSACTION_deleteGroupChats, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteOneToOneChatWithContact(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_deleteOneToOneChatWithContact, data, reply, 0);
                    // Rethrows an exception the service reported in place of the no-exception
                    // header.
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteGroupChat(String chatId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeString(chatId);
                    mRemote.transact(Stub.TRANSACTION_deleteGroupChat, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteMessage(String msgId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeString(msgId);
                    mRemote.transact(Stub.TRANSACTION_deleteMessage, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportMessage(String msgId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeString(msgId);
                    mRemote.transact(Stub.TRANSACTION_reportMessage, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addOneToOneChatListener(IOneToOneChatListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // writeStrongInterface sends listener.asBinder(), so the service can call the
                    // listener back in this process; a null listener is sent as a null binder.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addOneToOneChatListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeOneToOneChatListener(IOneToOneChatListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // Removal sends the listener's binder again; the service side gets it through
                    // the same readStrongBinder path as registration.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeOneToOneChatListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addGroupChatListener(IGroupChatListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // Group-chat listeners are sent the same way, as their binder.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addGroupChatListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeGroupChatListener(IGroupChatListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeGroupChatListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearMessageDeliveryExpiration(List ids) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // Each element is written as a String and read back on the Stub side with
                    // createStringArrayList.
                    data.writeStringList(ids);
                    mRemote.transact(Stub.TRANSACTION_clearMessageDeliveryExpiration, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IChatServiceConfiguration getConfigurationIntf() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatService");
                    // Only the token is sent; the reply carries the header and then the
                    // configuration's binder.
                    mRemote.transact(Stub.TRANSACTION_getConfigurationIntf, data, reply, 0);
                    reply.readException();
                    // Wraps the returned binder so that later settings calls go to the
                    // configuration object directly, not through this service.
                    return IChatServiceConfiguration.Stub.asInterface(reply.readStrongBinder());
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
