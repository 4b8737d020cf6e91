/*
 * Plain stand-in for the maker's video transcoder (not served; it drives the device's codecs): the
 * output format to aim at. The stand-in transcoder copies streams as they are, so it holds nothing.
 */
package com.elnoren.media.transcoder.format;

public class VideoFormatStrategy {
}
