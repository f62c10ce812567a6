package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;

/**
 * Contract for building PUBLISH requests and tracking the entity tag of one registration.
 * Capability input is passed as Object, and each implementation casts it to its own type, so
 * callers must pass the type that implementation expects.
 */
public interface Publisher {
	/**
	 * Indicate whether the publishing operation of this register will be
	 * suppressed.
	 *
	 * @return true if the publication should be disabled
	 */
	boolean isDisabled();

	/**
	 * Indicate whether or not Presence information has been published by this
	 * registration.
	 *
	 * @return true if PUBLISH operation has been performed
	 */
	boolean isPublished();

	/**
	 * Compares the given capability with the one kept by this publisher.
	 *
	 * @param cInfo the capability to compare
	 * @return the result of the comparison
	 */
	boolean isCapabilityChanged(Object cInfo);

	/**
	 * Generate PublicationInfo for a PUBLISH request.
	 *
	 * @param newCapInfo new user capability info
	 * @param delegateCapInfo new delegate capability info
	 * @return PublicationInfo of the PUBLISH request to be sent
	 */
	PublicationInfo onPublishRequesting(Object newCapInfo,
			UserCapInfo delegateCapInfo);

	/**
	 * Generate PublicationInfo for a PUBLISH request to
	 * deregister(clear) previous published data.
	 *
	 * @return PublicationInfo of the PUBLISH request to be sent
	 */
	PublicationInfo onDeregistering();

	/**
	 * Retrieves last PUBLISH request again.
	 *
	 * @return PublicationInfo of the PUBLISH request to be re-sent
	 */
	PublicationInfo onRetry();



	/**
	 * Retrieves initial PUBLISH request from beginning
	 *
	 * @return PublicationInfo of the PUBLISH request to be re-sent
	 */
	PublicationInfo onErrorRetry();

	/**
	 * Update status for the PUBLISH response.
	 *
	 * @param pInfo the publication result
	 */
	void onResponseReceived(PublicationInfo pInfo);

	/**
	 * Reset the contents of PUBLISH.
	 */
	void reset();

	/**
	 * Clears the entity tag, then sends the rebuilt initial request through the given connection.
	 */
	void retryInitialPublish(CmdStatus userData,
			IPresenceConnection connection);

	/**
	 * While true, requests never ask for compression, whatever the operator rule says.
	 */
	void enableForcedUncompressing(boolean isForcedUncompressing);

	/**
	 * Hands over the operator rule; an implementation may ignore it.
	 */
	void onRuleLoaded(IUserCapabilityRule operatorRule);
}
