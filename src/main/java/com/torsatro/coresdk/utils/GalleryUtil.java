/*
 * Image-saving utility: copies an image file into the device's gallery, through MediaStore on
 * Android 10 and later and into the public Pictures folder before. The static initializer passes
 * the class and the number 6 to androidoyunclub_2.register.
 */
package com.torsatro.coresdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidoyunclub.androidoyunclub_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * SaveImage rejects paths that are not regular files, then chooses a writer by SDK level. Both
 * writers take the MIME type from MimeOf and stream the bytes through Copy, and they report
 * failure as false. The scoped writer first creates a MediaStore row and then fills it. The legacy
 * writer writes a file directly and afterwards asks the media scanner to index it.
 */
public class GalleryUtil {
    static {
        // Runs once, at class initialization, before the first call to any method below.
        androidoyunclub_2.register(6, GalleryUtil.class);
    }

    /**
     * Reads BUFFER_SIZE chunks until read returns 0 or -1. Only the input stream is closed here;
     * the output stays open because the caller owns and closes it.
     */
    private static void Copy(File src, OutputStream output) {
        try (InputStream in = new FileInputStream(src)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            // Flushing here sends buffered bytes on while any write error is still wrapped below,
            // before the caller's try-with-resources closes the stream.
            output.flush();
        } catch (IOException e) {
            // Wrapping lets both writers catch copy errors in their own catch clauses without Copy
            // declaring IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The target is Pictures/displayName in the public external directory; FileOutputStream
     * truncates an existing file of that name, so it is overwritten.
     */
    private static boolean SaveLegacy(Activity activity, File file, String displayName) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(pictures, displayName);
        try {
            // The mkdirs result is ignored: if the folder cannot be made, opening the stream
            // throws and the method returns false.
            pictures.mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                Copy(file, out);
            }
        } catch (IOException | UncheckedIOException e) {
            // This catches errors from opening or closing the stream as well as the wrapped errors
            // from Copy.
            return false;
        }
        // The scan is reached only after a full copy, so the gallery indexes a finished file; the
        // null callback asks for no completion notice.
        MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()},
                new String[]{MimeOf(displayName)}, null);
        return true;
    }

    /**
     * The check uses the lowercased suffix, so "A.PNG" gives image/png, while ".jpg", ".jpeg" or
     * no extension all fall to image/jpeg.
     */
    private static String MimeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static boolean SaveScoped(Activity activity, File file, String displayName) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, MimeOf(displayName));
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // A null Uri means the insert was refused, and nothing has been written yet.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Copy(file, out);
            return true;
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            return false;
        }
    }

    public static boolean SaveImage(Activity activity,
                                    String filePath,
                                    String displayName) {
        File file = new File(filePath);
        // isFile is false for missing paths and for directories, so neither writer runs for them.
        if (!file.isFile()) {
            return false;
        }
        // Q is Android 10; RELATIVE_PATH, which SaveScoped sets, exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return SaveScoped(activity, file, displayName);
        }
        return SaveLegacy(activity, file, displayName);
    }

    /**
     * 16 * 1024 = 16384 bytes.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    @SuppressWarnings("unused")
    private static final int STORAGE_REQUEST_CODE = 2048;
}
