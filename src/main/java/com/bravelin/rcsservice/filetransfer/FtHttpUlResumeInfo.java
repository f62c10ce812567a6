/*
 * Mutable holder for an upload resume point (start, end and URL), read and written through plain
 * accessors with no checks; unset fields keep Java's defaults of zero and null.
 */
package com.bravelin.rcsservice.filetransfer;

public class FtHttpUlResumeInfo {
    /**
     * An int, unlike the long end, so a start above Integer.MAX_VALUE cannot be stored.
     */
    private int mResumeStart;
    private long mResumeEnd;
    private String mResumeUploadUrl;

    public void setResumeStart(int resumeStart) {
        this.mResumeStart = resumeStart;
    }

    public void setResumeEnd(long resumeEnd) {
        this.mResumeEnd = resumeEnd;
    }

    public void setResumeUploadUrl(String resumeUploadUrl) {
        this.mResumeUploadUrl = resumeUploadUrl;
    }


    public long getResumeEnd() {
        return mResumeEnd;
    }

    public String getResumeUploadUrl() {
        return mResumeUploadUrl;
    }

    public int getResumeStart() {
        return mResumeStart;
    }


}
