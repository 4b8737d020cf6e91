/*
 * Tests the subtitle pipeline. SubtitleLoader.load takes a local path or an http address and
 * reports through a LoadListener on the main thread. SubtitleParser.parse picks a format by file
 * extension and returns a SubtitleFile whose getText(ms) gives the caption at that time, or ""
 * when none is showing. The tests cover srt, ass, stl, scc and ttml files. They also check that
 * malformed timing gives null and that a ttml external entity is not expanded. Finally, a
 * downloaded file is expected to be cached so a second load makes no request, and a query string
 * must not hide the extension.
 */
package com.elnoren.videoplayer.subtitles;

import android.os.Looper;

import com.elnoren.mobile.Wait;
import com.elnoren.videoplayer.subtitles.format.SubtitleFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubtitleLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by the listener and the tests: each callback appends exactly one entry (a
     * SubtitleFile, "null" for a null file, or "failed"), so tests wait on its size.
     */
    private final List<Object> results = new ArrayList<>();

    private final SubtitleLoader.LoadListener listener = new SubtitleLoader.LoadListener() {
        @Override
        public void onLoaded(SubtitleFile subtitleFile) {
            // Loading runs off the main thread, yet callbacks are expected to arrive on the main
            // looper; the assertion fails the test otherwise.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            results.add(subtitleFile == null ? "null" : subtitleFile);
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }
    };

    /**
     * Writes the text as UTF-8 into a new file in the per-test temporary folder; newFile throws if
     * the same name is used twice within one test.
     */
    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void aLocalFileIsParsedByItsExtension() throws Exception {
        // Both loads run concurrently, so their results can arrive in either order; the lookup
        // below picks whichever entry is the SubtitleFile.
        new SubtitleLoader().load(RuntimeEnvironment.getApplication(), write("a.srt", "1\n00:00:01,000 --> 00:00:02,500\n你好\n\n").getPath(), listener);
        // A ".txt" file has no matching parser and is expected to produce onLoaded(null), recorded
        // as "null", rather than onFailed.
        new SubtitleLoader().load(RuntimeEnvironment.getApplication(), write("b.txt", "1\n").getPath(), listener);
        Wait.until(() -> results.size() == 2);

        SubtitleFile srt = (SubtitleFile) results.get(results.get(0) instanceof SubtitleFile ? 0 : 1);
        // 1500 ms falls inside the cue from 1000 to 2500 ms, while 2600 ms falls after it and
        // yields "".
        assertEquals("你好", srt.getText(1500));
        assertEquals("", srt.getText(2600));
        assertTrue(results.contains("null"));
    }

    @Test
    public void eachFormatGivesItsCaptions() throws Exception {
        SubtitleFile ass = SubtitleParser.parse(write("a.ass", "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.00,0:00:03.00,Default,,0,0,0,,{\\b1}一,二\\N三\n").getPath());
        // The {\b1} override tag is expected to be dropped, the comma inside the text kept even
        // though Dialogue fields are comma separated, and \N turned into a newline.
        assertEquals("一,二\n三", ass.getText(2000));
        SubtitleFile stl = SubtitleParser.parse(write("a.stl", "$FontName = Arial\n00:00:01:00 , 00:00:02:00 , 上|下\n").getPath());
        // In this stl line "|" separates the two lines of one caption.
        assertEquals("上\n下", stl.getText(1500));
        SubtitleFile scc = SubtitleParser.parse(write("a.scc", "Scenarist_SCC V1.0\n\n00:00:01:00\t9420 9420 c8e5 ecec ef80 942f 942f\n\n00:00:03:00\t942c 942c\n").getPath());
        // The caption is expected from the first timed line at 1 s and gone after the second timed
        // line at 3 s, so 2000 ms shows it and 3500 ms gives "".
        assertEquals("Hello", scc.getText(2000));
        assertEquals("", scc.getText(3500));
        SubtitleFile ttml = SubtitleParser.parse(write("a.ttml", "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"2.5s\">甲<br/>乙</p></div></body></tt>").getPath());
        assertEquals("甲\n乙", ttml.getText(2000));
        // One unparsable timing line makes the whole parse return null rather than a partial file.
        assertNull(SubtitleParser.parse(write("bad.srt", "1\nxx --> yy\ntext\n").getPath()));
    }

    @Test
    public void aTtmlDoesNotTakeInAnExternalEntity() throws Exception {
        File other = write("other.txt", "别的文件");
        // The DOCTYPE defines entity x as the other file; getting only "甲" back shows the
        // reference is dropped instead of being replaced by that file's text.
        SubtitleFile ttml = SubtitleParser.parse(write("e.ttml", "<!DOCTYPE tt [<!ENTITY x SYSTEM \"" + other.toURI() + "\">]>"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><p begin=\"1s\" end=\"3s\">甲&x;</p></body></tt>").getPath());
        assertEquals("甲", ttml.getText(2000));
    }

    @Test
    public void anAddressIsDownloadedOnceIntoTheCache() throws Exception {
        Backend.start("cdn.example");
        Backend.reset();
        Backend.reply("cdn.example/s/c.srt", "1\n00:00:00,000 --> 00:00:04,000\n第一句\n");
        new SubtitleLoader().load(RuntimeEnvironment.getApplication(), "http://cdn.example/s/c.srt", listener);
        Wait.until(() -> results.size() == 1);
        // A fresh SubtitleLoader loads the same address again; the single recorded request below
        // shows this second load is served from the cache.
        new SubtitleLoader().load(RuntimeEnvironment.getApplication(), "http://cdn.example/s/c.srt", listener);
        Wait.until(() -> results.size() == 2);

        assertEquals("第一句", ((SubtitleFile) results.get(1)).getText(1000));
        assertEquals(1, Backend.requests("/s/c.srt").size());
    }

    @Test
    public void aFrameCountThatIsNoNumberGivesNoFile() throws Exception {
        // The frame field "xx" is not a number; parse is expected to return null instead of
        // throwing.
        assertNull(SubtitleParser.parse(write("bad.stl", "00:00:01:xx , 00:00:02:00 , 上\n").getPath()));
    }

    @Test
    public void anAddressWithAQueryIsParsedByItsPathExtension() throws Exception {
        Backend.start("cdn.example");
        Backend.reset();
        Backend.reply("cdn.example/s/q.srt", "1\n00:00:00,000 --> 00:00:04,000\n第二句\n");
        // The ".srt" extension comes before "?sign=a1", so the parser must be chosen from the
        // path, not from the end of the whole address.
        new SubtitleLoader().load(RuntimeEnvironment.getApplication(), "http://cdn.example/s/q.srt?sign=a1", listener);
        Wait.until(() -> results.size() == 1);

        assertEquals("第二句", ((SubtitleFile) results.get(0)).getText(1000));
    }
}
