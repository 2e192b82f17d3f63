/*
 * An immutable value holding one message: all fields are final, are set only in the constructor
 * and have no setters. NotificationDBA changes the read state by updating its stored row, not this
 * object.
 */
package com.ibm.mobilepush.cordova.rn;

/**
 * One inbox message. The dates are ISO 8601 strings and actionType is one of the SDK codes WEB,
 * CST, PHN or NONE.
 */
public class RichNotification {
	private final String mid;
	private final String subject;
	private final String content;
	private final String date;
	private final String expirationDate;
	private final String actionType;
	private final String actionData;
	private final String actionLabel;
	/**
	 * NotificationDBA stores this as 1 or 0, and RNUtils defaults it to true when the server
	 * leaves it out.
	 */
	private final boolean unread;

	/**
	 * Eight of the arguments are Strings, so the compiler cannot catch a swap. Callers pass them
	 * in the order of NotificationDBA.COLUMNS.
	 */
	public RichNotification(String mid, String subject, String content, String date, String expirationDate,
			String actionType, String actionData, String actionLabel, boolean unread) {
		this.mid = mid;
		this.subject = subject;
		this.content = content;
		this.date = date;
		this.expirationDate = expirationDate;
		this.actionType = actionType;
		this.actionData = actionData;
		this.actionLabel = actionLabel;
		this.unread = unread;
	}

	public String getMid() {
		return mid;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionData() {
		return actionData;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public boolean isUnread() {
		return unread;
	}
}
