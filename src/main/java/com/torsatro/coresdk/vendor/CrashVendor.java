/*
 * Turns the app's crash collection on in Init, and registers the class with number 8 at
 * initialization.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;

import androidoyunclub.androidoyunclub_2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashVendor {

	static {
		androidoyunclub_2.register(8, CrashVendor.class);
	}

	public static void Init(Activity activity) {
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}
}
