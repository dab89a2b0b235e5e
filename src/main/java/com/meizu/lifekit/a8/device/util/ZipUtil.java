package com.meizu.lifekit.a8.device.util;

import com.ixderex.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil{

    /**
     * The tag is taken from a different ZipUtil class in the common utils package, not this one.
     */
    private static final String TAG = com.meizu.lifekit.utils.common.ZipUtil.class.getSimpleName();

    /**
     * 解压zip文件
     * 
     * @param zipPath 要解压的目标文件
     * @param descDir 指定解压目录
     * @return 解压成功：true,否则false
     */
    public static boolean unZipFiles(File zipPath, String descDir) {
        // The outer catch only covers opening the archive; later IO errors return false from the
        // inner catch after the finally closes the streams.
        try {
            int BUFFER = 	4096; // 缓冲区大小
			FileInputStream fis = new FileInputStream(zipPath);
			@SuppressWarnings("resource")
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry;
            String szName = "";
            try {
                File dir = new File(descDir);
                if (!dir.exists()) { // 文件夹不存在，创建
                    dir.mkdirs();
                }
                while ((zipEntry = zis.getNextEntry()) != null) {
                	LogUtil.i(TAG, zipEntry.toString());
                    byte[] buffer = new byte[BUFFER];
                    szName = zipEntry.getName();
                    // skip entries whose path would leave the target directory
                    if (!isInsideDir(dir, new File(dir, szName))) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) { // if folder directory,need to
                                                  // create
                        File file = new File(dir, szName);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        // Missing parent folders are created, so a file entry may come before its
                        // directory entry.
                        File file = new File(dir, szName);
                        file.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                        int readLen = 0;
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so the loop copies exactly one entry.
                        while ((readLen = zis.read(buffer, 0, BUFFER)) != -1) {
                            bos.write(buffer, 0, readLen);
                        }
                        bos.flush();
                        bos.close();
                        fos.close();
                    }
                }
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage());
                return false;
            } finally {
            	try {
            		zis.close();
            		fis.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        // True is reached only if every entry was processed, though entries outside descDir are
        // silently skipped.
        return true;
        
	}

    /**
     * Both paths are canonicalized so "..", "." and symlinks resolve first; an entry like "../x"
     * resolves outside dir and fails the prefix test.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling such as "/data/out2" from passing as inside
        // "/data/out"; an entry that resolves to dir itself is allowed.
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

}
