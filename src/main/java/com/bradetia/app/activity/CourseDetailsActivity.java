/*
 * Shows one course, with a 16:9 video area on top and a three-page pager below holding the chapter
 * list, the details and the questions. On creation it reads the course, chapter, section and clip
 * ids and a resume position from the intent, sends one batched GET for the course detail, clip
 * tree, related courses and tags, and posts a viewed action. successListener builds the Course,
 * turns the stored ids into chapterIndex, sectionIndex and clipIndex, and then either calls
 * playVideo or shows the price panel. playVideo, playNext, playPrevious, download and postProgress
 * all read and move these three shared indices. Orientation follows both taps, tracked by the
 * mClick flags, and a sensor listener that must not undo a rotation the user asked for.
 */
package com.bradetia.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.CourseDetailAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Chapter;
import com.bradetia.app.entities.Clip;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Section;
import com.bradetia.app.fragment.CourseChaptersFragment;
import com.bradetia.app.fragment.CourseDetailFragment;
import com.bradetia.app.fragment.CourseQuestionFragment;
import com.bradetia.app.greendao.CacheCourse;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.DBHelper;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.MediaController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Handles clicks for the back button, the three tab labels and the play overlay registered in
 * initializeView; onClick also has cases for the play, videoView and fullscreen ids.
 */
public class CourseDetailsActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Pager page shown at start and again once the adapter is attached; it stays 0, so the chapter
	 * list shows first.
	 */
	private int currentItem = 0;
	private View back;
	private View detailTextView;
	private View chapterTextView;
	private View questionTextView;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private CourseDetailAdapter adapter;
	
	/**
	 * Id from the "id" intent extra; it is sent with every request and used as the download cache
	 * key.
	 */
	public String courseId;
	private String chapterId;
	private String sectionId;//当前小节编号
	private String clipId;//当前片段编号
	private String courseTitle;
	private String url;
	/**
	 * 0 means not favorited and any other value means favorited; it is flipped only after the
	 * server confirms in favoriteListener.
	 */
	private int hasFavorite;// 是否被收藏
	/**
	 * Comes from preferences (default true) and is forced to true when the intent carries a
	 * chapter id.
	 */
	private boolean isAutoPlay;
	/**
	 * Resume point in whole seconds; onPrepared seeks to it times 1000.
	 */
	private int currentProgress;//当前视频播放位置
	private DBHelper helper;
	/**
	 * Preference that allows downloads over mobile data; download() declares a local of the same
	 * name that hides it.
	 */
	private boolean isDownload;
	/**
	 * These three indices into course.chapters name the clip that is loaded; they start at 0 until
	 * successListener resolves the stored ids.
	 */
	private int chapterIndex;//play用到
	private int sectionIndex;
	private int clipIndex;
	/**
	 * Preference that allows playback when the network is not Wi-Fi.
	 */
	private boolean isPlay;
	private View topView;
	
	
	//视频播放
	private View playView;//包含视频对象和播放空间
	private IjkVideoView videoView;//videoView播放器窗口
	private View video;
	private ImageView defaultImage;
	private int width;
	private Course course;
	private MediaController mediaController;// video播放器控制器
	private View videoLoading;
	private View price;
	private TextView priceTextView;
	private TextView titleTextView;
	/**
	 * Set by the player error listener and cleared in onPrepared; while it is true, onCompletion
	 * neither reports progress nor moves on.
	 */
	private boolean error;
	public List<Course> courses; 
	
	private OrientationEventListener mOrientationListener;
	/**
	 * mIsLand is the orientation this class believes is shown; mClick marks a rotation requested
	 * by a tap or the back key that the sensor has not yet reached; mClickLand and mClickPort are
	 * cleared by a tapped rotation and set again by the sensor.
	 */
	private boolean mIsLand = false;
	private boolean mClick = false;
	private boolean mClickLand = true;
	private boolean mClickPort = true;

	private Dialog loading;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_details);
		initializeView();
	}

	private void initializeView() {
		// Shown before the detail request and dismissed by either the success or the error
		// listener.
		loading = Constant.createLoadingDialog(this);
		helper=DBHelper.getInstance(this);
		courseId = getIntent().getStringExtra("id");
		// Each extra may be missing; without "chapterID", successListener falls back to the
		// course's last played chapter, section, clip and position.
		chapterId=getIntent().getStringExtra("chapterID");
		sectionId=getIntent().getStringExtra("sectionId");
		clipId=getIntent().getStringExtra("clipId");
		currentProgress=getIntent().getIntExtra("position", 0);
		isPlay=SPUtils.getBoolean(this, "play", false);
		isDownload=SPUtils.getBoolean(this, "download", false);
		isAutoPlay=SPUtils.getBoolean(this, "autoPlay", true);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		back = findViewById(R.id.topLeftView);
		detailTextView = findViewById(R.id.detailTextView);
		chapterTextView = findViewById(R.id.chapterTextView);
		questionTextView = findViewById(R.id.questionTextView);
		topView=findViewById(R.id.topView);
		
		// 播放视频
		playView = findViewById(R.id.playView);//视频区域
		videoView = (IjkVideoView) findViewById(R.id.videoView); // 播放器
		chapterTextView = findViewById(R.id.chapterTextView);//章节
		video = findViewById(R.id.video);//视频外部覆盖
		defaultImage = (ImageView) findViewById(R.id.image);//默认图片
		price=findViewById(R.id.price);
		price.setVisibility(View.GONE);
		videoLoading = findViewById(R.id.loading);
		mediaController = new MediaController(this,true,true,true,true);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setMediaBufferingIndicator(videoLoading);
		videoView.setVideoLayout(3);
		priceTextView=(TextView) findViewById(R.id.priceTextView);
		titleTextView=(TextView)findViewById(R.id.titleTextView);

		// Order matters: index 0 is cast to CourseChaptersFragment and index 1 to
		// CourseDetailFragment throughout this class, so reordering breaks those casts.
		fragments = new ArrayList<Fragment>();
		fragments.add(new CourseChaptersFragment());// 课程目录
		fragments.add(new CourseDetailFragment());
		fragments.add(new CourseQuestionFragment());

		// The adapter is attached only after the detail response arrives, in successListener.
		adapter = new CourseDetailAdapter(getSupportFragmentManager(),fragments);
		// A limit of 5 covers all three pages, so none is destroyed while swiping.
		viewPager.setOffscreenPageLimit(5);

		back.setOnClickListener(this);
		detailTextView.setOnClickListener(this);
		questionTextView.setOnClickListener(this);
		chapterTextView.setOnClickListener(this);
		playView.setOnClickListener(this);//点击播放

		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_default_course)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Highlights the tab label for the starting page; later swipes update it through
		// onPageSelected.
		setTab(currentItem);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		
		// Each callback sets mClick and clears the matching mClickLand or mClickPort, as the
		// fullscreen tap does, so the sensor listener waits until the device physically matches
		// the request.
		mediaController.setScreenChangeListener(new MediaController.OnScreenChangeListener() {
			
			@Override
			public void onLandscape() {
				mClick = true;
				mIsLand = false;
				mClickPort = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			@Override
			public void onPortrait() {
				mClick = true;
				mIsLand = true;
				mClickLand = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		
		mediaController.setPreNextListener(new MediaController.OnPreNextListener() {
			
			@Override
			public void onPrevious() {
				playPrevious();
			}
			
			@Override
			public void onNext() {
				playNext();
			}
		});
		
		mediaController.setFavoriteListener(new MediaController.OnFavoriteListener() {
			
			@Override
			public void onFavorite() {
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login(CourseDetailsActivity.this);
				} else {
					favorite();
				}
			}
		});
		
		mediaController.setDownloadListener(new MediaController.OnDownloadListener() {
			
			@Override
			public void onDownload() {
				download();
			}
		});
		
		// The clip's progress is posted before playNext moves the indices, because postProgress
		// reads the current ids.
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if (!error) {
					postProgress();
					playNext();
				}
			}
		});
		
		videoView.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
			
			@Override
			public boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason) {
				BradeTiaApp.showToast(errorReason.toString());
				return false;
			}
		});

		// The flag keeps onCompletion from reporting progress or moving to the next clip after a
		// failure.
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				error=true;
				return false;
			}
		});

		width = Constant.getScreenWidth(this);
		// 布局、视图提前加载，宽度已经确定
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 9 / 16);// 手动设置窗口比例16:9
		video.setLayoutParams(lp);
		defaultImage.setVisibility(View.VISIBLE);

		loading.show();
		getCourseDetail();//获取课程详情
		// The result of postLook is ignored; only errors reach a listener.
		postLook();//是否浏览

		// The sensor listener stays enabled until onDestroy.
		startListener();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			// A pause also reports progress, so the server keeps the point where the user stopped.
			case R.id.play:
				if(videoView.isPlaying()){
					videoView.pause();
					postProgress();//暂停以后记录播放进度
				}else{
					videoView.start();
				}
				break;
			case R.id.videoView:
			// The current orientation flips, and the flag for the new side is cleared so the
			// sensor listener does not rotate back before the device is turned.
			case R.id.fullscreen:
				mClick = true;
				if (!mIsLand) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mIsLand = true;
					mClickLand = false;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mIsLand = false;
					mClickPort = false;
				}
				break;
			case R.id.topLeftView:
				finish();
				break;
			case R.id.chapterTextView:// tab章节目录
				setTab(0);
				viewPager.setCurrentItem(0,false);
				break;
			case R.id.detailTextView:// tab课程详情
				setTab(1);
				viewPager.setCurrentItem(1,false);
				break;
			case R.id.questionTextView:// tab问道提问
				setTab(2);
				viewPager.setCurrentItem(2,false);
				break;
			case R.id.playView://播放视频
				// Resumes the clip that successListener resolved, or the last one played.
				playVideo(chapterIndex,sectionIndex,clipIndex);// 有播放记录继续播放
				break;
			default:
				break;
		}
	}

	private void download() {
		// Login comes first; on a mobile network the download preference must also be on.
		if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
			Constant.login(CourseDetailsActivity.this);// 跳转到登陆界面
			return;
		}
		if (BradeTiaApp.getNetType() == ConnectivityManager.TYPE_MOBILE
				&& !isDownload) {
			BradeTiaApp.showToast(R.string.no_wifi_download);
			return;
		}
		// This overwrites the shared sectionId that postProgress reports, and uses the chosen
		// section, not the clip; the url is whatever playVideo loaded last.
		sectionId = course.chapters.get(chapterIndex).sections.get(sectionIndex).sectionid;//拿到点击的小节ID，拿小节中的视频URL下载
		final String name = course.chapters.get(chapterIndex).sections.get(sectionIndex).sectiontitle;//小节标题作为视频名称
		// The database is asked for this course and section under the key courseId plus the
		// section title.
		boolean isDownload = DBHelper.getInstance(this).isVideoDownload(courseId, sectionId, courseId+ name);// 当前选中的视频是否已经下载
		if (isDownload) {
			BradeTiaApp.showToast(R.string.already_download);//已经下载
			return;
		}
		
		// The callback runs after the video info loads; it saves a CacheVideo row with zero
		// progress and status 0, keyed by sectionId, then starts the downloader for the same url.
		// The value 1 passed to getFilesize is also passed to getPolyvDownloader.
		Video.loadVideo(url, new Video.OnVideoLoaded() {
			
			@Override
			public void onloaded(Video video) {
				final CacheVideo cacheVideo = new CacheVideo();
				cacheVideo.setUid(BradeTiaApp.getUid());
				cacheVideo.setCompleteSize(0);
				cacheVideo.setCourseId(courseId);
				cacheVideo.setDownloadStatus(0);
				cacheVideo.setEndPos(0);
				cacheVideo.setSize((int)video.getFilesize(1));
				cacheVideo.setId(sectionId);
				cacheVideo.setName(name);
				cacheVideo.setStartPos(0);
				cacheVideo.setUrl(url);
				helper.saveCacheVideo(cacheVideo);
				CacheCourse cacheCourse = helper.getCacheCourse(courseId);
				// A CacheCourse is built only when none exists, with count "1"; an existing row is
				// saved back unchanged.
				if (cacheCourse == null) {
					cacheCourse = new CacheCourse();
					cacheCourse.setIcon(course.courseimg);
					cacheCourse.setId(course.courseid);
					cacheCourse.setTitle(course.title);
					cacheCourse.setCount(String.valueOf(1));
					cacheCourse.setUid(BradeTiaApp.getUid());
				}
				helper.saveCacheCourse(cacheCourse);
				PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(url, 1);
				polyvDownloader.start();
				BradeTiaApp.showToast(R.string.add_download);

			}
		});
	}

	/** 设置tab */
	private void setTab(int position) {
		// Marks exactly one tab label as selected; a position outside 0 to 2 changes nothing.
		switch (position) {
			case 0:
				chapterTextView.setSelected(true);
				detailTextView.setSelected(false);
				questionTextView.setSelected(false);
				break;
			case 1:
				chapterTextView.setSelected(false);
				detailTextView.setSelected(true);
				questionTextView.setSelected(false);
				break;
			case 2:
				chapterTextView.setSelected(false);
				detailTextView.setSelected(false);
				questionTextView.setSelected(true);
				break;
			default:
				break;
		}
	}

	public void playVideo(int chapter, int section, int clip) {
	
		if (course != null) {
			// Only the very first clip plays free on an unbought paid course; e.g. price 9.9,
			// isbuy 0 and indices (0,0,1) show the price panel with "9.90" plus the currency
			// string, while (0,0,0) plays.
			if(course.price!=0&&course.isbuy==0&&!(chapter==0&&section==0&&clip==0)){
				if(videoView.isPlaying()){
					videoView.pause();
				}
				defaultImage.setVisibility(View.VISIBLE);
				playView.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				priceTextView.setText(String.format("%.2f",course.price)+getString(R.string.yuan));
				price.setVisibility(View.VISIBLE);
				return;
			}
			// 非WiFi网络且不允许移动网络播放
				if (ConnectivityManager.TYPE_WIFI != BradeTiaApp.getNetType()
						&& !isPlay) {
					BradeTiaApp.showToast(R.string.no_wifi);
					return;
				}
				
				// Only the sizes are checked here; callers must pass indices that exist.
				if(course.chapters==null||course.chapters.size()==0||(course.chapters.get(chapter).sections.size()==0)||(course.chapters.get(chapter).sections.get(section).clips.size()==0)){
					return;
				}
				
				// While playing, picking the clip that plays does nothing. Otherwise the old clip's
				// position is stored in seconds, and the new clip's stored position becomes the
				// resume point.
				if (videoView.isPlaying()) {
					// 点击的视频是播放中的，直接返回
					if (chapter == chapterIndex && section == sectionIndex && clip == clipIndex)
						return;
					
					// The player reports milliseconds, so e.g. 95400 ms is stored as 95.
					course.chapters.get(chapterIndex).sections.get(sectionIndex).clips.get(clipIndex).position = videoView.getCurrentPosition() / 1000;
					// 更新界面
					postProgress();
					((CourseChaptersFragment) fragments.get(0)).refresh(chapterIndex, sectionIndex);
					// The new clip's stored position becomes the seek target; when the same clip
					// is reloaded while paused, neither branch runs and currentProgress keeps its
					// earlier value, such as the intent position.
					currentProgress=course.chapters.get(chapter).sections.get(section).clips.get(clip).position;
				} else if (chapter != chapterIndex || section != sectionIndex || clip != clipIndex) {
					course.chapters.get(chapterIndex).sections.get(sectionIndex).clips.get(clipIndex).position = videoView.getCurrentPosition() / 1000;
					postProgress();
					((CourseChaptersFragment) fragments.get(0)).refresh(chapterIndex, sectionIndex);
					currentProgress=course.chapters.get(chapter).sections.get(section).clips.get(clip).position;
				}
				
				// The indices move only after the old clip has been saved and reported.
				sectionIndex = section;
				chapterIndex = chapter;
				clipIndex = clip;
				defaultImage.setVisibility(View.GONE);
				price.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				playView.setVisibility(View.GONE);
				((CourseChaptersFragment) fragments.get(0)).playing(chapter, section);
				// For is_polyv == 1 the clip's polyv_vid goes to setVid, and otherwise its url is
				// parsed; either way url keeps the value that download() later loads.
				if(course.chapters.get(chapter).sections.get(section).is_polyv==1){
					url = course.chapters.get(chapter).sections.get(section).clips.get(clip).polyv_vid;
					videoView.setVid(url);
				}else {
					url = course.chapters.get(chapter).sections.get(section).clips.get(clip).url;
					videoView.setVideoURI(Uri.parse(url));
				}
				// These ids are what postProgress sends for the clip now loaded.
				chapterId=course.chapters.get(chapter).chapterid;
				sectionId = course.chapters.get(chapter).sections.get(section).sectionid;
				clipId=course.chapters.get(chapter).sections.get(section).clips.get(clip).clipid;
				// The listener is replaced on every call, so it always sees the latest
				// currentProgress.
				videoView.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(IMediaPlayer mp) {
						error=false;
						mediaController.refreshFavorite(hasFavorite);
						// It seeks only if more than one second would remain, e.g. duration 300000
						// ms is 300 s: a resume point of 299 leaves 1 and plays from the start,
						// while 298 seeks to 298000.
						if(currentProgress>0&&videoView.getDuration()/1000-currentProgress>1){
							videoView.seekTo(currentProgress*1000);
						}
					}
				});
		}
	}
	
	private void playNext(){
		// It steps to the next clip, then to clip 0 of the next section, then to section 0, clip 0
		// of the next chapter; e.g. clipIndex 2 of 3 clips moves to the next section.
		if(clipIndex<course.chapters.get(chapterIndex).sections.get(sectionIndex).clips.size()-1){
			playVideo(chapterIndex, sectionIndex,  clipIndex+1);
		}else if(sectionIndex<course.chapters.get(chapterIndex).sections.size()-1){
			playVideo(chapterIndex, sectionIndex+1, 0);
		}else if(chapterIndex<course.chapters.size()-1){
			playVideo(chapterIndex+1, 0, 0);
		}else{
			BradeTiaApp.showToast(R.string.no_next);
		}
	}
	
	private void playPrevious(){
		// With the position reset to 0 and the indices moved before playVideo, the paused
		// same-clip case in playVideo keeps it at 0, so the earlier section starts from its
		// beginning.
		currentProgress=0;
		if(sectionIndex>0||chapterIndex>0){// the clip left is saved and reported before the indices move
			course.chapters.get(chapterIndex).sections.get(sectionIndex).clips.get(clipIndex).position = videoView.getCurrentPosition() / 1000;
			postProgress();
			((CourseChaptersFragment) fragments.get(0)).refresh(chapterIndex, sectionIndex);
			videoView.pause();// so that playVideo does not take the new clip for the one playing
		}
		// It moves by section, not clip: it goes to clip 0 of the previous section, or to the last
		// section of the previous chapter.
		if(sectionIndex>0){
			sectionIndex--;
			clipIndex=0;
			playVideo(chapterIndex, sectionIndex, clipIndex);
		}else if(chapterIndex>0){
			chapterIndex--;
			sectionIndex=course.chapters.get(chapterIndex).sections.size()-1;
			clipIndex=0;
			playVideo(chapterIndex, sectionIndex, clipIndex);
		}else{
			BradeTiaApp.showToast(R.string.no_previous);
		}
	}

	public Course getCourse(){
		// Null until the detail response has been parsed.
		return course;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the video fills the window, the title bar is hidden and fullscreen flags
		// are set; portrait restores the 16:9 box using the width measured at creation.
		mediaController.hide();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			mIsLand=true;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			video.setLayoutParams(layoutParams);
			topView.setVisibility(View.GONE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			mIsLand=false;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 9 / 16);
			video.setLayoutParams(lp);
			topView.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams params = getWindow().getAttributes();  
	        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        getWindow().setAttributes(params);  
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	/**
	 * 获取视频某一帧转化为bitmap，url是视频的url
	 **/
	@SuppressLint("NewApi")
	private Bitmap videoFrame(String url,final long msec) {
		// Returns null when the source cannot be opened or no frame is found; exceptions are
		// printed and swallowed.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// From API 14 the overload with a header map is used, which accepts network URLs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				retriever.setDataSource(url, new HashMap<String, String>());
			else
				retriever.setDataSource(url);
			bitmap = retriever.getFrameAtTime(msec);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
				e.printStackTrace();
		} finally {
			try {
				// Release runs even after a failure, and its own errors are ignored.
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}
	
	private void getCourseDetail() {//包括课程详情
		// Four calls go in one batch; successListener reads the responses by position, so the
		// array order detail, clips, related, tags must match its indices 0 to 3.
		Api api = new Api();
		Parameter parameter =new Parameter();
		parameter.courseid=String.valueOf(courseId);
		api.params=parameter;
		api.name="course.detail.item.get";
		
		Api api1 = new Api();
		Parameter parameter1 =new Parameter();
		parameter1.courseid=String.valueOf(courseId);
		// The clip tree is requested with the user id at version 2.1, so it can carry that user's
		// positions.
		parameter1.userid=BradeTiaApp.getUid();
		api1.params=parameter1;
		api1.name="course.clip.items.get";
		api1.version="2.1";

		Api api3 = new Api();
		Parameter parameter3 =new Parameter();
		// The related list asks for page 0, four courses, with 300 by 170 images.
		parameter3.pagenum= String.valueOf(0);
		parameter3.pagesize=String.valueOf(4);
		parameter3.courseid=String.valueOf(courseId);
		parameter3.ordertype=String.valueOf(0);
		parameter3.imgwidth=String.valueOf(300);
		parameter3.imgheight=String.valueOf(170);
		api3.params=parameter3;
		api3.name="course.relatedwall.list.get";

		Api api2 = new Api();
		Parameter parameter2 =new Parameter();
		parameter2.type=String.valueOf(0);//课程类型
		parameter2.sourceid=String.valueOf(courseId);//课程ID
		api2.params=parameter2;
		api2.name="tag.info.list.get";

		Constant.connect(Request.Method.GET, Constant.getRequest(CourseDetailsActivity.this, 4, new Api[]{api, api1, api3, api2}),successListener,errorListener);
	}
	
	private void postLook() {
		Api api = new Api();
		Parameter parameter =new Parameter();
		parameter.courseid=String.valueOf(courseId);
		// Action 0 is the viewed action; with a null success listener the reply is not read.
		parameter.action=String.valueOf(0);
		api.params=parameter;
		api.name="course.status.action.post";
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), null, errorListener);
	}
	
	private void postProgress() {
		// Nothing is sent with no course or while duration or position is 0, e.g. before the first
		// prepare.
		if(course==null||videoView.getDuration()==0||videoView.getCurrentPosition()==0){
			return;
		}
		// Locked clips of an unbought paid course are never reported, matching the gate in
		// playVideo.
		if(course.price!=0&&course.isbuy==0&&!(chapterIndex==0&&sectionIndex==0&&clipIndex==0)){
			return;
		}
				
		Api api = new Api();
		Parameter parameter =new Parameter();
		parameter.courseid=String.valueOf(courseId);
		parameter.chapterid=chapterId;
		parameter.coursetitle=courseTitle;
		parameter.sectionid=sectionId;
		parameter.clipid=clipId;
		// Values go in whole seconds, e.g. 125600 ms becomes "125".
		parameter.progress=String.valueOf(videoView.getCurrentPosition()/1000);
		parameter.cliplength=String.valueOf(videoView.getDuration()/1000);
		api.params=parameter;
		api.name="course.clip.progress.post";
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), null,errorListener);
	}
	
	private void favorite() {
		Api api = new Api();
		Parameter parameter =new Parameter();
		parameter.sourcetype= String.valueOf(0);//课程类型
		parameter.sourceid=String.valueOf(courseId);//课程ID
		// The action asks for the opposite of the current state; hasFavorite changes only in
		// favoriteListener.
		if(hasFavorite==0){
			parameter.action=String.valueOf(1);//收藏
		}else{
			parameter.action=String.valueOf(0);
		}
		api.params=parameter;
		api.name="favorite.item.action.post";
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), favoriteListener,errorListener);

	}
	
	/**
	 * Shared by every request in this class, so any failure also closes the loading dialog.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};
	
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response t) {
			loading.dismiss();
			// An expired session goes to re-login and nothing is parsed.
			if(t.result==Constant.OVERDUE){
				Constant.reLogin(CourseDetailsActivity.this);
			}else{
				ApiResponse detailResp = t.resps.get(0);
				ApiResponse clipResp = t.resps.get(1);
				ApiResponse relatedwallResp = t.resps.get(2);
				ApiResponse tagsResp= t.resps.get(3);
				// A reply that arrives after finish() is dropped.
				if(!isFinishing()){
					if(detailResp.result==Constant.SUCCESS){
						playView.setVisibility(View.VISIBLE);
						Gson gson=new Gson();
						// The whole Course is replaced on each reply; its chapters come from the
						// clip response and stay as Gson parsed them from the detail JSON when
						// that response fails.
						course = gson.fromJson(detailResp.resp,Course.class);
						if (clipResp.result == Constant.SUCCESS) {
							JsonObject jsonObject = (JsonObject) clipResp.resp;
							course.chapters=gson.fromJson(jsonObject.getAsJsonArray("chapters"),new TypeToken<List<Chapter>>(){}.getType());
							((CourseChaptersFragment) fragments.get(0)).set(course);
							if(relatedwallResp.result==Constant.SUCCESS){
								jsonObject = (JsonObject) relatedwallResp.resp;
								courses= gson.fromJson(jsonObject.getAsJsonArray("courses"), new TypeToken<List<Course>>() {}.getType());
								((CourseDetailFragment)fragments.get(1)).refresh(courses);
								// Tags are parsed only when the clip and related responses both
								// succeeded.
								if(tagsResp.result==Constant.SUCCESS){
									jsonObject = (JsonObject) tagsResp.resp;
									course.tags = gson.fromJson(jsonObject.getAsJsonArray("tags"),new TypeToken<List<String>>(){}.getType());
								}else{
									BradeTiaApp.showToast(tagsResp.msg);
								}
							}else{
								BradeTiaApp.showToast(relatedwallResp.msg);
							}
						} else {
							BradeTiaApp.showToast(clipResp.msg);
						}
						hasFavorite = course.favorited;
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(currentItem);
						((CourseDetailFragment) fragments.get(1)).refresh(course);
						ImageLoader.getInstance().displayImage(course.courseimg, defaultImage, options);
						courseTitle = course.title;
						titleTextView.setText(courseTitle);
						// With no chapter id in the intent, the course's last played ids and
						// position are the resume point; otherwise the intent ids are used and
						// playback starts.
						if(TextUtils.isEmpty(chapterId)){
							chapterId = course.lastestplayedchapterid;//最近播放的课程章节ID
							sectionId = course.lastestplayedsectionid;//最近播放的小节ID
							clipId=course.lastestplayedclipid;//最近播放的片段ID
							currentProgress=course.lastestplayedclipposition;//最近播放的位置
							
						}else{
							isAutoPlay=true;
						}
						if(course.chapters!=null){
							// Ids that are not found leave the indices as they were, 0 on the
							// first load; among clips, the last match wins.
							for (int i = 0; i < course.chapters.size(); i++) {
								Chapter chapter = course.chapters.get(i);
								if (chapter.chapterid.equals(chapterId)) {
									chapterIndex = i;
									for (int j = 0; j < chapter.sections.size(); j++) {
										Section section = chapter.sections.get(j);
										if (section.sectionid.equals(sectionId)) {
											sectionIndex = j;
											for(int k = 0; k < section.clips.size(); k++){
												Clip clip = section.clips.get(k);
												if(clip.clipid.equals(clipId)){
													clipIndex=k;
												}
											}
										}
									}
								}
							}
						
							//自动播放（是否购买）/试听视频播放/显示马上购买
							if(isAutoPlay){
								if(course.chapters!=null&&course.chapters.size()>0){
									playVideo(chapterIndex, sectionIndex,clipIndex);// 有播放记录继续播放
								}
							}else{
								if(course.price!=0&&course.isbuy==0){
									priceTextView.setText(String.format("%.2f",course.price)+getString(R.string.yuan));
									videoView.setVisibility(View.GONE);
									price.setVisibility(View.VISIBLE);
									defaultImage.setVisibility(View.VISIBLE);
								}else{
									price.setVisibility(View.GONE);
									defaultImage.setVisibility(View.VISIBLE);
								}
							}
						}
					}else {
						BradeTiaApp.showToast(detailResp.msg);
					}
				}
			}
		}
	};
	
	private Response.Listener<com.bradetia.app.entities.Response> favoriteListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response t) {
			// On success the local state flips and the controller icon follows; on failure the
			// server message is shown and the state stays.
			if(t.result==Constant.OVERDUE){
				Constant.reLogin(CourseDetailsActivity.this);
			}else{
				ApiResponse r = t.resps.get(0);
				if(r.result==Constant.SUCCESS){
					if (hasFavorite == 0) {
						hasFavorite = 1;
					} else {
						hasFavorite = 0;
					}
					mediaController.refreshFavorite(hasFavorite);
				}else{
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};
	
	private void startListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// Degrees near 0 (0 to 30 or from 330) count as portrait and 230 to 310 as
				// landscape; other angles, including the unknown value -1, change nothing.
				if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
					// After a tap to landscape (mIsLand true, mClickLand false) an upright reading
					// does nothing, so the tap wins; once the device reaches landscape, mClick
					// clears and the sensor rules again.
					if (mClick) {
						if (!mIsLand || mClickLand) {
							mClickPort = true;
							mClick = false;
							mIsLand = false;
						}
					} else {
						if (mIsLand) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							mIsLand = false;
							mClick = false;
						}
					}
				} else if (((rotation >= 230) && (rotation <= 310))) {
					if (mClick) {
						if (mIsLand || mClickPort) {
							mClickLand = true;
							mClick = false;
							mIsLand = true;
						}
					} else {
						if (!mIsLand) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							mIsLand = true;
							mClick = false;
						}
					}
				}
			}
		};
		mOrientationListener.enable();
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(int position) {
		// Each field is written as key="value" and joined with &.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=");
		sb.append("\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"");
		sb.append("&out_trade_no=\"");
		sb.append(getOutTradeNo());
		sb.append("\"");
		sb.append("&subject=");
		sb.append("\"");
		sb.append("cesfdsf");
		sb.append("\"");
		sb.append("&body=");
		sb.append("\"");
		sb.append("sdfpkokeowfkwkfowijgir9jfekfqek");
		sb.append("\"");
        sb.append("&total_fee=");
        sb.append("\"");
        sb.append("0.01");
        sb.append("\"");
		sb.append("&service=\"mobile.securitypay.pay");
        sb.append("\"");
		sb.append("&_input_charset=\"UTF-8");
        sb.append("\"");
		sb.append("&payment_type=\"1");
        sb.append("\"");
		sb.append("&seller_id=");
		sb.append("\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"");
		sb.append("&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	/** get the out_trade_no for an order. 获取外部订单号 */
	private String getOutTradeNo() {
		// Ten date digits plus the random int's first five characters, which may start with a
		// minus sign, e.g. the date digits followed by 12345 from 1234567890.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",Locale.CHINESE);
		Date date = new Date();
		String key = format.format(date);
		
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/** get the sign type we use. 获取签名方式 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
		// Progress is reported whenever the activity leaves the foreground.
		postProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops sensor callbacks that would otherwise keep requesting orientations.
		mOrientationListener.disable();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, back returns to portrait and the key is consumed; in portrait it falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mClick = true;
			if (mIsLand) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mIsLand = false;
				mClickPort = false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
