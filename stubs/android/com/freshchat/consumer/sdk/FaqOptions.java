/*
 * Stand-in for the Freshchat SDK's FAQ options (com.freshchat.consumer.sdk), because the SDK is not
 * served here and needs the vendor's servers. It keeps the tags, title and filter type it is given.
 */
package com.freshchat.consumer.sdk;

import java.util.List;

public class FaqOptions {
    public enum FilterType {
        CATEGORY
    }

    private List<String> tags;
    private String filteredViewTitle;
    private FilterType filterType;

    public FaqOptions filterByTags(List<String> tags, String filteredViewTitle, FilterType filterType) {
        this.tags = tags;
        this.filteredViewTitle = filteredViewTitle;
        this.filterType = filterType;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }

    public FilterType getFilterType() {
        return filterType;
    }
}
