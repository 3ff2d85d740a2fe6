/*
 * Holds one comment entirely as strings: its id, time and text, its author's details, and the
 * replyuserid and replyusernickname it points to.
 */
package com.bradetia.app.entities;

/**
 "commentid":"评论id",
 "commenttime":"发表时间",
 "content":"评论内容",
 "userid":"用户id",
 "headimg":"用户头像",
 "nickname":"用户昵称",
 "useremail":"用户邮箱",

 */
public class Comment {

    public String commentid;
    public String commenttime;
    public String content;
    public String headimg;
    public String nickname;
    public String useremail;
    public String userid;
    public String replyuserid;
    public String replyusernickname;
}
