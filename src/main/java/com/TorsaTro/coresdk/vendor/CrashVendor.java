/*
 * Exposes a single native Init that takes an Activity, and registers the class with number 8 at
 * initialization.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;

import androidoyunclub.androidoyunclub_2;

public class CrashVendor {

	static {
		androidoyunclub_2.register(8, CrashVendor.class);
	}

	public static native void Init(Activity activity);
}
