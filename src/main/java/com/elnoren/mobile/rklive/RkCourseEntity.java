package com.elnoren.mobile.rklive;

import java.util.List;

/**
 * A course's download page as the chapter list request gives it: the course and its chapters.
 */
public class RkCourseEntity {
    private int id;
    private RkCourseInfoEntity courseInfo;
    private List<RkChapterEntity> chapterList;

    public int getId() {
        return id;
    }

    public RkCourseInfoEntity getCourseInfoEntity() {
        return courseInfo;
    }

    public List<RkChapterEntity> getChapterList() {
        return chapterList;
    }
}
