/*
 * Holds one row's values. The constructor sets them all and getters read them; nothing can change
 * them afterwards.
 */
package com.bradetia.app.entities;

/**
 * One row of the old download database: a course header (mapId -1) or one of its videos.
 */
public class MapInfo {

    private OldCourse courseInfo;
    private int levelId;
    private int mapId;
    private String name;
    private String url;
    private int version;
    private int size;
    private int downloadStatus;
    private int studyStatus;
    private int startPos;
    private int endPos;
    private int completeSize;

    /**
     * Arguments are stored as given, with no checks, so callers must keep the positional order of
     * the many int parameters.
     */
    public MapInfo(OldCourse courseInfo, int levelId, int mapId, String name, String url, int version, int size,
                   int downloadStatus, int studyStatus, int startPos, int endPos, int completeSize) {
        super();
        this.courseInfo = courseInfo;
        this.levelId = levelId;
        this.mapId = mapId;
        this.name = name;
        this.url = url;
        this.version = version;
        this.size = size;
        this.downloadStatus = downloadStatus;
        this.studyStatus = studyStatus;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
    }

    public OldCourse getCourseInfo() {
        return courseInfo;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public int getStudyStatus() {
        return studyStatus;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompleteSize() {
        return completeSize;
    }
}
