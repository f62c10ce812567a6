package com.bravelin.rcsservice.configuration;

public interface IConfPersistAccessible {
    /**
     * Gets the ConfPath.Builder instance.
     *
     * @param root root node of ConfPath
     * @return ConfPath.Builder instance
     */
    ConfPath.Builder getConfPathBuilder(ConfPath.Root root);

    /**
     * Gets String type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return String type value, null if value is not set
     */
    String getStringValue(ConfPath confPath);

    /**
     * Gets String type value for specified ConfPath. If value is not set, the default value will be
     * returned.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @param defaultValue value to be returned if not set
     * @return String type value, defaultValue if value is not set
     */
    String getStringValue(ConfPath confPath, String defaultValue);

    /**
     * Gets String array type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return String array type value, null if value is not set
     */
    String[] getStringArrayValue(ConfPath confPath);

    /**
     * Gets String array type value for specified ConfPath. If value is not set, the default value
     * will be returned.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @param defaultValue value to be returned if not set
     * @return String array type value, defaultValue if value is not set
     */
    String[] getStringArrayValue(ConfPath confPath, String[] defaultValue);

    /**
     * Gets Integer object type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return Integer object type value, null if value is not set
     */
    Integer getIntegerObjectValue(ConfPath confPath);

    /**
     * Gets Integer object type value for specified ConfPath. If value is not set, the default value
     * will be returned.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @param defaultValue value to be returned if not set
     * @return Integer object type value, defaultValue if value is not set
     */
    Integer getIntegerObjectValue(ConfPath confPath, Integer defaultValue);

    /**
     * Gets int type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return int type value, the default value of int if not set
     */
    int getIntValue(ConfPath confPath);

    /**
     * Gets Long object type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return Long object type value, null if value is not set
     */
    Long getLongObjectValue(ConfPath confPath);

    /**
     * Gets Long object type value for specified ConfPath. If value is not set, the default value
     * will be returned.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @param defaultValue value to be returned if not set
     * @return Long object type value, defaultValue if value is not set
     */
    Long getLongObjectValue(ConfPath confPath, Long defaultValue);

    /**
     * Gets long type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return long type value, the default value of long if not set
     */
    long getLongValue(ConfPath confPath);

    /**
     * Gets Boolean object type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return Boolean object type value, null if value is not set
     */
    Boolean getBooleanObjectValue(ConfPath confPath);

    /**
     * Gets Boolean object type value for specified ConfPath. If value is not set, the default value
     * will be returned.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @param defaultValue value to be returned if not set
     * @return Boolean object type value, defaultValue if value is not set
     */
    Boolean getBooleanObjectValue(ConfPath confPath, Boolean defaultValue);

    /**
     * Gets boolean type value for specified ConfPath.
     *
     * <p>MO Configuration value assigned to MO leaf node corresponding to specified ConfPath is
     * returned.
     *
     * @param confPath Configuration path to be retrieved
     * @return boolean type value, the default value of boolean if not set
     */
    boolean getBooleanValue(ConfPath confPath);

    /**
     * Sets String type of configuration for specified ConfPath.
     *
     * <p>LeafNode corresponding to specified ConfPath is created if it is not exist. Specified value
     * is set to MO Configuration value of LeafNode.
     *
     * @param confPath Configuration path
     * @param value String value to be set
     * @return true if value is set, false otherwise
     */
    boolean setValue(ConfPath confPath, String value);

    /**
     * Sets Integer type of configuration for specified ConfPath.
     *
     * <p>LeafNode corresponding to specified ConfPath is created if it is not exist. Specified value
     * is set to MO Configuration value of LeafNode.
     *
     * @param confPath Configuration path
     * @param value Integer value to be set
     * @return true if value is set, false otherwise
     */
    boolean setValue(ConfPath confPath, Integer value);

    /**
     * Sets Long type of configuration for specified ConfPath.
     *
     * <p>LeafNode corresponding to specified ConfPath is created if it is not exist. Specified value
     * is set to MO Configuration value of LeafNode.
     *
     * @param confPath Configuration path
     * @param value Long value to be set
     * @return true if value is set, false otherwise
     */
    boolean setValue(ConfPath confPath, Long value);

    /**
     * Sets Boolean type of configuration for specified ConfPath.
     *
     * <p>LeafNode corresponding to specified ConfPath is created if it is not exist. Specified value
     * is set to MO Configuration value of LeafNode.
     *
     * @param confPath Configuration path
     * @param value Boolean value to be set
     * @return true if value is set, false otherwise
     */
    boolean setValue(ConfPath confPath, Boolean value);

    /**
     * Checks if the {@code IConfPersistAccessible} instance is valid.
     *
     * @return true if confPersist instance is valid, false otherwise
     */
    boolean isValid();
}
