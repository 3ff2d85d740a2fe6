/*
 * Describes one course chapter: its title, id, order and the Section list under it.
 */
package com.bradetia.app.entities;

import java.util.List;

public class Chapter {

    /**
     * chaptertitle : 第一章 鲁智深智斗之殇
     * chapterid : 1
     * sectioncount : 1
     * order:"章节顺序号"，
     * sections : [{"order":"顺序号","sectionid":"section id","sectiontitle":"龙头铡","is_polyv":"5","clipcount":"含有视频数","clips":"视频列表","curuserlearned":"学习状态"}]
     */

    public String chaptertitle;
    public String chapterid;
    /**
     * sectioncount is set on its own, so nothing here keeps it equal to sections.size().
     */
    public int sectioncount;
    public int order;
    public List<Section> sections;

}
