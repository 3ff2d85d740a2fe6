/*
 * Holds a course's id, title, video count and total size in private fields that are reached only
 * through getters and setters. An instance is either built empty and filled through its setters,
 * or built whole by the four-argument constructor.
 */
package com.bradetia.app.entities;

public class OldCourse {

    private int courseId;
    private String courseTitle;

    private int courseVideoCount;
    private int courseTotalSize;

    /**
     * Leaves both counts and the id at 0 and the title null.
     */
    public OldCourse() {

    }

    /**
     * courseTotalSize is an int, so it tops out at Integer.MAX_VALUE in whatever unit callers use.
     */
    public OldCourse(int courseId, String courseTitle, int courseVideoCount, int courseTotalSize) {
        super();
        this.courseId = courseId;
        this.courseTitle = courseTitle;

        this.courseVideoCount = courseVideoCount;
        this.courseTotalSize = courseTotalSize;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public int getCourseVideoCount() {
        return courseVideoCount;
    }

    public void setCourseVideoCount(int courseVideoCount) {
        this.courseVideoCount = courseVideoCount;
    }

    public int getCourseTotalSize() {
        return courseTotalSize;
    }

    public void setCourseTotalSize(int courseTotalSize) {
        this.courseTotalSize = courseTotalSize;
    }
}
