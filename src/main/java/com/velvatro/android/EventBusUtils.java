/*
 * Wraps the default EventBus for registering, unregistering and posting, and defines two event
 * types. Each post helper wraps its arguments in an event object before posting it.
 */
package com.velvatro.android;

import de.greenrobot.event.EventBus;

/**
 * The app's events on greenrobot's EventBus; subscribers receive them in onEventMainThread.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        // The isRegistered check turns a repeated register into a no-op; EventBus itself rejects a
        // subscriber that is registered twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        // A posted event reaches only the subscribers registered at that moment.
        EventBus.getDefault().post(event);
    }

    /** A venue's style changed ("main_context" or "null" for the main one). */
    public static void postMainContextEvent(String contextId) {
        post(new MainContextEvent(contextId));
    }

    public static void postMenuBarHeight(int height) {
        post(new MenuBarHeightEvent(height));
    }

    /** A message for every page: sent to each as the script event "ch." + key. */
    public static void postPageEvent(String key, String data) {
        // The key goes into PageEvent's url field and the data into its title field.
        post(new PageEvent(key, data));
    }

    /** A sign-in result: the token's text. */
    public static class ContextEvent {
        private final String text;

        public ContextEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class PageEvent {
        private final String url;
        private final String title;

        public PageEvent(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
