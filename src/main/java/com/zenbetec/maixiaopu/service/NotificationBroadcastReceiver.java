/*
 * Handles the download notification's broadcasts by action string. A click relaunches the app
 * through its launcher intent. Dismissing the notification stops DownLoadService and sets the
 * application's APK-download-complete flag to true.
 */
package com.zenbetec.maixiaopu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbetec.maixiaopu.model.AppApplication;

/**
 * 下载通知的点击与删除：点击回到应用（下载完成时DownLoadService已自行打开安装界面），删除则停止下载
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("notification_clicked".equals(action)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and then nothing is started.
            if (launch != null) {
                context.startActivity(launch);
            }
        } else if ("notification_cancelled".equals(action)) {
            context.stopService(new Intent(context, DownLoadService.class));
            AppApplication.getInstance().setApkDownloadClomplete(true);
        }
    }
}
