/*
 * Maps CacheCourse objects to rows of a six-column SQLite table for greenDAO's AbstractDao, keyed
 * by the text id. The Properties ordinals fix the column order. That order must match createTable,
 * bindValues (value i goes to parameter i + 1) and readEntity (column i is read at offset + i).
 * greenDAO calls the overridden hooks itself for inserts, updates and loads. The static
 * createTable and dropTable act on a given SQLiteDatabase directly.
 */
package com.bradetia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CACHE_COURSE.
 */
public class CacheCourseDao extends AbstractDao<CacheCourse, String> {

    public static final String TABLENAME = "CACHE_COURSE";

    /**
     * Properties of entity CacheCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark id as the primary key; the other ordinals follow the
         * column order.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Count = new Property(4, String.class, "count", false, "COUNT");
        public final static Property Size = new Property(5, String.class, "size", false, "SIZE");
    };

    public CacheCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing on an existing table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is NOT NULL, so SQLite rejects an insert of a course without an id.
        db.execSQL("CREATE TABLE " + constraint + "'CACHE_COURSE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'TITLE' TEXT," + // 2: title
                "'ICON' TEXT," + // 3: icon
                "'COUNT' TEXT," + // 4: count
                "'SIZE' TEXT);"); // 5: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CACHE_COURSE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheCourse entity) {
        // The statement is reused, so it is cleared first. A null value is simply left unbound,
        // and the clear makes it SQL NULL rather than the previous row's value.
        stmt.clearBindings();
        String[] values = {entity.getId(), entity.getUid(), entity.getTitle(), entity.getIcon(),
                entity.getCount(), entity.getSize()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // SQLite parameters are numbered from 1, hence i + 1 for array index i.
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in a wider cursor; the key is at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CacheCourse readEntity(Cursor cursor, int offset) {
        CacheCourse entity = new CacheCourse();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheCourse entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CacheCourse entity, long rowId) {
        // The key is the text id the caller set, so the SQLite rowId is ignored.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(CacheCourse entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
