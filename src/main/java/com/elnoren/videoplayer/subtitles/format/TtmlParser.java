/*
 * Parses the whole document with a namespace-aware DOM parser and takes every "p" element in any
 * namespace as one caption. The text is built from the p element's children, with "br" giving a
 * line break. Begin and end go through time, which accepts offset forms ending in "ms" or "s" and
 * falls back to the shared clock and frame parsers.
 */
package com.elnoren.videoplayer.subtitles.format;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Timed Text (.ttml): each "p" element with begin and end ("hh:mm:ss.mmm", or "1.5s", "1500ms");
 * "br" breaks the line.
 */
public class TtmlParser {

    public SubtitleFile parse(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleFile file = new SubtitleFile();
        file.title = fileName;
        NodeList paragraphs;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets getElementsByTagNameNS("*", "p") and getLocalName match
            // tt:p and tt:br as well as unprefixed names.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities are read as empty, so a file names no other file or address.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            paragraphs = builder.parse(is).getElementsByTagNameNS("*", "p");
        } catch (Exception e) {
            throw new FatalParsingException("bad XML: " + e.getMessage());
        }
        for (int i = 0; i < paragraphs.getLength(); i++) {
            Element p = (Element) paragraphs.item(i);
            StringBuilder text = new StringBuilder();
            NodeList children = p.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                // Other children, such as spans, add all of their nested text.
                text.append("br".equals(child.getLocalName()) ? "\n" : child.getTextContent());
            }
            file.add(time(p.getAttribute("begin")), time(p.getAttribute("end")), text.toString().trim());
        }
        return file;
    }

    private static int time(String value) throws FatalParsingException {
        try {
            // "ms" must be tested before "s", because every "ms" value also ends in "s"; "1500ms"
            // and "1.5s" both give 1500.
            if (value.endsWith("ms")) {
                return (int) Double.parseDouble(value.substring(0, value.length() - 2));
            } else if (value.endsWith("s")) {
                return (int) (Double.parseDouble(value.substring(0, value.length() - 1)) * 1000);
            }
        } catch (NumberFormatException e) {
            throw new FatalParsingException("bad time: " + value);
        }
        // Four colon-separated parts, such as "00:00:01:15", mean frames at 30 fps; otherwise the
        // value is a clock time such as "00:00:01.500".
        return value.split(":").length == 4 ? SubtitleFile.parseFrames(value, 30) : SubtitleFile.parseClock(value);
    }
}
