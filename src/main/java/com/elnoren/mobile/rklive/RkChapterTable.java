/*
 * Gives TableHelper the column list for the chapter table. The names follow RkChapterEntity's
 * fields in snake case, with startDownload stored as is_start_download. selected and enable have
 * no column here.
 */
package com.elnoren.mobile.rklive;

import com.elnoren.core.db.TableHelper;

/**
 * Columns of tb_cc_chapter, one downloaded chapter of a live course.
 */
public class RkChapterTable implements TableHelper.Table {

    @Override
    public String getColumns() {
        return "id INTEGER, course_id INTEGER, live_id TEXT, record_id TEXT, room_id TEXT, teacher TEXT,"
            + " classify TEXT, time_stamp TEXT, chapter_name TEXT, download_status INTEGER, chapter_index INTEGER,"
            + " current_size INTEGER, total_size INTEGER, file_path TEXT, course_name TEXT, share TEXT,"
            + " expiry_time TEXT, is_start_download INTEGER, download_url TEXT, puid TEXT, sub_room_id TEXT,"
            + " unzip_status INTEGER";
    }
}
