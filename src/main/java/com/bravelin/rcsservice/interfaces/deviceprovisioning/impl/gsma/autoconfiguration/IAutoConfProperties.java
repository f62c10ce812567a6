/*
 * Describes the mutable properties of one HTTP autoconfiguration request. They cover the request
 * method, protocol, domain and FQDN, extra headers and query parameters, and the client, terminal
 * and subscriber identity values such as IMSI, IMEI and MSISDN. The constants name the headers and
 * query keys. Most values have a getter and setter pair, while a few, such as MCC, MNC, the IMPUs,
 * user agent, sub id and phone id, are read-only here.
 */
package com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.connection.http.ConnectionInfo;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.connection.http.QueryParameters;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;

import java.util.Map;

public interface IAutoConfProperties {

	/**
	 * These are HTTP header field names from the HTTP standard, where names match
	 * case-insensitively, whereas these Java strings compare case-sensitively.
	 */
	public static final String HEADER_USER_AGENT = "User-Agent";

	public static final String HEADER_AUTHORIZATION = "Authorization";

	public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";

	public static final String HEADER_SUPPORTED_VERSIONS = "Supported-Versions";

	public static final String HEADER_LOCATION = "Location";

	public static final String HEADER_SET_COOKIE = "Set-Cookie";

	public static final String HEADER_COOKIE = "Cookie";

	public static final String HEADER_DATE = "Date";

	public static final String HEADER_ACCEPT = "Accept";

	/**
	 * Query keys are case-sensitive strings; SMS_port, OTP, IMSI and IMEI differ in case from the
	 * lower-case rest, and changing their case gives a different key.
	 */
	public static final String PARAM_KEY_VERS = "vers";

	public static final String PARAM_KEY_CLIENT_VENDOR = "client_vendor";

	public static final String PARAM_KEY_CLIENT_VERSION = "client_version";

	public static final String PARAM_KEY_CONFIG_CLIENT_VENDOR = "config_client_vendor";

	public static final String PARAM_KEY_CONFIG_CLIENT_VERSION = "config_client_version";

	public static final String PARAM_KEY_SMS_PORT = "SMS_port";

	public static final String PARAM_KEY_DEFAULT_SMS_APP = "default_sms_app";

	public static final String PARAM_KEY_DEFAULT_VVM_APP = "default_vvm_app";

	public static final String PARAM_KEY_RCS_STATE = "rcs_state";

	public static final String PARAM_KEY_RCS_VERSION = "rcs_version";

	public static final String PARAM_KEY_RCS_PROFILE = "rcs_profile";

	public static final String PARAM_KEY_PROVISIONING_VERSION = "provisioning_version";

	public static final String PARAM_KEY_TERMINAL_VENDOR = "terminal_vendor";

	public static final String PARAM_KEY_TERMINAL_MODEL = "terminal_model";

	public static final String PARAM_KEY_TERMINAL_SW_VERSION = "terminal_sw_version";

	public static final String PARAM_KEY_FRIENDLY_DEVICE_NAME = "friendly_device_name";

	public static final String PARAM_KEY_APP = "app";

	public static final String PARAM_KEY_TOKEN = "token";

	public static final String PARAM_KEY_OTP = "OTP";

	public static final String PARAM_KEY_IMSI = "IMSI";

	public static final String PARAM_KEY_IMEI = "IMEI";

	public static final String PARAM_KEY_MSISDN = "msisdn";

	public Method getMethod();

	public void setMethod(Method method);
	
	public String getProtocol();

	public void setProtocol(String protocol);
	
	public String getDomain();

	public void setDomain(String domain);

	public String getFqdn();

	public void setFqdn(String fqdn);
	
	public void addAppId(String appId);
	
	/**
	 * There are two overloads: one takes a header alone, the other a header name with a separate
	 * value.
	 */
	public void addExtHeader(String header);

	public void addExtHeader(String header, String value);

	/**
	 * Returns a raw Map, so callers get no compile-time key or value type and must cast entries
	 * themselves.
	 */
	public Map getExtHeaders();
	
	public QueryParameters getQueries();
	
	/**
	 * vers, SMS port, default SMS app, default VVM app and RCS state are ints, while the other
	 * identity fields are Strings; these getters return primitives, so an unset value cannot be
	 * null.
	 */
	public int getVers();

	public void setVers(int vers);

	public String getClientVendor();

	public void setClientVendor(String clientVendor);

	public String getClientVersion();

	public void setClientVersion(String clientVersion);

	public int getSmsPort();

	public void setSmsPort(int smsPort);
	
	public int getDefaultSmsApp();

	public void setDefaultSmsApp(int defaultSmsApp);
	
	public int getDefaultVvmApp();

	public void setDefaultVvmApp(int defaultVvmApp);
	
	public int getRcsState();

	public void setRcsState(int rcsState);

	public String getRcsVersion();

	public void setRcsVersion(String rcsVersion);

	public String getRcsProfile();

	public void setRcsProfile(String rcsProfile);

	public String getProvisioningVersion();

	public void setProvisioningVersion(String provisioningVersion);

	public String getTerminalVendor();

	public void setTerminalVendor(String terminalVendor);

	public String getTerminalModel();

	public void setTerminalModel(String terminalModel);

	public String getTerminalSwVersion();

	public void setTerminalSwVersion(String terminalSwVersion);

	public String getFriendlyDeviceName();

	public void setFriendlyDeviceName(String friendlyDeviceName);
	
	public String getToken();

	public void setToken(String token);
	
	public String getOtp();

	public void setOtp(String otp);

	public String getImsi();

	public void setImsi(String imsi);

	public String getImei();

	public void setImei(String imei);
	
	public String getImpi();

	public void setImpi(String impi);
	
	/**
	 * Returns an array of IMPUs with no matching setter in this interface, unlike getImpi.
	 */
	public String[] getImpus();
	
	public String getMsisdn();
	
	public void setMsisdn(String msisdn);

	public String getMcc();
	
	public String getMnc();
	
	public ConnectionInfo getConnectionInfo();

	public void setConnectionInfo(ConnectionInfo connectionInfo);
	
	/**
	 * Authorization, cookie and authenticate values are each a single String with a setter and
	 * getter, matching HEADER_AUTHORIZATION, HEADER_COOKIE and HEADER_WWW_AUTHENTICATE.
	 */
	public void setAuthorization(String authorization);

	public String getAuthorization();
	
	public void setCookie(String cookie);

	public String getCookie();
	
	public void setAuthenticate(String authenticate);

	public String getAuthenticate();
	
	public UserAgent getUserAgent();
	
	public int getSubId();
	
	public int getPhoneId();
	
	/**
	 * Extension parameters are String key-value pairs managed by put, isContainExtParameter and
	 * remove.
	 */
	public void putExtParameter(String key, String value);
	
	public boolean isContainExtParameter(String key);
	
	public void removeExtParameter(String key);
}
