package com.bravelin.rcsservice.datamodels.http.authentication;

/**
 * A named header property that carries challenge parameters, stored and looked up by name, such as
 * realm or nonce.
 */
public interface NamedProperty {
    /**
     * String getPropertyName
     *
     * Get property name
     * @return property name
     */
    String getPropertyName();

    /**
     * String getPropertyValue
     *
     * Get property value
     * @return property value
     */
    String getPropertyValue();

    /**
     * String getChallengeValue
     *
     * Get challenge value from the given name
     * @param name authenticate key name
     * @return value for the given name
     */
    String getChallengeValue(String name);

    /**
     * String putChallengeValue
     *
     * Add challenge name and value to this authenticate list
     * @param name challenge name
     * @param value challenge value
     * @return value
     */
    String putChallengeValue(String name, String value);
}
