/*
 * Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), because it is not served here and the
 * chat needs the vendor's servers. It keeps the config, user and user properties it is given and
 * records which screen was asked for last (FAQs or conversations, with their options); it shows nothing.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {
    public static final String SCREEN_FAQS = "faqs";
    public static final String SCREEN_CONVERSATIONS = "conversations";

    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user;
    private final Map<String, String> userProperties = new HashMap<>();
    private String lastScreen;
    private FaqOptions lastFaqOptions;
    private ConversationOptions lastConversationOptions;
    private final List<RemoteMessage> handledMessages = new ArrayList<>();

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        if (user == null) {
            user = new FreshchatUser();
        }
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) {
        userProperties.putAll(properties);
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = null;
        freshchat.userProperties.clear();
    }

    public static void showFAQs(Context context, FaqOptions options) {
        Freshchat freshchat = getInstance(context);
        freshchat.lastScreen = SCREEN_FAQS;
        freshchat.lastFaqOptions = options;
    }

    public static void showConversations(Context context, ConversationOptions options) {
        Freshchat freshchat = getInstance(context);
        freshchat.lastScreen = SCREEN_CONVERSATIONS;
        freshchat.lastConversationOptions = options;
    }

    /** True only when the message's data has "source" equal to "freshchat". */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public void handleFcmMessage(RemoteMessage message) {
        handledMessages.add(message);
    }

    public FreshchatConfig getConfig() {
        return config;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }

    /** SCREEN_FAQS or SCREEN_CONVERSATIONS, or null when no screen was asked for. */
    public String getLastScreen() {
        return lastScreen;
    }

    public FaqOptions getLastFaqOptions() {
        return lastFaqOptions;
    }

    public ConversationOptions getLastConversationOptions() {
        return lastConversationOptions;
    }

    public List<RemoteMessage> getHandledMessages() {
        return handledMessages;
    }
}
