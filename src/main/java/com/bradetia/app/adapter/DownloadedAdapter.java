/*
 * Lists cached videos in two row layouts, one for finished items and one for items still
 * downloading, and lets the user mark rows for deletion. setData stores the list, attaches a
 * progress listener to each entry's downloader, then refreshes. Each listener callback writes
 * progress or completion into the shared CacheVideo objects, saves them through DBHelper and posts
 * a message to the handler. The handler only calls notifyDataSetChanged, so getView redraws from
 * the updated data. Delete marks live on the CacheVideo objects themselves and are flipped by
 * changeStatus.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.bradetia.app.R;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.DBHelper;

import java.util.List;

public class DownloadedAdapter extends BaseAdapter {

	private List<CacheVideo> data;
	private Context mContext;
	private LayoutInflater inflater ;
	/**
	 * View-type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount() - 1
	 * for row recycling to work, and DOWNLOADED also equals the status value 1 that
	 * onDownloadSuccess writes.
	 */
	private final int DOWNLOADED = 1, DOWNLOADING = 0;
	/**
	 * Holds the view type of the row being built by the latest getView call; it is set at the
	 * start of getView and read by both switches there.
	 */
	private int type ;
	/**
	 * Holder kept in each row's tag so a recycled row needs no findViewById. The downloaded layout
	 * fills only name, downloadProgress (which shows the size) and checkBoxDel.
	 */
	private final class DownloadingView {
		TextView name, downloadStatus, downloadProgress;
		ProgressBar progressBar;
		ImageView checkBoxDel;
		View btnDownload, btnPause, btnWait;
		
	}
	
	private DBHelper helper;
	
	public DownloadedAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		helper = DBHelper.getInstance(context);
		
	}

	@Override
	public int getCount() {
		// A null list, as before the first setData, shows as empty.
		return data == null ? 0 : data.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any status other than 1, not only 0, counts as still downloading.
		return  getItem(position).getDownloadStatus() != DOWNLOADED ? DOWNLOADING : DOWNLOADED ;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public CacheVideo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the CacheVideo's own id, unlike getItemId, which returns the position.
	 */
	public String getItemMapId(int position) {
		return data.get(position).getId();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns no row for a position past the end of the current list.
		if(position >= data.size()){
			return null;
		}
		type = getItemViewType(position);
		DownloadingView downloadingView ;
		// Inflation happens only for a fresh row; a recycled convertView reuses the holder stored
		// in its tag.
		if (convertView == null) {
			downloadingView = new DownloadingView();
			switch (type) {
			case DOWNLOADING:
				convertView = inflater.inflate(R.layout.video_downloading_item, parent ,false);
				downloadingView.name = (TextView) convertView.findViewById(R.id.textView_video_name);
				downloadingView.downloadStatus = (TextView) convertView.findViewById(R.id.textView_download_state);
				downloadingView.downloadProgress = (TextView) convertView.findViewById(R.id.textView_download_progress);
				downloadingView.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				downloadingView.btnDownload = convertView.findViewById(R.id.button_download);
				downloadingView.btnPause = convertView.findViewById(R.id.button_pause);
				downloadingView.btnWait = convertView.findViewById(R.id.button_wait);
				downloadingView.checkBoxDel = (ImageView) convertView.findViewById(R.id.checkBox_del);
				break;
			case DOWNLOADED:
				convertView = inflater.inflate(R.layout.video_downloaded_item, parent, false);
				downloadingView.name = (TextView) convertView.findViewById(R.id.textView_video_name);
				downloadingView.downloadProgress = (TextView) convertView.findViewById(R.id.textView_size);
				downloadingView.checkBoxDel = (ImageView) convertView.findViewById(R.id.checkBox_del);
				break;
			}
			convertView.setTag(downloadingView);
		} else {
			downloadingView = (DownloadingView) convertView.getTag();
		}
		String progressText ;
		double size;
		switch (type) {
		case DOWNLOADING:
			PolyvDownloader downloader ;
			downloadingView.name.setText(getItem(position).getName());
			// Converts the byte size to megabytes.
			size = data.get(position).getSize() * 1D / 1024 / 1024;
			double cSize = 0;
			if (data.get(position).getEndPos() != 0) {
				// The percentage is computed in float before the int cast so it does not truncate
				// early. For example, 2,621,440 of 10,485,760 bytes gives 25, so with a 10 MB file
				// cSize becomes 2.5 MB. Values outside 1 to 100 reset the bar to 0.
				int progress = (int) ((data.get(position).getCompleteSize() * 100F) / data.get(position).getEndPos());
				if (progress > 0 && progress <= 100) {
					cSize = progress * size / 100;
					downloadingView.progressBar.setProgress(progress);
				} else {
					downloadingView.progressBar.setProgress(0);
				}
			} else {
				downloadingView.progressBar.setProgress(0);
			}
			// Each value is rounded to two decimals by scaling by 100, rounding, then dividing by
			// 100.0. The example above gives "2.5MB/10.0MB".
			progressText = ( Math.round(cSize * 100)  / 100.0 ) + "MB/" + (Math.round(size * 100) / 100.0)  + "MB";
			downloadingView.downloadProgress.setText(progressText);

			// Uses the same URL and second argument as initDownloaders.
			downloader = PolyvDownloaderManager.getPolyvDownloader(data.get(position).getUrl(), 1);
			if(downloader != null){
				downloadingView.checkBoxDel.setVisibility(View.VISIBLE);
				downloadingView.checkBoxDel.setSelected(data.get(position).getIsSelectedForDelete());
				// position is final, so the listener flips the row it was bound for. Each bind of
				// a recycled row replaces the listener.
				downloadingView.checkBoxDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeStatus(position);
					}
				});
				
				// Only the status text depends on the downloader state; in both branches the pause
				// button is shown and the other two buttons are hidden.
				if(downloader.isDownloading()){
					downloadingView.downloadStatus.setText("\u4e0b\u8f7d\u4e2d");
					downloadingView.btnPause.setVisibility(View.VISIBLE);
					downloadingView.btnDownload.setVisibility(View.GONE);
					downloadingView.btnWait.setVisibility(View.GONE);
				}else{
					downloadingView.downloadStatus.setText("\u6682\u505c\u4e2d");
					downloadingView.btnPause.setVisibility(View.VISIBLE);
					downloadingView.btnDownload.setVisibility(View.GONE);
					downloadingView.btnWait.setVisibility(View.GONE);
				}
			}else{
				// a recycled row keeps no delete box or status of the row it showed before
				downloadingView.checkBoxDel.setVisibility(View.GONE);
				downloadingView.downloadStatus.setText("");
			}
			break;
		case DOWNLOADED:
			// URLs ending in .mp4 show the end position as their size, others the stored size.
			// Both are in MB rounded to two decimals.
			if(data.get(position).getUrl().endsWith(".mp4")){
				size = data.get(position).getEndPos() *1D / 1024 / 1024;
				downloadingView.name.setText(data.get(position).getName());
				downloadingView.downloadProgress.setText((Math.round(size * 100) / 100.0) + "MB");
			}else {
				size = data.get(position).getSize() *1D / 1024 / 1024;
				downloadingView.name.setText(data.get(position).getName());
				downloadingView.downloadProgress.setText((Math.round(size * 100) / 100.0) + "MB");
			}
			
			downloadingView.checkBoxDel.setVisibility(View.VISIBLE);
			downloadingView.checkBoxDel.setSelected(data.get(position).getIsSelectedForDelete());
			downloadingView.checkBoxDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeStatus(position);
				}
			});
			

			break;
		}
		return convertView;
	}

	public List<CacheVideo> getData() {
		return data;
	}
	
	/**
	 * The list must be non-null, because initDownloaders walks it before the refresh.
	 */
	public void setData(List<CacheVideo> data) {
		this.data = data;
		initDownloaders();
		notifyDataSetChanged();
	}
	
	/**
	 * Sets every item's mark, then refreshes once.
	 */
	public void selectAll( boolean isCheck ){
		if(data != null ){
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setIsSelectedForDelete(isCheck);;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does not refresh; changeStatus calls notifyDataSetChanged after it.
	 */
	public void selectOne( int position , boolean isCheck ){
		if(data != null ){
			data.get(position).setIsSelectedForDelete(isCheck);
		}
	}
	
	/**
	 * Any exception, such as one from an out-of-range position, is printed and yields false.
	 */
	public boolean isSelected( int position ){
		boolean result = false ;
		try {
			result = data.get(position).getIsSelectedForDelete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}
	
	/**
	 * Reads the current mark, stores its opposite and redraws. Both delete-box click listeners in
	 * getView call it.
	 */
	public void changeStatus(final int position){
		selectOne(position, !isSelected(position));
		notifyDataSetChanged();
	}
	
	/**
	 * For each item, fetches its downloader by URL and installs a listener that captures the
	 * item's index. Callbacks then update data by that index.
	 */
	private void initDownloaders(){
		for (int j = 0; j < data.size(); j++) {
			PolyvDownloader downloaderTemp = PolyvDownloaderManager.getPolyvDownloader(data.get(j).getUrl(), 1);
			final int index = j ;
			downloaderTemp.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
				@Override
				public void onDownload(long downloaded, long total) {
					Log.i("------------->>>>>>>>", "downloading: - " + downloaded + "/" + total );
					// what = 1 selects the refresh branch in the handler, and arg1 carries the
					// item index.
					Message message = new Message();
					message.what = 1 ;
					message.arg1 = index ;
					Bundle b = new Bundle();
					b.putLong("downloaded", downloaded);
					b.putLong("total", total);
					long progress = downloaded * 100 / total;
					// Progress is cast to int and stored on the item. These are the completeSize
					// and endPos that getView divides to set the bar.
					data.get(index).setCompleteSize((int)downloaded);
					data.get(index).setEndPos((int)total);
					// 保存下载的进度
					helper.updateCacheVideo(data.get(index));
					message.setData(b);
					// Hands the refresh to the handler, which runs it on the looper of the thread
					// that constructed the adapter.
					handler.sendMessage(message);
				}

				@Override
				public void onDownloadSuccess() {
					Message message = new Message();
					message.what = 1 ;
					Bundle b = new Bundle();
					b.putLong("downloaded", 1l);
					b.putLong("total", 1l);
					message.setData(b);
					// Status 1 equals DOWNLOADED, so on the next refresh getItemViewType gives
					// this row the downloaded layout.
					data.get(index).setDownloadStatus(1);
					helper.updateCacheVideo(data.get(index));
					handler.sendMessage(message);
				}
				
				public void onDownloadFail(String arg0) {}
				
				@Override
				public void onDownloadFail(PolyvDownloaderErrorReason arg0) {}
			});
		}
	}
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the adapter. A message with what = 1, sent by either callback, triggers a full list
     * refresh.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	long downloaded = msg.getData().getLong("downloaded");
        		long total = msg.getData().getLong("total");
        		long progress = downloaded * 100 / total;
				int  index = msg.arg1;
        		Log.d("----------->>>>>>>>>>>>", "downloaded");
        		DownloadedAdapter.this.notifyDataSetChanged();
				break;
			default:
				break;
            }
        };
    };
	
}
