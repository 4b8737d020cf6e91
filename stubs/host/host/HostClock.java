// The device's clock for the start command (host.Start): Robolectric's paused clock, except that
// SystemClock.sleep on a thread other than the main one takes its time, as on a device, instead of
// moving the clock on at once (a background loop of short sleeps would otherwise never pause).
package host;

import android.os.Looper;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        // as the platform's: an interrupt does not end the sleep, it is kept for later
        boolean interrupted = false;
        for (long end = System.nanoTime() + ms * 1_000_000L, left; (left = end - System.nanoTime()) > 0; ) {
            try {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }
}
