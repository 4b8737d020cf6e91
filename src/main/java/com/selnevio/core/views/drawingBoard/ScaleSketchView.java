/*
 * Draws a background picture, the recorded strokes, and a block of character pictures, in that
 * order. While the edit type is DRAWBOARD, each touch down starts a new PointPath with its own
 * Paint built from the current width, colour and eraser setting, and the stroke list is reported
 * on each lift and on undo. The characters are a list with an insertion cursor; besides pictures
 * it holds null for a space and the ENTER marker for a line break. Every character edit, rotation
 * or scale change returns a new map of count, cursor, rotation, scale and a timestamp, and
 * redraws.
 */
package com.selnevio.core.views.drawingBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawing board: strokes drawn with the pen or the eraser over an optional background picture,
 * undone one by one, and a block of handwritten characters (typed in as pictures) that can be
 * scaled, rotated and edited at a cursor. Each edit of the characters gives a map describing the
 * block, for the note's actions.
 */
public class ScaleSketchView extends View {
    public interface EditModeChangeListener {
        void onEditTypeChanged(DrawBoardTouchListener.EditType oldType, DrawBoardTouchListener.EditType newType);

        void onEditorVisibilityChanged(boolean isEditing, boolean systemKeyboard);

        void onScaleChanged(float scale);

        void applyRotatedLeftMap(Map map);

        void applyRotatedRightMap(Map map);

        void onPathsChanged(ArrayList<PointPath> paths);
    }

    /**
     * A one-pixel marker compared by identity in drawCharacters; it is never drawn.
     */
    private static final Bitmap ENTER = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    private final ArrayList<PointPath> paths = new ArrayList<>();
    /**
     * Entries are character pictures, null for a space, or ENTER for a line break.
     */
    private final List<Bitmap> characters = new ArrayList<>();
    private EditModeChangeListener listener;
    private DrawBoardTouchListener.EditType editType = DrawBoardTouchListener.EditType.DRAWBOARD;
    private Bitmap background;
    private Path currentPath;
    /**
     * Defaults to the first entry of DrawNoteModelImpl's width and colour arrays.
     */
    private int paintWidth = DrawNoteModelImpl.strokeWidths[0];
    private int paintColor = DrawNoteModelImpl.strokeColors[0];
    private boolean eraser;
    private boolean editorShown;
    /**
     * Insertion index into characters, kept between 0 and characters.size() by the edit methods.
     */
    private int cursor;
    /**
     * Degrees, always 0, 90, 180 or 270 after rotateLeft or rotateRight.
     */
    private int rotation;
    private float scale = 1f;

    public ScaleSketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing happens in software, including the eraser's CLEAR mode on the saved layer in
        // onDraw.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setEditModeChangeListener(EditModeChangeListener listener) {
        this.listener = listener;
    }

    public void setEditType(DrawBoardTouchListener.EditType type) {
        DrawBoardTouchListener.EditType old = editType;
        editType = type;
        if (listener != null) {
            listener.onEditTypeChanged(old, type);
        }
    }

    public void setPaintWidth(int position) {
        // The argument is an index into DrawNoteModelImpl.strokeWidths, not a pixel width; it
        // applies only to strokes started afterwards.
        paintWidth = DrawNoteModelImpl.strokeWidths[position];
    }

    public void setPaintColor(int position) {
        paintColor = DrawNoteModelImpl.strokeColors[position];
        // Picking a colour also leaves eraser mode.
        eraser = false;
    }

    public void enableEraser() {
        eraser = true;
    }

    /**
     * The background picture does not count: a board with only a background is empty.
     */
    public boolean isEmpty() {
        return paths.isEmpty() && characters.isEmpty();
    }

    /**
     * Removes only the last stroke; characters are not undone here.
     */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            pathsChanged();
        }
    }

    /**
     * Clears strokes and characters but keeps the background, rotation and scale.
     */
    public void clearPaths() {
        paths.clear();
        characters.clear();
        cursor = 0;
        pathsChanged();
    }

    public void setBoardBackground(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public Bitmap exportBitmap() {
        // The size is at least 1×1 because a zero-sized bitmap cannot be created, which would be
        // the case before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes under everything, so any area left transparent exports as white.
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /**
     * The draft of the page: the drawn picture, or null while nothing is drawn.
     */
    public Bitmap getDrawData() {
        return isEmpty() ? null : exportBitmap();
    }

    /**
     * Shows a saved page: its picture ("imagePath", else "image") becomes the background.
     */
    public void loadVoiceMap(Map map) {
        // Uses imagePath when it is present and non-null, else image; either value is turned into
        // a file path with String.valueOf.
        Object path = map.containsKey("imagePath") && map.get("imagePath") != null ? map.get("imagePath") : map.get("image");
        paths.clear();
        characters.clear();
        // If decoding fails, decodeFile returns null and the board shows no background.
        setBoardBackground(path == null ? null : android.graphics.BitmapFactory.decodeFile(String.valueOf(path)));
        pathsChanged();
    }

    /**
     * Starts a fresh character block: empty list, cursor 0, no rotation, scale 1.
     */
    public void addNewEditor() {
        characters.clear();
        cursor = 0;
        rotation = 0;
        scale = 1f;
        editorShown = true;
        if (listener != null) {
            listener.onEditorVisibilityChanged(true, false);
        }
        invalidate();
    }

    public Map addCharacter(Bitmap bitmap) {
        // Inserts at the cursor, then moves the cursor past it: [A,B] with cursor 1 becomes
        // [A,X,B] with cursor 2.
        characters.add(cursor++, bitmap);
        return characterMap();
    }

    public Map insertEnter() {
        characters.add(cursor++, ENTER);
        return characterMap();
    }

    public Map insertSpace() {
        characters.add(cursor++, null);
        return characterMap();
    }

    public Map removeCharacter() {
        if (cursor > 0) {
            // Works like backspace: removes the entry before the cursor; at cursor 0 nothing is
            // removed but a map is still returned.
            characters.remove(--cursor);
        }
        return characterMap();
    }

    public void selectPrevious() {
        cursor = Math.max(0, cursor - 1);
        invalidate();
    }

    public void selectNext() {
        cursor = Math.min(characters.size(), cursor + 1);
        invalidate();
    }

    public Map rotateLeft() {
        // Adding 270 mod 360 turns left by 90: 0 becomes 270, 90 becomes 0.
        rotation = (rotation + 270) % 360;
        Map map = characterMap();
        if (listener != null) {
            listener.applyRotatedLeftMap(map);
        }
        return map;
    }

    public Map rotateRight() {
        rotation = (rotation + 90) % 360;
        Map map = characterMap();
        if (listener != null) {
            listener.applyRotatedRightMap(map);
        }
        return map;
    }

    public Map scaleCharacters(float scale) {
        this.scale = scale;
        return characterMap();
    }

    /**
     * Also triggers the redraw for every character edit. startTime is the current time in seconds
     * precision, made fresh on each call.
     */
    private Map characterMap() {
        invalidate();
        Map map = new HashMap();
        map.put("startTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        map.put("characters", characters.size());
        map.put("cursor", cursor);
        map.put("rotation", rotation);
        map.put("scale", scale);
        return map;
    }

    private void pathsChanged() {
        invalidate();
        if (listener != null) {
            // Hands over the live list itself, so later strokes and undos show in it.
            listener.onPathsChanged(paths);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In DRAG or TEXTEDITOR mode no stroke is recorded and the plain View handling applies.
        if (editType != DrawBoardTouchListener.EditType.DRAWBOARD) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                // Each stroke gets its own Paint, so later width, colour or eraser changes do not
                // restyle strokes already drawn.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(paintWidth);
                paint.setColor(paintColor);
                if (eraser) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                // Added at touch down, so the stroke is drawn while it grows.
                paths.add(new PointPath(currentPath, paint));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    // The extra 0.1 px gives a tap with no movement a short segment, which the
                    // round cap draws as a dot.
                    currentPath.lineTo(event.getX() + 0.1f, event.getY());
                    currentPath = null;
                    // Listeners hear about a stroke only once it is finished.
                    pathsChanged();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        // Strokes go on their own layer so eraser strokes in CLEAR mode wipe only strokes, leaving
        // the background under them visible.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (PointPath path : paths) {
            canvas.drawPath(path.path, path.paint);
        }
        canvas.restoreToCount(layer);
        if (editorShown || !characters.isEmpty()) {
            drawCharacters(canvas);
        }
    }

    private void drawCharacters(Canvas canvas) {
        // Each character cell is 37 dp times the scale: density 2 and scale 1.5 give 111 px
        // squares.
        int size = (int) (37 * getResources().getDisplayMetrics().density * scale);
        canvas.save();
        // Rotates about (20, 20), the block's top-left corner, so the whole block turns around its
        // first character.
        canvas.rotate(rotation, 20, 20);
        int x = 20, y = 20;
        for (Bitmap character : characters) {
            // A line break resets x to the left margin and moves down one cell.
            if (character == ENTER) {
                x = 20;
                y += size;
                continue;
            }
            // A space (null) draws nothing but still takes one cell's width.
            if (character != null) {
                canvas.drawBitmap(character, null, new Rect(x, y, x + size, y + size), null);
            }
            x += size;
        }
        canvas.restore();
    }
}
