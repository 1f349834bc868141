package com.bririrex.app.sdk.bz.update.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.framework.BaseMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.p2p.P2PManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Camera firmware update: finds the latest version on the update server, downloads it and uploads it to the camera. */
public class UpdateMgr extends BaseMgr {

    private static final String TAG = "UpdateMgr";

    /**
     * Sent (arg: the UpdateInfo) when the server has firmware newer than the camera's.
     */
    private static final int MSG_NEW_VERSION = 459009;

    /**
     * Sent (arg: the UpdateInfo) when a version query has ended, answered or not.
     */
    private static final int MSG_VERSION_QUERIED = 459011;

    private static final int CONNECT_TIME_OUT = 5000;
    private static final int READ_TIME_OUT = 15000;
    private static final int UPLOAD_CHUNK_SIZE = 32 * 1024;
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * Receives the package download's progress; read at each callback, so setting it to null
     * stops the reports.
     */
    public volatile AbsDownloadProgressListener uiUpdateFileDownListener;

    /**
     * Receives the upload's progress; read at each callback. Its isInterrupt() stops the upload.
     */
    public volatile UploadProgressListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The one UpdateInfo handed out; changed only on the main thread.
     */
    private final UpdateInfo updateInfo = new UpdateInfo();

    /**
     * The last download and upload started, until their worker ends; guarded by this.
     */
    private Transfer download;
    private Transfer upload;

    /**
     * A transfer's worker. stopped is set by stopDownload / stopUpload; a stopped transfer reports
     * nothing more. The worker waits for the one before it, so two never touch one package.
     */
    private static final class Transfer {
        volatile boolean stopped;
        Thread thread;
        Transfer previous;

        Transfer(Transfer previous, Runnable work, String name) {
            this.previous = previous;
            this.thread = new Thread(work, name);
        }

        void waitForPrevious() {
            Transfer p = previous;
            previous = null;
            if (p != null) {
                try {
                    p.thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * @param context the application context; like every manager's, unused here
     */
    public UpdateMgr(Context context) {
        super();
    }

    /**
     * True when version cur is older than latest. The numbers in each are compared in order
     * ("1.0.9" is older than "1.0.10"; a missing number counts as 0). False when either has no
     * number.
     */
    public static boolean isLower(String cur, String latest) {
        List<String> curNums = numbersOf(cur);
        List<String> latestNums = numbersOf(latest);
        if (curNums.isEmpty() || latestNums.isEmpty()) {
            return false;
        }
        int count = Math.max(curNums.size(), latestNums.size());
        for (int i = 0; i < count; i++) {
            String a = i < curNums.size() ? curNums.get(i) : "0";
            String b = i < latestNums.size() ? latestNums.get(i) : "0";
            int diff = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            if (diff != 0) {
                return diff < 0;
            }
        }
        return false;
    }

    /**
     * The digit runs of a version, without leading zeros.
     */
    private static List<String> numbersOf(String version) {
        List<String> nums = new ArrayList<String>();
        if (version == null) {
            return nums;
        }
        Matcher m = NUMBER.matcher(version);
        while (m.find()) {
            String n = m.group().replaceFirst("^0+(?=\\d)", "");
            nums.add(n);
        }
        return nums;
    }

    /**
     * The latest firmware known; never null (empty fields until the server has answered).
     */
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Asks the update server for its latest firmware on a worker. Then, on the main thread, fills
     * the UpdateInfo and sends 459011; when the server's version is newer than the camera's it
     * also sends 459009 and calls HicarAdasMgr.vUpdateCallBack.
     */
    public void asynUpdateAllUpdateVerInfo() {
        final String url = serverUrl() + "/latest";
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo latest = null;
                try {
                    JSONObject json = new JSONObject(httpGet(url));
                    latest = new UpdateInfo();
                    latest.version = json.optString("version", "");
                    latest.des = json.optString("des", "");
                    latest.fileSize = json.optLong("fileSize", 0);
                    latest.md5 = json.optString("md5", "");
                    latest.fileName = json.optString("fileName", "");
                } catch (IOException e) {
                    VLog.e(TAG, "version query failed: " + e);
                } catch (JSONException e) {
                    VLog.e(TAG, "version query: bad reply: " + e);
                }
                final UpdateInfo answer = latest;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLatest(answer);
                    }
                });
            }
        }, "UpdateMgr-query").start();
    }

    /**
     * Main thread: takes the server's answer (null when there was none) and tells the observers.
     */
    private void applyLatest(UpdateInfo latest) {
        if (latest != null) {
            boolean samePackage = latest.fileName.equals(updateInfo.fileName)
                    && latest.md5.equals(updateInfo.md5);
            updateInfo.version = latest.version;
            updateInfo.des = latest.des;
            updateInfo.fileSize = latest.fileSize;
            updateInfo.md5 = latest.md5;
            updateInfo.fileName = latest.fileName;
            if (!samePackage || updateInfo.localFilePath == null || updateInfo.localFilePath.length() == 0) {
                updateInfo.localFilePath = StorageMgr.CACHE_PATH_TEMP + latest.fileName;
                updateInfo.blockDownSize = "";
            }
            VLog.v(TAG, "latest firmware " + updateInfo.version + " (" + updateInfo.fileSize + " bytes)");
        }
        notifyMessage(MSG_VERSION_QUERIED, updateInfo);
        Device device = P2PManager.device;
        if (latest != null && device != null && isLower(device.version, updateInfo.version)) {
            notifyMessage(MSG_NEW_VERSION, updateInfo);
            VCallBack callBack = HicarAdasMgr.vUpdateCallBack;
            if (callBack != null) {
                callBack.callBack(updateInfo);
            }
        }
    }

    /**
     * True when the package is on the phone at info.localFilePath with the server's size and, for
     * a checkLevel other than 0, its MD5.
     */
    public boolean isUpdateFwCorrect(UpdateInfo info, int checkLevel) {
        if (info == null || info.localFilePath == null || info.localFilePath.length() == 0) {
            return false;
        }
        File file = new File(info.localFilePath);
        if (!file.isFile() || info.fileSize <= 0 || file.length() != info.fileSize) {
            return false;
        }
        if (checkLevel == 0) {
            return true;
        }
        if (info.md5 == null || info.md5.length() == 0) {
            return false;
        }
        try {
            return info.md5.equalsIgnoreCase(md5Of(file));
        } catch (IOException e) {
            VLog.e(TAG, "md5 of " + file + " failed: " + e);
            return false;
        }
    }

    /**
     * Downloads the package from the update server to info.localFilePath on a worker, reporting to
     * uiUpdateFileDownListener. A download already under way goes on and reports there too.
     * A package whose size or MD5 is not the server's is deleted and reported as a download error.
     */
    public void startAsynDownloadAllUpdate() {
        if (updateInfo.localFilePath == null || updateInfo.localFilePath.length() == 0) {
            updateInfo.localFilePath = StorageMgr.CACHE_PATH_TEMP + updateInfo.fileName;
        }
        final UpdateInfo want = new UpdateInfo();
        want.fileName = updateInfo.fileName;
        want.fileSize = updateInfo.fileSize;
        want.md5 = updateInfo.md5;
        want.localFilePath = updateInfo.localFilePath;
        final String url = serverUrl() + "/file/" + urlEncode(want.fileName);
        final Transfer[] task = new Transfer[1];
        synchronized (this) {
            if (download != null && !download.stopped) {
                VLog.v(TAG, "package download already under way");
                return;
            }
            task[0] = new Transfer(download, new Runnable() {
                @Override
                public void run() {
                    task[0].waitForPrevious();
                    runDownload(task[0], url, want);
                }
            }, "UpdateMgr-download");
            download = task[0];
        }
        task[0].thread.start();
    }

    private void runDownload(final Transfer task, String url, final UpdateInfo want) {
        final File target = new File(want.localFilePath);
        File folder = target.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        VLog.v(TAG, "download " + url + " -> " + target);
        final boolean[] finished = new boolean[1];
        final DownloadProgressListener relay = new DownloadProgressListener() {
            private long total = want.fileSize;
            private int lastPercent = -1;

            /**
             * Where to report: nowhere once the download was stopped.
             */
            private AbsDownloadProgressListener ui() {
                return task.stopped ? null : uiUpdateFileDownListener;
            }

            @Override
            public void onStart(long fileSize) {
                if (fileSize > 0) {
                    total = fileSize;
                }
                AbsDownloadProgressListener ui = ui();
                if (ui != null) {
                    ui.onStart(fileSize);
                }
            }

            @Override
            public void onDownloadSize(long size) {
                updateInfo.blockDownSize = String.valueOf(size);
                // One report per whole percent, so a large package does not flood the UI thread.
                int percent = total > 0 ? (int) (size * 100 / total) : -1;
                if (percent == lastPercent && size < total) {
                    return;
                }
                lastPercent = percent;
                AbsDownloadProgressListener ui = ui();
                if (ui != null) {
                    ui.onDownloadSize(size);
                }
            }

            @Override
            public void onFinish(String path) {
                // Checked and reported once downloadFile has returned and the file is closed.
                finished[0] = true;
            }

            @Override
            public void onStopped(String path) {
                VLog.v(TAG, "package download stopped");
                target.delete();
                updateInfo.blockDownSize = "";
                AbsDownloadProgressListener ui = ui();
                if (ui != null) {
                    ui.onStopped(target.getPath());
                }
            }

            @Override
            public void onDownError(TransportException e) {
                VLog.e(TAG, "package download failed: " + e);
                target.delete();
                updateInfo.blockDownSize = "";
                AbsDownloadProgressListener ui = ui();
                if (ui != null) {
                    ui.onDownError(e);
                }
            }

            @Override
            public boolean isInterrupt() {
                AbsDownloadProgressListener ui = uiUpdateFileDownListener;
                return task.stopped || (ui != null && ui.isInterrupt());
            }
        };
        try {
            new HttpDownloader(true, 25).downloadFile(url, target, relay, true);
            if (finished[0] && !task.stopped) {
                if (!isUpdateFwCorrect(want, 1)) {
                    relay.onDownError(new TransportException("package size or md5 differs from the server's"));
                } else {
                    VLog.v(TAG, "package downloaded: " + target);
                    AbsDownloadProgressListener ui = uiUpdateFileDownListener;
                    if (ui != null) {
                        ui.onFinish(target.getPath());
                    }
                }
            }
        } catch (TransportException e) {
            // Already reported through onDownError.
            VLog.v(TAG, "download ended with " + e);
        } catch (RuntimeException e) {
            relay.onDownError(new TransportException(String.valueOf(e)));
        } finally {
            synchronized (this) {
                if (download == task) {
                    download = null;
                }
            }
        }
    }

    /**
     * Stops the package download under way; the partial package is deleted.
     */
    public void stopDownload() {
        synchronized (this) {
            if (download != null) {
                download.stopped = true;
            }
        }
    }

    /**
     * Uploads the downloaded package to the camera on a worker: a POST to
     * http://[ip]:[HTTP_PORT]/upload?name=[fileName], written in chunks. Reports to listener and
     * stops when listener.isInterrupt() or stopUpload. An upload already under way goes on.
     */
    public void uploadDeviceFw(Device device) {
        final String url = "http://" + device.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/upload?name="
                + urlEncode(updateInfo.fileName);
        final File file = new File(updateInfo.localFilePath == null ? "" : updateInfo.localFilePath);
        final Transfer[] task = new Transfer[1];
        synchronized (this) {
            if (upload != null && !upload.stopped) {
                VLog.v(TAG, "package upload already under way");
                return;
            }
            task[0] = new Transfer(upload, new Runnable() {
                @Override
                public void run() {
                    task[0].waitForPrevious();
                    runUpload(task[0], url, file);
                }
            }, "UpdateMgr-upload");
            upload = task[0];
        }
        task[0].thread.start();
    }

    private boolean isUploadInterrupted(Transfer task) {
        UploadProgressListener l = listener;
        return task.stopped || (l != null && l.isInterrupt());
    }

    private void runUpload(Transfer task, String url, File file) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            if (!file.isFile()) {
                throw new FileNotFoundException("no package at " + file);
            }
            long total = file.length();
            VLog.v(TAG, "upload " + file + " (" + total + " bytes) -> " + url);
            UploadProgressListener l = listener;
            if (l != null) {
                l.onStart(total);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[UPLOAD_CHUNK_SIZE];
            long sent = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (isUploadInterrupted(task)) {
                    VLog.v(TAG, "package upload interrupted");
                    return;
                }
                out.write(buf, 0, n);
                sent += n;
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    l = listener;
                    if (l != null) {
                        l.onUploadSize(sent);
                    }
                }
            }
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("camera refused the package: HTTP " + code);
            }
            // The camera answers {"errcode":N,...}; N other than 0 means it did not take the package.
            int errcode = errcodeOf(readBody(conn));
            if (errcode != 0) {
                throw new IOException("camera refused the package: errcode " + errcode);
            }
            if (isUploadInterrupted(task)) {
                return;
            }
            VLog.v(TAG, "package uploaded");
            l = listener;
            if (l != null) {
                l.onFinish(file.getPath());
            }
        } catch (IOException e) {
            if (task.stopped) {
                return;
            }
            VLog.e(TAG, "package upload failed: " + e);
            UploadProgressListener l = listener;
            if (l != null) {
                l.onUpError(e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            synchronized (this) {
                if (upload == task) {
                    upload = null;
                }
            }
        }
    }

    /**
     * Stops the upload under way.
     */
    public void stopUpload() {
        synchronized (this) {
            if (upload != null) {
                upload.stopped = true;
            }
        }
    }

    /**
     * The update server's base URL, without a trailing "/".
     */
    private static String serverUrl() {
        String base = NetworkContast.UPDATE_SERVER_URL == null ? "" : NetworkContast.UPDATE_SERVER_URL;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The "errcode" of a JSON reply; 0 for a reply without one.
     */
    private static int errcodeOf(String reply) {
        try {
            return new JSONObject(reply).optInt("errcode", 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
