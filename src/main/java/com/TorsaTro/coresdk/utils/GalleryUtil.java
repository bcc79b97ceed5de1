/*
 * Declares an image-saving utility whose methods are all native and run outside Java. The static
 * initializer passes the class and the number 6 to androidoyunclub_2.register.
 */
package com.torsatro.coresdk.utils;

import android.app.Activity;

import androidoyunclub.androidoyunclub_2;

import java.io.File;
import java.io.OutputStream;

public class GalleryUtil {
    static {
        // Runs once, at class initialization, before the first call to any native method below.
        androidoyunclub_2.register(6, GalleryUtil.class);
    }

    private static native void Copy(File src, OutputStream output);

    private static native boolean SaveLegacy(Activity activity, File file, String displayName);

    private static native String MimeOf(String name);

    private static native boolean SaveScoped(Activity activity, File file, String displayName);

    public static native boolean SaveImage(Activity activity,
                                           String filePath,
                                           String displayName);

    /**
     * 16 * 1024 = 16384 bytes.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    @SuppressWarnings("unused")
    private static final int STORAGE_REQUEST_CODE = 2048;
}
