/*
 * Empty subclass of WLForegroundService that inherits all of its behavior unchanged.
 */
package com.torberel.mobileenterprise;

import com.worklight.androidgap.WLForegroundService;

public class ForegroundService extends WLForegroundService {

}
