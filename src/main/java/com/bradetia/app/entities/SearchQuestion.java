/*
 * Holds one search hit: question id, title, text and creation time, an int favourite flag, and its
 * SearchAnswer list.
 */
package com.bradetia.app.entities;

import java.util.List;

public class SearchQuestion {

    public String questioncreatetime;//	2017-11-24 20:04,
    public List<SearchAnswer> answers;
    public int currentcurserfavorited;//	1	当前用户是否收藏
    public String questiontitle;//	问题的标题,
    public String questiontext;//	问题的内容,
    public String questionid;//	1	问题的id
}
