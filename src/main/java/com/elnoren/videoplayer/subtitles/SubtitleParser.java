/*
 * Chooses a subtitle parser by file extension and returns the parsed SubtitleFile, or null. The
 * extension is compared case-sensitively against five lowercase names. Unknown extensions, missing
 * files, I/O errors and FatalParsingException all log where an exception is thrown and return
 * null. The stream is closed in finally whatever the outcome.
 */
package com.elnoren.videoplayer.subtitles;

import android.text.TextUtils;

import com.elnoren.videoplayer.subtitles.format.AssParser;
import com.elnoren.videoplayer.subtitles.format.FatalParsingException;
import com.elnoren.videoplayer.subtitles.format.SccParser;
import com.elnoren.videoplayer.subtitles.format.SrtParser;
import com.elnoren.videoplayer.subtitles.format.StlParser;
import com.elnoren.videoplayer.subtitles.format.SubtitleFile;
import com.elnoren.videoplayer.subtitles.format.TtmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SubtitleParser {

    private static String SRT_EXTENSION = "srt";
    private static String ASS_EXTENSION = "ass";
    private static String SCC_EXTENSION = "scc";
    private static String STL_EXTENSION = "stl";
    private static String TTML_EXTENSION = "ttml";

    public static SubtitleFile parse(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        // Takes the text after the last dot. A name without a dot gives the whole name, since
        // lastIndexOf returns -1, and "a.SRT" gives "SRT", which matches no branch.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        SubtitleFile subtitleFile = null;
        FileInputStream ins = null;
        try {
            // Opening a missing file throws FileNotFoundException here, so the exists check below
            // is only reached for files that opened.
            ins = new FileInputStream(file);
            if (file.exists()) {
                if (TextUtils.equals(SRT_EXTENSION, ext)) {
                    SrtParser srtParser = new SrtParser();
                    subtitleFile = srtParser.parse(file.getName(), ins);
                    // Closing here and again in finally is harmless, because closing a
                    // FileInputStream twice has no further effect.
                    ins.close();
                } else if (TextUtils.equals(ASS_EXTENSION, ext)) {
                    AssParser assParser = new AssParser();
                    subtitleFile = assParser.parse(file.getName(), ins);
                    ins.close();
                } else if (TextUtils.equals(SCC_EXTENSION, ext)) {
                    SccParser sccParser = new SccParser();
                    subtitleFile = sccParser.parse(file.getName(), ins);
                    ins.close();
                } else if (TextUtils.equals(STL_EXTENSION, ext)) {
                    StlParser stlParser = new StlParser();
                    subtitleFile = stlParser.parse(file.getName(), ins);
                    ins.close();
                } else if (TextUtils.equals(TTML_EXTENSION, ext)) {
                    TtmlParser ttmlParser = new TtmlParser();
                    subtitleFile = ttmlParser.parse(file.getName(), ins);
                    ins.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FatalParsingException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no extension matched or any caught exception occurred.
        return subtitleFile;
    }
}
