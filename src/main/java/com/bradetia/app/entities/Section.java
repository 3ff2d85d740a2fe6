package com.bradetia.app.entities;

import java.util.List;

public class Section {
    /**
     * order : 1    顺序号
     * sectionid : section id
     * sectiontitle : 龙头铡
     * is_polyv : 5
     * clipcount : 含有视频数
     * clips : 视频列表
     * curuserlearned : 学习状态
     *clipcount:视频个数
     */

    public int order;
    public String sectionid;
    public String sectiontitle;
    /**
     * is_polyv and clipcount are ints; clips keeps server order.
     */
    public int is_polyv;
    public int clipcount;
    public List<Clip> clips;
    public int curuserlearned;

    /**
     * Local UI state, never in the server data; both start false.
     */
    public boolean isPlaying;//正在播放
    public boolean isSelect;
}
