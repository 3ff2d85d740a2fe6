package com.bradetia.app.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.LoginActivity;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Constant {

    // 单个请求成功
    public static final int SUCCESS = 0;
    // 会话过期
    public static final int OVERDUE = -1;
    // 每页条数
    public static final int COUNT = 10;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * The manifest's SERVER_URL meta-data, ending with '/'.
     */
    public static String getServerUrl() {
        Application app = BradeTiaApp.getInstance();
        try {
            return app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Request getRequest(int count, Api... apis) {
        return new Request(count, Arrays.asList(apis));
    }

    public static Request getRequest(Activity activity, int count, Api... apis) {
        return new Request(activity, count, Arrays.asList(apis));
    }

    public static void connect(int method, Request request,
                               Response.Listener<com.bradetia.app.entities.Response> listener,
                               Response.ErrorListener errorListener) {
        connect(method, false, request, listener, errorListener);
    }

    /**
     * Sends the batch to <server>api: POST as the JSON body, GET as the "json" query parameter
     * (Volley sends no body on GET). The reply reaches listener on the main thread.
     */
    public static void connect(int method, boolean shouldCache, Request request,
                               Response.Listener<com.bradetia.app.entities.Response> listener,
                               Response.ErrorListener errorListener) {
        final Gson gson = new Gson();
        String json = gson.toJson(request);
        String url = getServerUrl() + "api";
        if (method == com.android.volley.Request.Method.GET) {
            try {
                url += "?json=" + URLEncoder.encode(json, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            json = null;
        }
        JsonRequest<com.bradetia.app.entities.Response> jsonRequest = new JsonRequest<com.bradetia.app.entities.Response>(
                method, url, json, listener, errorListener) {
            @Override
            protected Response<com.bradetia.app.entities.Response> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(gson.fromJson(new String(response.data, "UTF-8"),
                            com.bradetia.app.entities.Response.class), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        jsonRequest.setShouldCache(shouldCache);
        VolleyInstance.getRequestQueue().add(jsonRequest);
    }

    /**
     * The session has expired: clear it and open the login screen. A null activity (a detached
     * fragment) starts it from the application context.
     */
    public static void reLogin(Activity activity) {
        BradeTiaApp.showToast(R.string.re_login);
        exit();
        if (activity == null) {
            Intent intent = new Intent(BradeTiaApp.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BradeTiaApp.getInstance().startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    // 登录后返回调用者
    public static void login(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("startType", 1);
        activity.startActivity(intent);
    }

    // 退出登录
    public static void exit() {
        BradeTiaApp.setUid("");
        BradeTiaApp.setToken("");
        BradeTiaApp.setIcon("");
    }

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.loading_dialog, null));
        return dialog;
    }

    /**
     * Counts from 10000 up read as tens of thousands, e.g. 12345 -> "1.2万".
     */
    public static String getCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /**
     * time is "yyyy-MM-dd HH:mm[:ss]". Style 1: "HH:mm" today, "昨天 HH:mm" yesterday, else the
     * date; 2: the date; 3: "MM-dd HH:mm". The input comes back unchanged if it does not parse.
     */
    public static String timeFormat(String time, int style) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
        } catch (Exception e) {
            return time;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String day = dayFormat.format(date);
        switch (style) {
            case 1:
                String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
                Calendar calendar = Calendar.getInstance();
                if (day.equals(dayFormat.format(calendar.getTime()))) {
                    return hm;
                }
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (day.equals(dayFormat.format(calendar.getTime()))) {
                    return BradeTiaApp.getInstance().getString(R.string.yesterday) + " " + hm;
                }
                return day;
            case 2:
                return day;
            case 3:
                return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
            default:
                return time;
        }
    }

    // 毫秒转为 mm:ss，满一小时为 HH:mm:ss
    public static String getTime(long ms) {
        long s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        return dp2px(context, dip);
    }

    public static boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    // 删除 Downloader.PATH 下的 name.MP4
    public static void deleteVideo(String name) {
        File file = new File(Downloader.PATH + name + ".MP4");
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean isVideoExists(String name) {
        return new File(Downloader.PATH + name + ".MP4").exists();
    }

    /**
     * The external storage root, or null when it is not mounted.
     */
    public static String getExternalStorageDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    // SD卡可用空间 (MB)
    public static double getAvailableSizeOfSDCard() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / 1024.0 / 1024.0;
    }

    /**
     * Installs the APK that UpdateManager saved. NEW_TASK, since a receiver calls this.
     */
    public static void installApk(Context context) {
        File apkFile = new File(UpdateManager.saveFileName);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
