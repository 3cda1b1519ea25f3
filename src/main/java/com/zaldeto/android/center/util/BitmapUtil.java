/*
 * Turns base64 text into a Bitmap and saves bitmaps as JPEG to the shared Pictures collection.
 * savePicture normalizes the file name, then picks the MediaStore path on Android 10 and later or
 * a direct file on older versions; both encode through toJpeg and signal any failure by throwing,
 * which savePicture turns into an error toast. The success toast is shown only when no exception
 * escaped.
 */
package com.zaldeto.android.center.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    private BitmapUtil() {
    }

    /**
     * base64 字符串（可带 "data:image/...;base64," 前缀）转成图片
     *
     * @return 无法解码时为 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // For "data:image/png;base64,AAAA" the text after the first comma, "AAAA", is decoded;
        // plain base64 without the "data:" prefix is used unchanged.
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            // Malformed base64 throws IllegalArgumentException and ends up as null; valid base64
            // that is not an image makes decodeByteArray return null without throwing.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "base64ToBitmap: " + e.getMessage());
            return null;
        }
    }

    /**
     * 保存图片到相册（Pictures 目录），结果以提示告知
     *
     * @param fileName 文件名，空时按时间生成
     */
    public static void savePicture(Activity activity, Bitmap bitmap, String fileName) {
        if (activity == null || bitmap == null) {
            ToastUtils.error("保存图片失败");
            return;
        }
        // An empty name becomes "IMG_<millis>.jpg", "receipt" becomes "receipt.jpg", and "a.png"
        // becomes "a.png.jpg", because only a missing ".jpg" suffix is checked.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        } else if (!fileName.endsWith(".jpg")) {
            fileName = fileName + ".jpg";
        }
        // RuntimeException is caught too, so errors such as a SecurityException from storage also
        // end in the failure toast instead of a crash.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveToMediaStore(activity, bitmap, fileName);
            } else {
                saveToPicturesDir(activity, bitmap, fileName);
            }
            ToastUtils.success("图片已保存到相册");
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "savePicture: " + e.getMessage());
            ToastUtils.error("保存图片失败");
        }
    }

    /**
     * The media row is created first, with the name, MIME type and Pictures folder; the bytes are
     * then written through the returned URI.
     */
    private static void saveToMediaStore(Activity activity, Bitmap bitmap, String fileName) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("media store insert failed");
        }
        // Compressing into memory first means the stream gets one complete write.
        byte[] jpeg = toJpeg(bitmap);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("cannot open " + uri);
            }
            out.write(jpeg);
        }
    }

    /**
     * The older route writes directly into the public Pictures directory, which on those Android
     * versions needs the storage write permission.
     */
    private static void saveToPicturesDir(Activity activity, Bitmap bitmap, String fileName) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // A file with the same name in that directory is overwritten.
        File file = new File(dir, fileName);
        byte[] jpeg = toJpeg(bitmap);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        // 通知相册刷新
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Quality 100 keeps the most detail; the whole encoded image is held in memory before it is
     * written.
     */
    private static byte[] toJpeg(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // compress returns false instead of throwing, so the failure is turned into an IOException
        // for the callers' single error path.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer)) {
            throw new IOException("compress failed");
        }
        return buffer.toByteArray();
    }
}
