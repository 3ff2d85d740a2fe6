/*
 * Collects every field that any remote call may send as params. Each call sets only the few it
 * needs; for example, AskFragment's category request sets just pagesize and pagenum. Most values
 * are strings, so numbers are turned into text with String.valueOf before they are assigned.
 */
package com.bradetia.app.entities;

import java.util.List;

public class Parameter {

    public String job;
    public String address;
    public String gender;
    public String openid;
    public String socialtype;
    public String nick;
    public String nickname;
    public String email;
    public String username;
    public String userid;
    public String questionscope;
    public String content;
    public String version;
    public String questiontype;
    public String imei;
    public String timestamp;
    public String answerid;
    public String questionid;
    public String questioncategoryid;
    public String pwd;
    public String newpwd;
    public String oldpwd;
    public String searchkey;
    /**
     * Paging is sent as text; the category request asks for page 0 with Constant.COUNT items per
     * page.
     */
    public String pagenum;
    public String pagesize;
    public String actiontype;
    /**
     * sourceid and type together pick a target. The tag request sets type to 1 and sourceid to the
     * question id.
     */
    public String sourceid;
    public String sourcetype;
    public String imgwidth;         //压缩
    public String imgheight;        //压缩
    public String attachmentwidth;  //压缩
    public String attachmentheight; //压缩
    public String commentid;//评论id
    public String actionuserid;//要操作的评论对象的id
    public String action;//0取消，1保持
    public String type;//0:用户对课程评论_,1:用户对答案的评论_,2:系统对答案的评论(需手工添加的评论)
    public String replyuserid;//评论了那一个评论的使用时候的用户编号
    public String replyusernickname;//评论了那一个评论的使用时候的用户昵称

    /**
     * tags is an array and attachments is a list; almost every other field is a single string.
     */
    public String[] tags;
    public String clipid;
    public String chapterid;
    public String nextsource;
    public String sectionid;
    public String questiontitle;
    public String usersource;     //0 不是此课程的付费用户，1推广用户，2客服用户
    public String usersourcetype;
    public String cliplength;
    public String courseid;
    public String coursetitle;
    public String progress;
    public String filename;
    public List<Attachment> attachments;

    /**
     * acquirecount, answertype and ordertype are strings as well, even where they carry numeric
     * codes.
     */
    public String acquirecount;
    public String answertype;
    public String ordertype;//0:系列，1：完整课程标，可以不传

    public String synopsie;
    public String inforcategory;
    public String inforid;

    /**
     * The qa, comment and notice fields are also independent strings; nothing here ties them
     * together.
     */
    public String qaid;
    public String qatype;
    public String comment;
    public String noticeid;
    public String noticetype;

}
