package com.bradetia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CACHE_VIDEO.
 */
public class CacheVideoDao extends AbstractDao<CacheVideo, String> {

    public static final String TABLENAME = "CACHE_VIDEO";

    /**
     * Properties of entity CacheVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property CourseId = new Property(2, String.class, "courseId", false, "COURSE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Size = new Property(5, int.class, "size", false, "SIZE");
        public final static Property DownloadStatus = new Property(6, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property StudyStatus = new Property(7, int.class, "studyStatus", false, "STUDY_STATUS");
        public final static Property StartPos = new Property(8, int.class, "startPos", false, "START_POS");
        public final static Property EndPos = new Property(9, int.class, "endPos", false, "END_POS");
        public final static Property CompleteSize = new Property(10, int.class, "completeSize", false, "COMPLETE_SIZE");
        public final static Property IsSelectedForDelete = new Property(11, boolean.class, "isSelectedForDelete", false, "IS_SELECTED_FOR_DELETE");
    };

    public CacheVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CACHE_VIDEO' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'COURSE_ID' TEXT," + // 2: courseId
                "'NAME' TEXT," + // 3: name
                "'URL' TEXT," + // 4: url
                "'SIZE' INTEGER NOT NULL ," + // 5: size
                "'DOWNLOAD_STATUS' INTEGER NOT NULL ," + // 6: downloadStatus
                "'STUDY_STATUS' INTEGER NOT NULL ," + // 7: studyStatus
                "'START_POS' INTEGER NOT NULL ," + // 8: startPos
                "'END_POS' INTEGER NOT NULL ," + // 9: endPos
                "'COMPLETE_SIZE' INTEGER NOT NULL ," + // 10: completeSize
                "'IS_SELECTED_FOR_DELETE' INTEGER NOT NULL );"); // 11: isSelectedForDelete
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CACHE_VIDEO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheVideo entity) {
        stmt.clearBindings();
        String[] texts = {entity.getId(), entity.getUid(), entity.getCourseId(), entity.getName(), entity.getUrl()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        stmt.bindLong(6, entity.getSize());
        stmt.bindLong(7, entity.getDownloadStatus());
        stmt.bindLong(8, entity.getStudyStatus());
        stmt.bindLong(9, entity.getStartPos());
        stmt.bindLong(10, entity.getEndPos());
        stmt.bindLong(11, entity.getCompleteSize());
        stmt.bindLong(12, entity.getIsSelectedForDelete() ? 1l : 0l);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CacheVideo readEntity(Cursor cursor, int offset) {
        CacheVideo entity = new CacheVideo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheVideo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.getInt(offset + 5));
        entity.setDownloadStatus(cursor.getInt(offset + 6));
        entity.setStudyStatus(cursor.getInt(offset + 7));
        entity.setStartPos(cursor.getInt(offset + 8));
        entity.setEndPos(cursor.getInt(offset + 9));
        entity.setCompleteSize(cursor.getInt(offset + 10));
        entity.setIsSelectedForDelete(cursor.getShort(offset + 11) != 0);
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CacheVideo entity, long rowId) {
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(CacheVideo entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
