/*
 * Lists the current user's cached courses in a grid, rebuilding their data from DBHelper on every
 * onResume. For each course it loads the cached videos, deletes legacy entries (URL ending ".mp4"
 * with downloadStatus 0) from disk and database, and sums endPos into a size in MB. A course left
 * with no videos is deleted. The updated courses are saved back and shown, and if none remain
 * noTextView appears instead. Tapping a course opens DownloadDetailsActivity. getOld converts
 * records from the old database into CacheCourse and CacheVideo rows and then deletes that
 * database.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bradetia.app.OldDatebase.DatabaseHelper;
import com.bradetia.app.OldDatebase.DatabaseUtils;
import com.bradetia.app.R;
import com.bradetia.app.adapter.DownloadAdapter;
import com.bradetia.app.entities.MapInfo;
import com.bradetia.app.greendao.CacheCourse;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.DBHelper;
import com.bradetia.app.utils.Downloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity {

    private DownloadAdapter adapter;
    private TextView noTextView;
    private GridView gridView;

    /**
     * downloadingList and videos are filled only by getOld. onResume declares its own local video
     * list and reassigns courses.
     */
    private ArrayList<MapInfo> downloadingList;
    private List<CacheCourse> courses;
    private List<CacheVideo> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.my_download);
        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridView);
        noTextView = (TextView) findViewById(R.id.noTextView);
        adapter = new DownloadAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DownloadActivity.this, DownloadDetailsActivity.class);
                // The adapter item at the tapped position is the CacheCourse handed to the details
                // screen.
                intent.putExtra("course", (CacheCourse) adapter.getItem(i));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every return to this screen, so cleanup, counts and sizes are worked out again from
     * the database each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("download");
        MobclickAgent.onResume(this);
        DBHelper helper = DBHelper.getInstance(this);

        courses = helper.getCacheCoursesByUid();

        if(courses != null && courses.size() > 0){
            noTextView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            for(int j = 0; j < courses.size(); j ++){
                List<CacheVideo> videos = helper.getCacheVideo(courses.get(j).getId());
                long size = 0;

                for (int i = 0; i < videos.size(); i++){
                    //旧数据处理
                    if(videos.get(i).getUrl().endsWith(".mp4") && videos.get(i).getDownloadStatus() == 0){
                        // Deletes the file under both naming schemes: course id + name, which
                        // getOld renames files to, and the bare name.
                        Constant.deleteVideo(videos.get(i).getCourseId() + videos.get(i).getName());
                        Constant.deleteVideo(videos.get(i).getName());
                        helper.deleteCacheVideo(videos.get(i));
                        // Removing at i shifts later items down, so i steps back to avoid skipping
                        // the next video.
                        videos.remove(i);
                        i--;
                    }else {
                        // endPos is summed as a byte count in a long, so totals past
                        // Integer.MAX_VALUE do not wrap.
                        size += videos.get(i).getEndPos();
                    }
                }
                if(videos != null && videos.size() != 0) {
                    courses.get(j).setCount(String.valueOf(videos.size()));
                    // "#.0" keeps one decimal. For example, 1,572,864 bytes gives 1.5 and "1.5MB",
                    // and 524,288 bytes gives ".5MB", with no leading zero.
                    DecimalFormat df = new DecimalFormat("#.0");
                    courses.get(j).setSize(df.format(size / 1024.0 / 1024.0) + "MB");
                }else{
                    helper.deleteCacheCourse(courses.get(j));//旧数据处理
                    // Stepping j back keeps the loop on the course that moved into this slot.
                    courses.remove(j);
                    j--;
                }
            }
            // Saves the recomputed counts and sizes, so the grid and the database agree.
            helper.saveCacheCourse(courses);
        }

        // Checked again because the cleanup above may have removed every course.
        if (courses != null && courses.size() > 0) {
            adapter.replaceAll(courses);
        } else {
            noTextView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("download");
        MobclickAgent.onPause(this);
    }

    //旧数据处理
    private void getOld(){

        DBHelper helper = DBHelper.getInstance(this);
        try {
            downloadingList = DatabaseUtils.loadAllMapInfo(this, false);

            if (downloadingList != null && downloadingList.size() > 0) {
                courses = new ArrayList<CacheCourse>();
                videos = new ArrayList<CacheVideo>();

                for (int i = 0; i < downloadingList.size(); i++) {
                    MapInfo map = downloadingList.get(i);
                    if (map.getMapId() == -1) {
                        int id = map.getCourseInfo().getCourseId();
                        String title = map.getCourseInfo().getCourseTitle();
                        CacheCourse c = new CacheCourse();
                        c.setUid(BradeTiaApp.getUid());
                        c.setId(String.valueOf(id));
                        c.setTitle(title);
                        courses.add(c);
                    } else {
                        int id = map.getMapId();
                        int courseId = map.getCourseInfo().getCourseId();
                        String url = map.getUrl();
                        String name = map.getName();
                        int size = map.getSize();
                        int downloadStatus = map.getDownloadStatus();
                        int studyStatus = map.getStudyStatus();
                        int startPos = map.getStartPos();
                        int endPos = map.getEndPos();
                        int completeSize = map.getCompleteSize();

                        CacheVideo video = new CacheVideo();
                        video.setCompleteSize(completeSize);
                        video.setCourseId(String.valueOf(courseId));
                        video.setDownloadStatus(downloadStatus);
                        video.setEndPos(endPos);
                        video.setId(String.valueOf(id));
                        video.setName(name);
                        video.setSize(size);
                        video.setStartPos(startPos);
                        video.setStudyStatus(studyStatus);
                        video.setUrl(url);
                        video.setUid(BradeTiaApp.getUid());
                        videos.add(video);
                    }
                }

                for (CacheVideo video : videos) {
                    // Renames old files from name + ".MP4" to course id + name + ".MP4", the
                    // per-course naming that onResume's cleanup also deletes.
                    File oldFile = new File(Downloader.PATH + video.getName() + ".MP4");
                    if (oldFile.exists()) {
                        File newFile = new File(Downloader.PATH + video.getCourseId() + video.getName() + ".MP4");
                        oldFile.renameTo(newFile);
                    }
                }

                for (CacheCourse c : courses) {
                    int count = 0;
                    long size = 0;
                    for (CacheVideo video : videos) {
                        // Both ids are String.valueOf of int course ids, so string equality
                        // matches them.
                        if (c.getId().equals(video.getCourseId())) {
                            count += 1;
                            size += video.getEndPos();
                        }
                    }

                    // Count and size are stored as text, the same form onResume writes.
                    c.setCount(count + "");
                    DecimalFormat df = new DecimalFormat("#.0");
                    c.setSize(df.format(size / 1024.0 / 1024.0) + "MB");
                }

                helper.saveCacheCourse(courses);
                helper.saveCacheVideo(videos);
            }

            // The old database is removed after the conversion, including when it held no records.
            DatabaseHelper dh = new DatabaseHelper(this);
            dh.deleteDatabase(this);
        }catch(Exception e){}
    }
}
