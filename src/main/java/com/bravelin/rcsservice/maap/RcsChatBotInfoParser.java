/*
 * Turns the chatbot directory's JSON answers into ChatBotList and ChatBotInfo objects.
 * parseJsonForChatBotList builds a new list from a search answer and records the icons found.
 * parseJsonForChatBotInfo fills one bot's entry in an existing list.
 * parseFileForSpecificChatBotList sets bot types on an existing list and passes them on to be
 * stored. Parsing is lenient: missing optional fields become null or defaults, and a JSONException
 * is logged while everything read before it is kept. The icon map is shared state that each list
 * parse rebuilds, so getIconList has to be read before the next search is parsed.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.util.Pair;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the chatbot directory's JSON answers (the bot list of a search, one bot's information,
 * the specific chatbots list) into ChatBotList and ChatBotInfo.
 */
class RcsChatBotInfoParser {
    private static final String TAG = "[MAAP]";
    private static final String TYPE = "type";
    private final Context mContext;
    private final int mSlotId;
    /**
     * Chatbot id to (icon URL, null), for the bots of the last parsed list that have an icon.
     */
    private final HashMap<String, Pair<String, String>> mIconList = new HashMap<>();

    RcsChatBotInfoParser(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * A directory search result: its paging values and, for each bot, its id, name and icon.
     */
    ChatBotList parseJsonForChatBotList(String json, String query) {
        mIconList.clear();
        ChatBotList chatBotList = new ChatBotList(mContext, mSlotId);
        chatBotList.setQueryValue(query);
        try {
            JSONObject root = new JSONObject(json);
            // optInt gives 0 for a missing or non-numeric field, so an answer without paging
            // values reads as start 0 with 0 items.
            chatBotList.setStartIndex(root.optInt(BotJsonConstants.START_INDEX));
            chatBotList.setTotalItems(root.optInt(BotJsonConstants.TOTAL_ITEMS));
            chatBotList.setCurrentItemsReturned(root.optInt(BotJsonConstants.ITEMS_RETURNED));
            JSONArray bots = root.optJSONArray(BotJsonConstants.BOTS);
            // A missing bots array gives an empty list, not an error.
            for (int i = 0; bots != null && i < bots.length(); i++) {
                JSONObject bot = bots.getJSONObject(i);
                // getString throws for a bot without an id. That ends the loop: bots before it are
                // kept, the rest are dropped, and the catch logs it.
                String id = bot.getString(BotJsonConstants.ID);
                ChatBotInfo chatBotInfo = new ChatBotInfo(mContext, mSlotId);
                chatBotInfo.setId(id);
                // A null fallback keeps a missing name or icon null rather than empty, and the
                // icon check below depends on that.
                chatBotInfo.setName(bot.optString(BotJsonConstants.NAME, null));
                chatBotInfo.setIcon(bot.optString(BotJsonConstants.ICON, null));
                // Every search result starts as a normal bot; a special type can only come later
                // from parseFileForSpecificChatBotList.
                chatBotInfo.setBotType(BotJsonConstants.NORMAL_BOT_TYPE);
                chatBotList.addChatBotInfo(id, chatBotInfo);
                if (chatBotInfo.getIcon() != null) {
                    // Example: bots A with an icon and B without one leave an icon map holding
                    // only A.
                    mIconList.put(id, new Pair<>(chatBotInfo.getIcon(), null));
                }
            }
        } catch (JSONException e) {
            SLogger.err(TAG, mSlotId, "Invalid chatbot list: " + e.getMessage(),
                    LoggerTopic.ABNORMAL_EVENT);
        }
        // The bots found go to the bot search table, where the client reads them and where the
        // icon downloads store their location.
        chatBotList.updateChatBotDirectoryDb();
        return chatBotList;
    }

    HashMap<String, Pair<String, String>> getIconList() {
        return mIconList;
    }

    /**
     * One bot's information, stored in the list's entry for uri (made when the list has none).
     */
    ChatBotList parseJsonForChatBotInfo(String json, ChatBotList chatBotList, String uri) {
        // A newly made entry gets the normal bot type, as search results do.
        ChatBotInfo chatBotInfo = chatBotList.getChatBotInfo(uri);
        if (chatBotInfo == null) {
            chatBotInfo = new ChatBotInfo(mContext, mSlotId);
            chatBotInfo.setId(uri);
            chatBotInfo.setBotType(BotJsonConstants.NORMAL_BOT_TYPE);
            chatBotList.addChatBotInfo(uri, chatBotInfo);
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject pcc = root.optJSONObject(BotJsonConstants.PCC);
            // pcc and verificationInfo are each optional; when one is missing, the fields it would
            // set keep their current values.
            if (pcc != null) {
                chatBotInfo.setPCCType(pcc.optString(BotJsonConstants.PCC_TYPE, null));
                parseOrganisationDetails(pcc.optJSONObject(BotJsonConstants.ORGANISATION_DETAILS),
                        chatBotInfo);
            }
            JSONObject verification = root.optJSONObject(BotJsonConstants.VERIFICATION_INFO);
            if (verification != null) {
                // A verification object with no verified value counts as not verified.
                chatBotInfo.setVerified(verification.optString(BotJsonConstants.VERIFIED,
                        BotJsonConstants.VERIFICATION_FALSE));
                chatBotInfo.setVerifiedBy(verification.optString(BotJsonConstants.VERIFIED_BY, null));
                chatBotInfo.setVerificationExpiry(
                        verification.optString(BotJsonConstants.EXPIRES, null));
            }
        } catch (JSONException e) {
            // Also catches errors from the organisation details, such as an array item that is not
            // an object. Fields set before the error stay, and the list is still returned.
            SLogger.err(TAG, mSlotId, "Invalid chatbot info: " + e.getMessage(),
                    LoggerTopic.ABNORMAL_EVENT);
        }
        return chatBotList;
    }

    private void parseOrganisationDetails(JSONObject org, ChatBotInfo chatBotInfo)
            throws JSONException {
        if (org == null) {
            return;
        }
        JSONArray names = org.optJSONArray(BotJsonConstants.NAME);
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONObject nameEntry = names.getJSONObject(i).optJSONObject(BotJsonConstants.NAME_ENTRY);
            // A display name that is already set is kept. Otherwise each entry with a nameEntry
            // object calls setDisplayName until the display name is no longer null.
            if (nameEntry != null && chatBotInfo.getDisplayName() == null) {
                chatBotInfo.setDisplayName(nameEntry.optString(BotJsonConstants.DISPLAY_NAME, null));
            }
        }
        chatBotInfo.setOrganisationDescription(
                org.optString(BotJsonConstants.ORG_DESCRIPTION, null));

        JSONObject commAddr = org.optJSONObject(BotJsonConstants.COMM_ADDR);
        if (commAddr != null) {
            JSONArray uris = commAddr.optJSONArray(BotJsonConstants.URI_ENTRY);
            for (int i = 0; uris != null && i < uris.length(); i++) {
                JSONObject entry = uris.getJSONObject(i);
                CommunicationAddressUri address = new CommunicationAddressUri();
                address.setAddUriType(entry.optString(BotJsonConstants.ADD_URI_TYPE, null));
                address.setAddUri(entry.optString(BotJsonConstants.ADD_URI, null));
                address.setLabel(entry.optString(BotJsonConstants.LABEL, null));
                // Addresses are added to the lists the entry already holds; they do not replace
                // them.
                chatBotInfo.getCommAddrUri().add(address);
            }
            JSONArray tels = commAddr.optJSONArray(BotJsonConstants.TEL);
            for (int i = 0; tels != null && i < tels.length(); i++) {
                JSONObject entry = tels.getJSONObject(i);
                CommunicationAddressTel address = new CommunicationAddressTel();
                address.setTelType(entry.optString(BotJsonConstants.TEL_TYPE, null));
                address.setTelString(entry.optString(BotJsonConstants.TEL_STR, null));
                address.setLabel(entry.optString(BotJsonConstants.LABEL, null));
                chatBotInfo.getCommAddrTel().add(address);
                // The bot's contact is its first telephone number, which setContact takes as a
                // tel URI.
                if (i == 0 && address.getTelString() != null) {
                    chatBotInfo.setContact(address.getTelString().startsWith("tel:")
                            ? address.getTelString() : "tel:" + address.getTelString());
                }
            }
        }

        JSONObject mediaList = org.optJSONObject(BotJsonConstants.MEDIA_LIST);
        // Media and web entries are optional at two levels: a missing outer object or a missing
        // inner array skips the loop.
        JSONArray media = mediaList == null ? null
                : mediaList.optJSONArray(BotJsonConstants.MEDIA_ENTRY);
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject entry = media.getJSONObject(i);
            MedialList item = new MedialList();
            item.setMediaContent(entry.optString(BotJsonConstants.MEDIA_CONTENT, null));
            item.setMediaUrl(entry.optString(BotJsonConstants.MEDIA_URL, null));
            item.setContent(entry.optString(BotJsonConstants.CONTENT, null));
            item.setLabel(entry.optString(BotJsonConstants.LABEL, null));
            chatBotInfo.getMediaList().add(item);
        }

        JSONObject webResources = org.optJSONObject(BotJsonConstants.WEB_RESOURCES);
        JSONArray web = webResources == null ? null
                : webResources.optJSONArray(BotJsonConstants.WEB_ENTRY);
        for (int i = 0; web != null && i < web.length(); i++) {
            JSONObject entry = web.getJSONObject(i);
            WebResources item = new WebResources();
            item.setUrl(entry.optString(BotJsonConstants.URL, null));
            item.setLabel(entry.optString(BotJsonConstants.LABEL, null));
            chatBotInfo.getWebResources().add(item);
        }
    }

    /**
     * The specific chatbots list: each listed bot's type goes to the bots of the list and to the
     * stored search results.
     */
    void parseFileForSpecificChatBotList(String json, ChatBotList chatBotList, String etag,
            String cacheControl) {
        SLogger.dbg(TAG, mSlotId, "parseFileForSpecificChatBotList, etag: " + etag
                + ", cache: " + cacheControl);
        // Holds the type of every listed bot, including bots that are not in chatBotList, because
        // updateBotType receives the whole map. etag and cacheControl are only logged.
        HashMap<String, String> botTypes = new HashMap<>();
        try {
            JSONArray bots = new JSONObject(json).optJSONArray(BotJsonConstants.BOTS);
            for (int i = 0; bots != null && i < bots.length(); i++) {
                JSONObject bot = bots.getJSONObject(i);
                String id = bot.getString(BotJsonConstants.ID);
                // A bot without a type is recorded as normal.
                String type = bot.optString(TYPE, BotJsonConstants.NORMAL_BOT_TYPE);
                botTypes.put(id, type);
                ChatBotInfo chatBotInfo = chatBotList.getChatBotInfo(id);
                if (chatBotInfo != null) {
                    chatBotInfo.setBotType(type);
                }
            }
        } catch (JSONException e) {
            SLogger.err(TAG, mSlotId, "Invalid specific chatbot list: " + e.getMessage(),
                    LoggerTopic.ABNORMAL_EVENT);
        }
        // Runs even after a parse error, with the types read before the error.
        chatBotList.updateBotType(botTypes);
    }
}
