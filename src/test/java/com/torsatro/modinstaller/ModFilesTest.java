/*
 * Exercises the mod-installer helpers against the app's storage folders under Robolectric. It
 * covers ModPathUtil's folder layout and FileState rules; FileOps zip, unzip, copy, size, format
 * and delete; and ModCatalog's scan and uninstall. Files are created through write, which makes
 * parent folders first, and each test checks its result on disk or in returned values.
 */
package com.torsatro.modinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 11 and 12 and the mod list: mod states, packing helpers and ModCatalog. */
@RunWith(RobolectricTestRunner.class)
public class ModFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void modFileStateFollowsWhatIsOnDisk() throws Exception {
        File mods = ModPathUtil.getModPath(context);
        assertEquals(new File(mods, "Installs"), ModPathUtil.getInstallsPath(context));
        // Neither a Tank folder nor a Tank pack exists yet, so the state is NoFile.
        assertEquals(ModPathUtil.FileState.NoFile, ModPathUtil.getModFileState(context, "Tank"));
        new File(mods, "Tank").mkdirs();
        assertEquals(ModPathUtil.FileState.Installed, ModPathUtil.getModFileState(context, "Tank"));
        write(new File(mods, "Installs/Tank.modpack"), "");
        // Once Installs holds Tank.modpack, the state is Downloaded even though the Tank folder
        // still exists.
        assertEquals(ModPathUtil.FileState.Downloaded, ModPathUtil.getModFileState(context, "Tank"));

        // Returning null for the external files dir mimics missing storage, and getModFileState
        // then reports NoFolder.
        Context noStorage = new ContextWrapper(context) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertEquals(ModPathUtil.FileState.NoFolder, ModPathUtil.getModFileState(noStorage, "Tank"));
    }

    @Test
    public void zipThenUnzipGivesTheSameTree() throws Exception {
        File base = new File(context.getCacheDir(), "src");
        write(new File(base, "pkg/a.txt"), "alpha");
        write(new File(base, "pkg/deep/b.txt"), "beta");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Entries are named relative to base, so they start with "pkg/". The null progress means
        // no reporting.
        FileOps.zip(Arrays.asList(new File(base, "pkg")), base, zipped, null);

        File dest = new File(context.getCacheDir(), "dest");
        // unzip returns 2 here, one for each file in the tree.
        assertEquals(2, FileOps.unzip(new ByteArrayInputStream(zipped.toByteArray()), dest, null));
        assertEquals("beta", new String(Files.readAllBytes(new File(dest, "pkg/deep/b.txt").toPath()), StandardCharsets.UTF_8));
        // "alpha" and "beta" are 5 and 4 bytes, so the restored tree totals 9.
        assertEquals(9, FileOps.sizeOf(dest));
        // 1536 bytes divided by 1024 gives 1.5, shown with the KB unit.
        assertEquals("1.5 KB", FileOps.formatSize(1536));
        assertTrue(FileOps.deleteRecursive(dest));
        assertFalse(dest.exists());
    }

    @Test
    public void unzipRefusesEntriesOutsideTheFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The "../" entry resolves outside dest, so unzip throws SecurityException and nothing
            // lands in the parent folder.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
        }
        File dest = new File(context.getCacheDir(), "safe");
        try {
            FileOps.unzip(new ByteArrayInputStream(bytes.toByteArray()), dest, null);
            fail();
        } catch (SecurityException expected) {
            assertFalse(new File(context.getCacheDir(), "escaped.txt").exists());
        }
    }

    @Test
    public void cancelStopsTheCopy() throws Exception {
        // A progress that reports cancelled from the start.
        FileOps.Progress cancelled = new FileOps.Progress() {
            public void onProgress(String entry, long done, long total) {
            }

            public boolean isCancelled() {
                return true;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // copy stops before writing any byte and throws InterruptedException, so the output
            // stays empty.
            FileOps.copy(new ByteArrayInputStream(new byte[10]), out, "x", 10, cancelled);
            fail();
        } catch (InterruptedException expected) {
            assertEquals(0, out.size());
        }
    }

    @Test
    public void catalogListsAndUninstalls() throws Exception {
        File mods = ModPathUtil.getModPath(context);
        // The manifest gives only a localized default name, which becomes the display name. The
        // .uinstalled marker ties this folder to its entry and marks it paid.
        write(new File(mods, "umod_Jet/package.json"), "{\"localizedModName\":{\"defaultName\":\"Big Jet\"}}");
        File marker = write(new File(mods, "Installs/Jet.uinstalled"), "");
        // Invalid JSON still lists the folder, using the folder name as display name.
        write(new File(mods, "Broken/package.json"), "not json");
        new File(mods, "NoManifest").mkdirs();
        // An upper-case .UMODPACK in the workshop download cache is listed as a pending paid pack
        // named Boat.
        write(new File(mods, "workshop_local_dl_cache/Boat.UMODPACK"), "12");
        write(new File(mods, "Installs/readme.txt"), "");

        List<ModCatalog.ModEntry> list = ModCatalog.scan(context);
        // Three entries: Jet, Broken and Boat. The folder without a manifest and the readme in
        // Installs are not listed.
        assertEquals(3, list.size());
        assertEquals("Big Jet", list.get(0).displayName);
        assertEquals(marker, list.get(0).marker);
        assertTrue(list.get(0).paid);
        assertEquals("Broken", list.get(1).displayName);
        assertEquals(ModCatalog.State.Pending, list.get(2).state);
        assertTrue(list.get(2).paid);
        assertEquals("Boat", list.get(2).displayName);

        // Uninstalling removes both the mod's folder and its marker.
        assertTrue(ModCatalog.uninstall(list.get(0)));
        assertFalse(new File(mods, "umod_Jet").exists());
        assertFalse(marker.exists());
        assertTrue(ModCatalog.uninstall(list.get(2)));
        // After Jet and the pending Boat pack are removed, a fresh scan leaves only Broken.
        assertEquals(1, ModCatalog.scan(context).size());
    }
}
