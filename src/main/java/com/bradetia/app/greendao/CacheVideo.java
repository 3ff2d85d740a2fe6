package com.bradetia.app.greendao;

/**
 * Entity mapped to table CACHE_VIDEO.
 */
public class CacheVideo implements java.io.Serializable {

    private String id;
    private String uid;
    private String courseId;
    private String name;
    private String url;
    private int size;
    private int downloadStatus;
    private int studyStatus;
    private int startPos;
    private int endPos;
    private int completeSize;
    private boolean isSelectedForDelete;

    public CacheVideo() {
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

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getStudyStatus() {
        return studyStatus;
    }

    public void setStudyStatus(int studyStatus) {
        this.studyStatus = studyStatus;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public boolean getIsSelectedForDelete() {
        return isSelectedForDelete;
    }

    public void setIsSelectedForDelete(boolean isSelectedForDelete) {
        this.isSelectedForDelete = isSelectedForDelete;
    }

}
