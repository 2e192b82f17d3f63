/*
 * Empty subclass, in the app package, of the library's push GCMIntentService that inherits all its
 * behavior.
 */
package com.torberel.mobileenterprise;

public class GCMIntentService extends com.worklight.androidgap.push.GCMIntentService {

}
