/*
 * Builds PUBLISH request descriptions for one slot's user capabilities and tracks what the network
 * has accepted. Each request goes through updatePublicationInfo, which picks the operation from
 * the stored entity tag and the last capability info. Each response goes through
 * notifyPublishResult, which stores the returned tag or clears the state. An empty entity tag
 * means nothing is published, so the first request after construction, after a REMOVE or after an
 * error retry is INITIAL. init() restores that empty state and reloads the profile, and the
 * constructor, reset() and REMOVE requests all call it.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpHolder;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;

public class PublisherDefault implements Publisher {
	private static final String TAG = "[UCE#]";
	private final Context mContext;
	private final int mSlotId;
	private String mEntityTag;
	private UserCapInfo mUserCap;
	private boolean mHasBeenNotified; //whether a PUBLISH response has been received
	private IRcsProfile mRcsProfile;
	private boolean mIsForcedUncompressing;
	
	/**
	 * Keyed by slot ID and filled lazily by getInstance.
	 */
	public static final SparseArray sMe = new SparseArray();

	/**
	 * For capability publish
	 *
	 */
	public enum OpType {
	  UNSPECIFIED(-1),
	  INITIAL(1),
	  REFRESH(2),
	  MODIFY(0),
	  REMOVE(3),
	  ;


		private final int mValue;

		OpType(int value) {

			mValue = value;

		}


	  public int getValue() {
	    return mValue;
	  }

	  /**
	   * Linear scan over the constants, so 2 yields REFRESH and a value with no match, such as 7,
	   * yields UNSPECIFIED.
	   */
	  public static OpType getEnumByValue(int cmd) {
			OpType opType = UNSPECIFIED;
			for (OpType type : values()) {
				if (type.mValue == cmd) {
					opType = type;
					break;
				}
			}
			return  opType;
	  }



	}

	/**
	 * Synchronized so two first calls for one slot cannot both create an instance; later calls
	 * return the cached one.
	 */
	public static
	synchronized
	PublisherDefault getInstance(Context context, int slotId){
		if (sMe.indexOfKey(slotId) < 0){
			sMe.put(slotId, new PublisherDefault(context, slotId));
		}
		return (PublisherDefault) sMe.get(slotId);
	}
	
	private PublisherDefault(Context context, int slotId) {
		mContext = context;
		mSlotId = slotId;
		init();
	}

	@Override
	public boolean isDisabled() {
		// Until a PUBLISH response has arrived, or when no profile was loaded, publishing is
		// reported as enabled whatever the rule says.
		if(mHasBeenNotified && mRcsProfile != null){
			return mRcsProfile.getUserCapabilityServiceRule().isPublisherDisabled();
		}
		return false;
	}

	@Override
	public boolean isPublished() {
		return !StringUtil.isEmpty(mEntityTag);
	}

	@Override
	public boolean isCapabilityChanged(Object cInfo) {
		return isCapabilityChanged((UserCapInfo) cInfo);
	}

	public boolean isCapabilityChanged(UserCapInfo newCapInfo) {
		return !mUserCap.equals(newCapInfo);
	}

	@Override
	public PublicationInfo onPublishRequesting(Object cInfo,
			UserCapInfo delegateCapInfo) {
		return onPublishRequesting((UserCapInfo) cInfo, delegateCapInfo);
	}

	/**
	 * delegateCapInfo is not used here.
	 */
	public PublicationInfo onPublishRequesting(UserCapInfo newCapInfo,
			UserCapInfo delegateCapInfo) {
		return updatePublicationInfo(false, false, newCapInfo);
	}

	@Override
	public PublicationInfo onDeregistering() {
		return updatePublicationInfo(true, false, null);
	}

	@Override
	public PublicationInfo onRetry() {
		return updatePublicationInfo(false, false, mUserCap);
	}

	@Override
	public PublicationInfo onErrorRetry() {
		// Clearing the tag sends updatePublicationInfo down the INITIAL branch with the last
		// stored capability, and the true flag leaves compression unset.
		updateEntityTag("");
		return updatePublicationInfo(false, true, mUserCap);
	}

	/**
	 * Example: with tag "" any call yields INITIAL; with a tag set, mUserCap.isChanged(new) true
	 * gives MODIFY carrying the new info, otherwise REFRESH carrying the old one.
	 */
	private PublicationInfo updatePublicationInfo(boolean isDumped,
			boolean isInitialRetry, UserCapInfo newCapInfo) {
		SLogger.dbg(TAG, mSlotId, "updatePublicationInfo, isDeregistering: "
				+ isDumped + ", isInitialRetry : " + isInitialRetry
				+ ", mEntityTag : " + mEntityTag + ", mUserCap : " + mUserCap
				+ ", New CapInfo: " + newCapInfo);

		PublicationInfo newPublicationInfo = new PublicationInfo();

		if (isDumped) {
			newPublicationInfo.setOpType(OpType.REMOVE);
			// The tag is copied before init() clears it, so the REMOVE request still names the
			// published state.
			newPublicationInfo.setEtag(mEntityTag);
			init();
        } else {
			if (mEntityTag.isEmpty()) {
				newPublicationInfo.setOpType(OpType.INITIAL);
				newPublicationInfo.setCapInfo(newCapInfo);

				// On an error retry compression is not set here, so the request keeps
				// PublicationInfo's own initial setting.
				if (isInitialRetry == false) {
					// If forced uncompressing mode is set, it ignores new policy.
					newPublicationInfo.setCompressingRequired(
							!mIsForcedUncompressing
									&& mRcsProfile != null
									&& mRcsProfile.getUserCapabilityServiceRule()
											.isPidfCompressingRequired());
				}

			} else if (mUserCap != null && mUserCap.isChanged(newCapInfo)) {
				newPublicationInfo.setOpType(OpType.MODIFY);
				newPublicationInfo.setCapInfo(newCapInfo);
			} else {
				newPublicationInfo.setOpType(OpType.REFRESH);
				newPublicationInfo.setCapInfo(mUserCap);
			}
			// Stored even for REFRESH, so the next comparison is against what the caller last
			// passed.
			mUserCap = newCapInfo;

        }

		SLogger.dbg(TAG, mSlotId, "updatePublicationInfo: "
				+ newPublicationInfo.toString());
		return newPublicationInfo;
	}

	@Override
	public void onResponseReceived(PublicationInfo pInfo) {

		notifyPublishResult(pInfo);

	}

	private void notifyPublishResult(PublicationInfo pInfo) {
		// Once a response is seen, isDisabled starts consulting the rule.
		mHasBeenNotified = true;
		switch (pInfo.getOpType()) {
		case INITIAL:
		case MODIFY:
			// Only INITIAL and MODIFY responses notify the file-transfer holder before the tag is
			// stored.
			IFtHttpHolder.getInstance(mContext, mSlotId).onPublishComplete();
			updateEntityTag(pInfo.getEtag());
			break;
		case REFRESH:
            updateEntityTag(pInfo.getEtag());
			break;
		case REMOVE:
			// A REMOVE response wipes state through reset(), which also resets the rule's
			// publisher state.
			reset();
			break;
		default:
			SLogger.err(TAG, mSlotId, "Unexpected PublisherDefault.OpType: "
					+ pInfo.getOpType());
			break;
		}
	}

	private void init() {
		updateEntityTag("");
		mUserCap = new UserCapInfo();
		mHasBeenNotified = false;
		mIsForcedUncompressing = false;
		
		try {
			mRcsProfile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
		} catch (RcsProfileIllegalStateException e) {
			SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
		}
	}

	@Override
	public void enableForcedUncompressing(boolean isForcedUncompressing) {
		mIsForcedUncompressing = isForcedUncompressing;
	}

	@Override
	public synchronized void reset() {
		// Beyond init(), this also resets the publisher state held by the profile's capability
		// rule.
		init();
		if (mRcsProfile == null) {
			SLogger.dbg(TAG, mSlotId, "Profile is null.");
			return;
		}
		mRcsProfile.getUserCapabilityServiceRule().resetPublisher();
	}

	@Override
	public void onRuleLoaded(IUserCapabilityRule operatorRule) {
	}

	@Override
	public void retryInitialPublish(CmdStatus userData,
			IPresenceConnection connection) {
		// Sends the INITIAL request built by onErrorRetry over the given connection.
		connection.publishCapInfo(userData, onErrorRetry(), true);
	}

	private void updateEntityTag(String newEntityTag) {
		SLogger.dbg(TAG, mSlotId, "updateEntityTag, updated E-tag : "
				+ newEntityTag);
		mEntityTag = newEntityTag;
	}
}
