/*
 * Carries one cached course record: the id is the key, and every other value, count and size
 * included, is stored as text. The public no-argument constructor and setters let CacheCourseDao
 * build an instance from a cursor row. Serializable lets it be put into a Bundle or Intent extra.
 */
package com.bradetia.app.greendao;

/**
 * Entity mapped to table CACHE_COURSE.
 */
public class CacheCourse implements java.io.Serializable {

    /**
     * Primary key; CacheCourseDao also returns it as the entity key after insert.
     */
    private String id;
    private String uid;
    private String title;
    private String icon;
    private String count;
    private String size;

    public CacheCourse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
