/*
 * Shows the cached videos of the course passed in the intent under "course". The videos are read
 * from the database on a single background thread, and a main-looper Handler message with what ==
 * 1 hands the list to the adapter. Tapping a row with download status 0 toggles its Polyv
 * downloader between stop and start; any other status opens a player, and the old player is chosen
 * when a local .MP4 exists at the built path. The top-right button asks for confirmation, then
 * deletes the rows marked for deletion: their files, downloader state and database rows. The
 * course record is dropped once no videos remain.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.bradetia.app.R;
import com.bradetia.app.adapter.DownloadedAdapter;
import com.bradetia.app.greendao.CacheCourse;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.DBHelper;
import com.bradetia.app.utils.Downloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadDetailsActivity extends Activity implements View.OnClickListener {

	private DownloadedAdapter downloadedAdapter;
	private ListView listView;
	private DBHelper helper;
	private List<CacheVideo> downloadedList;
	private CacheCourse cacheCourse;
	private Handler handler;
	private long size = 0;
	private TextView deleteTextView;
	/**
	 * One worker thread runs the database reads in order off the main thread; onDestroy shuts it
	 * down, so getData cannot queue work after that.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private boolean isEdit = false;
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_detail);
		initializeView();
	}

	private void initializeView() {
		helper = DBHelper.getInstance(this);
		// The course extra is dereferenced just below for the title and later for every query, so
		// the activity must be started with it.
		cacheCourse = (CacheCourse) getIntent().getSerializableExtra("course");
		listView = (ListView) findViewById(R.id.listView);
		deleteTextView = (TextView) findViewById(R.id.topRightView);
		deleteTextView.setText(R.string.delete);
		deleteTextView.setBackgroundResource(R.drawable.top_right_selector);
		deleteTextView.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.titleTextView)).setText(cacheCourse.getTitle());
		findViewById(R.id.topLeftView).setOnClickListener(this);
		deleteTextView.setOnClickListener(this);
		// Bound to the main looper so setData runs on the UI thread even though downloadedList is
		// filled on the executor thread.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					downloadedAdapter.setData(downloadedList);
				}
			};
		};
		downloadedAdapter = new DownloadedAdapter(this);
		listView.setAdapter(downloadedAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Status 0 rows are driven through their Polyv downloader; other statuses are
				// opened for playback.
				if (downloadedAdapter.getItem(position).getDownloadStatus() == 0) {
					// A null downloader leaves the row untouched apart from the refresh below.
					PolyvDownloader polyvDownloader = PolyvDownloaderManager
							.getPolyvDownloader(downloadedAdapter.getItem(position).getUrl(), 1);
					if (polyvDownloader != null) {
						if (polyvDownloader.isDownloading()) {
							polyvDownloader.stop();
						} else {
							polyvDownloader.start();
						}
					}
					// Redraws the rows so the row shows the downloader's new state after stop or
					// start.
					downloadedAdapter.notifyDataSetChanged();
				} else {
					CacheVideo cacheVideo = downloadedAdapter.getItem(position);
					// Path is PATH, then course id, then name, with no separator: course id 12 and
					// name "intro" give PATH + "12intro.MP4".
					String videoPath = Downloader.PATH + cacheVideo.getCourseId() + cacheVideo.getName() + ".MP4";
					File file = new File(videoPath);
					if (file.exists()) {
						Intent intent = new Intent(DownloadDetailsActivity.this, VideoPlayOldActivity.class);
						intent.putExtra("video", cacheVideo);
						startActivity(intent);
					} else {
						Intent intent = new Intent(DownloadDetailsActivity.this, VideoPlayActivity.class);
						intent.putExtra("video", cacheVideo);
						startActivity(intent);
					}
				}
			}
		});
		getData();
	}

	private void getData() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Replaces the whole list on the worker thread; the handler reads it only after
				// this message is sent.
				downloadedList = helper.getCacheVideo(cacheCourse.getId());

				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftView:
			finish();
			break;
		case R.id.topRightView: {
			// Selected rows are gathered before the dialog opens and kept final so the
			// positive-button listener deletes exactly this set.
			final List<CacheVideo> cacheVideos = new ArrayList<CacheVideo>();
			for (CacheVideo cacheVideo : downloadedAdapter.getData()) {
				if (cacheVideo.getIsSelectedForDelete()) {
					cacheVideos.add(cacheVideo);
				}
			}
			if (cacheVideos.size() > 0) {
				new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.delete_download_hint)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (CacheVideo cacheVideo : cacheVideos) {
									// Uses the same course id plus name key that builds the
									// playback path above.
									Constant.deleteVideo(cacheVideo.getCourseId() + cacheVideo.getName());
									PolyvDownloader polyvDownloader = PolyvDownloaderManager
											.clearPolyvDownload(cacheVideo.getUrl(), 1);
									if (polyvDownloader != null) {
										polyvDownloader.deleteVideo(cacheVideo.getUrl(), 1);
									}
									helper.deleteCacheVideo(cacheVideo);
									// Keeps the in-memory list in step with the database, so the
									// single setData below shows only the remaining rows.
									downloadedList.remove(cacheVideo);
									// Queries again after each deletion; when the course has no
									// videos left, its course record is removed as well.
									List<CacheVideo> cacheVideoList = helper.getCacheVideo(cacheCourse.getId());
									if (cacheVideoList == null || cacheVideoList.size() == 0) {
										helper.deleteCacheCourse(cacheCourse);
									}

								}
								// One refresh after all deletions rather than one per item; setData hooks
								// the progress listeners again at the rows' new positions.
								downloadedAdapter.setData(downloadedList);
							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			} else {
				// Shown when no row is marked for deletion, so no dialog opens.
				BradeTiaApp.showToast("请选择要删除的视频");
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("download detail");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("download detail");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the executor taking new tasks once the activity is gone.
		executor.shutdown();
	}

}
