/*
 * Downloads an update APK in the background and shows its progress in a notification. When the
 * file is complete and signed like the running app, it opens the system installer. startDownload
 * queues an intent with the url and version; onHandleIntent, on the worker thread, builds the
 * notification, picks the target file and calls downloadApk. downloadApk streams the body to disk
 * and posts progressRunnable to a main-thread Handler, so downloadedBytes, totalBytes, apkFile and
 * notificationBuilder are written on the worker and read on the main thread. createNotification
 * must run before downloadApk, because later updates and the failure paths reuse the builder it
 * stores.
 */
package com.zenbetec.maixiaopu.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.util.LogUtil;
import com.zenbetec.maixiaopu.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownLoadService extends IntentService {
    /**
     * Formats megabyte sizes with at most two decimals, e.g. 5,767,168 / 1,048,576 = 5.5 gives
     * "5.5".
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("###.##");
    /**
     * onHandleIntent ignores any intent whose action differs from this string.
     */
    private static final String ACTION_DOWNLOAD = "com.xaiomai.xiaomaipu.service.action.download";

    private static final String EXTRA_URL = "com.xaiomai.xiaomaipu.service.extra.PARAM1";
    private static final String EXTRA_VERSION = "com.xaiomai.xiaomaipu.service.extra.VERSION";
    /**
     * Starts this service to download the apk at the given url for the given
     * version. If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startDownload(Context context, String url, String version) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_VERSION, version);
        context.startService(intent);
    }

    private File apkFile;
    /**
     * Used by every notify and cancel call and sent as the "type" extra, so each update replaces
     * the same notification.
     */
    private int notificationId = 2 ;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    /**
     * The field initializer runs when the system constructs the service on the main thread, so
     * posted runnables execute there.
     */
    private Handler handler = new Handler();
    private NotificationManager notificationManager;
    private HttpURLConnection connection;
    private int totalBytes;
    private int downloadedBytes;
    private int BYTES_PER_MB = 1024 * 1024;

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


    }

    @Override
    public void onRebind(Intent intent) {
        downloadedBytes = 0;
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        downloadedBytes = 0;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String version = intent.getStringExtra(EXTRA_VERSION);
                try {
                    // Creates notificationBuilder, which downloadApk and the catch below depend
                    // on; the content text starts as null.
                    notification = createNotification(null,getString(R.string.text_version_update_title));                    
                    notificationManager.notify(notificationId,notification);
                    // For example, version "2.1.0" gives XM_2.1.0.apk, and a missing extra gives
                    // XM_null.apk because concatenating null yields "null".
                    final String apkName = "XM_"+version+".apk";
                    if(StorageUtils.hasExternalStorage()){
                        apkFile = new File(Environment.getExternalStorageDirectory(),apkName);
                    }else{
                        apkFile = new File(Environment.getDownloadCacheDirectory(),apkName);
                    }
                    LogUtil.d("download path:" + apkFile.getAbsolutePath());
                    downloadApk(url);
                }catch (Exception e) {
                    e.printStackTrace();
                    notificationBuilder.setContentText("下载失败");
                    // The completion flag is set on failure as well as on success, so it marks
                    // that the attempt has ended.
                    AppApplication.getInstance()
                            .setApkDownloadClomplete(true);
                    notification = notificationBuilder.build();
                    notificationManager.notify(notificationId, notification);
                }
            }
        }
    }

    /**
     * Builds two one-shot broadcasts to NotificationBroadcastReceiver, one for a tap and one for
     * dismissal, both tagged with notificationId. They share request code 0 but have different
     * actions, so they remain separate PendingIntents. The builder is kept in a field for later
     * edits, with a determinate progress bar starting at 0 of 100.
     */
    private Notification createNotification(String contentText,String title) {
        LogUtil.info("创建通知");
        Intent notificationBroadcast = new Intent(this,
                NotificationBroadcastReceiver.class);
        notificationBroadcast.setAction("notification_clicked");
        notificationBroadcast.putExtra("type", notificationId);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0,
                notificationBroadcast, PendingIntent.FLAG_ONE_SHOT);
        Intent notificationIntent = new Intent(this,
                NotificationBroadcastReceiver.class);
        notificationIntent.setAction("notification_cancelled");
        notificationIntent.putExtra("type", notificationId);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder = new NotificationCompat.Builder(this);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true)
                .setProgress(100,0,false)
                .setLargeIcon(icon).setContentText(contentText)
                .setContentIntent(pIntent).setDeleteIntent(pendingDeleteIntent);

        return notificationBuilder.build();
    }


    /**
     * Only HTTP 404 is reported as a failure here; any other response is read. downloadedBytes is
     * reset first because the same service instance may already have handled an earlier intent.
     */
    public void downloadApk(String url) throws Exception {
        URL downloadUrl = new URL(url);
        LogUtil.info("下载地址:" + url);
        connection = (HttpURLConnection) downloadUrl.openConnection();
        connection.setDoInput(true);
        connection.connect();
        downloadedBytes = 0;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            notificationBuilder.setContentText("下载失败");
            LogUtil.info("安装包下载失败");
            AppApplication.getInstance()
                    .setApkDownloadClomplete(true);
            notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
        } else {
            totalBytes = connection.getContentLength();
            InputStream in = connection.getInputStream();
            BufferedInputStream bin = new BufferedInputStream(in);
            FileOutputStream outputStream = new FileOutputStream(apkFile);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            try {
                int current = 0;
                int length = 0;
                // Reads in 4 KB chunks, and each chunk is written and counted before the progress
                // decision.
                byte[] buffer = new byte[1024 * 4];
                while ((length = bin.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                    downloadedBytes += length;
                    // the file is whole before the last update runs on the main thread
                    if (downloadedBytes == totalBytes) {
                        bos.flush();
                    }
                    // post a progress update roughly every 10 percent and at the end
                    boolean isCurrent = (downloadedBytes * 100L / totalBytes) - 10 >= current;
                    if(current == 0||isCurrent){
                        current = current+10;
                        handler.post(progressRunnable);
                    }else{
                        // Posts the final chunk when the step test fails, so the completion branch
                        // of progressRunnable still runs.
                        if(downloadedBytes == totalBytes){
                            handler.post(progressRunnable);
                        }
                        continue;
                    }
                }
                // Flushes the remaining buffered bytes once the stream ends, including transfers
                // whose count never equals totalBytes.
                bos.flush();
            } finally {
                bos.close();
                outputStream.close();
                bin.close();
                connection.disconnect();
            }
        }

    }

    /**
     * Runs on the main thread and reads the counters as they are when it runs, not as they were
     * when posted.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The percentage uses a long product, because 30,000,000 bytes × 100 would exceed
            // Integer.MAX_VALUE as an int.
            notificationBuilder.setProgress(100, (int) (downloadedBytes * 100L
                    / totalBytes), false);
            String cmpletedSize = sizeFormat.format((double) downloadedBytes
                    / (BYTES_PER_MB));
            String totalSize = sizeFormat.format((double) totalBytes
                    / (BYTES_PER_MB));

            // Only a readable file that passes isSignedLikeThisApp is handed to the installer; in
            // both cases the flag is set and the notification removed.
            if (downloadedBytes == totalBytes) {
                if(apkFile.exists()&&apkFile.canRead()&&isSignedLikeThisApp(apkFile)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Required because the activity is started from a service context rather than
                    // an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
                    startActivity(intent);
                    // After this reset, a later run of the runnable sees 0 bytes and takes the
                    // in-progress branch.
                    downloadedBytes = 0;
                }
                LogUtil.info("安装包下载完成了");
                AppApplication.getInstance()
                        .setApkDownloadClomplete(true);
                notificationBuilder
                        .setContentText("下载完成");
                notificationBuilder.setTicker("下载完成");
                notification = notificationBuilder.build();
                // The completion text is built into notification but never posted; the
                // notification is cancelled instead.
                notificationManager.cancel(notificationId);

            } else {
                // For example, 2,621,440 of 10,485,760 bytes gives "下载中：2.5M/10M" and the ticker
                // "下载25%".
                String text = "下载中：" + cmpletedSize + "M/" + totalSize + "M";
                int percent = (int) (downloadedBytes * 100L / totalBytes);
                String ticker = "下载" + percent + "%";
                notificationBuilder.setTicker(ticker);
                notificationBuilder.setContentText(text);
                notification = notificationBuilder.build();
                notificationManager.notify(notificationId, notification);

            }
        }
    };

    /**
     * Returns true only when the archive parses, has at least one signature, carries this app's
     * package name, and its signature array equals the installed app's element by element in
     * order. NameNotFoundException yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
