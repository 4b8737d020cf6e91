/*
 * Skips blank, "$" and "//" lines. Every other line must split into start, end and text on its
 * first two commas, and each such line becomes one caption.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Spruce subtitle (.stl): "hh:mm:ss:ff , hh:mm:ss:ff , text" lines at 25 frames a second; "|"
 * breaks the line, "$" lines and "//" comments are skipped.
 */
public class StlParser {

    public SubtitleFile parse(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleFile file = new SubtitleFile();
        file.title = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("$") || line.startsWith("//")) {
                continue;
            }
            // A limit of 3 keeps commas inside the text; "00:00:01:12 , 00:00:03:00 , Hi, you"
            // yields text "Hi, you".
            String[] fields = line.split(",", 3);
            if (fields.length < 3) {
                throw new FatalParsingException("bad line: " + line);
            }
            // At 25 fps, frame 12 adds 12*1000/25 = 480 ms, so the start above is 1480 ms.
            file.add(SubtitleFile.parseFrames(fields[0], 25), SubtitleFile.parseFrames(fields[1], 25), fields[2].trim().replace("|", "\n"));
        }
        return file;
    }
}
