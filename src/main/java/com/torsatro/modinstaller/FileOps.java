/*
 * Provides static helpers that walk file trees to measure or delete them, stream bytes with
 * progress, and pack or unpack zip archives. copy, zip and unzip poll a caller-supplied Progress
 * and abort by throwing InterruptedException when it reports cancellation, so callers must treat
 * that exception as a cancel rather than a failure. zip lists regular files up front with
 * collectFiles and names entries with relativePath. unzip resolves each entry against the
 * destination's canonical path before writing. formatSize stands apart and only turns byte counts
 * into display text.
 */
package com.torsatro.modinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Recursive file, size and zip helpers shared by mod packing and unpacking.
 */
public class FileOps {
    /**
     * Chunk size for every read loop here; each call allocates its own buffer of this size, so no
     * buffer is shared between threads.
     */
    public static final int BUFFER_SIZE = 64 * 1024;

    /** Periodic progress updates and cooperative cancellation for long-running operations. */
    public interface Progress {
        /** Called periodically with the entry being processed and cumulative progress so far. */
        void onProgress(String entry, long done, long total);

        /** Return true to abort the operation. */
        boolean isCancelled();
    }

    /** Deletes a file or directory tree. Returns false as soon as something could not be removed. */
    public static boolean deleteRecursive(File file) {
        // Children go first because File.delete only succeeds on an empty directory.
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or missing permission; the children are then
            // skipped and the final delete decides the result.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Stops at the first failure and leaves later siblings in place, so false can
                    // mean a partly deleted tree.
                    if (!deleteRecursive(child)) {
                        return false;
                    }
                }
            }
        }
        // A path that is already gone counts as success, so a missing file returns true.
        return !file.exists() || file.delete();
    }

    /** Total size in bytes of a file or directory tree. */
    public static long sizeOf(File file) {
        // Anything that is not a regular file, including a missing path, falls through; listFiles
        // then returns null and the size is 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Copies a stream to a stream, reporting byte progress. */
    public static void copy(InputStream in, OutputStream out, String name, long total, Progress progress) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int read;
        // InputStream.read blocks until it has at least one byte and returns -1 at end of stream,
        // so > 0 ends the loop only at the end.
        while ((read = in.read(buffer)) > 0) {
            // Cancellation is checked after each chunk is read, so an empty stream never throws
            // and the chunk read just before a cancel is dropped unwritten.
            if (progress != null && progress.isCancelled()) {
                throw new InterruptedException("cancelled");
            }
            out.write(buffer, 0, read);
            done += read;
            if (progress != null) {
                // done counts this stream only; with full 64 KiB reads a 204800-byte copy reports
                // 65536, 131072, 196608, 204800. total is passed through as given and may be 0.
                progress.onProgress(name, done, total);
            }
        }
        // Flushes but closes neither stream; the caller owns both.
        out.flush();
    }

    /** Packs a list of files and directories into a zip stream. */
    public static void zip(List<File> sources, File base, OutputStream out, Progress progress) throws Exception {
        // First collect every regular file, so the total size is known for a real percentage.
        List<File> files = new ArrayList<File>();
        for (File src : sources) {
            collectFiles(src, files);
        }
        // total counts uncompressed file bytes, matching done, which counts bytes read rather than
        // compressed bytes written.
        long total = 0;
        for (File file : files) {
            total += file.length();
        }

        // Closing zos in the finally block also closes out, including after a cancel, so the
        // caller's stream cannot be reused.
        ZipOutputStream zos = new ZipOutputStream(out);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = 0;
            for (File file : files) {
                // Cancellation is checked only between files, so each started file is written to
                // its end before the next check.
                if (progress != null && progress.isCancelled()) {
                    throw new InterruptedException("cancelled");
                }
                // Entry names are relative to base with forward slashes, e.g. base /data/mods and
                // file /data/mods/pkg/a.txt give pkg/a.txt.
                zos.putNextEntry(new ZipEntry(relativePath(base, file)));
                FileInputStream fis = new FileInputStream(file);
                try {
                    int read;
                    while ((read = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, read);
                        done += read;
                        if (progress != null) {
                            // done keeps growing across files, so the percentage covers the whole
                            // archive rather than the current file.
                            progress.onProgress(file.getName(), done, total);
                        }
                    }
                } finally {
                    fis.close();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
        }
    }

    /** Extracts a zip stream into a folder, rejecting entries that escape it. Returns the extracted file count. */
    public static int unzip(InputStream in, File destDir, Progress progress) throws Exception {
        ZipInputStream zis = new ZipInputStream(in);
        int files = 0;
        // The trailing separator makes the prefix test require a true child, so /data/mods2/x does
        // not pass for /data/mods, and an entry naming the folder itself is rejected.
        String destination = destDir.getCanonicalPath() + File.separator;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (progress != null && progress.isCancelled()) {
                    throw new InterruptedException("cancelled");
                }
                File out = new File(destDir, entry.getName());
                // Canonical paths resolve .. and symbolic links, e.g. entry ../x.txt under
                // /data/mods becomes /data/x.txt and aborts the whole extraction; files already
                // written stay on disk.
                if (!out.getCanonicalPath().startsWith(destination)) {
                    throw new SecurityException("Entry outside of the data folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    // Overwrites any existing file of the same name.
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        int read;
                        // Returns -1 at the end of the current entry, not of the archive.
                        while ((read = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, read);
                        }
                    } finally {
                        fos.close();
                    }
                    files++;
                    if (progress != null) {
                        // Progress counts files rather than bytes, and total 0 tells the receiver
                        // that no total is known.
                        progress.onProgress(entry.getName(), files, 0);
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
        // Counts file entries only; directory entries are not included.
        return files;
    }

    /** Human-readable byte count (B, KB, MB, GB). */
    public static String formatSize(long bytes) {
        // Each unit starts at 1024 of the one below, e.g. 1536 gives 1.5 KB and 5368709120 gives
        // 5.00 GB; String.format uses the default locale for the decimal mark.
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024) {
            return String.format("%.1f KB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format("%.1f MB", bytes / (1024f * 1024));
        }
        return String.format("%.2f GB", bytes / (1024f * 1024 * 1024));
    }

    /** Recursively collects every regular file under {@code file} into {@code out}. */
    public static void collectFiles(File file, List<File> out) {
        // A missing path adds nothing, and a directory whose listing fails is skipped without
        // error.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            out.add(file);
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            collectFiles(child, out);
        }
    }

    /**
     * Cuts base's absolute path off the front of file's; a file outside base keeps its full
     * absolute path, e.g. /sdcard/x.txt becomes sdcard/x.txt once the leading slash is removed.
     */
    public static String relativePath(File base, File file) {
        String basePath = base.getAbsolutePath();
        String filePath = file.getAbsolutePath();
        if (filePath.startsWith(basePath)) {
            filePath = filePath.substring(basePath.length());
        }
        // replaceAll takes a regex, and ^/+ removes every slash left at the start after the cut.
        return filePath.replace(File.separatorChar, '/').replaceAll("^/+", "");
    }
}
