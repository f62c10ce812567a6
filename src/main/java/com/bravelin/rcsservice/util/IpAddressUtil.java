/*
 * Classifies strings as IPv4 or IPv6 literals in two stages. A textual pre-check splits on dots or
 * colons, requires every piece to be an in-range number and rejects the all-zero forms in
 * invalidIpAddress. Only then does InetAddress.getByName parse the string, and the type of its
 * result decides. Host names fail the pre-check on their non-numeric labels, so they are turned
 * away before getByName could resolve them.
 */
package com.bravelin.rcsservice.util;

import com.bravelin.rcsservice.log.SLogger;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class IpAddressUtil {
    private static final String TAG = "[UTIL]";
    /**
     * Compared by exact string, so other spellings of the same address, such as "::", are not
     * matched by this list.
     */
    private static final String[] invalidIpAddress = { "0.0.0.0", "0:0:0:0:0:0:0:0", "::0" };

    private static boolean isInvalidIp4Address(String ipAddress) {
        try {
            // StringTokenizer skips empty pieces, so "1..2" yields only 1 and 2 and passes this
            // loop. A label such as "com" throws NumberFormatException, which marks the string
            // invalid.
            StringTokenizer st = new StringTokenizer(ipAddress, ".");
            while (st.hasMoreTokens()) {
                int octet = Integer.parseInt(st.nextToken());
                if (octet < 0 || octet > 255) {
                    SLogger.dbg(TAG,-1, "IPv4 " + ipAddress + " is URL or invalid");
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            SLogger.dbg(TAG,-1, "IPv4 " + ipAddress + " is invalid due to NumberFormatException");
            return true;
        }

        for (String invalidAddress : invalidIpAddress) {
            if (invalidAddress.equals(ipAddress)) {
                SLogger.dbg(TAG,-1, "IPv4 " + ipAddress + " is invalid due to invalidIpAddress");
                return true;
            }
        }

        return false;
    }

    private static boolean isInvalidIp6Address(String ipAddress) {
        try {
            if (ipAddress.indexOf(':') < 0) {
                SLogger.dbg(TAG,-1, "IPv6 " + ipAddress + " is URL or invalid");
                return true;
            }
            StringTokenizer st = new StringTokenizer(ipAddress, ":");
            while (st.hasMoreTokens()) {
                int group = Integer.parseInt(st.nextToken(), 16);
                if (group < 0 || group > 65535) {
                    SLogger.dbg(TAG,-1, "IPv6 " + ipAddress + " is URL or invalid");
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            SLogger.dbg(TAG,-1, "IPv6 " + ipAddress + " is invalid due to NumberFormatException");
            return true;
        }

        for (String invalidAddress : invalidIpAddress) {
            if (invalidAddress.equals(ipAddress)) {
                SLogger.dbg(TAG,-1, "IPv6 " + ipAddress + " is invalid due to invalidIpAddress");
                return true;
            }
        }

        return false;
    }

    public static boolean isIPv4Address(String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty()) {
            SLogger.dbg(TAG,-1, ipAddress + " is null or empty");
            return false;
        }
        if (isInvalidIp4Address(ipAddress)) return false;

        try {
            // Reached only after the pre-check passes. Any exception from parsing is logged and
            // falls through to return false.
            InetAddress inetAddr = InetAddress.getByName(ipAddress);
            if (inetAddr instanceof Inet4Address) {
                SLogger.dbg(TAG,-1, ipAddress + " is valid");
                return true;
            }
        } catch (Exception e) {
            SLogger.err(TAG,-1, "Unexpected error has occurred", e);
        }

        SLogger.dbg(TAG,-1, ipAddress + " is not an IPv4 address");
        return false;
    }

    public static boolean isIPv6Address(String ipAddress) {
        SLogger.dbg(TAG,-1,"isIPv6Address, address: " + ipAddress);
        if (ipAddress == null || ipAddress.isEmpty()) {
            SLogger.dbg(TAG,-1, ipAddress + " is null or empty");
            return false;
        }
        if (isInvalidIp6Address(ipAddress)) return false;

        try {
            InetAddress inetAddr = InetAddress.getByName(ipAddress);
            if (inetAddr instanceof Inet6Address) {
                SLogger.dbg(TAG,-1, ipAddress + " is valid");
                return true;
            }
        } catch (Exception e) {
            SLogger.err(TAG,-1, "Unexpected error has occurred", e);
        }

        SLogger.dbg(TAG,-1, ipAddress + " is not an IPv6 address");
        return false;
    }

    public static boolean isIPAddress(String ipAddress) {
        SLogger.dbg(TAG,-1, "isIPAddress, address: " + ipAddress);
        // IPv4 is tried first, and isIPv6Address runs only when that returns false. An IPv6 string
        // therefore passes through the IPv4 checks, and their log lines, first.
        return isIPv4Address(ipAddress) || isIPv6Address(ipAddress);
    }
}
