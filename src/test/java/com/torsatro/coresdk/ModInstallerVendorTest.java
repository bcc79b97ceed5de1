/*
 * Drives ModInstallerVendor end to end. pick opens the installer, takes the document-picker intent
 * the activity started for a result, and feeds back one URI as data or several as ClipData.
 * Installs finish on another thread, so awaitToast idles the main looper and sleeps until a toast
 * differs from the one shown before. Results are read from the Installs folder under the app's
 * external files. The tests cover batch messages, platform and type refusals, the overwrite
 * prompt, installs from a VIEW intent at creation and on a new intent, and normalizeName.
 */
package com.torsatro.coresdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torsatro.coresdk.vendor.ModInstallerVendor;
import com.torsatro.modinstaller.ModInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 4 and 5: installing mods picked by the user or opened with the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ModInstallerVendorTest {
    private CoreSDKActivity activity;
    private File installs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CoreSDKActivity.class).setup().get();
        // getExternalFilesDir creates the folder when missing, so the existence checks and
        // installs.list() below see a real directory and never a null listing.
        installs = activity.getExternalFilesDir(ModInstaller.INSTALLS_DIR);
    }

    private Uri file(String name, String text) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A file URI lets the installer open the content the same way it would open a picked
        // document.
        return Uri.fromFile(file);
    }

    /** Hands the picker's answer back to the game's activity, as the system does. */
    private void pick(Uri... uris) {
        ModInstallerVendor.OpenModInstaller();
        // Popping the started intent means each pick reads the picker just opened and not an
        // earlier one. The action check confirms OpenModInstaller launched the document picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent result = new Intent();
        // One URI goes in the data field. Several go in ClipData, with the first as the clip's
        // initial item under an empty label.
        if (uris.length == 1) {
            result.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            result.setClipData(clip);
        }
        // Routes through the activity's onActivityResult with the picker's request code, which
        // hands the result to ModInstallerVendor.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Idles the UI thread until the worker's summary toast shows. */
    static String awaitToast(String previous) throws InterruptedException {
        // 500 rounds of 10 ms cap the wait at about five seconds before the test fails with "no
        // toast".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            // ShadowToast keeps reporting the latest toast, so only a text different from the one
            // passed in counts as the new summary.
            if (text != null && !text.equals(previous)) {
                return text;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no toast");
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(installs, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pickingOneModInstallsItWithProgressShown() throws Exception {
        pick(file("Tank.modpack", "tank"));
        // The progress dialog is already up right after the result is delivered, before the
        // install finishes.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Installing mods", shadowOf(progress).getTitle());
        assertEquals("Tank.modpack installed", awaitToast("Select the mod files to install"));
        assertEquals("tank", read("Tank.modpack"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void reportsBatchPaidPartialAndNone() throws Exception {
        // "B (1).zip" is stored as B.zip, because the copy suffix is dropped from the name.
        pick(file("A.modpack", "a"), file("B (1).zip", "b"));
        assertEquals("2 mods installed", awaitToast("Select the mod files to install"));
        assertEquals("b", read("B.zip"));

        // This file is never written, so opening it fails and it counts as a failed install
        // without creating a file in Installs.
        Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "Gone.modpack"));
        pick(file("C.modpack", "c"), missing);
        assertEquals("1 mods installed, 1 failed", awaitToast("Select the mod files to install"));
        assertFalse(new File(installs, "Gone.modpack").exists());

        pick(missing);
        assertEquals("No mod was installed", awaitToast("Select the mod files to install"));

        // A .umodpack file gets the paid wording in its summary.
        pick(file("Paid.umodpack", "p"));
        assertEquals("Paid mod Paid.umodpack installed", awaitToast("Select the mod files to install"));
    }

    @Test
    public void refusesForeignPlatformsAndUnknownTypes() throws Exception {
        // Neither file is copied. One carries another platform's name marker and the other has an
        // unsupported extension, and each gets its own toast.
        pick(file("Tank_StandaloneWindows.modpack", "x"), file("notes.txt", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Tank_StandaloneWindows.modpack is built for another platform"));
        assertTrue(ShadowToast.showedToast("notes.txt is not a supported mod file"));
        assertArrayEquals(new String[0], installs.list());
    }

    @Test
    public void overwriteAsksFirstAndCancelKeepsFiles() throws Exception {
        // A file with the same name already in Installs makes the batch ask before overwriting.
        // The prompt counts 1 such file out of the 2 picked.
        Files.write(new File(installs, "Tank.modpack").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        pick(file("Tank.modpack", "new"), file("Other.modpack", "other"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1 of the files are installed already. Overwrite them?", shadowOf(ask).getMessage());
        // Declining cancels the whole batch. The old content stays, and the file that had no
        // conflict is not installed either.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("old", read("Tank.modpack"));
        assertFalse(new File(installs, "Other.modpack").exists());

        pick(file("Tank.modpack", "new"));
        // Accepting lets the install go ahead, and the old content is replaced.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Tank.modpack installed", awaitToast("Select the mod files to install"));
        assertEquals("new", read("Tank.modpack"));
    }

    @Test
    public void openingTheGameWithAModFileInstallsIt() throws Exception {
        // A plain launch with no mod file in its intent installs nothing, so no toast has been
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, file("Opened.modpack", "o"));
        // The VIEW intent's data is the mod file. The activity's creation posts the task that
        // installs it.
        ActivityController<CoreSDKActivity> game = Robolectric.buildActivity(CoreSDKActivity.class, view).setup();
        assertEquals("Opened.modpack installed", awaitToast(null));
        assertEquals("o", read("Opened.modpack"));

        // A new intent replaces the activity's intent and posts the install again, so the second
        // file is installed as well.
        game.newIntent(new Intent(Intent.ACTION_VIEW, file("Next.modpack", "n")));
        assertEquals("Next.modpack installed", awaitToast("Opened.modpack installed"));
    }

    @Test
    public void normalizeNameDropsCopySuffixAndMapsMarkers() {
        // The " (2)" copy suffix right before the extension is dropped.
        assertEquals("Tank.modpack", ModInstaller.normalizeName("Tank (2).modpack"));
        // A .uinstalled name maps to .umodpack, and a .installed name maps to .modpack.
        assertEquals("Tank.umodpack", ModInstaller.normalizeName("Tank (1).uinstalled"));
        assertEquals("Tank.modpack", ModInstaller.normalizeName("Tank.installed"));
        // The suffix is kept when text follows it before the extension.
        assertEquals("Tank (2) x.zip", ModInstaller.normalizeName("Tank (2) x.zip"));
    }
}
