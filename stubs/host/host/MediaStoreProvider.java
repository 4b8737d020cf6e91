// A plain stand-in for the device's media store (authority "media"), used by the start command: it
// lists the pictures and videos that are on the external storage now (the folder the host mounts),
// newest first, with the usual columns. It keeps no index, inserts nothing and opens no file; a
// selection of the form "column = ?" is matched, any other selection is not applied.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "_size", "date_added",
            "date_modified", "datetaken", "bucket_id", "bucket_display_name", "width", "height", "duration"};

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments(); // external/images/media[/id], external/video/media[/id]
        boolean video = path.contains("video");
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), video ? "mp4|3gp|mkv|webm|mov" : "jpg|jpeg|png|gif|webp|bmp", found);
        // The sortOrder argument is not read: rows always come newest first by file time, unlike
        // the platform's media store, which orders by the sortOrder given.
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
        String column = selection != null && selection.matches("\\s*\\w+\\s*=\\s*\\?\\s*") && args != null && args.length > 0
                ? selection.replaceAll("[\\s=?]", "") : null;
        for (File f : found) {
            // The _id is the path's hash with the sign bit cleared, not a row id that the
            // platform's media store assigns.
            long id = f.getAbsolutePath().hashCode() & 0x7fffffffL;
            if (path.size() > 3 && !path.get(3).equals(String.valueOf(id))) continue;
            String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (column != null && !String.valueOf(value(column, f, id, video, ext)).equals(args[0])) continue;
            Object[] row = new Object[c.getColumnCount()];
            for (int k = 0; k < row.length; k++) row[k] = value(c.getColumnName(k), f, id, video, ext);
            c.addRow(row);
        }
        return c;
    }

    private static Object value(String column, File f, long id, boolean video, String ext) {
        String name = f.getName();
        switch (column) {
            case "_id": return id;
            case "_data": return f.getAbsolutePath();
            case "_display_name": return name;
            case "title": return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            case "mime_type": return (video ? "video/" : "image/") + (ext.equals("jpg") ? "jpeg" : ext.equals("3gp") ? "3gpp" : ext.equals("mov") ? "quicktime" : ext);
            case "_size": return f.length();
            case "date_added": case "date_modified": return f.lastModified() / 1000;
            case "datetaken": return f.lastModified();
            case "bucket_id": return f.getParentFile().getAbsolutePath().hashCode();
            case "bucket_display_name": return f.getParentFile().getName();
            default: return 0; // width, height, duration: nothing is decoded
        }
    }

    private static void collect(File dir, String extensions, List<File> into) {
        File[] files = dir.listFiles();
        for (int k = 0; files != null && k < files.length; k++) {
            if (files[k].isDirectory()) collect(files[k], extensions, into);
            else if (files[k].getName().toLowerCase(Locale.ROOT).matches(".*\\.(" + extensions + ")")) into.add(files[k]);
        }
    }

    @Override public String getType(Uri uri) { return null; }

    @Override public Uri insert(Uri uri, ContentValues values) { return null; }

    /**
     * Deletes and updates change nothing here and report zero rows, unlike the platform's media
     * store, which removes or edits matching entries.
     */
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
