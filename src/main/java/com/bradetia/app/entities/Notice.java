package com.bradetia.app.entities;

/**
 * "noticetype":"消息类型，1-系统消息，2-回答消息",
 "noticedate":"推送日期",
 "noticeid":"消息编号",
 "text":"消息内容",

 "fromtype":"消息来源类型,1-系统，2-用户",
 "fromuserid":"来源用户id",
 "fromusernickname":"来源用户昵称",
 "fromuserheadimg":"用户头像",

 "questionid":"问题id",
 "title":"问题标题",
 "answerid":"回答id",
 "answertext":"回答内容",
 "agreecount":"赞成票数"
 "downcount":"反对票数"
 "answeruserid":"回答用户id",
 "answerusernickname":"回答用户昵称",
 "answeruserheadimg":"回答用户头像",
 "answeruserremark":"用户备注",
 "answeruserremarktitle":"用户备注标题",
 "answerreplycount":"回复数",

 "commentid":"评论编号",
 "commenttext":"评论内容",
 "commenttime":"评论时间",
 "commetntupcount":"评论点赞数",
 "commentdowncount":"评论点踩数",
 "commentreplycount":"评论回复数",
 "commentuserid":"评论用户id",
 "commentuserheadimg":"评论用户头像",
 "commentusernickname":"评论用户昵称",
 "commentuserremark":"评论用户备注",
 "commentreplyuserid":"回复消息的用户id",
 "commentreplyusernickname":"回复消息的用户的name",

 "courseid":"课程id",
 "coursetitle":"课程标题"
 */
public class Notice {


    /**
     * 1 is a system notice, 2 a user notice; the fromuser fields apply only to user notices.
     */
    public int fromtype;
    public String fromuserheadimg;
    /**
     * Only part of the documented keys is mapped; Gson skips the rest, such as noticetype and
     * downcount.
     */
    public String noticeid;
    public String fromusernickname;
    public String fromuserid;
    public String text;
    public String title;
    public String noticedate;
    public String questionid;
    public int agreecount;
    public String answerid;
    public String answertext;

    public String commentid;
    public String commenttext;
    public String courseid;

    /**
     * Identify the user that the comment replied to.
     */
    public String commentreplyuserid;
    public String commentreplyusernickname;

}
