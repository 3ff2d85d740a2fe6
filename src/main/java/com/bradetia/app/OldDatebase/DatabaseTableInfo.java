/*
 * Table and column name strings, one static nested class per table. DatabaseHelper uses them to
 * build and migrate the schema, and DatabaseUtils uses them to query it. These constants are the
 * only link between the SQL text in those two classes. Changing a value here changes the SQL both
 * emit, but a file already built keeps the old name unless an upgrade step changes it.
 */
package com.bradetia.app.OldDatebase;

/**
 * Holds only static nested classes of constants; it has no instance state.
 */
public class DatabaseTableInfo {
    /**
     * Names for course_table. DatabaseUtils reads only course_id, course_title, course_video_count
     * and course_total_size from it.
     */
    public final static class TABLE_COURSE {
        public static final String NAME = "course_table";
        /**
         * Same string as the course_id columns of the map, user and video tables; DatabaseUtils
         * joins courses to videos by matching it in SQL.
         */
        public static final String COLUMN_COURSE_ID =  "course_id";
        public static final String COLUMN_COURSE_TITLE = "course_title";
        public static final String COLUMN_COURSE_LOGO = "course_logo";
        public static final String COLUMN_COURSE_ICON = "course_icon";
        public static final String COLUMN_COURSE_DESC = "course_desc";
        public static final String COLUMN_COURSE_ADV = "course_adv";
        public static final String COLUMN_COURSE_PRICE = "course_price";
        public static final String COLUMN_COURSE_SHORT_CONTENT = "course_short_content";
        public static final String COLUMN_COURSE_TEACHER = "course_teacher";
        public static final String COLUMN_COURSE_INFO = "course_info";
        public static final String COLUMN_COURSE_PASS_INFO = "course_pass_info";
        public static final String COLUMN_COURSE_THUMB = "course_thumb";
        public static final String COLUMN_COURSE_TYPE_ID = "course_type_id";
        public static final String COLUMN_COURSE_REFUND = "course_refund";
        public static final String COLUMN_COURSE_VIDEO_COUNT = "course_video_count";
        public static final String COLUMN_COURSE_TOTAL_SIZE = "course_total_size";
        //v3.0.0
        public static final String COLUMN_COURSE_ENTERPRISE_ID = "enterpriseid";
        /**
         * Like enterpriseid, added by updateTablesForVersion_3_0_0, so courses stored before that
         * step read NULL here.
         */
        public static final String COLUMN_COURSE_IS_OPEN = "course_is_open";
        public static final String COLUMN_COURSE_LEVEL_ID = "course_level_id";
    }

    /**
     * course_type_table, keyed by type_id.
     */
    public final static class TABLE_COURSE_TYPE {
        public static final String NAME = "course_type_table";
        public static final String COLUMN_TYPE_ID = "type_id";
        public static final String COLUMN_TYPE_NAME = "type_name";
    }

    /**
     * course_map_table, keyed by map_id.
     */
    public final static class TABLE_COURSE_MAP {
        public static final String NAME = "course_map_table";
        public static final String COLUMN_MAP_ID =  "map_id";
        public static final String COLUMN_COURSE_ID =  "course_id";
        public static final String COLUMN_MAP_NAME = "map_name";
        public static final String COLUMN_PARENT_ID = "parent_id";
        /**
         * Named order_no because order alone is an SQL keyword and would need quoting inside
         * CREATE TABLE.
         */
        public static final String COLUMN_ORDER = "order_no";
        public static final String COLUMN_LEVEL_ID = "level_id";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        //v3.0.0
        public static final String COLUMN_DURATION = "duration";
    }

    /**
     * user_course_info_table, created either by onCreate or by updateTablesForVersion_3_2_0. Its
     * primary key is course_id alone.
     */
    public final static class TABLE_USER_COURSE_INFO {
        public static final String NAME = "user_course_info_table";
        public static final String COLUMN_USER_ID = "uid";
        public static final String COLUMN_COURSE_ID =  "course_id";
        public static final String COLUMN_COURSE_FINISH_COUNT = "finish_count";
        public static final String COLUMN_COURSE_ANSWER_COUNT = "answer_count";
        public static final String COLUMN_COURSE_TOTAL_MEMBER = "totalmember";
        public static final String COLUMN_COURSE_SURPASSCOUNT = "surpasscount";
    }

    /**
     * user_map_info_table, keyed by map_id together with uid.
     */
    public final static class TABLE_USER_MAP_INFO {
        public static final String NAME = "user_map_info_table";
        public static final String COLUMN_USER_ID = "uid";
        public static final String COLUMN_MAP_ID =  "map_id";
        public static final String COLUMN_COURSE_ID =  "course_id";
        public static final String COLUMN_LEVEL_ID = "level_id";
        /**
         * The column string is study_time, unlike COLUMN_TIME in TABLE_USER_QUESTION, which is
         * time.
         */
        public static final String COLUMN_TIME = "study_time";
    }

    /**
     * user_question_table, keyed by question_id.
     */
    public final static class TABLE_USER_QUESTION {
        public static final String NAME = "user_question_table";
        public static final String COLUMN_QUESTION_ID = "question_id";
        public static final String COLUMN_USER_ID = "uid";
        public static final String COLUMN_PARENT_ID = "parent_id";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_PROCESS_STATUS = "pstatus";
        public static final String COLUMN_IS_TEACHER = "isteacher";
        public static final String COLUMN_USER_NAME = "uname";
        public static final String COLUMN_ISREAD = "isread";
    }

    /**
     * video_table; DatabaseUtils filters its rows by course_id and by download_status.
     */
    public final static class TABLE_VIDEO {
        public static final String NAME = "video_table";
        /**
         * The AUTOINCREMENT key. updateTablesForVersion_2_5_1 does not copy it, so rebuilt rows
         * get new values.
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_MAP_ID = "map_id";
        public static final String COLUMN_LEVEL_ID = "level_id";
        public static final String COLUMN_COURSE_ID =  "course_id";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_SIZE = "size";
        /**
         * DatabaseUtils reads 0 as still downloading and 1 as downloaded. getDownloadingCount
         * counts the 0 rows, and loadAllVideoSize sums only the 1 rows.
         */
        public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
        public static final String COLUMN_STUDY_STATUS = "study_status";
        public static final String COLUMN_START_POS = "start_pos";
        /**
         * For downloaded rows, loadAllVideoSize adds this value up and divides the total by 1024
         * twice to report megabytes.
         */
        public static final String COLUMN_END_POS = "end_pos";
        public static final String COLUMN_COMPLETE_SIZE = "complete_size";
    }
    
    /**
     * Same table name and column strings as TABLE_COURSE, so it addresses the same course_table
     * rows. The two classes must change together, or SQL built from one will name columns that the
     * other's CREATE did not make.
     */
    public final static class DOWNLOADCOURSE {
        /**
         * Equal to TABLE_COURSE.NAME, so the CREATE TABLE IF NOT EXISTS for this class in onCreate
         * does nothing once course_table exists.
         */
        public static final String NAME = "course_table";
        public static final String COLUMN_COURSE_ID =  "course_id";
        public static final String COLUMN_COURSE_TITLE = "course_title";
        public static final String COLUMN_COURSE_LOGO = "course_logo";
        public static final String COLUMN_COURSE_ICON = "course_icon";
        public static final String COLUMN_COURSE_DESC = "course_desc";
        public static final String COLUMN_COURSE_ADV = "course_adv";
        public static final String COLUMN_COURSE_PRICE = "course_price";
        public static final String COLUMN_COURSE_SHORT_CONTENT = "course_short_content";
        public static final String COLUMN_COURSE_TEACHER = "course_teacher";
        public static final String COLUMN_COURSE_INFO = "course_info";
        public static final String COLUMN_COURSE_PASS_INFO = "course_pass_info";
        public static final String COLUMN_COURSE_THUMB = "course_thumb";
        public static final String COLUMN_COURSE_TYPE_ID = "course_type_id";
        public static final String COLUMN_COURSE_REFUND = "course_refund";
        public static final String COLUMN_COURSE_VIDEO_COUNT = "course_video_count";
        public static final String COLUMN_COURSE_TOTAL_SIZE = "course_total_size";
        //v3.0.0
        public static final String COLUMN_COURSE_ENTERPRISE_ID = "enterpriseid";
        public static final String COLUMN_COURSE_IS_OPEN = "course_is_open";
        public static final String COLUMN_COURSE_LEVEL_ID = "course_level_id";
    }
}
