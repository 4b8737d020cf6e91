package com.fanzhou.document;

/**
 * One candidate word of a recognised speech segment and its score.
 */
public class ChineseWordInfo {

    private String word;
    private int score;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
