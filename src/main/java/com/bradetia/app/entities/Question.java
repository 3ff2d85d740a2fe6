package com.bradetia.app.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so the nested User, Answer and Attachment types must stay serializable too.
 */
public class Question  implements Serializable{

    /**
     * content : 求推荐免费的java视频教程.
     * questionid : 1
     * updatetime : 2017-11-24 20:04
     * useract : 1,0:无操作，2：关注,3:取消关注,-1: 提问者 4 赞同 5 踩
     * favoritecount : 1
     * upcount : 1
     * favoritecount : 1
     * attachments : [{"url":"http://image2.sina.com.cn/adpublish/zhongwen/a/120x75.jpg","name":"图片1","type":"1"}]
     * browsecount : 1
     * crousetitle : java if while for学习从简单开始 小白5
     * commentcount : 1
     * acceptanswerid : 1
     * questionuser : {"phone":"1","headimg":"1","jib":"1","createtime":"1","imei":"1","synopsie":"1","nick":"1","email":"1","jobinfo":{"cropname":"1","cropcharacter":"1","edu":"1","county":"1","exp":"1","city":"1"},"serverinfo":{"yy":"1","qq":"1"}}
     * isfavorited : 1,0不是，1 是
     * questioncategoryid : 1
     * curuserfavorited:当前用户是否收藏(1收藏了,0没有收藏)
     *questionanswercount:小于用户指定数量的问题的回答个数，只返回10条数据
     * answercount : 4 回答数
     curuseranswered:当前问题当前下的用户回答的回答的编号，不为空于课程中的问题中
     */

    public String content;
    public String questionid;
    public String updatetime;
    public int useract;
    public int favoritecount;
    public int upcount;
    public int browsecount;
    /**
     * crousetitle and crouseid keep this spelling because Gson matches field names to JSON keys
     * exactly.
     */
    public String crousetitle;
    public String crouseid;
    public int commentcount;
    /**
     * acceptanswerid and curuseranswered are ints while answerid elsewhere is a String; convert
     * before comparing.
     */
    public int acceptanswerid;
    public int isfavorited;
    public int answercount;
    public String questioncategoryid;
    public String questioncategoryname;
    public String title;

    public String    questiondate   ;//创建时间
    public User questionuser;
    public List<Answer>     questionanswers;

    /**
     * A String, while answercount is an int; questionanswers holds at most 10 answers per the
     * notes above.
     */
    public String questionanswercount;//当前用户当前问题对应的答案总共个数
    public int curuserfavorited;//当前用户是否收藏(1收藏了,0没有收藏)
    public int curuseranswered;//当前问题当前下的用户回答的回答的编号，不为空于课程中的问题中
    public List<Attachment> attachments;

}
