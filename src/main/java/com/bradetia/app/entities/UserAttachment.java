package com.bradetia.app.entities;

public class UserAttachment {// 我的附加信息

    /**
     * agreecount ：点赞数
     * browsecount ：浏览数
     * wasagreecount ：被点赞数
     * learningcoursecount：学习的课程数
     * answeredquestioncount：回答的问题数
     * questioncount : 创建的问题数
     * answercount : 回答数
     */

    public int agreecount;
    public int browsecount;
    /**
     * agreecount counts likes given, wasagreecount likes received; answeredquestioncount counts
     * questions, answercount answers.
     */
    public int wasagreecount;
    public int learningcoursecount;
    public int answeredquestioncount;
    public int questioncount;
    public int answercount;

}
