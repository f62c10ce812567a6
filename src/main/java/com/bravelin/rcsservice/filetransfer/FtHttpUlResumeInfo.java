package com.bravelin.rcsservice.filetransfer;

/**
 * Plain holder for an upload resume range and URL. Start and end are not checked against each
 * other, and fields stay 0 or null until set.
 */
public class FtHttpUlResumeInfo {
    private int mResumeStart;
    private long mResumeEnd;
    private String mResumeUploadUrl;

    public void setResumeStart(int resumeStart) {
        this.mResumeStart = resumeStart;
    }

    public void setResumeEnd(long mResumeEnd) {
        this.mResumeEnd = mResumeEnd;
    }

    public void setResumeUploadUrl(String mResumeUploadUrl) {
        this.mResumeUploadUrl = mResumeUploadUrl;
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
