/*
 * Plain stand-in for the native EPUB engine, which is not served here. It reads the book with the
 * JDK alone: an EPUB's spine files (or a text file as one file), their titles and text. It lays
 * the text out in pages of as many characters as fit the content rectangle at the text size,
 * draws a page's lines on a bitmap and reports layout events 0, 5 and 3 to its listener.
 */
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnoren.reader.epub.DocumentEventListener;
import com.elnoren.reader.epub.ReaderSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class EpubDocument {

    private static final EpubDocument instance = new EpubDocument();

    private DocumentEventListener listener;
    private String title;
    private final List<String> texts = new ArrayList<>();
    private final List<Catalog> catalog = new ArrayList<>();
    private ReaderSettings settings;

    public static EpubDocument get() {
        return instance;
    }

    public void setOnEventListener(DocumentEventListener listener) {
        this.listener = listener;
    }

    public synchronized void closeDocument() {
        settings = null;
        texts.clear();
        catalog.clear();
        title = null;
    }

    /** Reads the book; throws when it is not a readable EPUB or text file. */
    public synchronized void openDocument(String path) throws Exception {
        closeDocument();
        File file = new File(path);
        if (!file.isFile()) {
            throw new Exception("file not exists");
        }
        if (path.toLowerCase().endsWith(".txt")) {
            texts.add(new String(read(new FileInputStream(file)), StandardCharsets.UTF_8).trim());
            addCatalog(0, file.getName());
            title = file.getName();
            return;
        }
        try (ZipFile zip = new ZipFile(file)) {
            String container = text(zip, "META-INF/container.xml");
            String opfPath = find(container, "full-path=\"([^\"]+)\"");
            String opf = text(zip, opfPath);
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            title = find(opf, "<dc:title[^>]*>([^<]*)</dc:title>");
            Matcher ref = Pattern.compile("<itemref[^>]*idref=\"([^\"]+)\"").matcher(opf);
            while (ref.find()) {
                String href = find(opf, "<item[^>]*id=\"" + Pattern.quote(ref.group(1)) + "\"[^>]*href=\"([^\"]+)\"");
                if (href == null) {
                    href = find(opf, "<item[^>]*href=\"([^\"]+)\"[^>]*id=\"" + Pattern.quote(ref.group(1)) + "\"");
                }
                String html = href == null ? null : text(zip, base + href);
                if (html == null) {
                    continue;
                }
                String heading = find(html, "<h[1-3][^>]*>(.*?)</h[1-3]>");
                if (heading == null) {
                    heading = find(html, "<title>(.*?)</title>");
                }
                if (heading != null) {
                    addCatalog(texts.size(), strip(heading));
                }
                texts.add(strip(html.replaceAll("(?s)<head.*?</head>", "")));
            }
        }
        if (texts.isEmpty()) {
            throw new Exception("no content");
        }
    }

    private void addCatalog(int fileId, String name) {
        Catalog c = new Catalog();
        c.index = catalog.size();
        c.title = name;
        c.fileId = fileId;
        catalog.add(c);
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = input.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String text(ZipFile zip, String name) throws Exception {
        return zip.getEntry(name) == null ? null : new String(read(zip.getInputStream(zip.getEntry(name))), StandardCharsets.UTF_8);
    }

    private static String find(String s, String regex) {
        if (s == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static String strip(String html) {
        return html.replaceAll("<[^>]+>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized List<Catalog> getCatalog() {
        List<Catalog> list = new ArrayList<>();
        for (Catalog c : catalog) {
            Catalog copy = new Catalog();
            copy.index = c.index;
            copy.title = c.title;
            copy.fileId = c.fileId;
            list.add(copy);
        }
        return list;
    }

    public synchronized int getFileCount() {
        return texts.size();
    }

    /** Takes new settings; when the pages change it reports the new layout: events 0, 5 and 3. */
    public void setSettings(ReaderSettings settings) {
        boolean relayout;
        synchronized (this) {
            relayout = this.settings == null || ReaderSettings.needsRelayout(this.settings, settings);
            this.settings = settings.copy();
        }
        if (relayout && listener != null) {
            listener.onEvent(0, null);
            listener.onEvent(5, "100");
            listener.onEvent(3, null);
        }
    }

    private float textSize() {
        return Math.max(1f, settings.getDensity()) * (12 + 2 * settings.getTextLevel());
    }

    /** The content rectangle; one made for another page size keeps its left and top margins on both sides. */
    private Rect content() {
        Rect r = settings.getContentRect();
        if (r == null) {
            return new Rect(0, 0, settings.getWidth(), settings.getHeight());
        }
        if (r.right <= r.left || r.bottom <= r.top || r.right > settings.getWidth() || r.bottom > settings.getHeight()) {
            return new Rect(r.left, r.top, settings.getWidth() - r.left, settings.getHeight() - r.top);
        }
        return r;
    }

    private int charsPerPage() {
        Rect r = content();
        int w = r.width();
        int h = r.height();
        float size = textSize();
        return Math.max(1, (int) (w / size)) * Math.max(1, (int) (h / (size * 1.5f)));
    }

    public synchronized int getPageCount(int fileId) {
        if (fileId < 0 || fileId >= texts.size()) {
            return 0;
        }
        return Math.max(1, (texts.get(fileId).length() + charsPerPage() - 1) / charsPerPage());
    }

    /** The page number that holds the bookmark's offset. */
    public synchronized int getPageNumber(Bookmark bookmark) {
        if (bookmark.fileId < 0 || bookmark.fileId >= texts.size()) {
            return 0;
        }
        return Math.min(getPageCount(bookmark.fileId), Math.max(0, bookmark.offset) / charsPerPage() + 1);
    }

    /** Draws a page and fills info with where it starts and ends and its text. */
    public synchronized Bitmap renderPage(int fileId, int pageNumber, PageInfo info) throws Exception {
        if (fileId < 0 || fileId >= texts.size() || pageNumber < 1 || pageNumber > getPageCount(fileId)) {
            throw new Exception("page not exists");
        }
        String text = texts.get(fileId);
        int cpp = charsPerPage();
        int start = (pageNumber - 1) * cpp;
        int end = Math.min(text.length(), start + cpp);
        info.bookmark = new Bookmark(fileId, pageNumber, 0, start);
        info.endOffset = end;
        info.text = text.substring(Math.min(start, end), end);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, settings.getWidth()), Math.max(1, settings.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(settings.getBackgroundColor());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(settings.getTextColor());
        paint.setTextSize(textSize());
        Rect r = content();
        int cols = Math.max(1, (int) (r.width() / textSize()));
        float y = r.top + textSize();
        for (int i = 0; i < info.text.length(); i += cols, y += textSize() * 1.5f) {
            canvas.drawText(info.text.substring(i, Math.min(info.text.length(), i + cols)), r.left, y, paint);
        }
        return bitmap;
    }
}
