/*
 * Extends the digest session data with the values of an AKA run, such as RES, CK, IK, Ks, AUTS,
 * SRES and Kc, plus a slot id and auth type. update merges another instance into this one field by
 * field. A null field in the incoming data keeps the current value.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;

public class DigestAkaSessionData extends DigestSessionData {
   private String mAuthType;
   private byte[] mAuts;
   private byte[] mCk;
   private byte[] mIk;
   private byte[] mKc;
   /**
    * When filled from an AKA result, holds CK followed by IK.
    */
   private byte[] mKs;
   private byte[] mRes;
   private Integer mSlotId;
   private byte[] mSres;

   public Integer getSlotId() {
      return this.mSlotId;
   }

   public void setSlotId(Integer slotId) {
      this.mSlotId = slotId;
   }

   public String getAuthType() {
      return this.mAuthType;
   }

   public void setAuthType(String authType) {
      this.mAuthType = authType;
   }

   public byte[] getRes() {
      return this.mRes;
   }

   public void setRes(byte[] res) {
      this.mRes = res;
   }

   public byte[] getAuts() {
      return this.mAuts;
   }

   public void setAuts(byte[] auts) {
      this.mAuts = auts;
   }

   public byte[] getCk() {
      return this.mCk;
   }

   public void setCk(byte[] ck) {
      this.mCk = ck;
   }

   public byte[] getIk() {
      return this.mIk;
   }

   public void setIk(byte[] ik) {
      this.mIk = ik;
   }

   public byte[] getKs() {
      return this.mKs;
   }

   public void setKs(byte[] ks) {
      this.mKs = ks;
   }

   public byte[] getSres() {
      return this.mSres;
   }

   public void setSres(byte[] sres) {
      this.mSres = sres;
   }

   public byte[] getKc() {
      return this.mKc;
   }

   public void setKc(byte[] kc) {
      this.mKc = kc;
   }

   /**
    * The base fields are merged first, so when the argument is a plain DigestSessionData they are
    * already updated by the time the exception is thrown.
    */
   @Override
   public void update(IHttpSessionData newData) {
      super.update(newData);
      if (newData instanceof DigestAkaSessionData) {
         this.updateDigestAkaSessionData((DigestAkaSessionData)newData);
      } else {
         throw new IllegalArgumentException("Unsupported newData type: " + newData.getClass().getSimpleName());
      }

   }

   /**
    * A null incoming value keeps the current one, so update can never clear a field back to null.
    * Arrays are taken by reference. Example: incoming data with only RES set changes only mRes.
    */
   private void updateDigestAkaSessionData(DigestAkaSessionData digestAkaSessionData) {
      this.mSlotId = digestAkaSessionData.getSlotId() == null?this.mSlotId:digestAkaSessionData.getSlotId();
      this.mAuthType = digestAkaSessionData.getAuthType() == null?this.mAuthType:digestAkaSessionData.getAuthType();
      this.mRes = digestAkaSessionData.getRes() == null?this.mRes:digestAkaSessionData.getRes();
      this.mAuts = digestAkaSessionData.getAuts() == null?this.mAuts:digestAkaSessionData.getAuts();
      this.mCk = digestAkaSessionData.getCk() == null?this.mCk:digestAkaSessionData.getCk();
      this.mIk = digestAkaSessionData.getIk() == null?this.mIk:digestAkaSessionData.getIk();
      this.mKs = digestAkaSessionData.getKs() == null?this.mKs:digestAkaSessionData.getKs();
      this.mSres = digestAkaSessionData.getSres() == null?this.mSres:digestAkaSessionData.getSres();
      this.mKc = digestAkaSessionData.getKc() == null?this.mKc:digestAkaSessionData.getKc();
   }
}
