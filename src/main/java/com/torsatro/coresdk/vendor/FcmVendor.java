/*
 * Turns the app's push messaging auto-init on in Init, and registers the class with number 9 at
 * initialization.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;

import androidoyunclub.androidoyunclub_2;

import com.google.firebase.messaging.FirebaseMessaging;

public class FcmVendor {
    static {
        androidoyunclub_2.register(9, FcmVendor.class);
    }

    public static void Init(Activity activity) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
