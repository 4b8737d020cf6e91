package com.elnoren.mobile.fanya;

/**
 * One switch of a teacher's rights: its title, the form key it is posted under and 0/1.
 */
public class AuthoritySetting {

    private String title;
    private int status;
    private String option;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
