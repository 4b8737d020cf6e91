/*
 * Reader bottom bar that inflates its layout into itself and routes every button and both seek
 * bars to a BottomBarCallback, which must be set before any touch. The catalog and page buttons
 * act at once, while the style, text size, paging and font buttons need the current ReaderSettings
 * from callback.getState(). The set and refresh methods push page position, progress and settings
 * back into the views, and the settings listener recolours the background.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.animation.PageMode;

/**
 * The bottom bar: catalog, previous and next page, the page seek bar, and the settings: style,
 * text size, brightness, paging and font.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {

    public interface BottomBarCallback {
        ReaderState getState();

        void onCatalogClick();

        void onSeek(int index);

        void onPrev();

        void onNext();

        float getProgress();

        void onBrightnessChanged(int brightness);

        void onSettingsSave();

        void onBackgroundStyleChanged(int style);

        void onTextLevelChanged(int level);

        EpubPage getPage(int position);

        void onFontClick(String fontId);

        void onPageStyleChanged(int pageStyle);
    }

    private static final int MAX_TEXT_LEVEL = 6;

    private BottomBarCallback callback;
    private final SeekBar pageSeekBar;
    private final SeekBar brightnessBar;
    private final TextView pageInfoView;
    private final TextView progressView;
    private final View placeHolder;

    private final SettingsListener settingsListener = settings -> setBackgroundColor(settings.getBackgroundColor());

    public BottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become children here and the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.lib_reader_epub_bottom_bar, this, true);
        pageSeekBar = findViewById(R.id.sb_page);
        brightnessBar = findViewById(R.id.sb_brightness);
        pageInfoView = findViewById(R.id.tv_page_info);
        progressView = findViewById(R.id.tv_progress);
        placeHolder = findViewById(R.id.bottom_place_holder);
        // Each of these ids must exist in the layout, or setOnClickListener throws on null.
        int[] ids = {R.id.tv_catalog, R.id.tv_prev, R.id.tv_next, R.id.tv_style_0, R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3,
                R.id.tv_text_smaller, R.id.tv_text_bigger, R.id.tv_slide, R.id.tv_simulation, R.id.tv_font};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page is reported once, when the drag ends, not on every step.
                callback.onSeek(seekBar.getProgress());
            }
        });
        // Brightness runs from 0 to 100.
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops refreshSettings, which sets the progress in code, from
                // echoing a brightness change back.
                if (fromUser) {
                    callback.onBrightnessChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Settings are saved once per drag, when the touch ends.
                callback.onSettingsSave();
            }
        });
    }

    public void setBottomBarCallback(BottomBarCallback callback) {
        this.callback = callback;
    }

    public SettingsListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before branching, so the catalog and page buttons still work while it is null.
        ReaderSettings settings = callback.getState().getSettings();
        if (id == R.id.tv_catalog) {
            callback.onCatalogClick();
        } else if (id == R.id.tv_prev) {
            callback.onPrev();
        } else if (id == R.id.tv_next) {
            callback.onNext();
        } else if (settings == null) {
            return;
        } else if (id == R.id.tv_style_0 || id == R.id.tv_style_1 || id == R.id.tv_style_2 || id == R.id.tv_style_3) {
            // The view's tag must hold an integer string, so "2" gives style 2; any other tag
            // makes parseInt throw.
            callback.onBackgroundStyleChanged(Integer.parseInt(String.valueOf(v.getTag())));
        } else if (id == R.id.tv_text_smaller && settings.getTextLevel() > 0) {
            callback.onTextLevelChanged(settings.getTextLevel() - 1);
        } else if (id == R.id.tv_text_bigger && settings.getTextLevel() < MAX_TEXT_LEVEL) {
            callback.onTextLevelChanged(settings.getTextLevel() + 1);
        } else if (id == R.id.tv_slide) {
            // The page style is the PageMode ordinal, so reordering PageMode changes the stored
            // values.
            callback.onPageStyleChanged(PageMode.SLIDE.ordinal());
        } else if (id == R.id.tv_simulation) {
            callback.onPageStyleChanged(PageMode.SIMULATION.ordinal());
        } else if (id == R.id.tv_font) {
            callback.onFontClick(settings.getFontIdZh());
        }
    }

    public void onDrawerOpened() {
        // Hides the whole bar while the drawer is open.
        setVisibility(GONE);
    }

    public void onDrawerClosed() {
    }

    public void setPlaceHolderViewHeight(int height) {
        LayoutParams params = (LayoutParams) placeHolder.getLayoutParams();
        params.height = height;
        // Reapplying the params makes the new height take effect.
        placeHolder.setLayoutParams(params);
    }

    /** index is 0-based; a total of 0 means the pages are not all counted. */
    public void setPageInfo(int index, int total) {
        // The seek bar's max is the last index: a total of 120 gives 0 to 119, and a total of 0 or
        // 1 gives max 0.
        pageSeekBar.setMax(Math.max(0, total - 1));
        pageSeekBar.setProgress(index);
        // Index 4 of 120 reads "5/120", and a total of 0 clears the text.
        pageInfoView.setText(total > 0 ? (index + 1) + "/" + total : "");
    }

    public void setPagePosition(int index) {
        pageSeekBar.setProgress(index);
        // The text changes only when more than one page is known; max 119 with index 9 gives
        // "10/120".
        if (pageSeekBar.getMax() > 0) {
            pageInfoView.setText((index + 1) + "/" + (pageSeekBar.getMax() + 1));
        }
    }

    public void refreshProgress() {
        // Formats with no decimals, so 37.6 shows as "38%".
        progressView.setText(String.format("%.0f%%", callback.getProgress()));
    }

    public void resetProgress() {
        // A total of 0 leaves max 0 and empty page text.
        setPageInfo(0, 0);
        progressView.setText("");
    }

    public void setPageStyle(int pageStyle) {
        // A value that matches neither mode selects neither button.
        findViewById(R.id.tv_slide).setSelected(pageStyle == PageMode.SLIDE.ordinal());
        findViewById(R.id.tv_simulation).setSelected(pageStyle == PageMode.SIMULATION.ordinal());
    }

    /** Shows the settings in force. */
    public void refreshSettings() {
        ReaderSettings settings = callback.getState().getSettings();
        if (settings == null) {
            return;
        }
        // Setting progress in code is not fromUser, so it does not fire onBrightnessChanged.
        brightnessBar.setProgress(settings.getBrightness());
        ((TextView) findViewById(R.id.tv_text_level)).setText(String.valueOf(settings.getTextLevel()));
        int[] styles = {R.id.tv_style_0, R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3};
        for (int i = 0; i < styles.length; i++) {
            // Style i selects the i-th button and clears the rest, so style 2 selects only
            // tv_style_2.
            findViewById(styles[i]).setSelected(settings.getStyle() == i);
        }
        setPageStyle(settings.getPageStyle());
    }
}
