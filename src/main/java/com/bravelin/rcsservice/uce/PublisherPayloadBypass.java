package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

/**
 * Publishes PIDF XML supplied by the caller as is. Whether a request is needed is decided by a
 * bitmask parsed from that XML. A new instance is made per construction; there is no per-slot
 * cache here.
 */
public class PublisherPayloadBypass implements Publisher {
	private final String TAG = "[UCE#]";
	private final int mSlotId;
	/**
	 * Set only by isCapabilityChanged; 0 after reset.
	 */
	private long mCapabilityBitmask = 0;
	private IUserCapabilityRule mOperatorRule;
	private boolean mIsForcedUncompressing = false;
	private String mEntityTag = "";
	private String mPidfXml = "";
	private UserCapInfo mDelegateCapInfo;
	private int mLastNotifiedResponseCode = 0;

	/**
	 * Constructor
	 *
	 * @param slotId       Slot ID
	 */
	public PublisherPayloadBypass(int slotId) {
		mSlotId = slotId;
	}

	/**
	 * Indicate whether the publishing operation of this register will be
	 * suppressed.
	 *
	 * @return true if the publication should be disabled
	 */
	public boolean isDisabled() {
		return false;
	}

	@Override
	public boolean isPublished() {
		return !StringUtil.isEmpty(mEntityTag);
	}

	@Override
	public boolean isCapabilityChanged(Object cInfo) {
		return isCapabilityChanged((String) cInfo);
	}

	@Override
	public PublicationInfo onPublishRequesting(Object newCapInfo,
			UserCapInfo delegateCapInfo) {
		return onPublishRequesting((String) newCapInfo, delegateCapInfo);
	}

	/**
	 * Generate PublicationInfo for a PUBLISH request.
	 *
	 * @param pidf        PIDF(XML) from other API
	 * @param delegateCapInfo new delegate capability info
	 * @return PublicationInfo of the PUBLISH request to be sent
	 */
	public PublicationInfoPayloadBypass onPublishRequesting(
			String pidf, UserCapInfo delegateCapInfo) {
		return onRequestSending(false, pidf, delegateCapInfo);
	}

	/**
	 * Generate PublicationInfo for a PUBLISH request to
	 * deregister(clear) previous published data.
	 *
	 * @return PublicationInfo of the PUBLISH request to be sent
	 */
	@Override
	public PublicationInfoPayloadBypass onDeregistering() {
		return onRequestSending(true, "", null);
	}

	/**
	 * Retrieves last PUBLISH request again.
	 *
	 * @return PublicationInfo of the PUBLISH request to be re-sent
	 */
	@Override
	public PublicationInfoPayloadBypass onRetry() {
		// Keeps the current tag, so a published registration resends as MODIFY.
		return onRequestSending(false, mPidfXml, mDelegateCapInfo);
	}

	/**
	 * Retrieves initial PUBLISH request from beginning
	 *
	 * @return PublicationInfo of the PUBLISH request to be re-sent
	 */
	@Override
	public PublicationInfoPayloadBypass onErrorRetry() {
		// Clearing the tag makes the resent request INITIAL.
		updateEntityTag("");
		return onRetry();
	}

	@SuppressWarnings("ConstantConditions")
	private PublicationInfoPayloadBypass onRequestSending(boolean isDeregistering,
			String pidf, UserCapInfo delegateCapInfo) {
		SLogger.dbg(TAG, mSlotId, "onRequestSending, isDeregistering["
				+ isDeregistering + "]");
		SLogger.vrb(TAG, mSlotId, pidf);

		// Stored before building, so onRetry can rebuild the same request.
		mPidfXml = pidf;
		mDelegateCapInfo = delegateCapInfo;

		PublicationInfoPayloadBypass result = new PublicationInfoPayloadBypass(mPidfXml,
				mDelegateCapInfo);
		result.setEtag(mEntityTag);
		// Built from the bitmask last stored by isCapabilityChanged, not from this pidf, so that
		// check must run first for the two to match.
		result.setCapInfo(UserCapInfo.from(mCapabilityBitmask));
		result.setDelegateCapInfo(delegateCapInfo);
		// onRuleLoaded must have been called before any request is built, because the rule is read
		// here without a null check.
		result.setCompressingRequired(!mIsForcedUncompressing
				&& mOperatorRule.isPidfCompressingRequired());

		if (isDeregistering) {
			result.setOpType(PublisherDefault.OpType.REMOVE);
			result.setEtag(mEntityTag);
			// The result already holds the tag, so reset can clear state afterwards.
			reset();
		} else {
			// This class never produces REFRESH; any request sent with a tag is MODIFY.
			if (StringUtil.isEmpty(mEntityTag)) {
				result.setOpType(PublisherDefault.OpType.INITIAL);
			} else {
				result.setOpType(PublisherDefault.OpType.MODIFY);
			}
		}

		SLogger.dbg(TAG, mSlotId, "request ready: " + result);
		return result;
	}

	/**
	 * Checking whether req has to be sent by checking capabilities. used in the
	 * payload bypass API.
	 *
	 * @param pidf PIDF To be published
	 * @return if req has to be sent, then true will be returned, otherwise false
	 */
	public boolean isCapabilityChanged(String pidf) {
		boolean isCapabilityChanged = false;
		long newCapabilityBitmask = capabilitiesFromPidf(pidf);

		SLogger.dbg(TAG, mSlotId,
				"isCapabilityChanged, newCapabilityBitmask : "
						+ newCapabilityBitmask + ", mCapabilityBitmask : "
						+ mCapabilityBitmask);
		// The stored mask changes only when the parsed one differs. A second call with the same
		// PIDF therefore returns false.
		if (mCapabilityBitmask != newCapabilityBitmask) {
			isCapabilityChanged = true;
		}
		if (isCapabilityChanged) {
			mCapabilityBitmask = newCapabilityBitmask;
		}
		return isCapabilityChanged;
	}

	/**
	 * Bits come from plain substring checks for service IDs, not XML parsing. Example: a PIDF
	 * holding chat and FT over HTTP gives (1 << 1) + (1 << 6) = 2 + 64 = 66.
	 */
	private long capabilitiesFromPidf(String pidf) {
		long bitmask = 0;

		if (pidf.contains(ServiceId.STANDALONE_MESSAGING_V2.getValue())) {
			bitmask += (1 << 0);
		}
		if (pidf.contains(ServiceId.OMA_CPM_CHAT.getValue())) {
			bitmask += (1 << 1);
		}
		if (pidf.contains(ServiceId.FILETRANSFER_VIA_HTTP.getValue())) {
			bitmask += (1 << 6);
		}
		// "<op:version>" is 12 characters, so substring(12, ...) keeps only the text between the
		// tags. If no complete version element follows the service ID, nothing is extracted and
		// the service counts as a version other than V1.
		if (pidf.contains(ServiceId.CALL_COMPOSER_V1.getValue())) {
			String serviceText = pidf.substring(pidf
					.indexOf(ServiceId.CALL_COMPOSER_V1.getValue()));
			int versionStart = serviceText.indexOf("<op:version>");
			int versionEnd = versionStart < 0 ? -1 : serviceText.indexOf("</op:version>", versionStart);
			if (versionEnd >= 0) {
				serviceText = serviceText.substring(versionStart + 12, versionEnd);
			}
			if (serviceText.equals(ServiceId.CALL_COMPOSER_V1.getVersion())) {
				// Bits 32 and above need the long cast, because an int shift uses the count modulo
				// 32 and 1 << 32 would give 1.
				bitmask += ((long) 1 << 32);
			} else {
				bitmask += ((long) 1 << 33);
			}
		}
		if (pidf.contains(ServiceId.POST_CALL.getValue())) {
			bitmask += ((long) 1 << 34);
		}
		if (pidf.contains(ServiceId.GEOLOCATION_PUSH_VIA_SMS.getValue())) {
			bitmask += ((long) 1 << 21);
		}
		if (pidf.contains(ServiceId.CHATBOT_COMMUNICATION_USING_SESSIONS
				.getValue())) {
			bitmask += ((long) 1 << 29);
		}
		if (pidf.contains(ServiceId.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING
				.getValue())) {
			bitmask += ((long) 1 << 30);
		}
		if (pidf.contains(ServiceId.MULTIMEDIA_TELEPHONY.getValue())) {
			// The video bit is set only when the first "<caps:video>" after the MMTel ID holds
			// "true". That tag is also 12 characters long, which is why substring starts at 12.
			bitmask += (1 << 13);
			String serviceText = pidf.substring(pidf
					.indexOf(ServiceId.MULTIMEDIA_TELEPHONY.getValue()));
			if (serviceText.contains("<caps:video>")) {
				serviceText = serviceText.substring(serviceText.indexOf("<caps:video>"));
				serviceText = serviceText.substring(12, serviceText.indexOf("</caps:video>"));
				if (serviceText.equals("true")) {
					bitmask += (1 << 15);
				}
			}
		}
		if (pidf.contains(ServiceId.OMA_SIMPLE_PRESENCE.getValue())) {
			bitmask += (1 << 12);
		}
		return bitmask;
	}

	/**
	 * Update status for the PUBLISH response.
	 *
	 * @param pInfo the publication result
	 */
	public void onResponseReceived(PublicationInfo pInfo) {

		// Recorded before the switch, so it is kept for every op type, including unexpected ones.
		// getSipResp must be non-null.
		mLastNotifiedResponseCode = pInfo.getSipResp().getCode();

		switch (pInfo.getOpType()) {
		case MODIFY: // No break will be intentionally set. MODIFY -> REFRESH -> INITIAL
		case REFRESH:
		case INITIAL:
			// A response without a tag keeps the previous one.
			if (null != pInfo.getEtag()) {
				updateEntityTag(pInfo.getEtag());
			} else {
				  SLogger.dbg(TAG, mSlotId,
						  "onResponseReceived, ETag will not updated(Etag is null)");
			  }
			  break;
			case REMOVE:
				reset();
				break;
		default:
			SLogger.dbg(TAG, mSlotId, "unexpected PUBLISH type:"
					+ pInfo.getOpType());
			break;
		}
	}

	/**
	 * Reset the contents of PUBLISH.
	 */
	public void reset() {
		// The operator rule and delegate info survive a reset; only PIDF, mask, tag, compression
		// override and response code are cleared.
		mCapabilityBitmask = 0;
		mIsForcedUncompressing = false;
		updateEntityTag("");
		mPidfXml = "";
		mLastNotifiedResponseCode = 0;

		if (mOperatorRule != null) {
			mOperatorRule.resetPublisher();
		}
	}

	@Override
	public void enableForcedUncompressing(boolean isForcedUncompressing) {
		mIsForcedUncompressing = isForcedUncompressing;
	}

	@Override
	public void onRuleLoaded(IUserCapabilityRule operatorRule) {
		mOperatorRule = operatorRule;
		}

	@Override
	public void retryInitialPublish(CmdStatus userData,
			IPresenceConnection connection) {
		connection.publishCapInfo(userData, onErrorRetry(), null, true);
	}

	/**
	 * 0 until a response is handled, and again after reset.
	 */
	public int getLastNotifiedResponseCode() {
		return mLastNotifiedResponseCode;
	}

	private void updateEntityTag(String newEntityTag) {
		SLogger.dbg(TAG, mSlotId, "updateEntityTag, updated E-tag : "
				+ newEntityTag);
		mEntityTag = newEntityTag;
	}
}
