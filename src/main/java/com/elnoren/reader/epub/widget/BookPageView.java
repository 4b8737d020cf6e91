/*
 * Draws the controller's current page over a background in the reader's colour, and passes raw
 * touches to the controller's touch listener. The controller and view model are set from outside.
 * Until the controller is set, the view draws only the background and ignores touches. refresh
 * only invalidates, so a new page appears only if the controller's current item has changed before
 * the next draw.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.PageController;
import com.elnoren.reader.epub.animation.PageMode;

/**
 * The page view of the simulation style: it draws the controller's current page and hands taps
 * to the controller's touch listener.
 */
public class BookPageView extends View {

    /**
     * These are page-turn callbacks. This view stores the callback and returns it, but never calls
     * it.
     */
    public interface TouchCallback {
        boolean canTurnPage();

        void onPageDragStart();

        void onPrePage();

        void onNextPage();

        void onPageCancel();
    }

    private PageController pageController;
    private EpubViewModel viewModel;
    private TouchCallback touchCallback;
    private PageMode pageMode = PageMode.SIMULATION;

    public BookPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageController(PageController pageController) { this.pageController = pageController; }
    public void setViewModel(EpubViewModel viewModel) { this.viewModel = viewModel; }
    public void setTouchListener(TouchCallback callback) { this.touchCallback = callback; }
    public TouchCallback getTouchCallback() { return touchCallback; }

    public void init(int width, int height, PageMode pageMode) {
        this.pageMode = pageMode;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewModel != null && viewModel.getState().getSettings() != null) {
            // The background is painted first so the page bitmap lands on top; it is skipped until
            // settings exist.
            canvas.drawColor(viewModel.getState().getSettings().getBackgroundColor());
        }
        if (pageController != null && pageController.getCurrentItem() != null) {
            EpubPage page = pageController.getCurrentItem().getData();
            Bitmap bitmap = page == null ? null : page.getBitmap();
            // A recycled bitmap cannot be drawn, so a page whose bitmap was freed shows only the
            // background.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageController == null) {
            return false;
        }
        // Only down and up are passed on; moves are dropped. Returning true on down keeps the rest
        // of the gesture coming to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pageController.getTouchListener().onDown(this, event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Every up is reported as a confirmed single tap before onUp, and performClick then
            // lets accessibility services see the click.
            pageController.getTouchListener().onSingleTapConfirmed(this, event);
            pageController.getTouchListener().onUp(this, event);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
