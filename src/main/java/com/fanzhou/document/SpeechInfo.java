/*
 * Holds one sentence's number, last-sentence flag, begin and end, plus its words in the order they
 * are added.
 */
package com.fanzhou.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One sentence of a speech recognition result.
 */
public class SpeechInfo {

    private int numberOfSententce;
    private boolean lastSententce;
    private int begin;
    private int end;
    /**
     * Starts empty, so getWords never returns null; it returns the live list, and callers' changes
     * show here.
     */
    private List<WordInfo> words = new ArrayList<>();

    public void setNumberOfSententce(int numberOfSententce) {
        this.numberOfSententce = numberOfSententce;
    }

    public void setLastSententce(boolean lastSententce) {
        this.lastSententce = lastSententce;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public List<WordInfo> getWords() {
        return words;
    }

    public void addWords(WordInfo wordInfo) {
        words.add(wordInfo);
    }
}
