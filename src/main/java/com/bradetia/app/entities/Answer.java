package com.bradetia.app.entities;

import java.io.Serializable;
import java.util.List;

/**
 * "answerusernick": "nickname",
 "answeruserheadimg": "头像路径",

 "answerid": "问题编号",
 "answercontent": "回答内容",
 "answertime": "回答时间",

 "attachments": \[{
 "name": "附件名称",
 "url": "附件URL",
 "type":"附件类型" 1：图片类型(测试暂定),2：附件(测试暂定),3：视频 (暂定)
 }\],

 "commentcount":"回答评论数",

 "useract":"我的状态,0 未点赞,1已点赞，-1已经踩"
 "updatetime":"最近跟新时间" 如果耗时，可不返回
 */
public class Answer implements Serializable {

    /**
     * Answer is Serializable, so every field type, including the Attachment list, must stay
     * serializable too.
     */
    public String answeruserheadimg;
    public String answerusersynopsie;


    public String answerid;
    public String answercontent;
    public String answertime;

    public List<Attachment> attachments;
    public int commentcount;
    /**
     * downcount arrives as a String while upcount is an int; parse it before any arithmetic.
     */
    public String downcount;

    public int useract;
    public String updatetime;
    public int isaccpet;
    public int upcount;

    public String answeruserjib;

    public String answerusernick;
    public String answeruserid;

}
