/*
 * Holds one set of reader settings as a plain mutable value, and copy gives an independent
 * instance whose content rectangle is a new Rect. needsRelayout compares only the fields that
 * change how text breaks into pages, while equals compares every field. So two settings can differ
 * without needing a relayout, e.g. after a style or brightness change. The static colour lookups
 * map a style to a colour resource and resolve it through the context.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.R;

import java.util.Objects;

/**
 * The reader's settings: style (0-3, 3 is night), page style, text level, brightness (0-100),
 * fonts, colours and the page's size and content rectangle.
 */
public class ReaderSettings {
    private int style;
    private int pageStyle;
    private int textLevel;
    private int brightness;
    private String fontIdZh;
    private String fontIdEn;
    private int textColor;
    private int backgroundColor;
    private float density;
    private int width;
    private int height;
    private Rect contentRect;

    public ReaderSettings copy() {
        ReaderSettings s = new ReaderSettings();
        s.style = style;
        s.pageStyle = pageStyle;
        s.textLevel = textLevel;
        s.brightness = brightness;
        s.fontIdZh = fontIdZh;
        s.fontIdEn = fontIdEn;
        s.textColor = textColor;
        s.backgroundColor = backgroundColor;
        s.density = density;
        s.width = width;
        s.height = height;
        // The Rect is mutable, so it is duplicated; a shared one would let a change to one
        // instance's rectangle alter the other, and needsRelayout would then see no difference.
        s.contentRect = contentRect == null ? null : new Rect(contentRect);
        return s;
    }

    /** Whether the pages must be counted again: text size, fonts or page size changed. */
    public static boolean needsRelayout(ReaderSettings a, ReaderSettings b) {
        // Style, page style, brightness, colours and density are left out, so switching to night
        // style does not trigger a recount; Rect equality compares its four edges.
        return a.textLevel != b.textLevel || !Objects.equals(a.fontIdZh, b.fontIdZh) || !Objects.equals(a.fontIdEn, b.fontIdEn)
                || a.width != b.width || a.height != b.height || !Objects.equals(a.contentRect, b.contentRect);
    }

    /**
     * Both arrays are indexed by style and must keep the same order and length, four entries each.
     */
    private static final int[] TEXT = {R.color.lib_reader_page_text, R.color.lib_reader_page_text_1, R.color.lib_reader_page_text_2, R.color.lib_reader_page_text_night};
    private static final int[] BACKGROUND = {R.color.lib_reader_page_background, R.color.lib_reader_page_background_1, R.color.lib_reader_page_background_2, R.color.lib_reader_page_background_night};

    public static int getTextColor(Context context, int style) {
        // Any style outside 1 to 3 falls back to entry 0, e.g. style -1 or 7 gives the first
        // colour, style 3 the last.
        return context.getResources().getColor(TEXT[style >= 1 && style <= 3 ? style : 0]);
    }

    public static int getBackgroundColor(Context context, int style) {
        return context.getResources().getColor(BACKGROUND[style >= 1 && style <= 3 ? style : 0]);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReaderSettings)) {
            return false;
        }
        ReaderSettings s = (ReaderSettings) o;
        // Width, height, text level, fonts and content rectangle are compared through
        // needsRelayout, so settings that are equal never need a relayout between them.
        return style == s.style && pageStyle == s.pageStyle && textLevel == s.textLevel && brightness == s.brightness
                && textColor == s.textColor && backgroundColor == s.backgroundColor && density == s.density
                && !needsRelayout(this, s);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, which keeps equal settings on equal
        // hashes.
        return Objects.hash(style, pageStyle, textLevel, width, height);
    }

    public int getStyle() { return style; }
    public void setStyle(int style) { this.style = style; }
    public int getPageStyle() { return pageStyle; }
    public void setPageStyle(int pageStyle) { this.pageStyle = pageStyle; }
    public int getTextLevel() { return textLevel; }
    public void setTextLevel(int textLevel) { this.textLevel = textLevel; }
    public int getBrightness() { return brightness; }
    public void setBrightness(int brightness) { this.brightness = brightness; }
    public String getFontIdZh() { return fontIdZh; }
    public void setFontIdZh(String fontIdZh) { this.fontIdZh = fontIdZh; }
    public String getFontIdEn() { return fontIdEn; }
    public void setFontIdEn(String fontIdEn) { this.fontIdEn = fontIdEn; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public float getDensity() { return density; }
    public void setDensity(float density) { this.density = density; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public Rect getContentRect() { return contentRect; }
    public void setContentRect(Rect contentRect) { this.contentRect = contentRect; }
}
