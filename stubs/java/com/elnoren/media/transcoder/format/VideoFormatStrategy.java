/*
 * Plain stand-in for the video transcoder library (an engine, not served here): the output format.
 */
package com.elnoren.media.transcoder.format;

public class VideoFormatStrategy {
}
