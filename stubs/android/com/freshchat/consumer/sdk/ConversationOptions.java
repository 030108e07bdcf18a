/*
 * Stand-in for the Freshchat SDK's conversation options (com.freshchat.consumer.sdk), because the SDK is
 * not served here and needs the vendor's servers. It keeps the tags and title it is given.
 */
package com.freshchat.consumer.sdk;

import java.util.List;

public class ConversationOptions {
    private List<String> tags;
    private String filteredViewTitle;

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags = tags;
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }
}
