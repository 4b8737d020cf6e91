package com.elnoren.mobile.notify.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A discussion written on the notice editor: title, text and the uploaded images' addresses.
 */
public class EditorDiscussionResult implements Serializable {

    public String title;
    public String detail;
    public List<String> images;
}
