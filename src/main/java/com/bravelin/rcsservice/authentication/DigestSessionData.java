/*
 * Holds the credentials and request details a digest computation needs: username, password bytes,
 * the request method and URI, the entity body and a digest info string. update merges another
 * DigestSessionData into this one, keeping current values wherever the incoming ones are null.
 * Both the plain class and its AKA subclass are accepted, and other types are refused.
 */
package com.bravelin.rcsservice.authentication;

import android.net.Uri;

import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;

public class DigestSessionData implements IHttpSessionData {
   private String mDigestInfo;
   private String mEntityBody;
   private Method mNafMethod;
   private Uri mNafUri;
   /**
    * Kept as bytes, since in the AKA flow it is set straight to the RES value.
    */
   private byte[] mPassword;
   private String mUsername;

   public String getUsername() {
      return this.mUsername;
   }

   public void setUsername(String username) {
      this.mUsername = username;
   }

   public byte[] getPassword() {
      return this.mPassword;
   }

   public void setPassword(byte[] password) {
      this.mPassword = password;
   }

   public Uri getNafUri() {
      return this.mNafUri;
   }

   public void setNafUri(Uri nafUri) {
      this.mNafUri = nafUri;
   }

   public Method getNafMethod() {
      return this.mNafMethod;
   }

   public void setNafMethod(Method nafMethod) {
      this.mNafMethod = nafMethod;
   }

   public String getEntityBody() {
      return this.mEntityBody;
   }

   public void setEntityBody(String entityBody) {
      this.mEntityBody = entityBody;
   }

   public String getDigestInfo() {
      return this.mDigestInfo;
   }

   public void setDigestInfo(String digestInfo) {
      this.mDigestInfo = digestInfo;
   }

   /**
    * Any DigestSessionData is accepted, including its AKA subclass, and only the base fields are
    * merged here. Other session data types throw IllegalArgumentException.
    */
   @Override
   public void update(IHttpSessionData newData) {
      if (newData instanceof DigestSessionData) {
         this.updateDigestSessionData((DigestSessionData)newData);
      } else {
         throw new IllegalArgumentException("Unsupported newData type: " + newData.getClass().getSimpleName());
      }

   }

   /**
    * A null incoming value keeps the current one, so a field can't be cleared to null this way.
    * Example: incoming data with only a username replaces just mUsername.
    */
   private void updateDigestSessionData(DigestSessionData digestSessionData) {
      this.mUsername = digestSessionData.getUsername() == null?this.mUsername:digestSessionData.getUsername();
      this.mPassword = digestSessionData.getPassword() == null?this.mPassword:digestSessionData.getPassword();
      this.mNafUri = digestSessionData.getNafUri() == null?this.mNafUri:digestSessionData.getNafUri();
      this.mNafMethod = digestSessionData.getNafMethod() == null?this.mNafMethod:digestSessionData.getNafMethod();
      this.mEntityBody = digestSessionData.getEntityBody() == null?this.mEntityBody:digestSessionData.getEntityBody();
      this.mDigestInfo = digestSessionData.getDigestInfo() == null?this.mDigestInfo:digestSessionData.getDigestInfo();
   }
}
