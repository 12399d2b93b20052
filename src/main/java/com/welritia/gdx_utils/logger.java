/*
 * Thin wrapper over Android Log.e that marks each message with a fixed prefix.
 */
package com.welritia.gdx_utils;

import android.util.Log;

public class logger {

	public static void e(String TAG, String message) {
		Log.e(TAG,"<<<<<<<<< " + message);
	}

	public static void e(String TAG, String message, Exception e) {
	}

}
