/*
 * Handles chatbot work for one SIM slot: directory searches, retrieving chatbot information,
 * capability subscriptions, privacy commands and one-to-one chatbot sessions. Search and info
 * requests are built as ops objects and sent, each with a fresh listener that holds this manager.
 * Two maps record whether each search window or chatbot id is fresh or expired, and
 * isValidDirectorySearch uses them to decide between replaying a stored result and reporting the
 * request as needing a new search. mChatbotList is the shared working list: searches, info
 * downloads, icon callbacks, contact checks and session lookup all read it, and
 * isSearchResultExpired can replace it. Image downloads go through IFtHttp, and their completion
 * callbacks write local URIs back into the list entries.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.util.Pair;

import com.garvivan.services.rcs.maap.IPrivacyCommandResponseListener;
import com.garvivan.services.rcs.maap.IPrivacyLinkCommandResponseListener;
import com.bravelin.rcsservice.database.BotSearchTable;
import com.bravelin.rcsservice.database.BotTable;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.interfaces.maap.IChatbotListener;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.uce.RcsOptionsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChatbotManager implements IChatbotManager {

    private static final String TAG = "[MAAP]";

    private final Context mContext;
    private final int mSlotId;
    /**
     * Contacts registered through insertInactiveChatbotList; isInactiveChatbotContact reports any
     * contact in this list as inactive without checking the capability table.
     */
    private final List mInactiveChatbotList;

    /**
     * Counts directory search requests for the lifetime of the manager. Its value before the
     * increment is passed to each new ChatBotDirectorySearchOps, and nothing here resets it.
     */
    protected int mChatBotSearchRetryCounter;
    /**
     * True only while getOneToOneChatbot is inside mSessionControlManager.getChatbot;
     * isRetrievingSessionOngoing reports it.
     */
    private boolean mRetrievingSessionOngoing = false;
    /**
     * Chatbot id to Integer count of info requests made for that id; each request sends the
     * updated count.
     */
    protected HashMap mChatBotInfoRetryCounter;
    /**
     * Key is Pair(query, Pair(start, num)) and value is a Boolean: false once a search for that
     * window is sent, true after onExpiredDirectoryResult. A missing key means the window was
     * never searched.
     */
    private final HashMap mDirectoryResultExpireList;
    /**
     * Chatbot id to Boolean: false once an info request is sent, true after onExpiredBotInfo. A
     * missing id counts as expired.
     */
    private final HashMap mBotInfoExpireList;
    /**
     * Chatbot id to Pair(download status, local URI string), filled by the list icon download
     * callbacks.
     */
    protected HashMap mIconList;
    /**
     * Secondary key to chatbot lookup key, read by getOneToOneChatbot when the id itself is not in
     * mChatbotList.
     */
    protected HashMap mUriToContactList;

    /**
     * mStart, mNum and mQuery hold the last requested search window. mQuery is the query sent back
     * in every onBotListSuccess call, including replays.
     */
    protected int mStart;
    protected int mNum;
    protected String mQuery;
    protected IChatbotListener mChatBotListener;

    protected int mSpecificChatBotSearchRetryCounter;
    protected int mSpecificChatBotValidityExpiryRetryCounter;
    /**
     * Iterator over map entries whose value is a Pair with an image URL as its first element. Both
     * icon download methods consume it, so once it is exhausted a later call requests no
     * downloads.
     */
    protected Iterator mIterator;
    protected ChatBotList mChatbotList;
    ICapabilityTable mCapabilityTable;
    /**
     * Shared per-slot throttle. Its ongoing flag is raised in isValidDirectorySearch and cleared
     * whenever a list is reported to the listener.
     */
    protected DirectorySearchRequestThrottleHandler mDirectorySearchRequestThrottleHandler;

    private final   ISessionControlManager mSessionControlManager;
    private final PrivacyCommandHandler mPrivacyCommandHandler;

    /**
     * Main constructor: it takes the session manager and privacy handler as arguments, and the
     * two-argument constructor supplies defaults for both.
     */
    public ChatbotManager(Context context, int slotId, ISessionControlManager sessionControlManager,
            PrivacyCommandHandler privacyCommandHandler) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        mChatBotSearchRetryCounter = 0;
        mSpecificChatBotSearchRetryCounter = 0;
        mSpecificChatBotValidityExpiryRetryCounter = 0;
        mChatBotInfoRetryCounter = new HashMap();
        mChatbotList = new ChatBotList(context, slotId);
        mInactiveChatbotList = new ArrayList();
        mIconList = new HashMap();
        mUriToContactList = new HashMap();
        mDirectoryResultExpireList = new HashMap();
        // Empties both bot tables for this slot, so each new manager starts with no stored search
        // or bot rows, which matches its empty in-memory maps.
        BotSearchTable.getInstance(mContext, mSlotId).deleteAllRows();
        BotTable.getInstance(mContext, mSlotId).deleteAllRows();
        mSessionControlManager = sessionControlManager;
        mDirectorySearchRequestThrottleHandler =  DirectorySearchRequestThrottleHandler.getInstance(context, mSlotId);
        mPrivacyCommandHandler = privacyCommandHandler;
        mBotInfoExpireList = new HashMap();
        mCapabilityTable = ICapabilityTable.getInstance(mContext, slotId);
    }


    /**
     * Uses the slot's session control manager and a new PrivacyCommandHandler.
     */
    public ChatbotManager(Context context, int slotId) {
        this(context, slotId, ISessionControlManager.getInstance(context, slotId),
                new PrivacyCommandHandler(context, slotId));
    }

    /**
     * Add Listener to handle callbacks from the Chatbot Manager
     *
     * @param chatbotListener listener implementation
     */
    @Override
    public void setChatBotListener(IChatbotListener chatbotListener) {
        mChatBotListener = chatbotListener;
    }


    /**
     * Request to search for chatbot(s) from the directory
     *
     * @param start The search start index
     * @param num The number of bots requested
     * @param query Key to search
     */
    @Override
    public void searchChatbots(int start, int num,
            String query) {

        // Passes the search counter before searchChatbots increments it. The first search gets 0
        // and leaves the counter at 1; the second gets 1.
        ChatBotDirectorySearchOps searchOps = new ChatBotDirectorySearchOps(mContext, mSlotId, start,
                num, query, mChatBotSearchRetryCounter);
        searchChatbots(start, num, query, searchOps);
    }

    /**
     * Request to search for chatbot(s) from the directory
     * @param start The search start index
     * @param num The number of bots requested
     * @param query Key to search
     */
    public void searchChatbots(int start, int num,
            String query, ChatBotDirectorySearchOps searchOps) {
        mStart = start;
        mNum = num;
        mQuery = query;

        // Marks this window as fresh (false) whether or not it was seen before, so
        // isSearchResultExpired treats it as valid until its expiry callback. A new Pair with
        // equal contents finds the same key because android.util.Pair compares its elements.
        if(mDirectoryResultExpireList.get(new Pair<>(query, new Pair<>(start, num))) == null) {
            mDirectoryResultExpireList.put(new Pair<>(query, new Pair<>(start, num)),
                    false);
        } else {
            mDirectoryResultExpireList.replace(new Pair<>(query, new Pair<>(start, num)),
                    false);
        }

        mChatBotSearchRetryCounter = mChatBotSearchRetryCounter + 1;
        // The listener is attached before request() so that results for this search reach this
        // manager.
        ChatBotSearchListener listener = new ChatBotSearchListener(mContext, mSlotId, this);
        searchOps.setListener(listener);
        searchOps.request();
    }


    /**
     * Request to search for specific chatbot from the directory
     */
    @Override
    public void searchSpecificChatBot() {

        SLogger.dbg(TAG, mSlotId, "searchSpecificChatBot");
        try {
            // The FQDN comes from the current RCS profile. If it is empty, no request is made; if
            // the profile is not ready, the exception is caught below and nothing is sent.
            String specificChatbotListFqdn = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getChatbotServiceRule().getSpecificChatbotListFqdn();

            if (specificChatbotListFqdn.isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "searchSpecificChatBot, specific Chatbot List Fqdn is not present", LoggerTopic.MODULE);
                return;
            }

            SLogger.dbg(TAG, mSlotId, "searchSpecificChatBot, specificChatbotListFqdn : " + specificChatbotListFqdn, LoggerTopic.MODULE);
            // The two specific-search counters are passed as they stand; this method does not
            // change them.
            SpecificDirectorySearchOps searchOps = createNewSpecificDirectorySearchOps(mContext,
                    mSlotId, mSpecificChatBotSearchRetryCounter,
                    mSpecificChatBotValidityExpiryRetryCounter);

            SpecificChatBotSearchListener listener = new SpecificChatBotSearchListener(mContext, mSlotId, this);
            searchOps.setListener(listener);
            searchOps.request();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.MODULE);
        }

    }

    /**
     * Builds the ops object for searchSpecificChatBot; overriding it changes which ops object that
     * method sends.
     */
    SpecificDirectorySearchOps createNewSpecificDirectorySearchOps(Context context, int slotId, int specificChatBotSearchRetryCounter,
            int specificChatBotValidityExpiryRetryCounter) {
        return new SpecificDirectorySearchOps(context, slotId, specificChatBotSearchRetryCounter,
                specificChatBotValidityExpiryRetryCounter);
    }


    /**
     * Retrieve the chatbot information
     *
     * @param chatbotId chatbot identifier
     */
    @Override
    public void retrieveChatBotInformation(String chatbotId) {
        // The 0 given here is replaced by setRetryCounter in the overload, which sends the per-bot
        // count instead.
        ChatBotInfoOps chatBotInfoOps = new ChatBotInfoOps(mContext,mSlotId, 0);
        retrieveChatBotInformation(chatbotId, chatBotInfoOps);
    }

    /**
     * Retrieve the chatbot information
     *
     * @param chatbotId chatbot identifier
     * @param chatBotInfoOps operation used to request the information
     */
    public void retrieveChatBotInformation(String chatbotId, ChatBotInfoOps chatBotInfoOps) {

        if (mChatBotInfoRetryCounter == null) {
            SLogger.err(TAG, mSlotId, "mChatBotInfoRetryCounter is null", LoggerTopic.MODULE);
            return;
        }
        // Seeds a first-time id at 0 so the unboxing below cannot hit null. The first call for an
        // id stores and sends 1, and the next call sends 2.
        if (mChatBotInfoRetryCounter.get(chatbotId) == null) {
            mChatBotInfoRetryCounter.put(chatbotId, 0);
        }

        int chatBotInfoRetryCounter = ((Integer) mChatBotInfoRetryCounter.get(chatbotId)).intValue();
        mChatBotInfoRetryCounter.replace(chatbotId, ++chatBotInfoRetryCounter);

        chatBotInfoOps.setRetryCounter(chatBotInfoRetryCounter);
        chatBotInfoOps.setChatBotId(chatbotId);
        // When the bot is already in mChatbotList, the request carries that entry's etag.
        if (mChatbotList.getChatBotInfo(chatbotId) != null) {
            chatBotInfoOps.setEtag(mChatbotList.getChatBotInfo(chatbotId).getEtag());
        }

        // Marks the bot's info as fresh (false) until onExpiredBotInfo flips it.
        if(mBotInfoExpireList.get(chatbotId) == null) {
            mBotInfoExpireList.put(chatbotId,
                    false);
        } else {
            mBotInfoExpireList.replace(chatbotId,
                    false);
        }

        ChatBotInfoListener listener = new ChatBotInfoListener(mContext, mSlotId, this);
        chatBotInfoOps.setListener(listener);
        chatBotInfoOps.request();
    }

    /**
     * Trigger a capability subscription towards a Chatbot
     *
     * @param chatbotId chatbot identifier
     */
    @Override
    public void triggerSubscription(String chatbotId) {
        // The discovery type selects the mechanism: 0 triggers OPTIONS, anything else triggers
        // presence with all three flags false. An id containing "sip" is used as given. Any other
        // id of a known bot is swapped for the contact stored in its ChatBotInfo, and an unknown
        // bot always uses the id as given.
        ChatBotInfo chatBotInfo = getChatBotInfo(chatbotId);
        ICapabilityHelper capabilityHelper = ICapabilityHelper.getInstance(mContext, mSlotId);
        int capDiscoveryType = RcsOptionsManager.getCapabilityDiscoveryType(mContext,mSlotId);

        if (chatBotInfo != null) {
            if (capDiscoveryType == 0) {
                if (chatbotId.contains("sip")) {
                    capabilityHelper.triggerParticipantCapabilityOptions(new String[] {chatbotId});
                } else {

                    capabilityHelper.triggerParticipantCapabilityOptions(new String[] {chatBotInfo.getContact()});
                }
            } else {
                if (chatbotId.contains("sip")) {
                    capabilityHelper.triggerIndividualCapabilityPresence(new String[] {chatbotId}, false, false, false);
                } else {
                    capabilityHelper.triggerIndividualCapabilityPresence(new String[] {chatBotInfo.getContact()}, false, false, false);
                }
            }
        } else {
            if (capDiscoveryType == 0) {
                capabilityHelper.triggerParticipantCapabilityOptions(new String[] { chatbotId });
            } else {
                capabilityHelper.triggerIndividualCapabilityPresence(new String[] { chatbotId }, false, false, false);
            }
        }
    }

    /**
     * Sends a privacy command towards a chatbot.
     *
     * @param commandId Track/Trace reference of the Chatbot Privacy Command message.
     * @param disposition the action taken by the user.
     * @param bodyContent the body of the command.
     * @param contentType the content type of the body.
     * @param id the chatbot contact.
     * @param listener receives the command response.
     */
    @Override
    public void sendPrivacyCommand(String commandId, String disposition, String bodyContent, String contentType,
            IShannonContactId id, IPrivacyCommandResponseListener listener, boolean isDialogMode) {
        // Registers the response listener under the contact's string form before sending, so the
        // handler has it when a response for that contact arrives.
        SLogger.dbg(TAG, mSlotId, "sendPrivacyCommand, commandId: " +commandId + ", action: " + disposition + ", body: " + bodyContent + ", contentType: " + contentType + ", contact: " +id, LoggerTopic.MODULE);
        mPrivacyCommandHandler.setPrivacyCommandResponseListener(id.toString(), listener);
        mPrivacyCommandHandler.sendPrivacyCommand(id, bodyContent, commandId, disposition, isDialogMode);
    }


    /**
     * Same flow as the other overload, but registers a privacy-link response listener for the
     * contact.
     */
    @Override
    public void sendPrivacyCommand(String commandId, String disposition, String bodyContent,
            String contentType, IShannonContactId id, IPrivacyLinkCommandResponseListener listener,
            boolean isDialogMode) {
        SLogger.dbg(TAG, mSlotId, "sendPrivacyCommand, commandId: " +commandId + ", action: " + disposition + ", body: " + bodyContent + ", contentType: " + contentType + ", contact: " +id, LoggerTopic.MODULE);
        mPrivacyCommandHandler.setPrivacyLinkCommandResponseListener(id.toString(), listener);
        mPrivacyCommandHandler.sendPrivacyCommand(id, bodyContent, commandId, disposition, isDialogMode);
    }

    @Override
    public IMaapSession getOneToOneChatbot(String chatbotId) {

        // Lookup order: the id in mChatbotList, then the value mUriToContactList maps it to. If
        // both fail, the raw chatbotId becomes the contact id below.
        ChatBotInfo botInfo = getChatBotInfo(chatbotId);
        if (botInfo == null) {
            //Fallback - look up the contact mapped to the chatbot URI.
            botInfo = getChatBotInfo((String) mUriToContactList.get(chatbotId));
            if (botInfo == null) {
                SLogger.err(TAG, mSlotId, "getOneToOneChatbot botInfo is null, unable to get mapped contact."
                        , LoggerTopic.ABNORMAL_EVENT);
            }
        }

        IShannonContactId shannonContactId= botInfo != null ? IShannonContactId.fromString(mContext, mSlotId,
                botInfo.getContact()) : IShannonContactId.fromString(mContext, mSlotId, chatbotId);

        // The flag is raised only around the getChatbot call, so isRetrievingSessionOngoing reads
        // true only while that call runs.
        mRetrievingSessionOngoing = true;
        IMaapSession session =
                mSessionControlManager.getChatbot(shannonContactId);
        mRetrievingSessionOngoing = false;
        return session;
    }


    /**
     * Stores the etag and cache-control on the cached entry, then acts on each media item by
     * label: Icon and BackgroundImage start downloads, and Colour is set at once. If the bot is
     * not in mChatbotList, no media is handled.
     */
    protected void downloadChatBotInfoFiles(String chatBotId, String etag, String cacheControl) {

        ChatBotInfo chatBotInfo = mChatbotList.getChatBotInfo(chatBotId);

        List<MedialList> verticalList = null;
        if (chatBotInfo != null) {
            verticalList = chatBotInfo.getMediaList();
            chatBotInfo.setCacheControl(cacheControl);
            chatBotInfo.setEtag(etag);
        }

        MedialList verticalMediaList = null;
        if (verticalList != null && !verticalList.isEmpty())
            verticalMediaList = verticalList.get(0);

        if (verticalList != null) {
            int i = 0;
            // Visits every element once. For a list [Icon, Colour], i = 0 handles Icon, i = 1
            // handles Colour, and i = 2 ends the loop.
            while (verticalMediaList != null && i < verticalList.size()) {
                switch (verticalMediaList.getLabel()) {
                    case "Icon":
                        String icon = verticalMediaList.getMediaUrl();
                        SLogger.dbg(TAG, mSlotId, "Setting icon uri for bot: " + icon);
                        downloadIconForBot(icon, chatBotId);
                        break;
                    case "Colour":
                        String color = verticalMediaList.getContent();
                        SLogger.dbg(TAG, mSlotId, "Setting color for bot: " + color);
                        mChatbotList.getChatBotInfo(chatBotId).setColor(color);
                        break;
                    case "BackgroundImage":
                        String backgroundImage = verticalMediaList.getMediaUrl();
                        SLogger.dbg(TAG, mSlotId, "Setting backgroundImage uri for bot: " + backgroundImage);
                        downloadBackgroundImageForBot(backgroundImage, chatBotId);
                        break;

                    default:
                        SLogger.dbg(TAG, mSlotId, "unknown type: " + verticalMediaList.getLabel());
                }
                i++;
                if (i < verticalList.size())
                    verticalMediaList = verticalList.get(i);
            }
        }
        // Called once after all downloads are requested; each icon or background download callback
        // calls it again when it finishes.
        if (chatBotInfo != null) {
            chatBotInfo.botInfoDownloadComplete();
        }
    }

    protected void triggerChatBotListIconDownload () {
        SLogger.dbg(TAG, mSlotId, " Triggering icon download", LoggerTopic.MODULE);
        // The callbacks capture resultList, the list as it was at this call, so they update it
        // even if mChatbotList is later replaced by isSearchResultExpired.
        ChatBotList resultList = mChatbotList;
        if (mIterator != null) {
            while (mIterator.hasNext()) {

                Map.Entry entry = (Map.Entry)mIterator.next();
                SLogger.dbg(TAG, mSlotId, " Pair values " + (String)entry.getKey() + ", "+entry.getValue());

                IFtHttp httpService = initIFtHttp(mContext, mSlotId);

                IFtHttpFileInfo downloadInfo = initIFtHttpFileInfo(mSlotId);

                // Each entry's value Pair holds the image URL first. The file name is "temp" plus
                // a random number from 0 to 9999.
                downloadInfo.setDataUrl((String)((Pair) entry.getValue()).first);
                downloadInfo.setMimeType("image/png");
                Random random = new Random();
                downloadInfo.setFileName("temp" + random.nextInt(10000));

                httpService.downloadIntReq(downloadInfo, (status, uri) -> {
                    SLogger.dbg(TAG, mSlotId, " Download completed: " + status + "  "
                            + uri + " " + (String) entry.getKey(), LoggerTopic.MODULE);
                    // The callback records the status and local URI per chatbot id, sets the
                    // entry's icon URI and then updates its stored icon location.
                    mIconList.put((String) entry.getKey(), new Pair<>(status, uri.toString()));
                    resultList.getChatBotInfo((String) entry.getKey()).setIconUri(uri.toString());
                    resultList.updateIconLocation(resultList.getChatBotInfo((String) entry.getKey()));
                });
            }

            // Runs after every download has been requested; this method does not wait for the
            // callbacks itself. It saves the list through ChatBotHelper.updateChatbotList, clears
            // the throttle flag and reports the list's ids with mQuery. When mIterator is null,
            // nothing is reported.
            if (mChatbotList != null) {
                HashMap chatbotList = mChatbotList.getChatBotList();
                ArrayList chatbotIdList = new ArrayList(chatbotList.keySet());

                ChatBotHelper.updateChatbotList(mChatbotList.getQueryValue(),
                        mChatbotList.getStartIndex(),
                        mChatbotList.getNum(),
                        mChatbotList);

                SLogger.dbg(TAG, mSlotId, "triggerChatBotListIconDownload, chatbotIdList: " + chatbotIdList, LoggerTopic.MODULE);

                mDirectorySearchRequestThrottleHandler.setRequestOngoing(false);
                mChatBotListener.onBotListSuccess(mChatbotList.getStartIndex(),
                        mChatbotList.getCurrentItemsReturned(),
                        mChatbotList.getTotalItems(),
                        mQuery,
                        chatbotIdList);
            }
        }
    }

    /**
     * Same download loop as triggerChatBotListIconDownload, but for a list passed in by the
     * caller. The result is stored with ChatBotHelper.addChatBotList instead of updateChatbotList.
     */
    protected void triggerQuerySearchIconDownload(ChatBotList chatbotList) {
        SLogger.dbg(TAG, mSlotId, " triggerQuerySearchIconDownload", LoggerTopic.MODULE);
        if (mIterator != null) {
            while (mIterator.hasNext()) {

                Map.Entry entry = (Map.Entry)mIterator.next();
                SLogger.dbg(TAG, mSlotId, " Pair values " + (String)entry.getKey() + ", "+entry.getValue());

                IFtHttp httpService = initIFtHttp(mContext, mSlotId);

                IFtHttpFileInfo downloadInfo = initIFtHttpFileInfo(mSlotId);

                downloadInfo.setDataUrl((String)((Pair) entry.getValue()).first);
                downloadInfo.setMimeType("image/png");
                Random random = new Random();
                downloadInfo.setFileName("temp" + random.nextInt(10000));

                httpService.downloadIntReq(downloadInfo, (status, uri) -> {
                    SLogger.dbg(TAG, mSlotId, " Download completed: " + status + "  "
                            + uri + " " + (String) entry.getKey(), LoggerTopic.MODULE);
                    mIconList.put((String) entry.getKey(), new Pair<>(status, uri.toString()));
                    chatbotList.getChatBotInfo((String) entry.getKey()).setIconUri(uri.toString());
                    chatbotList.updateIconLocation(chatbotList.getChatBotInfo((String) entry.getKey()));
                });
            }

            // The reported ids are the caller's list keys, taken after every download has been
            // requested.
            HashMap botList = chatbotList.getChatBotList();
            ArrayList chatbotIdList = new ArrayList(botList.keySet());
            SLogger.dbg(TAG, mSlotId, "triggerQuerySearchIconDownload, chatbotIdList: " + chatbotIdList, LoggerTopic.MODULE);
            ChatBotHelper.addChatBotList(chatbotList.getQueryValue(),
                    chatbotList.getStartIndex(),
                    chatbotList.getNum(),
                    chatbotList);

            mDirectorySearchRequestThrottleHandler.setRequestOngoing(false);
            mChatBotListener.onBotListSuccess(chatbotList.getStartIndex(),
                    chatbotList.getCurrentItemsReturned(),
                    chatbotList.getTotalItems(),
                    mQuery,
                    chatbotIdList);
        }
    }

    /**
     * Downloads the bot's own icon as a PNG named "icon" plus a random number from 0 to 9999. The
     * callback sets the bot icon URI on the entry from mChatbotList as it was when the download
     * was requested, then signals download completion.
     */
    private void downloadIconForBot (String scsUri, String chatbotId) {
        SLogger.dbg(TAG, mSlotId, " downloadIconForBot");
        IFtHttp httpService = initIFtHttp(mContext, mSlotId);

        IFtHttpFileInfo fileInfo = initIFtHttpFileInfo(mSlotId);
        fileInfo.setDataUrl(scsUri);
        fileInfo.setMimeType("image/png");
        Random random = new Random();
        fileInfo.setFileName("icon" + random.nextInt(10000));
        ChatBotList chatbotList = mChatbotList;
        httpService.downloadIntReq(fileInfo, (status, uri) -> {
            SLogger.dbg(TAG, mSlotId, " Download completed for bot icon: " + status + "  "
                    + uri + " " + chatbotId);
            ChatBotInfo botInfo = chatbotList.getChatBotInfo(chatbotId);
            botInfo.setBotIconUri(uri.toString());
            botInfo.botInfoDownloadComplete();
        });
    }

    /**
     * Same as downloadIconForBot, but the file is named "backgroundimage" plus a number and the
     * callback sets the background image URI.
     */
    private void downloadBackgroundImageForBot (String scsUri, String chatbotId) {
        SLogger.dbg(TAG, mSlotId, " downloadBackgroundImageForBot");
        IFtHttp httpService = initIFtHttp(mContext, mSlotId);

        IFtHttpFileInfo fileInfo = initIFtHttpFileInfo(mSlotId);
        fileInfo.setDataUrl(scsUri);
        fileInfo.setMimeType("image/png");
        Random random = new Random();
        fileInfo.setFileName("backgroundimage" + random.nextInt(10000));
        ChatBotList chatbotList = mChatbotList;
        httpService.downloadIntReq(fileInfo, (status, uri) -> {
            SLogger.dbg(TAG, mSlotId, " Download completed for bot backgroundImage: " + status + "  "
                    + uri + " " + chatbotId);
            ChatBotInfo botInfo = chatbotList.getChatBotInfo(chatbotId);
            botInfo.setBotBackgroundImageUri(uri.toString());
            botInfo.botInfoDownloadComplete();
        });
    }

    /**
     * Public factory for the HTTP service used by every download here; overriding it changes which
     * service they use.
     */
    public IFtHttp initIFtHttp (Context context, int slotId) {
        return IFtHttp.init(context, slotId);
    }

    /**
     * Public factory for the download descriptor used by every download here.
     */
    public IFtHttpFileInfo initIFtHttpFileInfo (int slotId) {
        return IFtHttpFileInfo.init(slotId);
    }

    /**
     * Returns null when no list is held, so callers need only one null check.
     */
    private ChatBotInfo getChatBotInfo(String chatbotId) {
        if (mChatbotList == null) {
            return null;
        }
        return mChatbotList.getChatBotInfo(chatbotId);
    }

    /**
     * The capability flag is read for every contact, but it only counts when a list is held. A
     * contact flagged as a bot returns false if mChatbotList is null, and true if a list is
     * present even when the list lacks it.
     */
    @Override
    public boolean isChatbotContact(String contact) {

        SLogger.dbg(TAG, mSlotId, "isChatbotContact: " + contact, LoggerTopic.MODULE);
        boolean isBot = mCapabilityTable.queryBooleanSingleFieldWithPK(contact, "capability_is_chatbot");

        if (isBot) {
            SLogger.dbg(TAG, mSlotId, "IsBot tag value", LoggerTopic.MODULE);
        }

        if (mChatbotList == null) {
            return false;
        } else {
            return mChatbotList.containsContact(contact) || isBot;
        }
    }

    @Override
    public boolean isInactiveChatbotContact(String contact) {
        // Reads both the communication flag and the is-chatbot flag from the capability table for
        // the contact.
        boolean inActive =  mCapabilityTable.queryBooleanSingleFieldNullCheckWithPK(contact, "capability_chatbot_communication");
        boolean isBot = mCapabilityTable.queryBooleanSingleFieldWithPK(contact, "capability_is_chatbot");

        SLogger.dbg(TAG, mSlotId, "isInactiveChatbotContact: " + contact
                + ", inActive: " + inActive
                + ", isBotCap: "+ isBot
                + ", InactiveChatbot list contains contact: " +mInactiveChatbotList.contains(contact));
        // A contact registered through insertInactiveChatbotList is inactive without the
        // capability flags; any other contact needs both flags true.
        if (mInactiveChatbotList.contains(contact)) {
            return true;
        }

        return isBot && inActive;
    }

    @Override
    public void onExpiredBotInfo(String id) {
        SLogger.dbg(TAG, mSlotId, "onExpiredBotInfo ID: " +id, LoggerTopic.MODULE);
        // replace changes only an id already in the map; an id never requested gets no entry but
        // already reads as expired.
        mBotInfoExpireList.replace(id, true);
    }

    @Override
    public void onExpiredDirectoryResult(String query, int start, int size) {
        SLogger.dbg(TAG, mSlotId, "onExpiredDirectoryResult timer: " + query + ", "
                + start + ", " + size, LoggerTopic.MODULE);
        // As with bot info, only a window that was searched before is marked; an unknown window
        // already reads as expired.
        mDirectoryResultExpireList.replace(new Pair<>(query, new Pair<>(start, size)), true);
    }

    /**
     * Null map returns false, a missing id returns true and a stored TRUE returns true. The ==
     * check works because autoboxed true and false are the canonical Boolean instances.
     */
    boolean isBotInfoExpired(String chatbotId) {
        if (mBotInfoExpireList == null) {
            SLogger.dbg(TAG, mSlotId, "mBotInfoExpireList is null", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        if (!mBotInfoExpireList.containsKey(chatbotId)) {
            SLogger.dbg(TAG, mSlotId, "isBotInfoExpired: " +chatbotId, LoggerTopic.MODULE);
            return true;
        }

        if (mBotInfoExpireList.get(chatbotId) == Boolean.TRUE) {
            SLogger.dbg(TAG, mSlotId, "isBotInfoExpired: expired for chatbot: " + chatbotId, LoggerTopic.MODULE);
            return true;
        }
        return false;
    }

    /**
     * Same rules as isBotInfoExpired, applied to search windows. A valid window has a side effect:
     * mChatbotList is replaced with ChatBotHelper's stored list for that window, which
     * isValidDirectorySearch then replays.
     */
    boolean isSearchResultExpired(String query, int start, int size) {
        if (mDirectoryResultExpireList == null) {
            SLogger.dbg(TAG, mSlotId, "mDirectoryResultExpireList is null", LoggerTopic.MODULE);
            return false;
        } else if (!mDirectoryResultExpireList.containsKey(new Pair<>(query, new Pair<>(start, size)))) {
            SLogger.dbg(TAG, mSlotId, "isSearchResultExpired, First time trigger", LoggerTopic.MODULE);
            return true;
        } else {
            if (mDirectoryResultExpireList.get(new Pair<>(query, new Pair<>(start, size))) == Boolean.TRUE) {
                SLogger.dbg(TAG, mSlotId, "isSearchResultExpired, expired", LoggerTopic.MODULE);
                return true;
            }
        }
        //Reuse the stored ChatBotList for this search to get chatbot details
        SLogger.dbg(TAG, mSlotId, "isSearchResultExpired, valid result", LoggerTopic.MODULE);
        mChatbotList = ChatBotHelper.getChatBotList(query, start,size);

        return false;
    }


    /**
     * To check whether the chatbot information is valid or expired
     *
     * @param chatbotId chatbot identifier
     * @return true if chatbot information is valid
     */
    @Override
    public boolean isValidBotInfo(String chatbotId) {
        SLogger.dbg(TAG, mSlotId, "isValidBotInfo ChatbotId: " + chatbotId);

        return !isBotInfoExpired(chatbotId);
    }

    /**
     * To check whether the directory search result is valid or expired
     *
     * @param query Key to search
     * @param start The search start index
     * @param size The number of bots requested
     * @return true if search result is valid
     */
    @Override
    public boolean isValidDirectorySearch(String query, int start, int size) {

        SLogger.dbg(TAG, mSlotId, "isValidDirectorySearch, query: " + query + ", start: " +
                start + ", size: " + size);

        if (start < 0 || size < 0) {
            return false;
        }

        // While a request is marked ongoing, true is returned without checking or reporting
        // anything.
        if (mDirectorySearchRequestThrottleHandler.getRequestOngoing()) {
            SLogger.dbg(TAG, mSlotId, "Request already ongoing");
            return true;
        }
        // The flag is raised before the expiry check. On the valid path it is cleared below just
        // before reporting; on the expired path it stays set until an icon download method reports
        // a list.
        mDirectorySearchRequestThrottleHandler.setRequestOngoing(true);

        boolean isSearchResultExpired = isSearchResultExpired(query, start, size);

        if (!isSearchResultExpired) {
            if (mChatbotList != null) {
                HashMap chatbotList = mChatbotList.getChatBotList();
                ArrayList chatbotIdList = new ArrayList(chatbotList.keySet());

                mDirectorySearchRequestThrottleHandler.setRequestOngoing(false);
                mChatBotListener.onBotListSuccess(mChatbotList.getStartIndex(),
                        mChatbotList.getCurrentItemsReturned(),
                        mChatbotList.getTotalItems(),
                        mQuery,
                        chatbotIdList);
            }
        }

        // True means the cached result was used, or that a stored window is valid even when no
        // list was held to report.
        return !isSearchResultExpired;
    }
    /**
     * Reports the flag set around getChatbot in getOneToOneChatbot.
     */
    @Override
    public boolean isRetrievingSessionOngoing() {
        return mRetrievingSessionOngoing;
    }

    /**
     * Duplicates are kept, and since the list is only checked with contains, they change no
     * results.
     */
    @Override
    public void insertInactiveChatbotList(String contact) {
        SLogger.dbg(TAG, mSlotId, "insertInactiveChatbotList contact: " + contact);
        mInactiveChatbotList.add(contact);
    }
}
