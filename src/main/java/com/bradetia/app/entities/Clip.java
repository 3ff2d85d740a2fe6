package com.bradetia.app.entities;

public class Clip {

    /**
     * clipid : 1.5
     * url : ?
     * size : 5	"视频大小"，用于展示
     * length: 3000,//-视频片段的秒数
     * polyv_vid 播放视频的VID-保利威视
     * order:"视频顺序"
     */

    public String clipid;
    public String url;
    public int size;
    /**
     * length is the clip duration in seconds; size is for display only.
     */
    public long length;
    public String polyv_vid;
    public int order;
    public int position;

}
