/*
 * Groups a list's meta info with its decoded resources. The resource list is handed out and
 * replaced by reference, with no copying.
 */
package com.bravelin.rcsservice.uce;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded list NOTIFY: the list's meta info and its resources.
 */
public class ResourceListInfo {
    private ResourceListMetaInfo mMetaInfo;
    /**
     * Starts empty, so callers can iterate before anything is set.
     */
    private List<ResourceInfo> mResourceInfos = new ArrayList<>();

    public ResourceListMetaInfo getMetaInfo() {
        return mMetaInfo;
    }

    public void setMetaInfo(ResourceListMetaInfo metaInfo) {
        mMetaInfo = metaInfo;
    }

    public List<ResourceInfo> getResourceInfos() {
        return mResourceInfos;
    }

    public void setResourceInfos(List<ResourceInfo> resourceInfos) {
        mResourceInfos = resourceInfos;
    }
}
