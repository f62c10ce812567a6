/*
 * Joins all values of one header field into a single string.
 */
package com.bravelin.rcsservice.connection.http;

import java.util.List;
import java.util.Map;

public class HeaderUtil {
    public static String toHeaderString(Map<String, List<String>> headers, String field) {
        if (headers.containsKey(field)) {
            List<String> fragmentList = headers.get(field);
            StringBuilder sb = new StringBuilder();
            // Values are concatenated with no separator, so ["a", "b"] gives "ab". An absent field
            // gives null, while an empty list gives an empty string.
            for (String fragment : fragmentList) {
                sb.append(fragment);
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
