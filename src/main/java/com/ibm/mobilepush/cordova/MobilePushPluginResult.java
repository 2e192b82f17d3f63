/*
 * Holds the result of one push API call: a status, an optional value for OK results and an
 * optional error message, with no setters. The constructor derives the error flag once from the
 * status: ERROR, INVALID_ACTION and JSON_EXCEPTION count as errors, while OK and NO_RESULT do not.
 */
package com.ibm.mobilepush.cordova;

import java.util.HashSet;
import java.util.Set;

public class MobilePushPluginResult {
	
	private static final Set<Status> ERROR_STATUSES;
	
	static {
		ERROR_STATUSES = new HashSet<Status>();
		ERROR_STATUSES.add(Status.ERROR);
		ERROR_STATUSES.add(Status.INVALID_ACTION);
		ERROR_STATUSES.add(Status.JSON_EXCEPTION);
	}
	
	public enum Status {
		OK,
		INVALID_ACTION,
		ERROR,
		NO_RESULT,
		JSON_EXCEPTION
	}
	
	private Status status;
	
	private Object value;
	
	private String errorMessage;
	
	private boolean error;

	public MobilePushPluginResult(Status status, Object value, String errorMessage) {
		this.status = status;
		this.value = value;
		this.errorMessage = errorMessage;
		// A null status gives false, because a HashSet accepts contains(null).
		this.error = ERROR_STATUSES.contains(status);
	}
	
	public Status getStatus() {
		return status;
	}

	public Object getValue() {
		return value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isError() {
		return error;
	}
	
	
}
