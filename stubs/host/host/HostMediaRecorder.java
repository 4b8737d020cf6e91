// The device's media recorder for the start command (host.Start): Robolectric's, which writes nothing,
// except that stop() leaves a short silent file of the asked output format at the output path (its
// header and silent frames, nothing encoded from a microphone), so that the recording a job returns
// exists and can be played and uploaded.
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(value = MediaRecorder.class, isInAndroidSdk = false)
public class HostMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) return;
        // one silent frame each 20 ms of the recording (a second at least)
        int frames = (int) Math.max(50, (SystemClock.uptimeMillis() - startedAt) / 20);
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        boolean wide = getAudioEncoder() == MediaRecorder.AudioEncoder.AMR_WB;
        boolean amr = wide || getAudioEncoder() == MediaRecorder.AudioEncoder.AMR_NB || getAudioEncoder() == MediaRecorder.AudioEncoder.DEFAULT;
        for (int k = 0; k < frames; k++) {
            if (amr) { // a NO_DATA frame
                audio.write(0x7c);
            } else { // an ADTS frame of AAC LC, 44.1 kHz stereo, holding a silent block
                byte[] f = {(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0, 0, (byte) 0xfc, 0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};
                f[3] |= (byte) ((f.length >> 11) & 3);
                f[4] = (byte) ((f.length >> 3) & 0xff);
                f[5] = (byte) (((f.length & 7) << 5) | 0x1f);
                audio.write(f, 0, f.length);
            }
        }
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            int format = getOutputFormat();
            if (format == MediaRecorder.OutputFormat.AMR_NB || format == MediaRecorder.OutputFormat.AMR_WB) {
                out.write((format == MediaRecorder.OutputFormat.AMR_WB ? "#!AMR-WB\n" : "#!AMR\n").getBytes("US-ASCII"));
            } else if (format != MediaRecorder.OutputFormat.AAC_ADTS) {
                // MPEG-4 / 3GPP: the file type box, then the frames as its media data
                out.write(box("ftyp", (format == MediaRecorder.OutputFormat.THREE_GPP ? "3gp4\0\0\0\0isom3gp4" : "M4A \0\0\0\0isomM4A ").getBytes("US-ASCII")));
                out.write(box("mdat", audio.toByteArray()));
                return;
            }
            audio.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int size = 8 + body.length;
        b.write(new byte[] {(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size});
        b.write(type.getBytes("US-ASCII"));
        b.write(body);
        return b.toByteArray();
    }
}
