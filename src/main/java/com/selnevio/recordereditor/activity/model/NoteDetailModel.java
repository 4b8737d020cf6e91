package com.selnevio.recordereditor.activity.model;

public class NoteDetailModel {
}
