/*
 * Extracts zip archives into a folder using two similar routines. Each streams every entry through
 * a 4096-byte buffer and passes every output path through checkInsideDir before writing. Both
 * return true only after every entry is written, and false on a missing archive or any
 * IOException, including a rejected entry path. Files written before a failure stay on disk.
 */
package com.meizu.lifekit.utils.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
   
    private static final String TAG = ZipUtil.class.getSimpleName();

    public static boolean unzipFile(File zipfile, String toDir) {
        try {
            FileInputStream fIn = new FileInputStream(zipfile);
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(fIn));
            ZipEntry ze = null;
            try {
                 // getNextEntry moves the stream to the next entry, and read below returns -1 at
                 // that entry's end, so each inner loop copies exactly one entry.
                 while ((ze = zipIn.getNextEntry()) != null) {
                     Log.i(TAG, ze.toString());
                     byte[] buffer = new byte[4096];
                     int count;
                     String filename = ze.getName();
                     // Directory entries are created as folders, and missing parent folders of
                     // file entries are made before writing. checkInsideDir rejects any name whose
                     // canonical path leaves toDir.
                     File outFile = checkInsideDir(new File(toDir + '/'), new File(toDir + '/' + filename));
                     if (ze.isDirectory()) {
                         outFile.mkdirs();
                         continue;
                     }
                     outFile.getParentFile().mkdirs();
                     FileOutputStream fout = new FileOutputStream(outFile);
                     BufferedOutputStream bufferOut = new BufferedOutputStream(fout, 4096);
                     while ((count = zipIn.read(buffer, 0, 4096)) != -1) {
                         bufferOut.write(buffer, 0, count);
                     }
                     bufferOut.flush();
                     bufferOut.close();
                     fout.close();
                 }
                 zipIn.close();
                 fIn.close();
                 // Reached only after all entries are extracted; this early return skips the false
                 // result below.
                 return true;
            } catch(IOException e) {
                 Log.e(TAG, e.getMessage());
            }
        } catch(FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached after any logged exception, such as a FileNotFoundException for a missing
        // zipfile or an IOException from checkInsideDir.
        boolean result = false;
        return  result;
    }

    /**
     * Unlike unzipFile, this creates the target folder and directory entries, and closes the input
     * in finally. Missing parent folders of file entries are created before writing.
     */
    public static boolean unZipFiles(File file, String folder) {
        FileInputStream fInput = null;
        ZipInputStream zipIn = null;
        try {
            fInput = new FileInputStream(file);

            zipIn = new ZipInputStream(
            new BufferedInputStream(fInput));

            ZipEntry zipEntry = null;
            File dir = new File(folder);
            // The target folder is made first so that entries at its top level can be written.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Same per-entry loop as unzipFile, but paths are built with new File(dir, name)
            // rather than by joining strings.
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                Log.i(TAG, zipEntry.toString());
                byte[] buffer = new byte[4096];
                int len;
                String fileNmae = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // checkInsideDir throws an IOException for any name that escapes folder, which
                    // ends the whole extraction with false.
                    File file2 = checkInsideDir(dir, new File(dir, fileNmae));
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                } else {
                    File file1 = checkInsideDir(dir, new File(dir, fileNmae));
                    file1.getParentFile().mkdirs();
                    FileOutputStream fOutput = new FileOutputStream(file1);
                    BufferedOutputStream BufferedOutput = new BufferedOutputStream(fOutput, 4096);
                    while ((len = zipIn.read(buffer, 0, buffer.length)) != -1) {
                        BufferedOutput.write(buffer, 0, len);
                    }
                    BufferedOutput.flush();
                    BufferedOutput.close();
                    fOutput.close();
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Errors on close are only printed, so they never change the value already chosen for
            // return.
            try {
                if (zipIn != null) {
                    zipIn.close();
                }
                if (fInput != null) {
                    fInput.close();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    private static File checkInsideDir(File baseDir, File target) throws IOException {
        // getCanonicalPath resolves ".." and symbolic links, so a name such as "../x" is judged by
        // where it really points.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/out2 from passing as inside
        // /data/out; a path equal to the base itself is also accepted.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + target.getPath());
        }
        return target;
    }

}
