package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chapter of a course; layer 1 is the top, its sub-chapters are in childList.
 */
public class Knowledge implements Serializable {

    public String id;
    public String name;
    public String label;
    public int layer;
    public int listPosition;
    public ArrayList<Knowledge> childList = new ArrayList<>();
}
