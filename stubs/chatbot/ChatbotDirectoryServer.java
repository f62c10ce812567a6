package stubs.chatbot;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.acs.LoopbackHttpServer;

/**
 * Stands for the operator's chatbot directory and bot-information server (MaaP), on 127.0.0.1:
 * GET /directory answers a search (q, start, num) with the bots it holds whose name or id holds
 * the query, one page of them; GET /bot answers the information of the bot with the given id;
 * GET /specific answers the operator's specific chatbots list (each bot's id and type).
 * Each answer carries an ETag (computed from its body) and Cache-Control. When credentials are
 * required, every request without them gets 511 with a WWW-Authenticate challenge; when told to,
 * the next requests get 503 with Retry-After. Bot icons are served under /icon/, to anyone.
 */
public final class ChatbotDirectoryServer extends LoopbackHttpServer {
    public static final String DIRECTORY_PATH = "/directory";
    public static final String BOT_PATH = "/bot";
    public static final String SPECIFIC_PATH = "/specific";
    private static final String ICON_PATH = "/icon/";

    /** One bot that the server holds. */
    private static final class Bot {
        final String id;
        final String name;
        final String tel;
        final String description;

        Bot(String id, String name, String tel, String description) {
            this.id = id;
            this.name = name;
            this.tel = tel;
            this.description = description;
        }
    }

    private final Map<String, Bot> mBots = new LinkedHashMap<>();
    /** The operator's specific chatbots: bot id to its type. */
    private final Map<String, String> mSpecific = new LinkedHashMap<>();
    private String mCredentials;
    private int mUnavailable;
    private int mRetryAfterSeconds;
    private int mMaxAgeSeconds = 3600;

    public ChatbotDirectoryServer() throws IOException {
        super(null);
    }

    /** The directory's address, as the MaaP settings hold it. */
    public String getDirectoryUrl() {
        return "http://" + getAuthority() + DIRECTORY_PATH;
    }

    /** The bot information root, as the MaaP settings hold it. */
    public String getBotInfoUrl() {
        return "http://" + getAuthority() + BOT_PATH;
    }

    public synchronized void addBot(String id, String name, String tel, String description) {
        mBots.put(id, new Bot(id, name, tel, description));
    }

    /** The specific chatbots list of the operator holds the bot, of the given type. */
    public synchronized void addSpecificBot(String id, String type) {
        mSpecific.put(id, type);
    }

    /** The specific chatbots list's address, as the configuration holds it. */
    public String getSpecificListUrl() {
        return "http://" + getAuthority() + SPECIFIC_PATH;
    }

    /** From now on requests need these Basic credentials; until then they get 511. */
    public synchronized void requireCredentials(String user, String password) {
        mCredentials = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.US_ASCII));
    }

    /** The next count requests get 503 with Retry-After: seconds. */
    public synchronized void makeUnavailable(int count, int seconds) {
        mUnavailable = count;
        mRetryAfterSeconds = seconds;
    }

    /** The max-age of the Cache-Control of the answers that follow. */
    public synchronized void setMaxAge(int seconds) {
        mMaxAgeSeconds = seconds;
    }

    /** The ETag that an answer with this body carries. */
    public static String etagOf(String body) {
        return "\"" + Integer.toHexString(body.hashCode()) + "\"";
    }

    /** The ETag of the information of the bot, as the server answers it now. */
    public synchronized String getEtag(String id) throws JSONException {
        return etagOf(info(mBots.get(id)));
    }

    @Override
    protected synchronized Response answer(Request request) {
        if (request.path.startsWith(ICON_PATH)) {
            return icon(request.path.substring(ICON_PATH.length()));
        }
        if (mUnavailable > 0) {
            mUnavailable--;
            return new Response(503, "Service Unavailable")
                    .header("Retry-After", String.valueOf(mRetryAfterSeconds));
        }
        if (mCredentials != null) {
            String authorization = request.header("Authorization");
            if (authorization == null || !mCredentials.equals(authorization.trim())) {
                return new Response(511, "Network Authentication Required")
                        .header("WWW-Authenticate", "Basic realm=\"chatbot directory\"");
            }
        }
        try {
            if (request.path.equals(DIRECTORY_PATH)) {
                return withCaching(search(request.query));
            }
            if (request.path.equals(SPECIFIC_PATH)) {
                JSONArray bots = new JSONArray();
                for (Map.Entry<String, String> bot : mSpecific.entrySet()) {
                    bots.put(new JSONObject().put("id", bot.getKey()).put("type", bot.getValue()));
                }
                return withCaching(new JSONObject().put("bots", bots).toString());
            }
            if (request.path.equals(BOT_PATH)) {
                Bot bot = mBots.get(decode(request.query.get("id")));
                if (bot == null) {
                    return new Response(404, "Not Found");
                }
                return withCaching(info(bot));
            }
        } catch (JSONException e) {
            return new Response(500, "Internal Server Error");
        }
        return new Response(404, "Not Found");
    }

    private Response withCaching(String body) {
        return new Response(200, "OK").header("ETag", etagOf(body))
                .header("Cache-Control", "max-age=" + mMaxAgeSeconds)
                .body("application/json", body);
    }

    private String search(Map<String, String> query) throws JSONException {
        String q = decode(query.get("q"));
        List<Bot> found = new ArrayList<>();
        for (Bot bot : mBots.values()) {
            if (q == null || contains(bot.name, q) || contains(bot.id, q)) {
                found.add(bot);
            }
        }
        int start = query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
        int num = query.containsKey("num") ? Integer.parseInt(query.get("num")) : found.size();
        JSONArray bots = new JSONArray();
        for (int i = start; i < found.size() && i < start + num; i++) {
            Bot bot = found.get(i);
            bots.put(new JSONObject().put("id", bot.id).put("name", bot.name)
                    .put("icon", iconUrl(bot)));
        }
        return new JSONObject().put("startIndex", start).put("itemsReturned", bots.length())
                .put("totalItems", found.size()).put("bots", bots).toString();
    }

    private String info(Bot bot) throws JSONException {
        JSONObject org = new JSONObject()
                .put("name", new JSONArray().put(new JSONObject().put("name-entry",
                        new JSONObject().put("name-type", "display")
                                .put("display-name", bot.name))))
                .put("org-description", bot.description)
                .put("comm-addr", new JSONObject()
                        .put("uri-entry", new JSONArray().put(new JSONObject()
                                .put("addr-uri-type", "sip").put("addr-uri", bot.id)
                                .put("label", "ServiceID")))
                        .put("tel", new JSONArray().put(new JSONObject()
                                .put("tel-type", "work").put("tel-str", bot.tel)
                                .put("label", "Call us"))))
                .put("media-list", new JSONObject().put("media-entry", new JSONArray()
                        .put(new JSONObject().put("media-content", "image/png")
                                .put("media-url", iconUrl(bot)).put("label", "Icon"))
                        .put(new JSONObject().put("content", "#0A7E8C")
                                .put("label", "Colour"))))
                .put("web-resources", new JSONObject().put("web-entry", new JSONArray()
                        .put(new JSONObject().put("url", "https://example.org/"
                                + bot.name.toLowerCase(Locale.ROOT)).put("label", "Website"))));
        return new JSONObject()
                .put("pcc", new JSONObject().put("pcc-type", "Org").put("org-details", org))
                .put("verification-info", new JSONObject().put("verified", "true")
                        .put("verified-by", "Directory operator").put("expires",
                                "2030-01-01T00:00:00Z"))
                .toString();
    }

    private Response icon(String name) {
        // the icon's bytes: its name (the service stores an icon as it comes)
        return new Response(200, "OK").body("image/png", name);
    }

    private String iconUrl(Bot bot) {
        return "http://" + getAuthority() + ICON_PATH
                + Integer.toHexString(bot.id.hashCode()) + ".png";
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
