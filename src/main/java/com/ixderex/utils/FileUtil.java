/*
 * File helpers that work on paths: they delete files and directory trees, sum file sizes under a
 * directory, free space by deleting the oldest files, make directories, write streams or text to
 * files, and clean file names. The size and cleanup methods share listFiles, which walks
 * subdirectories and returns only regular files, filtered by name suffix. A null or empty path
 * string makes a method return false, 0 or null, or do nothing, rather than throw. The @Keep
 * annotation keeps the class from being removed or renamed when code is shrunk.
 */
package com.ixderex.utils;

import android.support.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件与目录工具: 删除、目录大小、按时间清理、写文件
 */
@Keep
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    public static boolean deleteFile(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; a directory gives false and is left alone.
        return file.isFile() && file.delete();
    }

    public static long getDirLength(String dir) {
        return getDirLength(dir, null);
    }

    public static long getDirLength(File dir) {
        return dir == null ? 0 : getDirLength(dir.getAbsolutePath(), null);
    }

    /**
     * 目录下(含子目录)文件的总字节数; suffix 不为空时只计以它结尾的文件
     */
    public static long getDirLength(String dir, String suffix) {
        long length = 0;
        for (File file : listFiles(dir, suffix)) {
            // Unreadable directories list as empty, so they add 0.
            length += file.length();
        }
        return length;
    }

    public static int removeOldFiles(String dir, long bytes) {
        return removeOldFiles(dir, bytes, null);
    }

    public static int removeOldFiles(File dir, long bytes, String suffix) {
        return dir == null ? 0 : removeOldFiles(dir.getAbsolutePath(), bytes, suffix);
    }

    /**
     * 从最旧的文件删起, 直到删掉至少 bytes 字节; 返回删除的文件数
     */
    public static int removeOldFiles(String dir, long bytes, String suffix) {
        // Works on files only, including those in subdirectories; emptied subdirectories stay in
        // place.
        List<File> files = listFiles(dir, suffix);
        // Oldest first by modification time.
        files.sort(Comparator.comparingLong(File::lastModified));
        int removed = 0;
        long freed = 0;
        for (File file : files) {
            // Checked before each delete, so at least bytes are freed when enough files exist, and
            // bytes of 0 or less deletes nothing. Example: files of 3, 5 and 4 MB, oldest first,
            // with bytes of 6 MB lose the first two, freeing 8 MB.
            if (freed >= bytes) {
                break;
            }
            long length = file.length();
            // A file that cannot be deleted is skipped and not counted.
            if (file.delete()) {
                freed += length;
                removed++;
            }
        }
        LogUtil.d(TAG, "removeOldFiles " + dir + " removed " + removed + " files, " + freed + " bytes");
        return removed;
    }

    public static boolean createNewDirectory(String path) {
        return !TextUtil.isEmpty(path) && createNewDirectory(new File(path));
    }

    /**
     * 目录已存在或创建成功时返回 true
     */
    public static boolean createNewDirectory(File dir) {
        // mkdirs also makes missing parents; the result is false when the path is an existing file
        // or creation fails.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean checkDir(String path) {
        return createNewDirectory(path);
    }

    /**
     * 删除目录及其中的一切
     */
    public static void delDirectory(String path) {
        if (TextUtil.isEmpty(path)) {
            return;
        }
        // clearDir and delDirectory call each other to walk down the tree; on a plain file,
        // clearDir finds no children and the delete below removes the file.
        clearDir(path);
        new File(path).delete();
    }

    /**
     * 清空目录, 目录本身保留
     */
    public static void clearDir(String path) {
        File[] children = TextUtil.isEmpty(path) ? null : new File(path).listFiles();
        if (children == null) {
            return;
        }
        // Deletion failures are ignored, so some entries may remain.
        for (File child : children) {
            if (child.isDirectory()) {
                delDirectory(child.getAbsolutePath());
            } else {
                child.delete();
            }
        }
    }

    /**
     * 删除列表中以 suffix 结尾的文件
     */
    public static void clearFiles(List<String> paths, String suffix) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // A null suffix deletes every path; directories are left alone by deleteFile.
            if (path != null && (suffix == null || path.endsWith(suffix))) {
                deleteFile(path);
            }
        }
    }

    public static String getFileParent(String path) {
        // Gives null for a path with no parent, such as a bare name.
        return TextUtil.isEmpty(path) ? null : new File(path).getParent();
    }

    /**
     * 把流写入文件并关闭流; 返回文件路径, 失败时返回 null
     */
    public static String writeToFile(InputStream in, String path) {
        if (in == null || TextUtil.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // A parent that cannot be made shows up as an IOException when the stream below opens.
        createNewDirectory(file.getParentFile());
        // Declaring in as a resource closes the caller's stream on every path, on success and on
        // failure.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            // Removes the partial file, so a failed write leaves no truncated copy.
            file.delete();
            return null;
        }
    }

    public static boolean writeStringToFile(File file, String text, boolean append) {
        // Text is written as UTF-8, and append false replaces the file's content.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 把文件名中不允许的字符换成 "_"
     */
    public static String filterFileName(String name) {
        // Replaces backslash, slash, : * ? " < > | and CR, LF and tab with "_": "AC/DC: Live"
        // gives "AC_DC_ Live".
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    private static List<File> listFiles(String dir, String suffix) {
        List<File> result = new ArrayList<>();
        // A null listing means the path is not a directory or cannot be read, which gives an empty
        // list.
        File[] children = TextUtil.isEmpty(dir) ? null : new File(dir).listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                result.addAll(listFiles(child.getAbsolutePath(), suffix));
            } else if (suffix == null || child.getName().endsWith(suffix)) {
                result.add(child);
            }
        }
        return result;
    }
}
