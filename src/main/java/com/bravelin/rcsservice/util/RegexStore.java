/*
 * Builds Java regular expression fragments by string concatenation, from single metacharacters up
 * to patterns for HTTP tokens, quoted strings and cookie name=value pairs. Later constants are
 * composed from earlier ones. None of the composed patterns carry start or end anchors, so a
 * caller that needs a whole-string match must use matches() or add the anchor constants itself.
 */
package com.bravelin.rcsservice.util;

/**
 * Provide regular Expression call string for various purpose.
 */
public class RegexStore {

    /** Helper constants to represent meta character, which is any character in the pattern.  */
    public static final String META_0_OR_MORE_EXIST = "*";
    /**
     * Greedy one-or-more quantifier, appended after a class or group so that the whole class or
     * group repeats, as in the token pattern.
     */
    public static final String META_POSIX_1_OR_MORE_EXIST = "+";
    public static final String META_INCLUDE_START = "[";
    public static final String META_INCLUDE_END = "]";
    /**
     * Opens a negated class; it is closed with the same plain bracket as an include class.
     */
    public static final String META_EXCLUDE_START = "[^";
    public static final String META_EXCLUDE_END = "]";
    /**
     * Range quantifier pieces, joined as "{" + min + "," + max + "}" to form {min,max}; leaving
     * the max out gives an open upper bound.
     */
    public static final String META_RANGE_START_AT_LEAST = "{";
    public static final String META_RANGE_AND_NOT_MORE_THEN = ",";
    public static final String META_RANGE_END = "}";
    /**
     * The backslash is doubled in Java source so the regex engine receives the digit escape.
     */
    public static final String META_DIGIT = "\\d";
    public static final String META_STRING_STARTING = "^";
    public static final String META_STRING_ENDING = "$";
    public static final String META_OR = "|";
    public static final String META_GROUP_START = "(";
    public static final String META_GROUP_END = ")";

    /** Helper constants for all RFC2616 related regular expressions.  */
    public static final String RFC2616_CHAR = "\\x00-\\x7F";
    /**
     * Bare range body with no brackets, so it can be merged into a larger negated class, as the
     * token pattern does.
     */
    public static final String RFC2616_CTL = "\\x00-\\x1F\\x7F";
    /**
     * Yields a one-character bracket class, because the exclude end is the same closing bracket as
     * the include end.
     */
    public static final String RFC5234_DQUOTE = META_INCLUDE_START + "\\x22" + META_EXCLUDE_END;
    public static final String RFC2616_CR = "\\x0D";
    public static final String RFC2616_LF = "\\x0A";
    public static final String RFC2616_SP = "\\x20";
    public static final String RFC2616_HT = "\\x09";
    /**
     * A two-character sequence in fixed order, CR then LF, not a class.
     */
    public static final String RFC2616_CRLF = RFC2616_CR + RFC2616_LF;

    /**
     * Raw class body: the quote and both square brackets are backslash-escaped so they stay
     * literal inside a class, and the tab is passed as the regex tab escape.
     */
    public static final String RFC2616_SEPARATORS = "()<>@,;:\\\"/\\[\\]?={} \\t";
    /**
     * Uses Java class intersection, [CHAR&&[^CTL SEPARATORS]]+, which matches one or more
     * characters that lie in the CHAR range and in neither the control set nor the separator set.
     */
    public static final String RFC2616_TOKEN = META_INCLUDE_START + RFC2616_CHAR + "&&"
            + META_EXCLUDE_START + RFC2616_CTL + RFC2616_SEPARATORS + META_EXCLUDE_END
            + META_INCLUDE_END + META_POSIX_1_OR_MORE_EXIST;

    /**
     * An optional non-capturing CRLF, then a capturing group of space or tab repeated one or more
     * times; a lone CRLF with no whitespace after it does not match.
     */
    public static final String RFC2616_LWS = "(?:" + RFC2616_CRLF + ")?" + "("
            + RFC2616_SP + META_OR + RFC2616_HT + ")" + META_POSIX_1_OR_MORE_EXIST;
    /**
     * One unit of text: either a single non-control character or one LWS run. Callers add their
     * own repetition.
     */
    public static final String RFC2616_TEXT = "(?:" + META_EXCLUDE_START + RFC2616_CTL
            + META_EXCLUDE_END + META_OR + RFC2616_LWS + ")";

    /**
     * The lookahead only checks that the next character is not a double quote; TEXT then consumes
     * it.
     */
    public static final String RFC2616_QDTEXT = "(?=" + META_EXCLUDE_START + "\""
            + META_EXCLUDE_END + ")" + RFC2616_TEXT;
    /**
     * The backslash is escaped twice, once for Java and once for the regex, so this matches one
     * literal backslash followed by any CHAR.
     */
    public static final String RFC2616_QOUTED_PAIR = "\\\\" + META_INCLUDE_START + RFC2616_CHAR
            + META_INCLUDE_END;
    /**
     * Literal quote, then zero or more units, each either qdtext or a quoted pair, then a closing
     * literal quote.
     */
    public static final String RFC2616_QUOTED_STRING = "\"" + "(" + RFC2616_QDTEXT + META_OR
            + RFC2616_QOUTED_PAIR + ")" + META_0_OR_MORE_EXIST + "\"";

    /** Helper constants for all RFC6265 related regular expressions.  */
    public static final String RFC6265_COOKIE_NAME = RFC2616_TOKEN;

    /**
     * Range list without brackets, placed inside bracket classes by the cookie value pattern.
     */
    public static final String RFC6265_COOKIE_OCTET = "\\x21\\x23-\\x2B\\x2D-\\x3A\\x3C-\\x5B"
            + "\\x5D-\\x7E";
    /**
     * One capturing group with two alternatives: a bare run of zero or more cookie octets, or the
     * same run wrapped in double quotes. Because the bare branch allows zero octets, an empty
     * value also matches.
     */
    public static final String RFC6265_COOKIE_VALUE = "("
            + META_INCLUDE_START + RFC6265_COOKIE_OCTET
            + META_INCLUDE_END + META_0_OR_MORE_EXIST + META_OR + RFC5234_DQUOTE + "("
            + META_INCLUDE_START + RFC6265_COOKIE_OCTET + META_INCLUDE_END
            + META_0_OR_MORE_EXIST + ")" + RFC5234_DQUOTE + ")";

    /**
     * Token name, a literal equals sign, then the value. No whitespace is allowed around the
     * equals sign.
     */
    public static final String RFC6265_COOKIE_PAIR = RFC6265_COOKIE_NAME + "="
            + RFC6265_COOKIE_VALUE;
}
