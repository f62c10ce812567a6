package stubs.acs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

import stubs.bsf.BsfServer;

/**
 * Stands for the operator's auto-configuration server (ACS, GSMA RCC.14) on loopback, answering
 * each step from its own state:
 * <ul>
 * <li>the first GET (over http, without the client's parameters): 200 with a session cookie; or a 307 redirect when one is set; or,
 * when the client is to be identified by OTP, 511 without a cookie;</li>
 * <li>the GET over https with the client's parameters: 503 with Retry-After while it is set to be
 * unavailable; 403 for a client known neither by its cookie nor by the token it was given; 401
 * with a GBA challenge when GBA is required (the answer is checked with Ks_NAF
 * from the BSF stand-in); for the OTP procedure, first 200 with a cookie and the SMS policy while
 * the OTP goes out by data SMS, then the configuration document for the right OTP or 511 for a
 * wrong one; otherwise the configuration document: a wap-provisioningdoc built from the version,
 * validity, token and the characteristics it is given, nested, with their parms' values escaped
 * as XML requires.</li>
 * </ul>
 */
public class AcsServer extends LoopbackHttpServer {

    /** The UA security protocol id of HTTP Digest, part of the NAF id. */
    private static final byte[] UA_HTTP_DIGEST = {1, 0, 0, 0, 2};

    private final SecureRandom mRandom = new SecureRandom();
    /** The document's characteristics past VERS and TOKEN, by type: parms and nested ones. */
    private final Map<String, Object> mCharacteristics = new LinkedHashMap<>();
    private int mVersion = 1;
    private long mValidity = 86400;
    private String mToken = "";
    private String mIssuedToken = "";
    private String mCookie;
    private int mUnavailableCount;
    private int mRetryAfter;
    private String mRedirect;
    private boolean mOtpRequired;
    private String mOtp;
    private Consumer<String> mSmsSender;
    private BsfServer mBsf;
    private String mGbaNonce;

    public AcsServer(SSLContext sslContext) throws IOException {
        super(sslContext);
    }

    public synchronized AcsServer setVersion(int version, long validity) {
        mVersion = version;
        mValidity = validity;
        return this;
    }

    public synchronized AcsServer setToken(String token) {
        mToken = token;
        return this;
    }

    /**
     * Sets a parm of the document: the path names the characteristics from the top, then the parm,
     * e.g. "APPLICATION/Messaging/Chatbot/ChatbotDirectory".
     */
    @SuppressWarnings("unchecked")
    public synchronized AcsServer putParm(String path, String value) {
        String[] names = path.split("/");
        Map<String, Object> characteristic = mCharacteristics;
        for (int i = 0; i < names.length - 1; i++) {
            characteristic = (Map<String, Object>) characteristic.computeIfAbsent(names[i],
                    type -> new LinkedHashMap<String, Object>());
        }
        characteristic.put(names[names.length - 1], value);
        return this;
    }

    /** The next count https requests get 503 with Retry-After seconds. */
    public synchronized AcsServer setUnavailable(int count, int retryAfterSeconds) {
        mUnavailableCount = count;
        mRetryAfter = retryAfterSeconds;
        return this;
    }

    /** The next http request is redirected to the location. */
    public synchronized AcsServer setRedirect(String location) {
        mRedirect = location;
        return this;
    }

    /** The client is identified by an OTP, which is sent by data SMS through the sender. */
    public synchronized AcsServer requireOtp(Consumer<String> smsSender) {
        mOtpRequired = true;
        mSmsSender = smsSender;
        return this;
    }

    /** The client authenticates with GBA, bootstrapped with the BSF stand-in. */
    public synchronized AcsServer requireGba(BsfServer bsf) {
        mBsf = bsf;
        return this;
    }

    /** The OTP last sent by SMS. */
    public synchronized String getOtp() {
        return mOtp;
    }

    @Override
    protected synchronized Response answer(Request request) {
        if (!request.query.containsKey("vers")) {
            // the first GET, over http or (on a later run) https, carries no client parameters
            return answerInitial();
        }
        if (mUnavailableCount > 0) {
            mUnavailableCount--;
            return new Response(503, "Service Unavailable")
                    .header("Retry-After", String.valueOf(mRetryAfter));
        }
        if (mOtpRequired) {
            return answerOtp(request);
        }
        if (mBsf != null) {
            // the client is known by its GBA authentication
            return answerGba(request);
        }
        // the client is known by the cookie of its first GET, or by the token it was given
        boolean cookie = mCookie != null && request.header("Cookie") != null
                && request.header("Cookie").contains(mCookie);
        boolean token = !mIssuedToken.isEmpty() && mIssuedToken.equals(request.query.get("token"));
        if (!cookie && !token) {
            return new Response(403, "Forbidden");
        }
        return document();
    }

    private Response answerInitial() {
        if (mRedirect != null) {
            String location = mRedirect;
            mRedirect = null;
            return new Response(307, "Temporary Redirect").header("Location", location);
        }
        if (mOtpRequired) {
            return new Response(511, "Network Authentication Required");
        }
        mCookie = "acs=" + Long.toHexString(mRandom.nextLong());
        return new Response(200, "OK").header("Set-Cookie", mCookie);
    }

    private Response answerOtp(Request request) {
        String otp = request.query.get("OTP");
        if (otp == null) {
            mOtp = String.format("%06d", mRandom.nextInt(1000000));
            mCookie = "acs=" + Long.toHexString(mRandom.nextLong());
            Response policy = new Response(200, "OK").header("Set-Cookie", mCookie)
                    .body("text/xml", "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                            + "<characteristic type=\"POLICY\"><parm name=\"SMS_port\" value=\""
                            + request.query.getOrDefault("SMS_port", "0")
                            + "\"/></characteristic></wap-provisioningdoc>");
            Consumer<String> sender = mSmsSender;
            String sent = mOtp;
            new Thread(() -> sender.accept(sent), "AcsServer-sms").start();
            return policy;
        }
        if (!otp.equals(mOtp)) {
            return new Response(511, "Network Authentication Required");
        }
        return document();
    }

    private Response answerGba(Request request) {
        Map<String, String> auth = BsfServer.parseDigest(request.header("Authorization"));
        if (mGbaNonce == null || !mGbaNonce.equals(auth.get("nonce"))) {
            byte[] nonce = new byte[16];
            mRandom.nextBytes(nonce);
            mGbaNonce = Base64.getEncoder().encodeToString(nonce);
            return new Response(401, "Unauthorized").header("WWW-Authenticate",
                    "Digest realm=\"3GPP-bootstrapping@" + getAuthority() + "\", nonce=\""
                            + mGbaNonce
                            + "\", qop=\"auth\"");
        }
        ByteArrayOutputStream nafId = new ByteArrayOutputStream();
        byte[] host = "127.0.0.1".getBytes(StandardCharsets.UTF_8);
        nafId.write(host, 0, host.length);
        nafId.write(UA_HTTP_DIGEST, 0, UA_HTTP_DIGEST.length);
        byte[] ksNaf = mBsf.getKsNaf(auth.get("username"), nafId.toByteArray());
        if (ksNaf == null || !BsfServer.digest(auth, ksNaf, request.method)
                .equals(auth.get("response"))) {
            return new Response(403, "Forbidden");
        }
        mGbaNonce = null;
        return document();
    }

    private Response document() {
        StringBuilder doc = new StringBuilder("<?xml version=\"1.0\"?>")
                .append("<wap-provisioningdoc version=\"1.1\">")
                .append("<characteristic type=\"VERS\">")
                .append("<parm name=\"version\" value=\"").append(mVersion).append("\"/>")
                .append("<parm name=\"validity\" value=\"").append(mValidity).append("\"/>")
                .append("</characteristic>");
        mIssuedToken = mToken;
        if (!mToken.isEmpty()) {
            doc.append("<characteristic type=\"TOKEN\"><parm name=\"token\" value=\"")
                    .append(escape(mToken)).append("\"/></characteristic>");
        }
        appendCharacteristics(doc, mCharacteristics);
        doc.append("</wap-provisioningdoc>");
        return new Response(200, "OK").body("text/xml", doc.toString());
    }

    /** Each entry as a parm (a value) or a characteristic (a map of its own entries), in order. */
    @SuppressWarnings("unchecked")
    private static void appendCharacteristics(StringBuilder doc, Map<String, Object> entries) {
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            if (entry.getValue() instanceof Map) {
                doc.append("<characteristic type=\"").append(escape(entry.getKey())).append("\">");
                appendCharacteristics(doc, (Map<String, Object>) entry.getValue());
                doc.append("</characteristic>");
            } else {
                doc.append("<parm name=\"").append(escape(entry.getKey())).append("\" value=\"")
                        .append(escape((String) entry.getValue())).append("\"/>");
            }
        }
    }

    /** The text as an XML attribute value holds it. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
