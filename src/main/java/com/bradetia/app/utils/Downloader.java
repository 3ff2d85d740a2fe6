/*
 * Keeps a static queue of video downloads and runs one at a time on a background thread, resuming
 * each from the byte offsets saved with its CacheVideo. Each entry has its own state, but the
 * running flag, the percentage and the UI Handler are static and shared by all entries.
 * startDownload picks the first waiting entry and calls download(), which starts a DownLoadThread.
 * That thread runs init() to read the size and preallocate the file, then streams a ranged request
 * into it and saves progress through DBHelper. When it ends it pauses any unfinished entry and
 * calls startDownload again, which chains on to the next waiting entry.
 */
package com.bradetia.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.greendao.CacheVideo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Downloader {
	/**
	 * A new entry starts in WAIT, and only download() sets DOWNLOADING. reset() sets INIT, which
	 * none of the static helpers look for, so such an entry is neither started nor counted.
	 */
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int WAIT = 4;
	public static final String VIDEO_SUF = ".MP4";
	/**
	 * init creates this directory with a single mkdir. Each file in it is named course id + video
	 * name + VIDEO_SUF.
	 */
	public static String PATH = Constant.getExternalStorageDirectory() + File.separator + ".lwh_download" + File.separator;
	private Context context;
	private CacheVideo cacheVideo;
	/**
	 * This is volatile because other threads call setPause or setWait while the download thread
	 * keeps looping on state == DOWNLOADING.
	 */
	private volatile int state = WAIT;
	
	/**
	 * download() refuses to start while this is true. The download thread clears it in its finally
	 * block, or straight away when init fails.
	 */
	public static volatile boolean isDownloading = false;
	
	/**
	 * Set by init from Content-Length. It is the end of the Range header and the divisor of
	 * progress.
	 */
	private int fileSize;
	private String videoFile;
	
	private DBHelper helper;
	
	/**
	 * startDownload tries entries in the order of this list.
	 */
	private static ArrayList<Downloader> downloaderList = new ArrayList<Downloader>();
	private static Handler mHandler;
	/**
	 * The whole-number percentage of the transfer that is running now. downloadingTips shows it
	 * for whichever entry is DOWNLOADING.
	 */
	private static int progress;
	
	/**
	 * Does not enqueue the entry. It waits in WAIT until addNewDownloader or setDownloaderList
	 * adds it to the list.
	 */
	public Downloader(Context context, CacheVideo cacheVideo) {
		this.context = context;
		this.cacheVideo = cacheVideo;
		helper = DBHelper.getInstance(context);
	}
	
	/**
	 * Messages arrive from the download thread. Code 1 carries the id in obj, bytes done in arg1
	 * and total size in arg2. Code 3 carries a text tip in obj.
	 */
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public static ArrayList<Downloader> getDownloaderList() {
		return downloaderList;
	}
	
	/**
	 * A null input is ignored. An entry is added only if no listed entry has the same CacheVideo
	 * id, so a repeated id in the input is added once. Nothing is started here.
	 */
	public static void setDownloaderList(List<Downloader> downloader_list) {
		if (downloader_list != null) {
			for (int i = 0; i < downloader_list.size(); i++) {
				boolean isExist = false;
				for (int j = 0; j < getDownloaderList().size(); j++) {
					Downloader downloader = getDownloaderList().get(j);
					if (TextUtils.equals(downloader_list.get(i).getCacheVideo().getId(), downloader.getCacheVideo().getId())) {
						isExist = true;
					}
				}
				if (!isExist) {
					Downloader.addNewDownloader(downloader_list.get(i));
				}
			}
		}
	}
	
	/**
	 * Counts downloading or waiting entries up to and including the match, so count-1 is how many
	 * are ahead. For example, with [downloading X, waiting Y, waiting Z], asking for Z gives count
	 * 3 and "2 ahead". An unknown id or an INIT entry gives "", and any exception, such as a null
	 * id, gives the failure tip.
	 */
	public static String downloadingTips(String map_id) {
		String tips ;
		try {
			tips = "";
			int count = 0;
			for (int i = 0; i < Downloader.getDownloaderList().size(); i++) {
				Downloader downloader = Downloader.getDownloaderList().get(i);
				if (downloader.isDownloading() || downloader.isWait()) {
					count ++;
				}
				if (map_id.equals(downloader.getCacheVideo().getId())) {
					if (downloader.isDownloading()) {
						tips = "该视频正在下载中，已下载：" + progress + "%";
					} else if (downloader.isWait()) {
						tips = "该视频等待下载中，前面还有" + (count-1) + "个视频排队下载！";
					} else if (downloader.isPause()) {
						tips = "该视频已暂停下载！";
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tips = "未获取到该视频的下载信息！";
		}
		return tips;
	}
	
	/**
	 * Waiting and paused entries report 0% even if bytes were saved earlier. An unknown id returns
	 * "".
	 */
	public static String downloadingProgress(String map_id) {
		String tips;
		try {
			tips = "";
			int count = 0;
			for (int i = 0; i < Downloader.getDownloaderList().size(); i++) {
				Downloader downloader = Downloader.getDownloaderList().get(i);
				if (downloader.isDownloading() || downloader.isWait()) {
					count ++;
				}
				if (map_id.equals(downloader.getCacheVideo().getId())) {
					if (downloader.isDownloading()) {
						tips = progress + "%";
					} else if (downloader.isWait()) {
						tips = "0%";
					} else if (downloader.isPause()) {
						tips = "0%";
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tips = "0%";
		}
		return tips;
	}
	
	public static void addNewDownloader(Downloader downloader) {
		if (downloaderList == null) downloaderList = new ArrayList<Downloader>();
		downloaderList.add(downloader);
	}
	
	/**
	 * Synchronized so that threads finishing at the same time don't both start a transfer. The
	 * loop calls download() on every waiting entry, but after the first one isDownloading is true,
	 * so the rest return at once.
	 */
	public static synchronized void startDownload() {
		if (!isDownloading) {
			for (int i = 0; i < downloaderList.size(); i++) {
				Downloader downloader = downloaderList.get(i);
				if (downloader == null) continue;
				if (!downloader.isWait()) continue;
				downloader.download();
			}
		}
	}
	
	public static void pauseAllDownload() {
		
	}
	
	public CacheVideo getCacheVideo() {
		return this.cacheVideo;
	}
	
	public boolean isDownloading() {
		return state == DOWNLOADING;
	}
	
	public boolean isPause() {
		return state == PAUSE;
	}
	
	/**
	 * From another thread, this ends the copy loop in run at its next check, and the finally block
	 * then chains to the next entry.
	 */
	public void setPause() {
		state = PAUSE;
	}
	
	public void reset() {
		state = INIT ;
	}
	
	public boolean isWait() {
		return state == WAIT;
	}
	
	/**
	 * Makes the entry eligible again for the next startDownload.
	 */
	public void setWait() {
		state = WAIT;
	}
	
	public void download() {
		if (state == DOWNLOADING || isDownloading) return;
		// The flag and state are set before the thread starts, so a second call returns early.
		isDownloading = true;
		state = DOWNLOADING;
		new DownLoadThread(this).start();
		if (mHandler != null) {
			Message msg = Message.obtain();
			// refresh the cache list
			msg.what = 6;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns true at the first attempt that reads the size, and false when storage is missing or
	 * full, or when the third attempt (i == 2) still fails. On earlier attempts a negative content
	 * length or an exception only leads to another try after one second.
	 */
	private boolean init() {
		String encoder_url, last_url;
		URL encoder;
		for (int i = 0; i < 3; i++) {
			HttpURLConnection conn = null;
			try {
				if (Constant.getExternalStorageDirectory() == null) {
					if (mHandler != null) {
						Message msg = Message.obtain();
						// no SD card
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
					return false;
				}
				if (Constant.getAvailableSizeOfSDCard() <= 0.00) {
					if (mHandler != null) {
						Message msg = Message.obtain();
						// no space left on the SD card
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
					return false;
				}
				encoder_url = cacheVideo.getUrl();
				// Only the last path segment is URL-encoded. For example, ".../v/a b.mp4" becomes
				// ".../v/a+b.mp4".
				last_url = encoder_url.substring(encoder_url.lastIndexOf("/") + 1);
				encoder_url = encoder_url.substring(0, encoder_url.lastIndexOf("/") + 1) + URLEncoder.encode(last_url, "utf-8");
				encoder = new URL(encoder_url);
				
				//初始化connection
				conn = (HttpURLConnection)encoder.openConnection();
				conn.setConnectTimeout(10*1000);
				conn.setRequestMethod("GET");
				
				// Returns -1 when the response has no length, and reading it sends the request.
				fileSize = conn.getContentLength();
				if (fileSize < 0 && i == 2) {
					if (mHandler != null) {
						Message msg = Message.obtain();
						// show a tip
						msg.what = 3;
						msg.obj = "读取视频文件大小失败，暂停下载！";
						mHandler.sendMessage(msg);
					}
					return false;
				}
				// Throwing sends this attempt to the catch block. For i below 2 that falls through
				// to the sleep and the next try.
				if (fileSize < 0) throw new IOException("no content length");
				//在本地创建一个与资源同样大小的文件来占位
				File file = new File(PATH);
				if (!file.exists()) {
					file.mkdir();
				}
				videoFile = PATH + cacheVideo.getCourseId() + cacheVideo.getName() + VIDEO_SUF;
				file = new File(videoFile);
				// An existing file is kept as it is, so bytes written by an earlier run stay in
				// place for resuming.
				if (!file.exists()) {
					file.createNewFile();
					//将这个文件进行所需空间的空白填充
					RandomAccessFile video = new RandomAccessFile(file, "rwd");
					video.setLength(fileSize);
					video.close();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (mHandler != null && i == 2) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "读取视频文件大小失败，暂停下载！";
					mHandler.sendMessage(msg);
				}
				if (i == 2) return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			try{  
				// Waits one second between attempts. An interruption is only printed.
				Thread.sleep(1*1000);
			}catch (InterruptedException e) {  
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * This is an inner class, so state, fileSize, videoFile, helper, cacheVideo and setPause
	 * belong to the enclosing Downloader. That is the same object as downloader when download()
	 * creates the thread.
	 */
	public class DownLoadThread extends Thread {
		private long startTime;
		private int count;
		private Downloader downloader;
		
		public DownLoadThread(Downloader downloader) {
			this.downloader = downloader;
			Date date = new Date(System.currentTimeMillis());
			setName("Thread: " + downloader.cacheVideo.getName() + " -- " +
					date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds());
		}
		
		@Override
		public void run() {
			int completeMb = 0;
			int complete_size = 0;
			boolean status = downloader.init();
			// complete_size is still 0 here, so the condition below always pauses the entry. Then
			// the next waiting entry is started.
			if (!status) {
				isDownloading = false;
				if (downloaderList == null || fileSize == 0 || complete_size != fileSize) {
					setPause();
				}
				Downloader.startDownload();
				return;
			}
			HttpURLConnection conn = null;
			BufferedInputStream bis = null;
			RandomAccessFile video = null;
			String encoder_url, last_url;
			URL encoder;
			try {
				//判断当前网络状态
				if (!BradeTiaApp.isNetworkConnected()) throw new IOException();
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					if (BradeTiaApp.getNetType() == ConnectivityManager.TYPE_MOBILE) {
						msg.obj = "注意：当前使用移动网络进行下载！";
					} else if (BradeTiaApp.getNetType() == ConnectivityManager.TYPE_WIFI) {
						msg.obj = "当前使用WIFI网络进行下载！";
					}
					mHandler.sendMessage(msg);
				}
				String mapId = downloader.cacheVideo.getId();
				encoder_url = downloader.cacheVideo.getUrl();
				last_url = encoder_url.substring(encoder_url.lastIndexOf("/") + 1);
				encoder_url = encoder_url.substring(0, encoder_url.lastIndexOf("/") + 1) + URLEncoder.encode(last_url, "utf-8");
				encoder = new URL(encoder_url);
				
				// The resume offset is startPos + completeSize from the database. For example, 0 +
				// 5,000,000 with a file size of 20,000,000 sends "bytes=5000000-20000000", and the
				// file seeks to 5,000,000.
				int startPos = downloader.cacheVideo.getStartPos();
				complete_size = downloader.cacheVideo.getCompleteSize();
				int endPos = fileSize;
				//初始化connection
				conn = (HttpURLConnection)encoder.openConnection();
				conn.setConnectTimeout(20*1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", "bytes=" + (startPos + complete_size) +"-"+ endPos);
				
				//将要下载的资源写到占位文件
				video = new RandomAccessFile(videoFile, "rwd");
				//设置将要开始写文件的位置
				video.seek(startPos + complete_size);
				
				// A server that ignores the Range header answers 200 with the whole file: write it
				// from the start.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					complete_size = 0;
					video.seek(0);
				}
				bis = new BufferedInputStream(conn.getInputStream());
				
				byte[] buff = new byte[1024*4];
				
				int len;
				// the stall timeout counts from the start of the transfer
				startTime = System.currentTimeMillis();
				// The loop ends when state leaves DOWNLOADING, through setPause from outside,
				// completion, the stall break or an exception. It reads only when available() > 0,
				// so it doesn't block on read; otherwise it checks the network and loops again.
				while (state == DOWNLOADING) {
					isDownloading = true;
					len = -1;
					if (bis.available() > 0) {
						len = bis.read(buff);
						startTime = System.currentTimeMillis();
					} else {
						if (!BradeTiaApp.isNetworkConnected()) throw new IOException();
					}
					// no data received for 30 seconds
					if (System.currentTimeMillis() - startTime > 30*1000) {
						if (mHandler != null) {
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = "网络质量欠佳，稍后下载< " + cacheVideo.getName() + " >";
			        		mHandler.sendMessage(msg);
						}
						// The entry stays DOWNLOADING here until the finally block pauses it as
						// unfinished.
						break;
					}
					if (len != -1) {
						video.write(buff, 0, len);
						complete_size += len;
	
						// count cycles from 0 to 100, and it is checked before it is incremented.
						// So the first chunk, roughly every tenth chunk and the last chunk save
						// the offset to the database.
						if (count%10 == 0 || complete_size == fileSize) {
							cacheVideo.setCompleteSize(complete_size);
							cacheVideo.setEndPos(endPos);
							helper.updateCacheVideo(cacheVideo);
						}
						
						if (completeMb != (complete_size / (1024*1024))) {
						}
						completeMb = complete_size/(1024*1024); 
						if (count < 100) {
							count++;
						} else {
							count = 0;
						}
						// This check runs after the increment, so progress messages go out about
						// every tenth 4 KB chunk (about 40 KB) and on the last one.
						if ((count%10 == 0 || complete_size == fileSize)) {
							if (mHandler != null) {
								Message msg = Message.obtain();
								// download progress
								msg.what = 1;
								msg.obj = mapId;
								msg.arg1 = complete_size;
								msg.arg2 = fileSize;
								mHandler.sendMessage(msg);
							}
						}
						// For example, 5,000,000 of 20,000,000 bytes gives 25.
						progress = (int)(complete_size*100.0F/fileSize);

					}
					// Completion stops the loop through setPause and saves download status 1.
					if (complete_size == fileSize) {
						setPause();
						cacheVideo.setDownloadStatus(1);
						helper.updateCacheVideo(cacheVideo);
					}
				}
			} catch (UnsupportedEncodingException e) {
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "好像有不支持的编码格式哦！";
					mHandler.sendMessage(msg);
				}
				setPause();
			} catch (MalformedURLException e) {
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "下载地址好像出错了！";
					mHandler.sendMessage(msg);
				}
				setPause();
			} catch (ProtocolException e){
				Log.e("下载器：" + getName(), "出现异常，暂停下载.");
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "下载传输协议出问题了哦！";
					mHandler.sendMessage(msg);
				}
				setPause();
			} catch (FileNotFoundException e) {
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "下载的文件好像没找到哦！";
					mHandler.sendMessage(msg);
				}
				setPause();
			} catch (SocketTimeoutException e) {
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "网络连接超时，稍后再试！";
					mHandler.sendMessage(msg);
				}
				setPause();
			} catch (IOException e) {
				e.printStackTrace();
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "亲~~ 网络好像不畅通！";
					mHandler.sendMessage(msg);
				}
				setPause();
			} finally {
				// Runs on every exit from the try, including after these catches. It clears the
				// global flag, closes the streams, updates progress and chains the next waiting
				// entry.
				isDownloading = false;
				try {
					if (bis != null) bis.close();
					if (video != null) video.close();
					if (conn != null) conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				progress = (int)(complete_size*100.0F/fileSize);
				
				// A finished entry is already PAUSE. An unfinished one is paused so that
				// startDownload won't pick it again, until setWait is called.
				if (downloaderList == null || fileSize == 0 || complete_size != fileSize) {
					setPause();
				}
				if (mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
				Downloader.startDownload();
			}
		}
		
	}

	/**
	 * Runs "mount", skips lines containing "secure" or "asec", and takes the second
	 * space-separated column. Lines with "fat" (for example vfat) are appended with a "*" prefix,
	 * and "fuse" lines are appended bare. It returns "" if nothing matches or the command fails.
	 */
	public static String getExterPath(){
		String sdcard_path = "";
		Process p = null;
		 try{
			 p = Runtime.getRuntime().exec("mount");
			 InputStream is = p.getInputStream();
			 InputStreamReader isr = new InputStreamReader(is);
			 BufferedReader br = new BufferedReader(isr);
			 String line = null;
			 while((line = br.readLine())!=null){
				 if(line.contains("secure")) continue;
				 if(line.contains("asec")) continue;
				 
				 if(line.contains("fat")){
					 String columns[]=line.split(" ");
					 if(columns!=null&&columns.length>1){
						sdcard_path = sdcard_path.concat("*"+columns[1]);      
					}
				 }else if(line.contains("fuse")){
					 String columns[]=line.split(" ");
					 if(columns!=null&&columns.length>1){
						sdcard_path = sdcard_path.concat(columns[1]);      
					}
				 }
			 }
		  }catch(Exception e){
			 e.printStackTrace();
		  }finally{
			 // destroy also closes the process's streams, and with them the reader
			 if (p != null) p.destroy();
		  }
		 return sdcard_path;
	}

}
