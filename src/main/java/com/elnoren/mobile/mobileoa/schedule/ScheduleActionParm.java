/*
 * Carries the account, client source and ServerScheduleData list of a to-do request; it has
 * setters only, so callers fill it and nothing here reads it back.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The body of a to-do push, edit or delete.
 */
public class ScheduleActionParm {

    private String account;
    private int clientSource;
    private List<ServerScheduleData> todos;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }
}
