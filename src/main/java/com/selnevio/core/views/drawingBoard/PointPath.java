package com.selnevio.core.views.drawingBoard;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the board: its path and the paint it was drawn with (pen or eraser).
 */
public class PointPath {
    public final Path path;
    public final Paint paint;

    public PointPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
