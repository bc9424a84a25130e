/*
 * Stand-in for the InMobi SDK's InMobi class, which no registry serves: it keeps the log level and app id.
 */
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public enum LOG_LEVEL { NONE, DEBUG, VERBOSE }

	private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
	private static String appId;

	public static void setLogLevel(LOG_LEVEL level) {
		logLevel = level;
	}

	public static void initialize(Activity activity, String id) {
		appId = id;
	}
}
