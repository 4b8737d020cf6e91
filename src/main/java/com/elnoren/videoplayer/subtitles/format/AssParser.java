/*
 * Reads the file line by line and tracks whether the current section is [Events]. Any other
 * bracketed header switches reading off again. Inside [Events], a "Format:" line replaces the
 * column order, and each "Dialogue:" line is split by that order. Its Start, End and Text columns
 * become one caption.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Advanced SubStation Alpha (.ass): the "Dialogue:" lines of the [Events] section, read by its
 * "Format:" line; style overrides in braces are dropped and \N breaks the line.
 */
public class AssParser {

    public SubtitleFile parse(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleFile file = new SubtitleFile();
        file.title = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        // The usual column order is the default, so a file without a Format line still parses.
        List<String> format = Arrays.asList("Layer", "Start", "End", "Style", "Name", "MarginL", "MarginR", "MarginV", "Effect", "Text");
        boolean events = false;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("[")) {
                events = line.equalsIgnoreCase("[Events]");
            } else if (events && line.startsWith("Format:")) {
                // Dropping "Format:" and every space leaves bare names such as "Start" that
                // indexOf can match exactly.
                format = Arrays.asList(line.substring(7).replace(" ", "").split(","));
            } else if (events && line.startsWith("Dialogue:")) {
                // The split limit equals the column count, so commas inside the last column stay
                // in it; with ten columns, "0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi, there"
                // keeps "Hi, there" whole.
                String[] fields = line.substring(9).trim().split(",", format.size());
                if (fields.length < format.size() || format.indexOf("Start") < 0 || format.indexOf("End") < 0) {
                    throw new FatalParsingException("bad dialogue: " + line);
                }
                // "{\b1}Hi" becomes "Hi", and both "\N" and "\n" turn into real newlines.
                String text = fields[format.indexOf("Text")].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n");
                file.add(SubtitleFile.parseClock(fields[format.indexOf("Start")]), SubtitleFile.parseClock(fields[format.indexOf("End")]), text);
            }
        }
        return file;
    }
}
