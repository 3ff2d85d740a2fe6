package com.bradetia.app.entities;

import java.util.List;

/**
 * One answer within SearchQuestion.answers; counts are ints, ids and times are Strings.
 */
public class SearchAnswer {


    /**
     * answeruserjob : 很多很多
     * answercommentcount : 1
     * answerupdatetime : 2017-11-24 20:04
     * answeragreecount : 1
     * answerid : 1
     * answercreatetime : 2017-11-24 20:04
     * answerusernickname : 昵称1
     * answeruserid : 1
     * answertext : 回答的内容
     * attachmentcount : 1
     * answeruseraddress : 福建 厦门
     * answeruserheadimg : 头像的地址
     * attachments : [{"url":"http://image2.sina.com.cn/adpublish/zhongwen/a/120x75.jpg","name":"图片1","type":"1"}]
     */

    public String answeruserjob;
    public int answercommentcount;
    public String answerupdatetime;
    public int answeragreecount;
    public String answerid;
    public String answercreatetime;

    public String answerusernickname;
    public String answeruserid;
    public String answertext;
    public int attachmentcount;
    public String answeruseraddress;
    public String answeruserheadimg;
    /**
     * Null, not empty, when the key is absent, so check before iterating.
     */
    public List<Attachment> attachments;


}
