/*
 * Downloads an installer file with AsyncTask. onPreExecute shows the dialog on the UI thread,
 * doInBackground streams the response into the app's files directory and returns null or a failure
 * text, onProgressUpdate moves the bar, and onPostExecute either opens the installer or shows the
 * error. A cancelled task goes to onCancelled instead, which deletes the partial file. apkFile is
 * shared between the background step and those UI callbacks, and AsyncTask makes the background
 * write visible to them.
 */
package com.zaldeto.android.center.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.zaldeto.android.center.constant.CenterConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：进度显示在进度框里，下载完成后打开安装界面，失败时提示
 * 参数：安装包地址；结果：失败原因，成功为 null
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "DownloadTask";

    /**
     * Used for the files directory and to start the installer; since it may not be an Activity,
     * the install intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    private final ProgressDialog progressDialog;
    private File apkFile;

    public DownloadTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used; a null, empty or missing argument ends the task at once with
        // an error text.
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return "下载地址为空";
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            // The timeout constants are longs, and setConnectTimeout and setReadTimeout take int
            // milliseconds.
            connection.setConnectTimeout((int) CenterConstant.CONNECT_TIME_OUT);
            connection.setReadTimeout((int) CenterConstant.READ_TIME_OUT);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "服务器返回 " + connection.getResponseCode();
            }
            // -1 when the server sends no length; progress is then never published and the dialog
            // keeps whatever state the caller gave it.
            long total = connection.getContentLengthLong();

            File dir = new File(getBaseDir(), CenterConstant.APK_PATH);
            if (!dir.exists() && !dir.mkdirs()) {
                return "无法创建目录";
            }
            // A file left by an earlier download with the same name is overwritten.
            apkFile = new File(dir, getFileName(url));

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per chunk; after cancel(), the returned text goes to
                    // onCancelled, not onPostExecute.
                    if (isCancelled()) {
                        return "下载已取消";
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Uses long arithmetic so done * 100 cannot overflow; for 4096000 of
                        // 8192000 bytes this gives 50, and publishing only on change limits
                        // updates to at most 101.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "download failed: " + e);
            // Some exceptions carry no message, so their toString is used to keep the toast from
            // showing "null".
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            // Runs on every exit, including the early returns for a bad status, a missing
            // directory or a cancel.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        dismissDialog();
        if (error != null) {
            ToastUtils.error("下载失败：" + error);
            return;
        }
        // A null error means the stream loop finished, so apkFile was set.
        installApk(apkFile);
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        dismissDialog();
        // apkFile is still null when the cancel came before the file name was chosen, and then
        // there is nothing to delete.
        if (apkFile != null && apkFile.exists()) {
            apkFile.delete();
        }
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 应用自己的外部文件目录，没有外部存储时用内部文件目录 */
    private File getBaseDir() {
        // getExternalFilesDir returns null when shared storage is unavailable.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static String getFileName(URL url) {
        String path = url.getPath();
        // "/files/app-v2.apk" gives "app-v2.apk", while "/download" gives "download" and so falls
        // back to "driver.apk", which keeps the ".apk" name the installer needs.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(".apk") ? name : "driver.apk";
    }

    /**
     * 打开安装界面
     */
    private void installApk(File file) {
        Uri uri;
        try {
            // 本应用的 FileProvider（清单中 AndPermission 的 provider）
            uri = AndPermission.getFileUri(context, file);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-Activity context, and GRANT_READ_URI_PERMISSION lets
        // the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
