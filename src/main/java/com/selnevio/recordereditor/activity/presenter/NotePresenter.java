package com.selnevio.recordereditor.activity.presenter;

public interface NotePresenter {
}
