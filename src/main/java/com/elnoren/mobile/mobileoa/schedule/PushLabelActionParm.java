/*
 * Carries the account, client source and ServerLabelData list of a label push; it has setters
 * only, so callers fill it and nothing here reads it back.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The body of a label push.
 */
public class PushLabelActionParm {

    private String account;
    private int clientSource;
    private List<ServerLabelData> labels;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public void setLabels(List<ServerLabelData> labels) {
        this.labels = labels;
    }
}
