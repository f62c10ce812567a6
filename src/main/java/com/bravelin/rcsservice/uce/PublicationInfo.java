/*
 * Carries the state of one presence publication between the publisher and its listeners: operation
 * type, entity tag, expiration, compression flag, SIP response and the capability set being
 * published, plus an optional delegate capability set. It is a plain mutable holder with no checks
 * on what it is given. toString prints every part, while toStringExceptCap leaves out both
 * capability sets.
 */
package com.bravelin.rcsservice.uce;

public class PublicationInfo {
        /**
         * Starts as UNSPECIFIED; both toString methods print its name and numeric value joined by
         * an underscore.
         */
        private PublisherDefault.OpType mOpType = PublisherDefault.OpType.UNSPECIFIED;
        private String mETag = "";
        /**
         * The own capability set starts as an empty UserCapInfo, so getBitmask works on a new
         * instance.
         */
        private UserCapInfo mCapInfo = new UserCapInfo();
        /**
         * Unlike mCapInfo, the delegate set starts null and stays null until setDelegateCapInfo is
         * called; toString prints the text null for it.
         */
        private UserCapInfo mDelegateCapInfo;
        /**
         * Zero until setExpiration is called; no unit or range is enforced here.
         */
        private int mExpiration;
        private SipResponse mSipResp = new SipResponse();
        private boolean mIsCompressingRequired;

        public void setSipResp(SipResponse sipResp) {
            mSipResp = sipResp;
        }

        public SipResponse getSipResp() {
            return mSipResp;
        }

        public PublisherDefault.OpType getOpType() {
            return mOpType;
        }

        public void setOpType(PublisherDefault.OpType opType) {
            mOpType = opType;
        }

        public String getEtag() {
            return mETag;
        }

        public void setEtag(String eTag) {
            mETag = eTag;
        }

        public UserCapInfo getCapInfo() {
            return mCapInfo;
        }

        public void setCapInfo(UserCapInfo capInfo) {
            mCapInfo = capInfo;
        }

        public UserCapInfo getDelegateCapInfo() {
            return mDelegateCapInfo;
        }

        public void setDelegateCapInfo(UserCapInfo capInfo) {
            mDelegateCapInfo = capInfo;
        }

        /**
         * The bitmask comes only from mCapInfo; the delegate capabilities never add to it.
         */
        public long getBitmask() {
            return mCapInfo.getBitCapInfo();
        }

        public int getExpiration() {
            return mExpiration;
        }

        public void setExpiration(int expiration) {
            mExpiration = expiration;
        }

        public boolean isCompressingRequired() {
            return mIsCompressingRequired;
        }

        public void setCompressingRequired(boolean isRequired) {
            mIsCompressingRequired = isRequired;
        }

        public String toString() {
            StringBuilder b = new StringBuilder()
                    .append(" OperationType: ").append(mOpType.name()).append("_")
                    .append(mOpType.getValue()).append(", EntityTag: ").append(mETag)
                    .append(", Capability: ").append(mCapInfo.toString())
                    .append(", DelegateCapInfo: ").append(mDelegateCapInfo == null
                            ? "null" : mDelegateCapInfo.toString())
                    .append(", Expiration: ").append(mExpiration)
                    .append(", SIP resp: ").append(mSipResp.toString())
                    .append(" CompressFormatSupport:").append(mIsCompressingRequired);
            return b.toString();
        }

        public String toStringExceptCap() {
            StringBuilder b = new StringBuilder()
            .append(" OperationType: ").append(mOpType.name()).append("_")
            .append(mOpType.getValue()).append(", EntityTag: ").append(mETag)
            .append(", Expiration: ").append(mExpiration)
            .append(", SIP resp: ").append(mSipResp.toString())
            .append(" CompressFormatSupport:").append(mIsCompressingRequired);
            return b.toString();
        }
}
