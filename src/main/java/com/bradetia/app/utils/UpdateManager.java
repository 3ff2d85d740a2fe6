/*
 * Shows the app-update dialogs, downloads the new APK on a background thread and hands the file to
 * the package installer. update() or updateNow() shows a non-cancelable dialog, and its confirm
 * button opens a progress dialog that starts the download thread. The thread writes the response
 * body to saveFileName and reports through mHandler with DOWN_UPDATE, DOWN_OVER, DOWN_FAIL or
 * DOWN_ERROR. The handler updates or dismisses the dialog and, on DOWN_OVER, launches the install.
 * The progress field is written by the download thread and read by the handler.
 */
package com.bradetia.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("deprecation")
public class UpdateManager {

    // 下载中
    private static final int DOWN_UPDATE = 1;
    // 下载结束
    private static final int DOWN_OVER = 2;
    // 下载失败
    private static final int DOWN_FAIL = 3;
    // 下载出错
    private static final int DOWN_ERROR = 4;

    private static final String savePath = Constant.getExternalStorageDirectory()
            + File.separator + ".bradetia" + File.separator;// 保存apk的文件夹

    /**
     * The file name is fixed, so each download overwrites the APK from the previous one.
     */
    public static final String saveFileName = savePath + "DSW.apk";

    private Context context;
    private ProgressDialog progressDialog;
    private Thread downLoadThread;
    private Update update;

    private int progress;
    /**
     * Checked after every write; once it is true, the copy loop ends early.
     */
    private boolean interceptFlag = false;

    /**
     * The no-argument Handler is bound to the looper of the thread that builds this UpdateManager,
     * so dialog and toast calls run there instead of on the download thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // The handler reads the shared field when the message is handled, so it can
                    // show a value newer than the one current when the message was sent.
                    progressDialog.setProgress(progress);
                    break;
                case DOWN_OVER:
                    progressDialog.dismiss();
                    installApk();
                    break;
                case DOWN_FAIL:
                    progressDialog.dismiss();
                    BradeTiaApp.showToast(R.string.download_fail);
                    break;
                case DOWN_ERROR:
                    progressDialog.dismiss();
                    BradeTiaApp.showToast(R.string.download_error);
                    break;
                default:
                    break;
            }
        };
    };

    public UpdateManager(Context context, Update update) {
        this.update = update;
        this.context = context;
    }

    // 下载更新
    private void showDownloadDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.hint);
        progressDialog.setIcon(android.R.color.transparent);
        progressDialog.setMessage(context.getString(R.string.download_hint));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.incrementProgressBy(1);
        // The maximum of 100 matches the whole-number percentage computed in the download loop.
        progressDialog.setMax(100);
        progressDialog.show();

        // The download starts only after progressDialog is assigned and shown, because every
        // handler message uses it.
        downloadApk();
    }

    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                URL url = new URL(update.updateurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                String apkFile = saveFileName;
                File ApkFile = new File(apkFile);
                // Opening the stream truncates any existing file at this path.
                FileOutputStream fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte[] buf = new byte[1024];

                do {
                    int numRead = is.read(buf);
                    count += numRead;
                    // The float division comes before the cast, so 512000 bytes of 1024000 gives
                    // 0.5 * 100 = 50; integer division would stay at 0 until the download
                    // finished.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at the end of the stream, which sends DOWN_OVER and leaves
                    // the loop; the progress message above has already been sent for this pass.
                    if (numRead <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numRead);
                    // 取消下载
                } while (!interceptFlag);

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }
        }
    };

    private void downloadApk() {
        downLoadThread = new Thread(runnable);
        downLoadThread.start();
    }

    private void installApk() {
        File apkFile = new File(saveFileName);
        // If the file is missing, nothing is installed and no message is shown.
        if (!apkFile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * The dialog has only an update button and cannot be cancelled, so the user cannot decline; it
     * shows update.updatemessage.
     */
    public void updateNow() {
        final Dialog dialog = new Dialog(context, R.style.UpdateDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_now, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        contentTextView.setText(update.updatemessage);

        view.findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        dialog.show();
    }

    public void update(View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.UpdateDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        contentTextView.setText(context.getString(R.string.new_version) + update.version + "\n"
                + context.getString(R.string.now_version) + BradeTiaApp.getVersionName());

        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        View negativeButton = view.findViewById(R.id.negativeButton);
        // The dialog is stored as the button's tag, so the caller's listener can get it from the
        // clicked view and dismiss it.
        negativeButton.setTag(dialog);
        negativeButton.setOnClickListener(onClickListener);

        dialog.show();
    }
}
