/*
 * Measures and clears app cache by walking directories recursively. getFolderSize adds up file
 * lengths, and deleteDir removes children depth-first before their parent. The external cache
 * counts only while external storage is mounted, and the cache root directories are emptied but
 * kept.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理：应用的内部与外部缓存目录，及指定目录下的文件
 */
public class CacheUtils {

    /** 内部缓存与（存储卡可用时）外部缓存的总大小，如 "12.5KB" */
    public static String getTotalCacheSize(Context context) throws Exception {
        // A null or missing directory adds 0.
        long size = getFolderSize(context.getCacheDir());
        // An unmounted card is skipped; getFolderSize also treats a null external directory as 0.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** 清空内部缓存与（存储卡可用时）外部缓存 */
    public static void clearAllCache(Context context) {
        // false empties each cache directory but leaves the directory in place.
        deleteDir(context.getCacheDir(), false);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir(), false);
        }
    }

    /** 删除目录下的文件（不含子目录与目录本身） */
    public static void deleteFiles(String path) {
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // listFiles returns null when the path is not a readable directory, which leaves nothing
        // to delete.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // Subdirectories are skipped; a file that fails to delete is left without
                    // error.
                    file.delete();
                }
            }
        }
    }

    /** 删除目录下的全部内容，deleteThisPath 为 true 时连同目录本身 */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(path)) {
            deleteDir(new File(path), deleteThisPath);
        }
    }

    private static void deleteDir(File dir, boolean deleteThis) {
        // A null or missing path returns quietly.
        if (dir == null || !dir.exists()) {
            return;
        }
        // Children go first because File.delete fails on a directory that is not empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child, true);
            }
        }
        // Files are always removed. A directory is removed only when deleteThis is true, which
        // every recursive call passes, so only the top directory can survive.
        if (deleteThis || dir.isFile()) {
            dir.delete();
        }
    }

    /**
     * A file counts its length; a directory sums its children recursively.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB: 12800 bytes gives
        // 12800 / 1024 = 12.5 and the unit KB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes show no decimals and larger units show two, rounded half up: 12.5 KB prints
        // "12.50KB", and 800 bytes prints "800B".
        return new BigDecimal(size).setScale(unit == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
