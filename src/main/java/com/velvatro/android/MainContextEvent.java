/*
 * Carries the context id string given to EventBusUtils.postMainContextEvent, unchanged.
 */
package com.velvatro.android;

/**
 * A venue's style changed; "main_context" or "null" name the main one.
 */
public class MainContextEvent {
    private final String contextId;

    public MainContextEvent(String contextId) {
        this.contextId = contextId;
    }

    public String getContextId() {
        return contextId;
    }
}
