package com.selnevio.core.views.drawingBoard;

/**
 * What a touch on the drawing board does: draw strokes, drag the board, or edit the handwritten text.
 */
public interface DrawBoardTouchListener {
    enum EditType {
        DRAWBOARD, DRAG, TEXTEDITOR
    }
}
