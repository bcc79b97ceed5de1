/*
 * Registers MediaProvider under the MediaStore authority, so the insert and openFile calls made by
 * GalleryUtil.SaveImage land in an in-memory list and in cache files. The test then checks the
 * stored rows and the copied bytes. Each insert appends a copy of its values and returns a URI
 * whose id is the row index. fileOf maps that id to a cache file, so row 0 and the file for id 0
 * belong to the same saved image. The last test checks MainLogUtil.Debug through ShadowLog.
 */
package com.torsatro.coresdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.torsatro.coresdk.utils.GalleryUtil;
import com.torsatro.coresdk.utils.MainLogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 and 9: saving images to the gallery, and the debug log. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUtilTest {

    /** Stands for the device's media store: keeps inserted rows and their files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Row index equals the id handed out by insert, so rows.get(n) matches the URI with id n.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * When true, insert reports failure by returning null and records nothing.
         */
        boolean refuse;

        File fileOf(Uri row) {
            // parseId reads the URI's last path segment as a number, so each inserted row gets its
            // own file, such as media-0 for the first.
            return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(row));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            // Stores a copy, so later changes the caller makes to its ContentValues cannot alter
            // the recorded row.
            rows.add(new ContentValues(values));
            // The first insert returns id 0 and the second id 1, because the row is added before
            // size is read.
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Write modes such as "w" include the create flag, so the image's bytes are written to
            // a new cache file that the test can read back.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The remaining provider operations are inert stubs; only insert and openFile take
            // part in saving.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity activity;
    private MediaProvider media;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CoreSDKActivity.class).setup().get();
        // Registered after the activity is built, under MediaStore.AUTHORITY, so media URIs used
        // by SaveImage resolve to this provider instance.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private String image(String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    @Test
    public void savesEachImageWithItsTypeAndBytes() throws Exception {
        // A 40000-byte buffer with non-zero first and last bytes. A copy that is truncated or
        // shifted would then fail the array comparison below.
        byte[] png = new byte[40000];
        png[0] = (byte) 0x89;
        png[39999] = 7;
        assertTrue(GalleryUtil.SaveImage(activity, image("a.png", png), "shot.png"));
        // The second image is checked for a JPEG MIME type, so the type is expected to follow the
        // ".jpg" name.
        assertTrue(GalleryUtil.SaveImage(activity, image("b.jpg", new byte[]{1, 2, 3}), "photo.jpg"));

        assertEquals("shot.png", media.rows.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", media.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("image/jpeg", media.rows.get(1).getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The first insert got id 0, so fileOf with id 0 is where the first image's bytes went.
        assertArrayEquals(png, Files.readAllBytes(media.fileOf(Uri.parse("content://media/0")).toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(media.fileOf(Uri.parse("content://media/1")).toPath()));
    }

    @Test
    public void missingFileOrRefusedInsertGivesFalse() throws Exception {
        // A source path that does not exist makes SaveImage return false.
        assertFalse(GalleryUtil.SaveImage(activity, "/no/such/file.png", "x.png"));
        media.refuse = true;
        assertFalse(GalleryUtil.SaveImage(activity, image("c.png", new byte[]{1}), "c.png"));
        // No row was recorded. The first call failed before inserting, and the refused insert adds
        // nothing.
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void debugWritesToTheLog() {
        MainLogUtil.Debug("hello");
        // Debug is expected to write under the tag "MainLogUtil" at debug level.
        assertEquals("hello", ShadowLog.getLogsForTag("MainLogUtil").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("MainLogUtil").get(0).type);
    }
}
