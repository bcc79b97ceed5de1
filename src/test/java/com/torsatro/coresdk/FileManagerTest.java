/*
 * Builds a fake mods tree under the folder ModPathUtil reports, then drives the list dialog from
 * ModInstallerVendor.OpenFileManager through Robolectric shadows. The expected items fix how
 * entries are labelled: a name from package.json or else the folder name, a state, and a byte
 * size. They also fix the order: installed mods first, then workshop mods, then pending packs.
 * Clicking an item and idling the main looper lets the follow-up toast or confirm dialog appear.
 * After an uninstall the list is shown again with one entry fewer.
 */
package com.torsatro.coresdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.torsatro.coresdk.vendor.ModInstallerVendor;
import com.torsatro.modinstaller.ModPathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 6: the list of installed and waiting mods, and uninstalling one. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * mkdirs creates every missing parent, so nested paths like workshop/ship can be written in
     * one call. Its boolean result is ignored, because Files.write fails anyway if the folder is
     * still absent.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static CharSequence[] items(AlertDialog dialog) {
        return shadowOf(dialog).getItems();
    }

    @Test
    public void listsModsAndUninstallsThePickedOne() throws Exception {
        CoreSDKActivity activity = Robolectric.buildActivity(CoreSDKActivity.class).setup().get();
        File mods = ModPathUtil.getModPath(activity);
        // This manifest is 48 bytes and the marker below is empty, which gives the "48 B" in
        // Tank's label. The label also carries the author and "v3" from the manifest.
        write(new File(mods, "tank/package.json"), "{\"modName\":\"Tank\",\"author\":\"Ann\",\"modVersion\":3}");
        write(new File(mods, "Installs/tank.installed"), "");
        // The manifest has no modName, so the label falls back to the folder name without its
        // umod_ prefix and is marked paid. Its size is the 2 bytes of "{}".
        write(new File(mods, "umod_jet/package.json"), "{}");
        write(new File(mods, "workshop/ship/package.json"), "{\"modName\":\"Ship\"}");
        // A ten-byte pack in Installs with no matching folder is listed as Pending with size 10 B.
        write(new File(mods, "Installs/Car.modpack"), "0123456789");

        ModInstallerVendor.OpenFileManager();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mods", shadowOf(list).getTitle());
        assertArrayEquals(new CharSequence[]{
                "jet (Installed), 2 B, paid",
                "Tank (Installed) by Ann v3, 48 B",
                "Ship (Workshop), 18 B",
                "Car (Pending), 10 B"}, items(list));

        // Index 2 is the Ship entry, and workshop mods are refused with a toast instead of a
        // confirm dialog.
        shadowOf(list).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ship is a workshop mod and cannot be removed here", ShadowToast.getTextOfLatestToast());

        ModInstallerVendor.OpenFileManager();
        // The list is opened afresh, and index 1 is Tank, the entry that can be removed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uninstall Tank?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tank uninstalled", ShadowToast.getTextOfLatestToast());
        // Uninstalling deletes both the mod's folder and its marker in Installs.
        assertFalse(new File(mods, "tank").exists());
        assertFalse(new File(mods, "Installs/tank.installed").exists());
        // Four entries minus Tank leaves three. The latest dialog is the list that was shown again
        // after the uninstall.
        assertEquals(3, items(ShadowAlertDialog.getLatestAlertDialog()).length);
    }

    @Test
    public void emptyModsFolderSaysSo() {
        Robolectric.buildActivity(CoreSDKActivity.class).setup();
        ModInstallerVendor.OpenFileManager();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        // With no mods present the dialog shows a message instead of an item list.
        assertEquals("No mods installed", shadowOf(list).getMessage());
    }
}
