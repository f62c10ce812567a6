/*
 * Tracks the live HTTP file transfers of one slot and drives them through changes in RCS
 * registration. Transfers are added and removed one at a time, and removing one that reported more
 * than FtHttp.MAX_FILE_TRANSFER objects starts the next queued transfer. Deregistration notifies
 * every tracked transfer and rearms a one-shot flag. The next registration then calls
 * onRcsRegister on each tracked transfer once; on the TMOUS and ATT operators the next publish
 * completion does this instead.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpHolder;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashSet;
import java.util.Iterator;

public class FtHttpHolder implements IFtHttpHolder {

    /**
     * A raw HashSet, so entries are cast back to IFtHttp, and iteration order does not follow
     * insertion order.
     */
    private final HashSet mFtHttpSet = new HashSet<>();
    private final int mSlotId;
    /**
     * True once transfers have been resumed for the current registration; only onDeregistered
     * clears it.
     */
    private boolean mIsRegisterActionDone = false;

    private static final String TAG = "[FT##]";

    private final Context mContext;

    public FtHttpHolder(Context context, int slotId) {
        this.mContext = context;
        this.mSlotId = slotId;
    }

    /**
     * Add an object in the queue so it can be found later.
     */
    @Override
    public void addEntry(IFtHttp ftHttp)
    {
        if(null != ftHttp) {
            mFtHttpSet.add(ftHttp);
        }
    }

    /**
     * Remove the item from the Holder and resume the next queued operation
     * when the removed item reported more than 3 objects.
     */
    @Override
    public void removeEntry(IFtHttp ftHttp)
    {
        logi("removeEntry");
        int objectCount = ftHttp.getObjectCount();

        // First remove from the HashSet
        mFtHttpSet.remove(ftHttp);

        if (objectCount > FtHttp.MAX_FILE_TRANSFER)
        {
            // Resume the first queued operation found
            for (Iterator i = mFtHttpSet.iterator(); i.hasNext();)
            {
                IFtHttp ft = (IFtHttp) i.next();
                // Only the first QUEUED entry in hash order is resumed; if none is queued, nothing
                // happens.
                if(ft.getFileState() == FileState.QUEUED)
                {
                    ft.resumeQueuedOperation();
                    break;
                }
            }
        }
    }

    @Override
    public void onDeregistered() {

        logi("onDeregistered", LoggerTopic.MODULE);
        mIsRegisterActionDone = false;

        for(Object entry : mFtHttpSet) {
            ((IFtHttp)entry).onRcsDeregister();
        }
    }

    void  onResumeFailedFtHttp() {

        if(mIsRegisterActionDone) {
            logi("No action to do", LoggerTopic.MODULE);
            return;
        }
        // Set before the loop, so a second trigger within the same registration returns early, for
        // example onPublishComplete after onRegistered on other operators.
        mIsRegisterActionDone = true;

        for(Object entry : mFtHttpSet) {
            IFtHttp ftHttp = (IFtHttp) entry;
            logi("State for " + ftHttp.getFile() + " is " + ftHttp.getFileState(), LoggerTopic.MODULE);
            logi("Resuming file transfer for " + ftHttp.getFile(), LoggerTopic.MODULE);
            ftHttp.onRcsRegister();
        }
    }
    @Override
    public void  onPublishComplete() {
        logi("onPublishComplete", LoggerTopic.MODULE);
        onResumeFailedFtHttp();
    }

    @Override
    public void onRegistered() {
        logi("onRegistered", LoggerTopic.MODULE);
        // On these two operators, resumption waits for onPublishComplete instead of running here.
        if (Operators.isMatched(this.mContext, this.mSlotId, Operators.TMOUS) ||
                Operators.isMatched(this.mContext, this.mSlotId, Operators.ATT)) {
            logi("NA operator. Start FT after publish", LoggerTopic.MODULE);
            return;
        }
        onResumeFailedFtHttp();
    }

    private void logi(String msg) {
        SLogger.dbg(TAG, mSlotId, msg);
    }

    private void logi(String msg, LoggerTopic topic) {
        SLogger.dbg(TAG, mSlotId, msg, topic);
    }
}
