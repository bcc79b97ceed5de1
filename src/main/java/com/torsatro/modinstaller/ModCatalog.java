/*
 * Builds the mod list shown to the user from fixed subfolders of the app's external mods folder.
 * scan calls collectPackages for extracted folders holding a package.json, filling name, author
 * and version through readManifest. It then calls collectQueued for loose archive files and sorts
 * everything by state, then name. uninstall deletes whichever of folder, archive and marker an
 * entry points to. The umod_ folder prefix marks paid packages, and findMarker drops it to find
 * the marker's name.
 */
package com.torsatro.modinstaller;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Scans the on-disk mod layout into a single list of {@link ModEntry}s:
 *  - {@code mods/<pkg>}                  installed package (delete-able)
 *  - {@code mods/workshop/<pkg>}         installed as a workshop dependency (read-only)
 *  - {@code mods/Installs/*.(u)modpack}  package awaiting first extract
 *  - {@code mods/workshop_local_dl_cache/*.(u)modpack} package awaiting first extract
 */
public class ModCatalog {
    public static final String PACKAGE_JSON = "package.json";
    /**
     * Folder-name prefix of paid packages; removed for both the display name and the marker name.
     */
    public static final String PAID_PREFIX = "umod_";
    public static final String WORKSHOP_DIR = "workshop";
    public static final String WORKSHOP_LOCAL_CACHE_DIR = "workshop_local_dl_cache";
    public static final String INSTALLS_DIR = "Installs";
    /**
     * Manifests above 512 KiB are not read, so the folder-derived name stays.
     */
    public static final int MAX_MANIFEST_BYTES = 512 * 1024;

    /**
     * Declaration order is the sort order used in scan: Installed, then Workshop, then Pending.
     */
    public enum State {
        Installed,
        Workshop,
        Pending
    }

    public static class ModEntry {
        public State state;
        public String displayName;
        public String author;
        public int version;
        public boolean paid;
        /** Extracted mod folder; null while {@link State#Pending}. */
        public File folder;
        /** Install marker file in the Installs folder; null when there is none. */
        public File marker;
        /** Downloaded archive; only set while {@link State#Pending}. */
        public File archive;
        /**
         * Bytes on disk: the whole folder tree for extracted packages, the archive length for
         * pending ones.
         */
        public long size;
        /** True when this entry can be uninstalled. */
        public boolean removable;
    }

    /**
     * Returns an empty list, never null, when external storage is unavailable or the mods folder
     * is missing.
     */
    public static List<ModEntry> scan(Context context) {
        List<ModEntry> list = new ArrayList<ModEntry>();
        File base = ModPathUtil.getModPath(context);
        if (base == null || !base.isDirectory()) {
            return list;
        }

        File installs = new File(base, INSTALLS_DIR);
        // Scanning the mods root also lists workshop, Installs and the cache folder, but each is
        // skipped unless it holds a package.json.
        collectPackages(base, State.Installed, true, installs, list);
        // Workshop packages get no marker and are never removable.
        collectPackages(new File(base, WORKSHOP_DIR), State.Workshop, false, null, list);
        collectQueued(installs, list);
        collectQueued(new File(base, WORKSHOP_LOCAL_CACHE_DIR), list);

        Collections.sort(list, new Comparator<ModEntry>() {
            @Override
            public int compare(ModEntry a, ModEntry b) {
                if (a.state != b.state) {
                    return a.state.ordinal() - b.state.ordinal();
                }
                // Both collectors always set displayName, so this comparison never sees null.
                return a.displayName.compareToIgnoreCase(b.displayName);
            }
        });
        return list;
    }

    /** Deletes a package's folder, archive and marker. Returns false for non-removable entries. */
    public static boolean uninstall(ModEntry mod) {
        if (!mod.removable) {
            return false;
        }
        // Each part is attempted even after an earlier one fails, and ok is true only if all
        // succeeded; pending entries have only an archive.
        boolean ok = true;
        if (mod.folder != null && mod.folder.exists()) {
            ok = FileOps.deleteRecursive(mod.folder);
        }
        if (mod.archive != null && mod.archive.exists()) {
            // &= rather than && so the delete still runs when ok is already false.
            ok &= mod.archive.delete();
        }
        if (mod.marker != null && mod.marker.exists()) {
            ok &= mod.marker.delete();
        }
        return ok;
    }

    public static void collectPackages(File folder, State state, boolean removable, File installs, List<ModEntry> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File dir : children) {
            File manifest = new File(dir, PACKAGE_JSON);
            if (!dir.isDirectory() || !manifest.isFile()) {
                continue;
            }
            ModEntry mod = new ModEntry();
            mod.state = state;
            mod.removable = removable;
            // A folder named exactly umod_ gets an empty display name unless the manifest supplies
            // one.
            mod.paid = dir.getName().startsWith(PAID_PREFIX);
            mod.folder = dir;
            // Walks the whole tree on every scan, so cost grows with the number of mods and their
            // files.
            mod.size = FileOps.sizeOf(dir);
            mod.displayName = mod.paid ? dir.getName().substring(PAID_PREFIX.length()) : dir.getName();
            readManifest(manifest, mod);
            if (installs != null) {
                mod.marker = findMarker(installs, dir.getName(), mod.paid);
            }
            out.add(mod);
        }
    }

    public static void collectQueued(File folder, List<ModEntry> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (!file.isFile()) {
                continue;
            }
            // Lower-casing makes the extension test case-insensitive, e.g. Pack.UMODPACK counts as
            // paid, while the display name keeps the original case.
            String name = file.getName().toLowerCase();
            boolean paid = name.endsWith(".umodpack");
            if (!paid && !name.endsWith(".modpack")) {
                continue;
            }
            ModEntry mod = new ModEntry();
            mod.state = State.Pending;
            mod.removable = true;
            mod.paid = paid;
            // Archives are not opened, so the name comes only from the file name without its last
            // extension.
            mod.displayName = stripExtension(file.getName());
            mod.size = file.length();
            mod.archive = file;
            out.add(mod);
        }
    }

    public static void readManifest(File manifest, ModEntry mod) {
        if (manifest.length() > MAX_MANIFEST_BYTES) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(readText(manifest));
            String name = obj.optString("modName", "");
            JSONObject localized = obj.optJSONObject("localizedModName");
            if (localized != null) {
                // A localized defaultName replaces modName, e.g. modName Tank with defaultName Big
                // Tank shows Big Tank; an empty result keeps the folder name.
                name = localized.optString("defaultName", name);
            }
            if (!name.isEmpty()) {
                mod.displayName = name;
            }
            mod.author = obj.optString("author", "");
            mod.version = obj.optInt("modVersion", 0);
        } catch (Exception e) {
            // A parse failure keeps the folder-derived name, leaves author null and version 0, and
            // does not drop the entry.
            Log.w("ModCatalog", "Unreadable manifest at " + manifest.getAbsolutePath(), e);
        }
    }

    public static String readText(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Decodes once at the end, so multi-byte characters split across chunks stay intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static File findMarker(File installs, String packageDirName, boolean paid) {
        // Paid folder umod_Tank looks for Installs/Tank.uinstalled; free folder Tank looks for
        // Installs/Tank.installed.
        String base = paid ? packageDirName.substring(PAID_PREFIX.length()) : packageDirName;
        File marker = new File(installs, base + (paid ? ".uinstalled" : ".installed"));
        return marker.exists() ? marker : null;
    }

    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves names like .modpack unchanged and cuts only the last extension, e.g.
        // a.b.modpack gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
