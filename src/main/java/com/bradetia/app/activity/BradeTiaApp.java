/*
 * Sets up app-wide services when the process starts and offers static helpers that every screen
 * uses. onCreate stores the Application in a static field first, then initialises Volley, the
 * image loader, analytics and the Polyv video client. Every static helper reads that field, so
 * none may run before onCreate. The user id, icon and token are cached in static fields and
 * written through to SPUtils. The greenDAO master and session are created lazily and shared by all
 * callers.
 */
package com.bradetia.app.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.greendao.DaoMaster;
import com.bradetia.app.greendao.DaoSession;
import com.bradetia.app.utils.DBHelper;
import com.bradetia.app.utils.Downloader;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.utils.VolleyInstance;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BradeTiaApp extends Application {
	private static Toast toast;
	private static String uid;
	private static String icon;
	private static String token;
	private static String IMEI;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;

	private static Application instance;

	/**
	 * Uses a LIFO task order, so the most recently requested image loads first. The disk cache is
	 * 100 MB (104,857,600 bytes) and the memory cache 80 MB. Threads run at NORM_PRIORITY - 2,
	 * which is 3. This must run before any ImageLoader.getInstance() display call.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(80 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The download folder exists only when external storage is mounted; otherwise f stays null and
	 * null is what setDownloadDir receives.
	 */
	public void initPolyvClient() {
		File f = null;
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			f = new File(Environment.getExternalStorageDirectory().getPath() + "/.lwh_download");
			// mkdir creates only this last folder; its parent is the external storage root.
			if (!f.exists()) {
				f.mkdir();
			}
		}
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		client.setConfig("YOUR_POLYV_CONFIG");
		client.setReadtoken("YOUR_POLYV_READ_TOKEN");
		client.setWritetoken("YOUR_POLYV_WRITE_TOKEN");
		client.initDatabaseService(this);
		client.setUserId("YOUR_POLYV_USER_ID");
		client.setDownloadDir(f);
		client.startService(getApplicationContext());
	}

	/**
	 * One Toast is shared, so a new message replaces the text of the current toast instead of
	 * queuing another.
	 */
	public static void showToast(String msg) {
		if (null == toast) {
			toast = Toast.makeText(instance, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public static void showToast(int res) {
		if (null == toast) {
			toast = Toast.makeText(instance, res, Toast.LENGTH_SHORT);
		} else {
			toast.setText(res);
		}
		toast.show();
	}

	/**
	 * The static value is reused until it is null or empty, and only then reloaded from SPUtils
	 * key "uid"; setUid writes both places so they stay in step. getIcon and getToken follow the
	 * same pattern.
	 */
	public static String getUid() {
		if (TextUtils.isEmpty(uid)) {
			uid = SPUtils.getString(instance, "uid");
		}
		return uid;
	}

	public static void setUid(String uid) {
		BradeTiaApp.uid = uid;
		SPUtils.setString(instance, "uid", uid);
	}

	public static String getIcon() {
		if (TextUtils.isEmpty(icon)) {
			icon = SPUtils.getString(instance, "icon");
		}
		return icon;
	}

	public static void setIcon(String icon) {
		BradeTiaApp.icon = icon;
		SPUtils.setString(instance, "icon", icon);
	}

	public static String getToken() {
		if (TextUtils.isEmpty(token)) {
			token = SPUtils.getString(instance, "token");
		}
		return token;
	}

	public static void setToken(String token) {
		BradeTiaApp.token = token;
		SPUtils.setString(instance, "token", token);
	}

	/**
	 * Overwrites the in-memory uid with whatever is currently stored under "uid".
	 */
	public static void cleanUid() {
		uid = SPUtils.getString(instance, "uid");
	}

	/**
	 * Returns null if the package lookup throws.
	 */
	public static String getVersionName() {
		String versionName = null;
		PackageManager manager = instance.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(instance.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * A null or empty result is not cached, so the device id is asked for again on the next call.
	 */
	public static String getPhoneImei() {
		if (TextUtils.isEmpty(IMEI)) {
			TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = telephonyManager.getDeviceId();
		}
		return IMEI;
	}

	/**
	 * No active network gives false.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Returns -1 when there is no connectivity service or no active network; otherwise it returns
	 * a ConnectivityManager type constant such as TYPE_WIFI.
	 */
	public static int getNetType() {
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return netType;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netType = networkInfo.getType();
		}
		return netType;
	}

	/**
	 * One writable database named "sd.db" is opened on the first call; later calls ignore context.
	 * greenDAO's DevOpenHelper drops and recreates tables when the schema version changes.
	 */
	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "sd.db", null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	/**
	 * The session is created once from the shared master, and later calls return it unchanged.
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * Wraps each cached video still downloading for this course in a Downloader; no such videos
	 * gives an empty list.
	 */
	public static List<Downloader> getDownload(String courseId) {
		List<Downloader> downloaders = new ArrayList<Downloader>();
		List<CacheVideo> list = DBHelper.getInstance(instance).getDownloadingCacheVideo(courseId);
		for (CacheVideo cacheVideo : list) {
			Downloader d = new Downloader(instance, cacheVideo);
			downloaders.add(d);
		}
		return downloaders;
	}

	public static Application getInstance() {
		return instance;
	}

	public static void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else because the static helpers all read instance.
		instance = this;
		VolleyInstance.init(this);
		initImageLoader(getApplicationContext());
		MobclickAgent.openActivityDurationTrack(false);
		initPolyvClient();
	}
}
