/*
 * Reacts to the download manager's completion broadcast by opening the finished file in an app
 * that handles its MIME type. Every received action is logged first, and other actions are
 * ignored. Opening and closing the file first checks that it still exists, so a missing download
 * shows a toast instead of a view intent.
 */
package com.valdelix.utilities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.client.Logger;
import app.client.ToastMessages;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.warnWithTag("DownLoadCmplete", action);
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                // Open the downloaded file, or tell the user to run it manually
                if (manager != null) {
                    manager.openDownloadedFile(downloadId).close();
                    // NEW_TASK is needed because a receiver's context has no activity task, and
                    // the read grant lets the viewer open the manager's content URI.
                    context.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(manager.getUriForDownloadedFile(downloadId), manager.getMimeTypeForDownloadedFile(downloadId))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
                } else
                    ToastMessages.showToast(context, "برنامه نمی تواند فایل را نصب کند. لطفا فایل را از مسیر دانلود ها به صورت دستی اجرا کنید", false);
            } catch (FileNotFoundException e) {
                ToastMessages.showToast(context, "فایل دانلود شده یافت نشد", false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
