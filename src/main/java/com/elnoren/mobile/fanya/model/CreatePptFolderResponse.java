package com.elnoren.mobile.fanya.model;

/**
 * The reply to creating or changing a courseware folder.
 */
public class CreatePptFolderResponse extends CourseBaseResponse {
}
