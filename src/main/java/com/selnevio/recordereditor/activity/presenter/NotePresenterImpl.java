package com.selnevio.recordereditor.activity.presenter;

public class NotePresenterImpl {
}
