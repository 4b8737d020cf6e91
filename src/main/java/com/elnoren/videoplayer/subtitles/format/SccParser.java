/*
 * Checks the header on the first line, then reads each later line as a timestamp followed by hex
 * words. A caption is written only once the next timed line arrives, because that line's time is
 * its end. The last pending caption is closed with the largest int, so it stays up to the end.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Scenarist (.scc): "hh:mm:ss:ff" lines of CEA-608 byte pairs in hex at 30 frames a second. The
 * printable characters of a line make one caption, shown until the next line's time; control
 * codes are skipped.
 */
public class SccParser {

    public SubtitleFile parse(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleFile file = new SubtitleFile();
        file.title = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.US_ASCII));
        String line = reader.readLine();
        if (line == null || !line.startsWith("Scenarist_SCC")) {
            throw new FatalParsingException("not an SCC file");
        }
        // Start is -1 until the first timed line, so nothing is added before a caption exists.
        int start = -1;
        String text = "";
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            // Blank lines and lines holding only a timestamp are skipped.
            if (fields.length < 2) {
                continue;
            }
            int time = SubtitleFile.parseFrames(fields[0], 30);
            // A line that decodes to no printable text still closes the previous caption and opens
            // no new one.
            if (start >= 0 && !text.isEmpty()) {
                file.add(start, time, text);
            }
            start = time;
            text = decode(fields).trim();
        }
        if (start >= 0 && !text.isEmpty()) {
            file.add(start, Integer.MAX_VALUE, text);
        }
        return file;
    }

    /**
     * Turns each hex word after the timestamp into up to two characters.
     */
    private static String decode(String[] words) throws FatalParsingException {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < words.length; i++) {
            int word;
            try {
                word = Integer.parseInt(words[i], 16);
            } catch (NumberFormatException e) {
                throw new FatalParsingException("bad code: " + words[i]);
            }
            // Masking with 0x7f clears each byte's top (parity) bit; for "c1c2", 0xc1 gives 0x41
            // 'A' and 0xc2 gives 0x42 'B'.
            int first = (word >> 8) & 0x7f;
            int second = word & 0x7f;
            // A first byte from 0x10 to 0x1f marks a control pair such as "9420" (0x94 masks to
            // 0x14), so both bytes are dropped.
            if (first >= 0x10 && first < 0x20) {
                continue;
            }
            if (first >= 0x20) {
                text.append((char) first);
            }
            // Bytes below 0x20, such as the zero left from "8080" padding, add nothing.
            if (second >= 0x20) {
                text.append((char) second);
            }
        }
        return text.toString();
    }
}
