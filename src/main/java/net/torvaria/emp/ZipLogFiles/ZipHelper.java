/*
 * Packs either a single file or every regular file under a directory tree into one zip archive in
 * a destination folder. The destination folder is created if needed, and an existing archive with
 * the same name is deleted first. zipFileAtPath prepares the destination through createFolder. It
 * then either streams the one file under its last path segment, or hands the open ZipOutputStream
 * to zipSubFolder, which recurses and names entries by their path relative to the source's parent.
 * Copying uses 2048-byte buffers, and I/O failures inside the main try block come back as false
 * rather than being thrown.
 */
package net.torvaria.emp.ZipLogFiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helper to create a zip file.
 */
class ZipHelper {
    static boolean zipFileAtPath(final String sourcePath, final String destinationFolderPath, final String destinationFileName) {
        BufferedInputStream origin;
        FileOutputStream dest;
        FileInputStream fi;
        File fileOrDirectory;
        // createFolder returns null both for a null or empty path and when mkdirs fails, so either
        // case aborts before any file is touched.
        File destFolder = createFolder(destinationFolderPath);
        if (destFolder == null) {
            return false;
        }

        fileOrDirectory = new File(sourcePath);

        try {
            File destZipFile = new File(destFolder, destinationFileName);
            // If an old archive cannot be removed, the method returns false instead of writing
            // over it.
            if (destZipFile.exists()) {
                if (!destZipFile.delete()) {
                    return false;
                }
            }
            dest = new FileOutputStream(destZipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (!fileOrDirectory.isDirectory()) {
                byte[] data = new byte[0x800];
                int count;
                fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, 0x800);
                // The entry name is only the final '/'-separated segment, so "/sdcard/logs/a.txt"
                // is stored as "a.txt".
                ZipEntry entry = new ZipEntry(
                        getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                while ((count = origin.read(data, 0, 0x800)) != -1)
                    out.write(data, 0, count);
                origin.close();
            } else {
                // For source "/sdcard/Tmp", the parent "/sdcard" has length 7, so file
                // "/sdcard/Tmp/x.log" becomes entry "/Tmp/x.log", keeping the source folder name
                // and its leading slash.
                zipSubFolder(out, fileOrDirectory,
                        fileOrDirectory.getParent().length());
            }
            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // file stream beneath it.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void zipSubFolder(final ZipOutputStream out, final File folder,
                                     final int basePathLength) throws IOException {

        int readBytes;
        byte[] data = new byte[0x800];
        // Directories only recurse and add no entry of their own, so empty directories do not
        // appear in the archive.
        for (File entry : folder.listFiles()) {
            if (entry.isDirectory()) {
                zipSubFolder(out, entry, basePathLength);
                continue;
            }
            String unmodifiedFilePath = entry.getPath();
            String relativePath = unmodifiedFilePath
                    .substring(basePathLength);
            FileInputStream fi = new FileInputStream(unmodifiedFilePath);
            BufferedInputStream origin = new BufferedInputStream(fi, 0x800);
            ZipEntry ze = new ZipEntry(relativePath);
            out.putNextEntry(ze);
            while ((readBytes = origin.read(data, 0, 0x800)) != -1) {
                out.write(data, 0, readBytes);
            }
            origin.close();
        }
    }

    private static File createFolder(final String folderPath) {
        if (folderPath != null && !folderPath.isEmpty()) {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    return null;
                }
            }
            return folder;
        }
        return null;
    }

    private static String getLastPathComponent(final String filePath) {
        // A path ending in "/" still yields its last name because split drops trailing empty
        // strings, while "/" alone splits to an empty array and gives "".
        String[] segments = filePath.split("/");
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }
}
