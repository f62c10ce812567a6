/*
 * Computes the hex response value of an HTTP Digest authorization from an AuthChallengeInfo. build
 * checks the algorithm and the mandatory fields, strips quotes and makes a fresh cnonce, then
 * combines HA1 and HA2 into the response. It returns null on any failure. With a qop it also
 * increments the nonce count and writes the chosen qop and cnonce back into the info. One
 * MessageDigest is reset and reused between steps. mSessionDigest, set by build, tells
 * getHA1SecretData whether to use the session form.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public class DigestBuilder {
   private static final String CHARSET_UTF_8 = "UTF-8";
   private static final String CHARSET_US_ASCII = "US-ASCII";
   private static final String COLON = ":";
   private static final String NONCE_COUNT_FORMAT = "%08x";
   private static final String QOP_AUTH = "auth";
   private static final String QOP_AUTH_INT = "auth-int";
   private static final String TAG = "[AUTH]";
   /**
    * Logged in place of the password and HA1 so secrets never reach the log text.
    */
   private static final String HIDDEN = "<hidden>";
   private final int mSlotId;
   /**
    * Set on every build that gets past the algorithm check and read later by getHA1SecretData.
    * Example: "AKAv1-MD5-sess" sets it, and hashing still uses MD5.
    */
   private boolean mSessionDigest;

   public DigestBuilder(int slotId) {
      this.mSlotId = slotId;
   }

   public String build(AuthChallengeInfo info) {
      SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "build, info: " + info);
      String algorithm = info.getAlgorithm();
      if (algorithm != null && !algorithm.isEmpty()) {
         // Any algorithm containing "MD5", such as "AKAv1-MD5", is hashed with MD5, and one
         // containing "MD5-sess" also uses the session HA1. All others are rejected.
         String digestName = "MD5";
         this.mSessionDigest = algorithm.contains("MD5-sess");
         if (!algorithm.contains("MD5")) {
            digestName = "MD5-sess";
            if (!algorithm.contains("MD5-sess")) {
               SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Unsupported algorithm: " + algorithm);
               return null;
            }
         }

         MessageDigest md;
         try {
            md = MessageDigest.getInstance(digestName);
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
         }

         String username = info.getUsername();
         String realm = info.getRealm();
         byte[] password = info.getPassword();
         String nonce = info.getNonce();
         // A random UUID with its hyphens removed, which is 32 lowercase hex characters, new for
         // every build call.
         String cnonce = UUID.randomUUID().toString().replace("-", "");
         String qop = info.getQop();
         String method = info.getMethod();
         SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Method: " + method);
         String uri = info.getUri();
         String entityBody = info.getEntityBody();
         // Username, realm, password, nonce and uri must all be non-empty. qop and entity body are
         // optional. The cnonce test always passes since the cnonce was just generated.
         if (username != null && !username.isEmpty() && realm != null && !realm.isEmpty() && password != null && password.length != 0 && nonce != null && !nonce.isEmpty() && !cnonce.isEmpty() && uri != null && !uri.isEmpty()) {
            SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Mandatory values Ready, algorithm: " + algorithm + ", username: " + username + ", realm: " + realm + ", password: " + HIDDEN + ", nonce: " + nonce + ", cnonce: " + cnonce + ", uri: " + uri);
            // Quote characters are removed anywhere in the value. Example: a realm of "ims" in
            // quotes becomes ims before hashing.
            String trimmedUsername = username.replaceAll("\"", "");
            String trimmedRealm = realm.replaceAll("\"", "");
            String trimmedNonce = nonce.replaceAll("\"", "");
            String trimmedCnonce = cnonce.replaceAll("\"", "");
            String trimmedUri = uri.replaceAll("\"", "");
            Object[] ha1Args = new Object[]{trimmedUsername, trimmedRealm, HIDDEN, trimmedNonce, trimmedCnonce};
            SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), String.format("HA1SecretData username:%s/realm:%s/password:%s/nonce:%s/cnonce:%s", ha1Args));
            if (entityBody != null) {
               entityBody = entityBody.replaceAll("\"", "");
            }

            Object[] ha2Args = new Object[]{qop, method, trimmedUri, entityBody};
            SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), String.format("HA2MessageData qop:%s/method:%s/uri:%s/entityBody:%s", ha2Args));
            byte[] entityBodyBytes = entityBody == null ? null : entityBody.getBytes(StandardCharsets.UTF_8);
            // auth-int is chosen whenever the offered qop mentions it, else auth. Example:
            // "auth,auth-int" gives auth-int. The nonce count is incremented before hashing, so
            // the value used is the one after the increment. The cnonce is encoded as US-ASCII
            // here and UTF-8 below, which gives the same bytes for hex text.
            if (qop != null && !qop.isEmpty()) {
               String trimmedQop = qop.replaceAll("\"", "");
               SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Build qop exists");
               String qopValue = "auth";
               if (trimmedQop.contains("auth-int")) {
                  qopValue = "auth-int";
               }

               info.incrementNonceCount();
               String digest = this.getDigest(md, this.getHA1SecretData(md, trimmedUsername.getBytes(StandardCharsets.UTF_8), trimmedRealm.getBytes(StandardCharsets.UTF_8), password, trimmedNonce.getBytes(StandardCharsets.UTF_8), trimmedCnonce.getBytes(StandardCharsets.US_ASCII)), trimmedNonce, info.getNonceCount(), trimmedCnonce, qopValue, this.getHA2MessageData(md, qopValue, method.getBytes(StandardCharsets.UTF_8), trimmedUri.getBytes(StandardCharsets.UTF_8), entityBodyBytes));
               // Written back after hashing so the info holds the exact qop and cnonce that went
               // into this digest.
               info.setQop(qopValue);
               info.setCnonce(trimmedCnonce);
               return digest;
            } else {
               // Without a qop the response is H(HA1:nonce:HA2), and the nonce count is left
               // unchanged. The cnonce only matters here through the session form of HA1.
               return this.getDigest(md, this.getHA1SecretData(md, trimmedUsername.getBytes(StandardCharsets.UTF_8), trimmedRealm.getBytes(StandardCharsets.UTF_8), password, trimmedNonce.getBytes(StandardCharsets.UTF_8), trimmedCnonce.getBytes(StandardCharsets.UTF_8)), trimmedNonce, this.getHA2MessageData(md, qop, method.getBytes(StandardCharsets.UTF_8), trimmedUri.getBytes(StandardCharsets.UTF_8), entityBodyBytes));
            }
         } else {
            SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Mandatory values not ready, username: " + username + ", realm: " + realm + ", password: " + HIDDEN + ", nonce: " + nonce + ", cnonce: " + cnonce + ", uri: " + uri);
            return null;
         }
      } else {
         SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Algorithm is invalid: " + algorithm);
         return null;
      }
   }

   /**
    * HA1 = H(username:realm:password), with the password bytes hashed as they are. For an
    * "MD5-sess" algorithm it becomes H(HA1hex:nonce:cnonce).
    */
   private String getHA1SecretData(MessageDigest md, byte[] username, byte[] realm, byte[] password, byte[] nonce, byte[] cnonce) {
      SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Constructor, md: " + md.toString() + ", username: " + Arrays.toString(username) + ", realm: " + Arrays.toString(realm) + ", password: " + HIDDEN + ", nonce: " + Arrays.toString(nonce) + ", cnonce: " + Arrays.toString(cnonce));
      // The digest is shared between steps, so it is reset before each new hash.
      md.reset();
      md.update(username);
      md.update(":".getBytes(StandardCharsets.UTF_8));
      md.update(realm);
      md.update(":".getBytes(StandardCharsets.UTF_8));
      md.update(password);
      String ha1 = toHexString(md.digest());
      // Nonce and cnonce are used only in this session form. The inner HA1 is fed as its lowercase
      // hex text, not as raw bytes.
      if (this.mSessionDigest) {
         SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "getHA1SecretData MD5_SESS");
         md.reset();
         md.update(ha1.getBytes(StandardCharsets.UTF_8));
         md.update(":".getBytes(StandardCharsets.UTF_8));
         md.update(nonce);
         md.update(":".getBytes(StandardCharsets.UTF_8));
         md.update(cnonce);
         return toHexString(md.digest());
      } else {
         return ha1;
      }
   }

   /**
    * HA2 is H(method:uri), and for auth-int H(method:uri:H(body)), where a null or empty body
    * hashes as the empty string. Example: qop auth-int with no body appends the hex hash of zero
    * bytes.
    */
   private String getHA2MessageData(MessageDigest md, String qop, byte[] method, byte[] uri, byte[] entityBody) {
      SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Constructor, md: " + md.toString() + ", qop: " + qop + ", method: " + Arrays.toString(method) + ", uri: " + Arrays.toString(uri) + ", entityBody: " + Arrays.toString(entityBody));
      md.reset();
      String entityBodyHash = null;
      if ("auth-int".equals(qop)) {
         SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "getHA2SecretData qop auth-int");
         if (entityBody != null && entityBody.length != 0) {
            entityBodyHash = toHexString(md.digest(entityBody));
         } else {
            SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "getHA2SecretData entityBody is null");
            entityBodyHash = toHexString(md.digest("".getBytes(StandardCharsets.UTF_8)));
         }

         md.reset();
      }

      md.update(method);
      md.update(":".getBytes(StandardCharsets.UTF_8));
      md.update(uri);
      if (entityBodyHash != null) {
         md.update(":".getBytes(StandardCharsets.UTF_8));
         md.update(entityBodyHash.getBytes(StandardCharsets.UTF_8));
      }

      return toHexString(md.digest());
   }

   /**
    * Response without qop: H(HA1:nonce:HA2), all as hex text joined by colons.
    */
   private String getDigest(MessageDigest md, String ha1, String nonce, String ha2) {
      SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Constructor, md: " + md.toString() + ", ha1: " + HIDDEN + ", nonce: " + nonce + ", ha2: " + ha2);
      md.reset();
      return toHexString(md.digest((ha1 + ":" + nonce + ":" + ha2).getBytes(StandardCharsets.UTF_8)));
   }

   /**
    * Response with qop: H(HA1:nonce:nc:cnonce:qop:HA2). The nonce count goes in exactly as the
    * info formatted it.
    */
   private String getDigest(MessageDigest md, String ha1, String nonce, String formattedNonceCount, String cnonce, String qop, String ha2) {
      SLogger.dbg("[AUTH]", Integer.valueOf(this.mSlotId), "Constructor, md: " + md.toString() + ", nonce: " + nonce + ", formattedNonceCount: " + formattedNonceCount + ", cnonce: " + cnonce + ", qop: " + qop + ", ha2: " + ha2);
      md.reset();
      return toHexString(md.digest((ha1 + ":" + nonce + ":" + formattedNonceCount + ":" + cnonce + ":" + qop + ":" + ha2).getBytes(StandardCharsets.UTF_8)));
   }

   /**
    * Two lowercase hex digits per byte, with negative bytes shown unsigned. Example: bytes 0x0a
    * and -1 give "0aff". A 16-byte MD5 result gives 32 characters.
    */
   private static String toHexString(byte[] bytes) {
      StringBuilder builder = new StringBuilder(bytes.length * 2);
      int length = bytes.length;

      for(int i = 0; i < length; ++i) {
         builder.append(String.format("%02x", bytes[i]));
      }

      return builder.toString();
   }
}
