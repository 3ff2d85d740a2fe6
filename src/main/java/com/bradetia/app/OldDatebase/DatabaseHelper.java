/*
 * Creates and migrates the app's local SQLite file of courses, course types, course maps, per-user
 * progress, questions and videos. SQLiteOpenHelper calls onCreate when the file has no stored
 * version yet, and onUpgrade when its stored version is below the one passed to the constructor.
 * It runs either call inside one transaction, so a failing statement rolls the whole call back and
 * leaves the file at its old version. Every table and column name comes from the nested classes of
 * DatabaseTableInfo, which DatabaseUtils also reads. The SQL built here and the queries there
 * agree only while both keep using those constants.
 */
package com.bradetia.app.OldDatebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single access point to bradetia.db. onCreate builds the full schema for VERSION in one go, and
 * onUpgrade brings older files forward through each step they missed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the file after onCreate or onUpgrade succeeds.
     * Raising it makes the next open of an older file call onUpgrade, with that file's number as
     * oldVersion. Each new number needs its own branch in onUpgrade and the same schema change in
     * onCreate.
     */
    private static final int VERSION = 6;
    /**
     * Set only by the single-argument constructor; the four-argument constructor leaves it null.
     */
    private Context mContext;
    /**
     * File name in the app's database directory. deleteDatabase always removes this name, even
     * when the helper was built with a different name.
     */
    private static final String DB_NAME = "bradetia.db";

    /**
     * Opens whatever file name and version the caller gives. onCreate still builds the same
     * schema, and the onUpgrade branches stay keyed to versions 2 through 6 whatever version is
     * passed here.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The constructor DatabaseUtils uses. It fixes the file to DB_NAME and the schema version to
     * VERSION, and passes a null factory, so SQLite uses its default cursor factory.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Runs only on a file with no stored version and builds every table directly at its version-6
     * shape, so no upgrade step runs on a fresh install. For example, course_map_table gets
     * duration here, while an upgraded file gets it from updateTablesForVersion_3_0_0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The literal course_table equals TABLE_COURSE.NAME and DOWNLOADCOURSE.NAME, and all other
        // code reaches this table through those constants. The last three columns are the ones
        // updateTablesForVersion_3_0_0 adds to older files.
        db.execSQL("CREATE TABLE course_table(" +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TITLE + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_LOGO + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ICON + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_DESC + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ADV + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_PRICE + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_SHORT_CONTENT + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TEACHER + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_INFO + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_PASS_INFO + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_THUMB + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TYPE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_REFUND + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_VIDEO_COUNT + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TOTAL_SIZE + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ENTERPRISE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_IS_OPEN + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_LEVEL_ID + " INTEGER" +
                ");");

        // One row per type_id; a second insert with the same id conflicts with the primary key.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_COURSE_TYPE.NAME + "(" +
                DatabaseTableInfo.TABLE_COURSE_TYPE.COLUMN_TYPE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_COURSE_TYPE.COLUMN_TYPE_NAME + " TEXT" +
                ");");

        // map_id is the key. course_id, parent_id and order_no are plain integers with no foreign
        // key, so SQLite does nothing to tie a map row to a course or to a parent map.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_COURSE_MAP.NAME + "(" +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_MAP_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_COURSE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_MAP_NAME + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_PARENT_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_ORDER + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_LEVEL_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_UPDATE_TIME + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_DURATION + " INTEGER" +
                ");");

        // course_id alone is the primary key, so the table holds at most one row per course,
        // whatever value the uid column has.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_USER_COURSE_INFO.NAME + "(" +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_USER_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_FINISH_COUNT + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_ANSWER_COUNT + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_TOTAL_MEMBER + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_SURPASSCOUNT + " INTEGER" +
                ");");

        // The composite key allows one row per map and user pair. The same map_id may appear again
        // with a different uid, but not twice with the same one.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_USER_MAP_INFO.NAME + "(" +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_MAP_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_USER_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_COURSE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_LEVEL_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_TIME + " INTEGER, " +
                "PRIMARY KEY(" + DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_MAP_ID + "," +
                                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_USER_ID + ")" +
                ");");

        // question_id is the key. parent_id is an ordinary integer with no constraint, and time is
        // stored as TEXT, while study_time in user_map_info_table is INTEGER.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_USER_QUESTION.NAME + "(" +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_QUESTION_ID + "  INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_USER_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_PARENT_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_CONTENT + " TEXT, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_TIME + " TEXT," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_PROCESS_STATUS + " INTEGER," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_IS_TEACHER + " INTEGER," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_USER_NAME + " TEXT," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_ISREAD + " INTEGER" +
                ");");

        // With AUTOINCREMENT, SQLite never reuses the _id of a deleted row. DatabaseUtils finds a
        // course's videos by filtering this table on course_id, which carries no constraint.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_VIDEO.NAME + "(" +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_MAP_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_LEVEL_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COURSE_ID + " INTEGER, " +

                DatabaseTableInfo.TABLE_VIDEO.COLUMN_URL + " TEXT, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_NAME + " TEXT, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_VERSION + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_SIZE + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_STUDY_STATUS + " INTEGER, " +

                DatabaseTableInfo.TABLE_VIDEO.COLUMN_START_POS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_END_POS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COMPLETE_SIZE + " INTEGER" +
                ");");


        // DOWNLOADCOURSE shares its table name with TABLE_COURSE, created above
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DatabaseTableInfo.DOWNLOADCOURSE.NAME + "(" +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_TITLE + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_LOGO + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_ICON + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_DESC + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_ADV + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_PRICE + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_SHORT_CONTENT + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_TEACHER + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_INFO + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_PASS_INFO + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_THUMB + " TEXT, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_TYPE_ID + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_REFUND + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_VIDEO_COUNT + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_TOTAL_SIZE + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_ENTERPRISE_ID + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_IS_OPEN + " INTEGER, " +
                DatabaseTableInfo.DOWNLOADCOURSE.COLUMN_COURSE_LEVEL_ID + " INTEGER" +
                ");");
    }

    /**
     * The branch numbers are schema versions, while the step names carry other numbers: 2 runs
     * updateTablesForVersion_2, 3 runs _2_5_1, 4 runs _3_0_0, 5 runs _3_2_0 and 6 runs _3_2_1. For
     * example, a file at version 3 opened with VERSION 6 runs the last three steps, in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs every step after oldVersion up to newVersion, in order, so a file several versions
        // old gets each step it missed. The onCreate schema must equal what the steps
        // produce, or fresh installs and upgraded installs will diverge.
        if (oldVersion < 2 && newVersion >= 2) {
            // Must run first, because the version-4 step adds a column to course_map_table, and
            // course_map_table is created here.
            updateTablesForVersion_2(db);
        }
        if (oldVersion < 3 && newVersion >= 3) {
            // The rename inside this step needs video_table to exist already; ALTER TABLE on a
            // missing table throws and rolls back the upgrade.
            updateTablesForVersion_2_5_1(db);
        }
        if (oldVersion < 4 && newVersion >= 4) {
            // Adds columns that onCreate already declares. ADD COLUMN throws if the column exists,
            // so this step must only run on files older than version 4.
            updateTablesForVersion_3_0_0(db);
        }
        if (oldVersion < 5 && newVersion >= 5) {
            // Uses a plain CREATE TABLE, which throws if user_course_info_table is already
            // present.
            updateTablesForVersion_3_2_0(db);
        }
        if (oldVersion < 6 && newVersion >= 6) {
            // Removes every course_map_table row while keeping the table and its columns.
            updateTablesForVersion_3_2_1(db);
        }
    }

    /**
     * Rebuilds course_table in four moves: rename it aside, create the new shape, copy rows back,
     * then drop the copy. Only course_id, course_title, course_video_count and course_total_size
     * are copied, so every other column is NULL on kept rows. For example, course 12 with 40
     * videos keeps both values but reads a NULL course_price. The step then creates four more
     * tables.
     */
    private void updateTablesForVersion_2(SQLiteDatabase db) {
        //drop temp table
        db.execSQL("DROP TABLE IF EXISTS " + "temp_" + DatabaseTableInfo.TABLE_COURSE.NAME);
        //rename course table to temp table
        db.execSQL("ALTER TABLE " + DatabaseTableInfo.TABLE_COURSE.NAME + " RENAME TO " + "temp_" + DatabaseTableInfo.TABLE_COURSE.NAME);
        //re-create course table
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_COURSE.NAME + "(" +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TITLE + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_LOGO + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ICON + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_DESC + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ADV + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_PRICE + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_SHORT_CONTENT + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TEACHER + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_INFO + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_PASS_INFO + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_THUMB + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TYPE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_REFUND + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_VIDEO_COUNT + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TOTAL_SIZE + " INTEGER" +
                ");");
        //copy data
        db.execSQL("INSERT INTO " + DatabaseTableInfo.TABLE_COURSE.NAME + " (" +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ID + ", " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TITLE + ", " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_VIDEO_COUNT + ", " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TOTAL_SIZE +
                ")" + " SELECT " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ID + ", " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TITLE + ", " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_VIDEO_COUNT + ", " +
                DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_TOTAL_SIZE +
                " FROM " + "temp_" + DatabaseTableInfo.TABLE_COURSE.NAME);
        //drop temp table
        db.execSQL("DROP TABLE IF EXISTS " + "temp_" + DatabaseTableInfo.TABLE_COURSE.NAME);

        // None of these CREATE TABLE statements has IF NOT EXISTS, so any of these tables already
        // existing makes the step throw and rolls back the whole upgrade.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_COURSE_TYPE.NAME + "(" +
                DatabaseTableInfo.TABLE_COURSE_TYPE.COLUMN_TYPE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_COURSE_TYPE.COLUMN_TYPE_NAME + " TEXT" +
                ");");

        // No duration column yet; updateTablesForVersion_3_0_0 adds it.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_COURSE_MAP.NAME + "(" +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_MAP_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_COURSE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_MAP_NAME + " TEXT, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_PARENT_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_ORDER + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_LEVEL_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_UPDATE_TIME + " TEXT" +
                ");");

        // Same composite key on map_id and uid as the onCreate definition.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_USER_MAP_INFO.NAME + "(" +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_MAP_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_USER_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_COURSE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_LEVEL_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_TIME + " INTEGER, " +
                "PRIMARY KEY(" + DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_MAP_ID + "," +
                DatabaseTableInfo.TABLE_USER_MAP_INFO.COLUMN_USER_ID + ")" +
                ");");

        // Matches the onCreate definition column for column, and no later step changes this table.
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_USER_QUESTION.NAME + "(" +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_QUESTION_ID + "  INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_USER_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_PARENT_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_CONTENT + " TEXT, " +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_TIME + " TEXT," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_PROCESS_STATUS + " INTEGER," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_IS_TEACHER + " INTEGER," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_USER_NAME + " TEXT," +
                DatabaseTableInfo.TABLE_USER_QUESTION.COLUMN_ISREAD + " INTEGER" +
                ");");
    }

    /**
     * Rebuilds video_table with the same rename, create, copy and drop sequence. The first DROP
     * clears any leftover temp table so the rename cannot hit an existing name. Every column
     * except _id is copied, so SQLite assigns new _id values to the copied rows instead of keeping
     * the old ones.
     */
    private void updateTablesForVersion_2_5_1(SQLiteDatabase db) {
        //drop temp table
        db.execSQL("DROP TABLE IF EXISTS " + "temp_" + DatabaseTableInfo.TABLE_VIDEO.NAME);
        //rename video table to temp table
        db.execSQL("ALTER TABLE " + DatabaseTableInfo.TABLE_VIDEO.NAME + " RENAME TO " + "temp_" + DatabaseTableInfo.TABLE_VIDEO.NAME);
        //re-create video table
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_VIDEO.NAME + "(" +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_MAP_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_LEVEL_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COURSE_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_URL + " TEXT, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_NAME + " TEXT, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_VERSION + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_SIZE + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_STUDY_STATUS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_START_POS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_END_POS + " INTEGER, " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COMPLETE_SIZE + " INTEGER" +
                ");");
        //copy data
        db.execSQL("INSERT INTO " + DatabaseTableInfo.TABLE_VIDEO.NAME + " (" +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_MAP_ID + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_LEVEL_ID + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COURSE_ID + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_URL + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_NAME + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_VERSION + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_SIZE + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_STUDY_STATUS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_START_POS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_END_POS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COMPLETE_SIZE +
                ")" + " SELECT " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_MAP_ID + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_LEVEL_ID + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COURSE_ID + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_URL + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_NAME + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_VERSION + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_SIZE + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_DOWNLOAD_STATUS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_STUDY_STATUS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_START_POS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_END_POS + ", " +
                DatabaseTableInfo.TABLE_VIDEO.COLUMN_COMPLETE_SIZE +
                " FROM " + "temp_" + DatabaseTableInfo.TABLE_VIDEO.NAME);
        //drop temp table
        db.execSQL("DROP TABLE IF EXISTS " + "temp_" + DatabaseTableInfo.TABLE_VIDEO.NAME);
    }


    /**
     * Adds duration to course_map_table and three columns to course_table. No default is given, so
     * rows already present read NULL in each new column.
     */
    private void updateTablesForVersion_3_0_0(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DatabaseTableInfo.TABLE_COURSE_MAP.NAME + " ADD COLUMN " + DatabaseTableInfo.TABLE_COURSE_MAP.COLUMN_DURATION + " INTEGER");
        db.execSQL("ALTER TABLE " + DatabaseTableInfo.TABLE_COURSE.NAME + " ADD COLUMN " + DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_ENTERPRISE_ID + " INTEGER");
        db.execSQL("ALTER TABLE " + DatabaseTableInfo.TABLE_COURSE.NAME + " ADD COLUMN " + DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_IS_OPEN + " INTEGER");
        db.execSQL("ALTER TABLE " + DatabaseTableInfo.TABLE_COURSE.NAME + " ADD COLUMN " + DatabaseTableInfo.TABLE_COURSE.COLUMN_COURSE_LEVEL_ID + " INTEGER");
    }

    /**
     * Same definition as in onCreate, so fresh and upgraded files end with identical tables.
     */
    private void updateTablesForVersion_3_2_0(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DatabaseTableInfo.TABLE_USER_COURSE_INFO.NAME + "(" +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_USER_ID + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_FINISH_COUNT + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_ANSWER_COUNT + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_TOTAL_MEMBER + " INTEGER, " +
                DatabaseTableInfo.TABLE_USER_COURSE_INFO.COLUMN_COURSE_SURPASSCOUNT + " INTEGER" +
                ");");
    }

    /**
     * A plain DELETE with no WHERE, so it clears the whole table.
     */
    private void updateTablesForVersion_3_2_1(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + DatabaseTableInfo.TABLE_COURSE_MAP.NAME);
    }


    /**
     * Returns the result of Context.deleteDatabase, which is true when the file was removed. It
     * always targets DB_NAME, even for a helper opened through the four-argument constructor under
     * another name.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DB_NAME);
    }
}
