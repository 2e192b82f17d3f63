/*
 * Checked exception through which MobilePushAPI handlers report failures, carrying a message, a
 * wrapped cause, both, or neither.
 */
package com.ibm.mobilepush.cordova;

public class MobilePushAPIException extends Exception {
	public MobilePushAPIException() {
		super();
	}
	
	public MobilePushAPIException(final String message){
		super(message);
	}
	
	public MobilePushAPIException(final Throwable cause){
		super(cause);
	}
	
	public MobilePushAPIException(final String message, final Throwable cause){
		super(message, cause);
	}

	
}
