/*
 * Holds a begin position and its candidate words, appended in order to a list that starts empty.
 */
package com.fanzhou.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A recognised word position with its candidate words.
 */
public class WordInfo {

    private int begin;
    private List<ChineseWordInfo> chineseWordInfos = new ArrayList<>();

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public List<ChineseWordInfo> getChineseWordInfos() {
        return chineseWordInfos;
    }

    public void addChineseWordInfos(ChineseWordInfo info) {
        chineseWordInfos.add(info);
    }
}
