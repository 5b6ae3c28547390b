/*
 * Defines the SDK's event constants and tags each one with one of four categories so callers can
 * group events by kind. Each constant hands its category to the constructor, and getType reads it
 * back.
 */
package com.galvano.platform.account.api;

/**
 * Common enum values for SDK
 */
public enum JoypleEvent {
	LOGIN(Type.AUTHORIZATION),
    LOGOUT(Type.AUTHORIZATION),
    WITHDRAW(Type.AUTHORIZATION),
    /**
     * Most profile and friends events come in pairs, and the _FAILED variant shares the category
     * of its success event.
     */
    PROFILE(Type.PROFILE),
    PROFILE_FAILED(Type.PROFILE),
    FIND_PASSWORD(Type.PROFILE),
    FIND_PASSWORD_FAILED(Type.PROFILE),
    UNIQUE_ACCOUNT(Type.PROFILE),
    UNIQUE_ACCOUNT_FAILED(Type.PROFILE),
    EDIT_ACCOUNT(Type.PROFILE),
    EDIT_ACCOUNT_FAILED(Type.PROFILE),
    CHECK_PASSWORD(Type.PROFILE),
    CHECK_PASSWORD_FAILED(Type.PROFILE),
    EDIT_PASSWORD(Type.PROFILE),
    EDIT_PASSWORD_FAILED(Type.PROFILE),
    SEND_AUTH_EMAIL(Type.PROFILE),
    SEND_AUTH_EMAIL_FAILED(Type.PROFILE),
    ENROLL_ACCOUNT(Type.PROFILE),
    ENROLL_ACCOUNT_FAILED(Type.PROFILE),
    FRIENDS(Type.FRIENDS),
    FRIENDS_FAILED(Type.FRIENDS),
    ADD_FRIEND(Type.FRIENDS),
    ADD_FRIEND_FAILED(Type.FRIENDS),
    UPDATE_FRIEND_STATUS(Type.FRIENDS),
    UPDATE_FRIEND_STATUS_FAILED(Type.FRIENDS),
    SEARCH_USERS(Type.FRIENDS),
    SEARCH_USERS_FAILED(Type.FRIENDS),
    INVITED_USERS_COUNT(Type.FRIENDS),
    INVITED_USERS_COUNT_FAILED(Type.FRIENDS),
    /**
     * None of the application events has a _FAILED counterpart.
     */
    MAIN(Type.APPLICATION),
    EMAIL(Type.APPLICATION),
    SHOW_DIALOG(Type.APPLICATION),
    SHOW_ERROR_DIALOG(Type.APPLICATION),
    MAIN_CLOSED(Type.APPLICATION);

    /** Event types. */
    public enum Type {
    	/** Authorization related event. */
        AUTHORIZATION,
        /** Profile related event. */
        PROFILE,
        /** Friends related event. */
        FRIENDS,
        /** Application related event. */
        APPLICATION
    }

    /**
     * Set once per constant by the constructor and never reassigned here.
     */
    private Type type;

    JoypleEvent(Type type) {
        this.type = type;
    }

    /**
     * get event type 
     * @return the type of this event
     */
    public Type getType() {
        // For example, ADD_FRIEND_FAILED.getType() returns FRIENDS.
        return type;
    }
}
