/*
 * Runs read-only queries over course_table and video_table. It produces a flat list of courses,
 * each followed by its videos in one download state, a count of videos still downloading, and the
 * total size of downloaded videos in megabytes. Each method builds its own DatabaseHelper, so a
 * call may first create or upgrade the file. Each then runs raw SQL through query and closes its
 * cursors and the database before returning. All methods are synchronized on the DatabaseUtils
 * class, so calls from different threads run one at a time.
 */
package com.bradetia.app.OldDatebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradetia.app.entities.MapInfo;
import com.bradetia.app.entities.OldCourse;

import java.util.ArrayList;

public class DatabaseUtils {

    /**
     * Builds one flat list from course and video rows. Each course gets a header MapInfo with
     * level 0, map id -1 and blank name and url. Its videos follow: status 0 when isDownloading is
     * true, 1 when it is false. A header with no matching video is removed again. For example,
     * course 7 with videos at status 0, 1, 0 and isDownloading true yields the header plus two
     * entries. Returns null, not an empty list, if any step throws.
     */
    public synchronized static ArrayList<MapInfo> loadAllMapInfo(Context context, boolean isDownloading)
    {
        ArrayList<MapInfo> downloadingList = null;

        try {
            //all data
            downloadingList = new ArrayList<MapInfo>();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            //get all course info
            String sql_query_course = "SELECT * FROM " + DatabaseTableInfo.TABLE_COURSE.NAME;
            // Holds every course row; each course's videos are then fetched by a second query
            // inside the loop.
            Cursor cursor_course = query(db, sql_query_course);
            while (cursor_course.moveToNext())
            {
                //all course info
                int courseId = cursor_course.getInt(cursor_course.getColumnIndex(DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ID));
                String courseTitle = cursor_course.getString(cursor_course.getColumnIndex(DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TITLE));
                int courseVideoCount = cursor_course.getInt(cursor_course.getColumnIndex(DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_VIDEO_COUNT));
                int courseTotalSize = cursor_course.getInt(cursor_course.getColumnIndex(DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TOTAL_SIZE));

                // download status: 0 = downloading, 1 = downloaded
                MapInfo mapInfo = new MapInfo(
                        new OldCourse(courseId, courseTitle, courseVideoCount, courseTotalSize),
                        0, -1, " ", " ", 0, 0,
                        isDownloading ? 0 : 1,
                        0,0,0,0);
                downloadingList.add(mapInfo);

                // The id is quoted, but SQLite still compares it as a number, because course_id
                // has INTEGER affinity and the text literal is converted.
                String sql_query_map = "SELECT * FROM " + DatabaseTableInfo.TABLE_VIDEO.NAME + " WHERE " +
                        DatabaseTableInfo.TABLE_VIDEO.COLUMN_COURSE_ID + "=" + "'" + courseId + "'";

                Cursor cursor = query(db, sql_query_map);
                boolean hasMapInfoOfCourseId = false;
                while (cursor.moveToNext())
                {
                    //all video info
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS));
                    // The same isDownloading mapping as the header, so headers and videos in one
                    // list always share a status value.
                    if (downloadStatus == (isDownloading ? 0 : 1))
                    {
                        hasMapInfoOfCourseId = true;
                        int levelId = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_LEVEL_ID));
                        int mapId = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_MAP_ID));
                        String name = cursor.getString(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_NAME));
                        String url = cursor.getString(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_URL));
                        int version = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_VERSION));
                        int size = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_SIZE));
                        int studyStatus = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_STUDY_STATUS));
                        int startPos = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_START_POS));
                        int endPos = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_END_POS));
                        int completeSize = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_COMPLETE_SIZE));

                        downloadingList.add(new MapInfo(
                                new OldCourse(courseId, courseTitle, courseVideoCount, courseTotalSize),
                                levelId, mapId, name, url, version, size,
                                downloadStatus,
                                studyStatus,
                                startPos, endPos, completeSize));
                    }
                }

                if (!hasMapInfoOfCourseId)
                {
                    // drop the course header when none of its videos match
                    downloadingList.remove(mapInfo);
                }

                // Closed after each course, so at most one video cursor is open at a time.
                cursor.close();
            }
            cursor_course.close();
            db.close();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            downloadingList = null;
        }

        return downloadingList;
    }

    /**
     * Counts video rows with download_status 0, including videos whose course_id has no
     * course_table row, since the query does not join. Returns 0 on any error.
     */
    public synchronized static int getDownloadingCount(Context context)
    {
        int result = 0;

        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql_query_map = "SELECT * FROM " + DatabaseTableInfo.TABLE_VIDEO.NAME + " WHERE " +
                    DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS + "=" + "'" + 0 + "'";

            Cursor cursor = query(db, sql_query_map);
            // getCount steps through the whole result to count it; no row values are read.
            result = cursor.getCount();
            cursor.close();

            db.close();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Sums end_pos over videos with download_status 1 whose course_id matches a course_table row,
     * then converts to whole megabytes with integer division. For example, end_pos values
     * 3,000,000 and 2,500,000 give 5,500,000, then 5371 after one division by 1024, then 5.
     * Returns 0 on any error.
     */
    public synchronized static long loadAllVideoSize(Context context)
    {
        long result = 0;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql_query_course = "SELECT * FROM " + DatabaseTableInfo.TABLE_COURSE.NAME;
            Cursor cursor_course = query(db, sql_query_course);
            while (cursor_course.moveToNext())
            {
                int courseId = cursor_course.getInt(cursor_course.getColumnIndex(DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ID));

                String sql_query_map = "SELECT * FROM " + DatabaseTableInfo.TABLE_VIDEO.NAME + " WHERE " +
                        DatabaseTableInfo.TABLE_VIDEO.COLUMN_COURSE_ID + "=" + "'" + courseId + "'";
                Cursor cursor = query(db, sql_query_map);

                while (cursor.moveToNext())
                {
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS));
                    if (downloadStatus == 1)
                    {
                        int endPos = cursor.getInt(cursor.getColumnIndex(DatabaseTableInfo.TABLE_VIDEO.COLUMN_END_POS));
                        // endPos is read as an int but added into a long, so the running total can
                        // pass the int range.
                        result += endPos;
                    }
                }

                cursor.close();
            }

            cursor_course.close();
            db.close();

            result = result / 1024 / 1024; //MB
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Passes the SQL to rawQuery with no bind arguments, so every value must already be written
     * into the string, as the course id filters are. The caller must close the returned cursor.
     */
    public synchronized static Cursor query(SQLiteDatabase db, String sql)
    {
        return db.rawQuery(sql, null);
    }
}
