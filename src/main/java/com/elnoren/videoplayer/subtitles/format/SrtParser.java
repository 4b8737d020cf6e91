/*
 * Looks for "-->" lines and ignores everything else, including the block numbers. Lines after each
 * timing line are collected until a blank line or the end of the input, and those lines become one
 * caption.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * SubRip (.srt): numbered blocks of "start --> end" and text lines, apart by a blank line.
 */
public class SrtParser {

    public SubtitleFile parse(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleFile file = new SubtitleFile();
        file.title = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.contains("-->")) {
                continue;
            }
            String[] times = line.split("-->");
            StringBuilder text = new StringBuilder();
            // Reading stops at the first blank line, so a missing blank line after the last block
            // still ends at end of input.
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                // Lines are joined with "\n", and tags such as "<i>" are removed.
                text.append(text.length() > 0 ? "\n" : "").append(line.replaceAll("<[^>]*>", ""));
            }
            // Only the first word after the arrow is the end time, so trailing position settings
            // like "00:00:02,500 X1:100" are cut off.
            file.add(SubtitleFile.parseClock(times[0]), SubtitleFile.parseClock(times[1].trim().split(" ")[0]), text.toString());
        }
        return file;
    }
}
