/*
 * Resolves the app's external mods and Installs folders and classifies one mod by which of its
 * expected files exists. Both path methods return whatever getExternalFilesDir gives, including
 * null when external storage is unavailable.
 */
package com.torsatro.modinstaller;

import android.content.Context;

import java.io.File;

public class ModPathUtil {
    public enum FileState
    {
        NoFolder,
        NoFile,
        Downloaded,
        Installed,
    }
    // return the app's external /mods folder
    public static File getModPath(Context context) {
        return context.getExternalFilesDir("mods");
    }
    public static File getInstallsPath(Context context) {
        return context.getExternalFilesDir("mods/Installs");
    }
    /**
     * A free package still in Installs wins over an extracted folder: if Installs/<name>.modpack
     * and <name> both exist, Downloaded is returned; only the .modpack form is checked.
     */
    public static FileState getModFileState(Context context, String modFolderName)
    {
        final File modsPath = getModPath(context);
        if (modsPath == null || !modsPath.exists())
        {
            return FileState.NoFolder;
        }

        // downloaded package and installed mod folder
        final File modInstallsPackage = new File(modsPath + "/Installs/" + modFolderName + ".modpack");
        final File modInstalledFolder = new File(modsPath + "/" + modFolderName);

        if(modInstallsPackage.exists())
        {
            return FileState.Downloaded;
        }
        else if(modInstalledFolder.exists())
        {
            return FileState.Installed;
        }
        else
        {
            return FileState.NoFile;
        }
    }
}
