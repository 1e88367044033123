/*
 * Static helpers for taking or picking a photo and turning the returned URI into a file path.
 * startCapture makes a timestamped file under an app pictures directory and gives the camera an
 * output URI with request code 0; startPickImage opens an image chooser with request code 1.
 * Results are resolved by getRealPathFromUri or, before Android Q, by reading the remembered
 * captureFile. State is shared through public static fields, so startCapture must run before
 * getCapturedImagePath or the pre-Q branch of prepareImagePath, and imageNamePrefix should be set
 * before prepareImagePath builds convertedImagePath. The rest delete files and look up waybill
 * images by exact name.
 */
package cn.com.dorvotro.logistics.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

@SuppressLint("NewApi")
public class ImageFileUtil {
    /**
     * Set by startCapture: a MediaStore content URI on Q and later, a FileProvider URI on N up to
     * P, and a file URI before N.
     */
    public static Uri captureUri;
    /**
     * Always created by startCapture, but on Q and later the camera is given the MediaStore URI
     * instead, so the captured path is read through captureUri there.
     */
    public static File captureFile;
    /**
     * Output of prepareImagePath: a new name beside the source image; no file is written at that
     * path here.
     */
    public static String convertedImagePath;
    /**
     * Concatenated into convertedImagePath as is; if left null the name contains the text "null".
     */
    public static String imageNamePrefix;
    public static String pictureDir;
    public static String zipImageDir;
    public static boolean pendingFlag = false;

    /**
     * @return 是否转换成功
     */
    public static boolean prepareImagePath(Activity context, Uri uri) {
        // Returns true only when the source file exists and is non-empty; any exception is printed
        // and yields false.
        boolean okFlag = false;

        try {
            if (uri != null) {
                String path;

                // Before Q the uri argument is ignored and the last captured file is used, so a
                // picked gallery image is not resolved on those versions, and a missing
                // startCapture makes captureFile null, which ends in the catch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = getRealPathFromUri(context, uri);
                } else {
                    path = captureFile.getAbsolutePath();
                }
                // Normalized because new File(null) throws; the empty path then fails the check
                // below and shows the toast.
                if (path == null) path = "";
                Log.d("converImagePath", path);

                File file = new File(path);
                if (!TextUtils.isEmpty(path) && file.exists() && file.length() > 0) {
                    // Example: path "/a/pics/123.jpg", prefix "zip_" and time 1000 give
                    // "/a/pics/zip_1000.jpg".
                    String referImageFilePath = path.substring(0, path.lastIndexOf("/")) + "/";
                    convertedImagePath = referImageFilePath + imageNamePrefix + System.currentTimeMillis() + ".jpg";
                    okFlag = true;
                } else {
                    CustomToast customToast = new CustomToast(context);
                    customToast.showMessage("文件不存在，请选择其他图片！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return okFlag;
    }

    /**
     * Inserts an empty row into the external images table when storage is mounted, else the
     * internal one; the returned URI may be null.
     */
    private static Uri insertImageUri(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // SD卡正常状态
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
        } else { // 插入到内置存储
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new ContentValues());
        }
    }

    /**
     * Does nothing for an empty path or a missing file; the result of delete() is ignored.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Scans the directory of existsfilename and deletes every regular file whose absolute path
     * contains filename. Example: existsfilename "/d/pics/a.jpg" and filename "wb_" delete
     * "/d/pics/wb_1.jpg"; because the whole path is matched, a filename that occurs in the
     * directory path deletes every file there.
     */
    public static void deleteFilesContaining(String filename, String existsfilename) {
        if (TextUtils.isEmpty(existsfilename)) return;

        File file = new File(existsfilename);
        if (!file.exists()) {
            return;
        }

        String path = existsfilename.substring(0, existsfilename.lastIndexOf("/") + 1);
        File file1 = new File(path);
        File[] files = file1.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String fileName = files[i].getAbsolutePath();
                if (fileName.contains(filename)) {
                    System.out.println("删除文件：" + fileName);
                    File nowfile = files[i];
                    if (nowfile.exists()) {
                        nowfile.delete();
                    }
                }
            }
        }
    }

    /**
     * Above API 23 photos go under the internal files dir "/pictures", otherwise under the
     * external pictures dir; the directory is created if needed.
     */
    public static void startCapture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > 23) {

            ImageFileUtil.pictureDir = activity.getFilesDir().getPath() + "/pictures";
        } else {
            ImageFileUtil.pictureDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }
        File picDir = new File(ImageFileUtil.pictureDir);
        if (!picDir.exists()) {
            picDir.mkdirs();
        }

        ImageFileUtil.captureFile = new File(pictureDir, System.currentTimeMillis() + ".jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageFileUtil.captureUri = ImageFileUtil.insertImageUri(activity);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileProvider", which must match the
            // provider declared in the manifest.
            ImageFileUtil.captureUri = FileProvider.getUriForFile(activity, activity.getPackageName()
                    + ".fileProvider", captureFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            ImageFileUtil.captureUri = Uri.fromFile(captureFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        // If no camera activity resolves, nothing is launched, but the static capture fields have
        // already been replaced.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 0);
        }
    }

    @SuppressLint("InlinedApi")
    public static void startPickImage(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            activity.startActivityForResult(intent, 1);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 1);
        }
    }


    /**
     * Uses external storage root plus package name when mounted and the internal files dir when
     * removed; in any other storage state it stays empty.
     */
    public static String getZipImageDir(Activity activity) {
        zipImageDir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断是否存在外部存储器，一般是指SD卡
            zipImageDir = Environment.getExternalStorageDirectory().toString() + "/" + activity.getPackageName() + "/pictures/zipImage";
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) { //外部存储被移除时使用内部存储
            zipImageDir = activity.getFilesDir().getPath() + "/" + activity.getPackageName() + "/pictures/zipImage";
        }
        File file = new File(zipImageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return zipImageDir;
    }

    /**
     * Returns "" if no capture was started; on Q and later the path is resolved from the
     * MediaStore URI, otherwise from captureFile.
     */
    public static String getCapturedImagePath(Activity activity) {
        if (ImageFileUtil.captureUri != null) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                return getRealPathFromUri(activity, captureUri);
            } else {
                return captureFile.getAbsolutePath();
            }
        } else {
            return "";
        }
    }

    /**
     * 更据Uri查询对应的column值
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the "_data" column of the first matching row, or returns null when there is no
        // row; the cursor is closed in every case.
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 判断Uri是否是ExternalStorageProvider的
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * 判断Uri是否是DownloadsProvider的
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 判断Uri是否是MediaProvider的
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 判断uri是否是GooglePhotosProvider的
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Resolves a URI to a file path by provider, or returns null. External storage
     * "primary:DCIM/x.jpg" becomes external root + "/DCIM/x.jpg" and non-primary volumes give
     * null. Downloads either strip "raw:" or look up a numeric id, and a non-numeric id gives
     * null. Media "image:42" queries the images table with _id=42. Other content URIs query
     * "_data", except Google Photos, which return the last path segment. File URIs return their
     * path.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // 判断版本是否大于4.4
        final boolean isKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                if (id != null && id.startsWith("raw:")) {
                    // Drops the 4-character "raw:" prefix, leaving the direct path.
                    return id.substring(4);
                }
                final Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }

                return queryDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) { // MediaProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri mediaUri = null;
                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};

                return queryDataColumn(context, mediaUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * 通过Uri获取图片的路径
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        // A null uri gives "", while an unresolvable uri gives null.
        String filename = uri != null ? getRealPathFromUri(context, uri) : "";
        return filename;
    }

    /**
     * 判断图片路径是否为空
     */
    public static boolean isPathEmpty(Activity context, Uri uri) {
        // True for a null uri and for any uri that resolves to null or "".
        String filename = uri != null ? getRealPathFromUri(context, uri) : "";

        return TextUtils.isEmpty(filename);
    }

    /**
     * 查询存储路径下指定名称的运单图片
     */
    public static boolean hasWaybillFile(Context context, String filename, int type) {
        // Only type 0 searches, by exact file name, in the "waybill" folder of the external
        // pictures dir; any other type, an empty name or a missing folder give false.
        if (TextUtils.isEmpty(filename)) return false;

        if (type == 0) { // 判断是否存在文件
            File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(path + "/waybill");
            File[] files = file.listFiles();

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equals(filename)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 查询存储路径下指定命名的运单图片
     */
    public static File findWaybillFile(Context context, String filename, int type) {
        // Same search as hasWaybillFile but returns the matching File, or null.
        if (TextUtils.isEmpty(filename)) return null;

        if (type == 0) { // 判断是否存在文件
            File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(path + "/waybill");
            File[] files = file.listFiles();

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equals(filename)) {
                        return files[i];
                    }
                }
            }
        }

        return null;
    }
}
