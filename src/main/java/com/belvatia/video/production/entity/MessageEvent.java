package com.belvatia.video.production.entity;

/** Posted on EventBus when the logged-in user changed. */
public class MessageEvent {

    private final boolean refreshUser;

    private MessageEvent(boolean refreshUser) {
        this.refreshUser = refreshUser;
    }

    public static MessageEvent refreshUserEvent() {
        return new MessageEvent(true);
    }

    public boolean isRefreshUser() {
        return refreshUser;
    }
}
