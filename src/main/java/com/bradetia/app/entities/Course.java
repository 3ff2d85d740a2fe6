/*
 * Holds one course as plain public fields. They cover its listing data (titles, images, category,
 * counts, price), its teachers, and its chapters with their sections. Other fields record where
 * the user's playback last stopped and where it resumes. Nothing is computed or checked here;
 * every value is set from outside, so counts and lists may not agree.
 */
package com.bradetia.app.entities;

import java.util.List;

public class Course {

    /**
     * title : 英特尔处理器优化汇编语言入门
     * category : 编程语言
     * img : 图片地址
     * tags : ["walking_dead"]
     * teachers : [{"address":"北京市","gender":"0","headimg":"头像地址","job":"架构师","nickname":"用户昵称","synopsie":"默认介绍"}]
     * isbuy : 1
     * teachercount : 2
     * coursetotalplayedlength : 1.12
     * courseid : 1.4
     * learningcount : 111
     * chaptercount : 0
     * courseimg : 图片地址
     * coursetotallength : 1.12
     * browsercount : 0
     * favorited : 0
     * price : 100
     * favoritecount : 0
     * lastestplayedclipid  上次播放的视频段id
     * lastestplayedchapterid
     * lastestplayedsectionid
     * chapters : [{"chaptertitle":"第一章 鲁智深智斗之殇","chapterid":"1","sectioncount":1,"order":"章节排列顺序，如果两次连续出现两个1，则表明1被替换","sections":[{"order":"顺序号","sectionid":"section id","sectiontitle":"龙头铡","is_polyv":"5","clipcount":"含有视频数","clips":"视频列表","curuserlearned":"学习状态"}]}]
     * lastestupdatedsectionid 最新更新的section
     *lastestplayedsectionposition: 上一次播放上次播放的小节的位置,单位为：百分比，
     * lastestplayedsectiontitle:
     * nextplayedclipid:下次要播放的视频ID，第一次进入播放。这个值为空：
     * nextplayedsectionid:下次播放的section的id
     * lastestplayedclipposition:下次播放的clip开始播放的时间：秒数
     * nextplayedsectiontitle:下次要播放的section的titling
     *lastestplayedclipid:上次播放的clip的id，为空：第一次播放，或者课程播放完毕
     */
    public String nextplayedsectiontitle;
    /**
     * This field and those below it, down to nextplayedchapterid, hold the resume state: ids and
     * titles of the next chapter, section and clip, and the last played section's position.
     */
    public String nextlayedsectiontitle;
    public double lastestplayedsectionposition;
    public String lastestplayedsectiontitle;
    public String lastestupdatedsectionid;
    public String lastestupdatedsectiontitle;
    public String nextplayedclipid;
    public String nextplayedsectionid;
    /**
     * The clip position is an int while the section position above is a double, so a clip resumes
     * only at a whole-number value.
     */
    public int lastestplayedclipposition;
    public String nextplayedchaptertitle;
    public String nextplayedchapterid;

    /**
     * In the listing data, learningcount and browsercount are strings while the other counts are
     * ints, so callers must parse them before doing arithmetic.
     */
    public String img;
    public String title;
    public String category;
    public String courseimg;
    public String courseid;
    public String synopsie;
    public String learningcount;
    public List<String> tags;
    /**
     * isbuy and favorited are int flags, not booleans.
     */
    public int isbuy;
    public int teachercount;
    public double coursetotallength;
    public double coursetotalplayedlength;
    public int chaptercount;
    public String browsercount;
    public int favorited;
    /**
     * price, the course total lengths and lastestsectiontotallength are doubles.
     */
    public double price;
    public int favoritecount;
    public double lastestsectiontotallength;
    public String lastestplayedclipid;
    public String lastestplayedsectionid;
    public String lastestplayedchapterid;
    /**
     * Nested lists form the course tree: each Chapter holds its Section list, and each Section
     * holds its Clip list.
     */
    public List<Teacher> teachers;
    public List<Chapter> chapters;
    /**
     * Ids and titles of the chapter and section last updated.
     */
    public String lastestupdatesectionid;
    public String lastestupdatedchapterid;
    public String lastestupdatechapterid;//最后更新的章节的id		最后更新整个对象对象
    public String lastestupdatesectiontitle;//最后更新的小结的标题	最后更新整个对象对象
    public String lastestupdatechaptertitle;
}
