/*
 * The parsers fill this with add, keyed by start time in a TreeMap. getText finds the caption for
 * a moment with one floor lookup. parseClock and parseFrames turn the formats' time strings into
 * ms and raise FatalParsingException on bad input.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.util.Map;
import java.util.TreeMap;

/**
 * The captions of one subtitle file, by start time in ms.
 */
public class SubtitleFile {

    public static class Caption {
        public int start;
        public int end;
        public String content;
    }

    public String title;
    /**
     * Keyed by start, so a second caption with the same start replaces the first.
     */
    public final TreeMap<Integer, Caption> captions = new TreeMap<>();

    void add(int start, int end, String content) {
        Caption caption = new Caption();
        caption.start = start;
        caption.end = end;
        caption.content = content;
        captions.put(start, caption);
    }

    /**
     * The text shown at the given time, "" between captions.
     */
    public String getText(int millis) {
        // floorEntry picks the latest caption starting at or before the time; with a caption at
        // 1000–2000, 1500 shows it, while 2000, the end, shows "".
        Map.Entry<Integer, Caption> entry = captions.floorEntry(millis);
        return entry != null && millis < entry.getValue().end ? entry.getValue().content : "";
    }

    /**
     * "h:mm:ss.mmm", "hh:mm:ss,mmm" or "hh:mm:ss.cc" to ms.
     */
    static int parseClock(String time) throws FatalParsingException {
        try {
            // Commas become dots, so the SRT "01:02:03,456" parses as seconds 3.456, minutes 2 and
            // hours 1, which is 3723456 ms.
            String[] hms = time.trim().replace(',', '.').split(":");
            double seconds = Double.parseDouble(hms[hms.length - 1]);
            int minutes = Integer.parseInt(hms[hms.length - 2]);
            int hours = hms.length > 2 ? Integer.parseInt(hms[0]) : 0;
            return (int) Math.round(((hours * 60 + minutes) * 60 + seconds) * 1000);
        } catch (RuntimeException e) {
            throw new FatalParsingException("bad time: " + time);
        }
    }

    /**
     * "hh:mm:ss:ff" at the given frames per second to ms.
     */
    static int parseFrames(String time, int fps) throws FatalParsingException {
        // Accepts ':', ';' or '.' between fields but demands exactly four.
        String[] parts = time.trim().split("[:;.]");
        if (parts.length != 4) {
            throw new FatalParsingException("bad time: " + time);
        }
        int frames;
        try {
            frames = Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            throw new FatalParsingException("bad time: " + time);
        }
        // Frames are converted by integer division; "00:00:01:15" at 30 fps is 1000 + 15*1000/30 =
        // 1500 ms.
        return parseClock(parts[0] + ":" + parts[1] + ":" + parts[2]) + frames * 1000 / fps;
    }
}
