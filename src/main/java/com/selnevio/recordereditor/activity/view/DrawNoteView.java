/*
 * Lists the callbacks the drawing board presenter makes on its screen: layout changes keyed by a
 * DrawNoteModelImpl layout type, background and drawn-character bitmaps, and save results carrying
 * a code. It also covers loading, toasts, and events that carry an intent, map, string or boolean.
 * The presenter reads a Context back through getActivityContext.
 */
package com.selnevio.recordereditor.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;

import java.util.Map;

/**
 * The drawing board screen as its presenter drives it.
 */
public interface DrawNoteView {
    void updateLayout(DrawNoteModelImpl.DrawNoteLayoutType layoutType, Intent intent);

    void setBackgroundBitmap(Bitmap bitmap);

    void onImageSaved(String path, boolean needFinish, int code);

    void onSaveAction(int code);

    void onCharacterDrawn(Bitmap bitmap);

    void showToast(String content);

    void showLoading();

    void hideLoading();

    void refreshEditor();

    void onIntentEvent(Intent intent);

    void onIntentEventWithCode(Intent intent, int code);

    void onMapEvent(Map map);

    void onStringEvent(String event);

    void onBooleanEvent(boolean event);

    Context getActivityContext();
}
