package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A discussion topic or a reply; a topic's replies (and a reply's replies) are in replyList.
 */
public class Discuss implements Serializable {

    public String id;
    public String chaoxingid;
    public int role;
    public String creatorname;
    public long createtime;
    public String title;
    public String content;
    public int praisecount;
    public int replycount;
    public ArrayList<Discuss> replyList;
    private int curUserPraise;

    public int getCurUserPraise() {
        return curUserPraise;
    }

    public void setCurUserPraise(int curUserPraise) {
        this.curUserPraise = curUserPraise;
    }
}
