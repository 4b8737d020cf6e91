// A plain stand-in for the device host: it knows no screen of the app. Under Robolectric (the app's
// real manifest and resources) it starts the Backend stand-in, launches the app's launcher activity
// (or the activity given), brings up every activity the app starts in turn like a device would, prints
// the visible screen whenever it changes, and takes simple commands from standard input, one a line:
//   tap <text|id-name|content description>   type <id-name> <text>   back   wait <ms>
//   longtap <text|id-name>   swipe <text|id-name>   hold <text|id-name>   release   png <file>   screen   quit
// Usage (see ./start):  host.Start [--replies FILE] [--media DIR] [activity.Class [key=value] [key:int=3] ...]
// Extras types: string (default), int, long, bool, float, double, or a class name (key:a.B={json}).
// System properties: host.replies, host.media, host.dir, host.data, host.qualifiers (default w360dp-h640dp-xhdpi), host.logcat=true,
// host.settle.ms (longest real time to wait for background work after a command, default 3000).
// It is run as a JUnit test programmatically (main -> JUnitCore) so that Robolectric's sandbox loads
// everything; it is not named like a test, so Surefire does not pick it up.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {HostClock.class, HostMediaRecorder.class})
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class Start {

    public static void main(String[] args) {
        List<String> extras = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--replies") && i + 1 < args.length) System.setProperty("host.replies", Paths.get(args[++i]).toAbsolutePath().toString());
            else if (args[i].equals("--media") && i + 1 < args.length) System.setProperty("host.media", Paths.get(args[++i]).toAbsolutePath().toString());
            else if (args[i].contains(":/") && !(args[i].contains("=") && args[i].indexOf('=') < args[i].indexOf(":/"))) System.setProperty("host.link", args[i]);
            else if (args[i].contains("=")) extras.add(args[i]);
            else System.setProperty("host.activity", args[i]);
        }
        System.setProperty("host.extras", String.join("\n", extras));
        if (System.getProperty("robolectric.graphicsMode") == null) System.setProperty("robolectric.graphicsMode", nativeGraphics() ? "NATIVE" : "LEGACY");
        // A bindService call gets the service it names (by class or action), created then, as on a device.
        System.setProperty("robolectric.bindRealServices", "true");
        Result r = new JUnitCore().run(Start.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.flush();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Whether the pinned nativeruntime-dist-compat has a native library for this machine (png needs it). */
    static boolean nativeGraphics() {
        String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
        boolean x86 = arch.equals("amd64") || arch.equals("x86_64"), arm = arch.equals("aarch64") || arch.equals("arm64");
        return os.contains("mac") ? x86 || arm : x86;
    }

    // ---------------- inside the sandbox ----------------

    private static final class Entry {
        final ActivityController<? extends Activity> ctl;
        final Activity act;
        final int requestCode;
        final Entry parent;
        String state = "resumed";
        boolean focusGiven;
        Entry(ActivityController<? extends Activity> ctl, int requestCode, Entry parent) {
            this.ctl = ctl; this.act = ctl.get(); this.requestCode = requestCode; this.parent = parent;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** The services the app started, by class, until they stop themselves. */
    private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
    private int startId;
    private final PrintStream out = new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, StandardCharsets.UTF_8);
    private Application app;
    private String lastScreen = "";
    private int toastsSeen;
    private long downAt;
    /** The view a finger holds down (hold), until release. */
    private View held;
    private float touchX, touchY;

    @Test
    public void run() throws Exception {
        // The network and its trust store are there before the app's code runs (Conscrypt keeps the first trust it sees).
        Backend.start(Collections.emptyList());
        // The settings, databases and files kept from the last run (in the app's folder of the device's data
        // directory, host.data) are on the device before the app's process starts.
        String data = System.getProperty("host.data", "");
        // The app's folder has one path in every run, as on a device, so that a file's path kept in its
        // databases stays good: Robolectric's temporary folder of the run is host.dir/app (emptied at the end).
        Path work = Paths.get(System.getProperty("host.dir", "target/host"), "app").toAbsolutePath();
        if (Files.isDirectory(work)) try (java.util.stream.Stream<Path> old = Files.walk(work)) { old.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete()); }
        Files.createDirectories(work);
        Path temp = RuntimeEnvironment.getTempDirectory().getBasePath();
        ReflectionHelpers.setField(RuntimeEnvironment.getTempDirectory(), "basePath", work);
        Files.deleteIfExists(temp);
        java.nio.file.Path appData = RuntimeEnvironment.getTempDirectory().createIfNotExists(manifestPackage() + "-dataDir");
        java.nio.file.Path kept = data.isEmpty() ? null : java.nio.file.Paths.get(data, "data", manifestPackage());
        // The app's kept folders are those of the device's data directory themselves (linked), so what the app
        // writes or deletes there, through either path, is as it left it at the next start.
        for (String d : KEPT) if (kept != null) { Files.createDirectories(kept.resolve(d)); Files.createSymbolicLink(appData.resolve(d), kept.resolve(d)); }
        // The external storage is mounted (a folder of host.dir), with the pictures and videos given (--media).
        Path sdcard = Paths.get(System.getProperty("host.dir", "target/host"), "sdcard").toAbsolutePath();
        Files.createDirectories(sdcard);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        if (!System.getProperty("host.media", "").isEmpty()) copyTree(Paths.get(System.getProperty("host.media")), sdcard.resolve(android.os.Environment.DIRECTORY_DCIM));
        // The device's frames come as its clock moves (a frame asked for waits for the next one), not at once.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        String q = System.getProperty("host.qualifiers", "w360dp-h640dp-xhdpi");
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
        if (Boolean.getBoolean("host.logcat")) ShadowLog.stream = System.err;
        // The device's storage has room: StatFs tells the space of the disk the run is on (Robolectric's is empty).
        File disk = new File(".").getAbsoluteFile();
        java.util.function.LongUnaryOperator blocks = b -> Math.min(Integer.MAX_VALUE, b / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", (int) blocks.applyAsLong(disk.getTotalSpace()),
                (int) blocks.applyAsLong(disk.getFreeSpace()), (int) blocks.applyAsLong(disk.getUsableSpace()));
        app = RuntimeEnvironment.getApplication();
        // The user allows each permission the app asks for, as in the system's prompt.
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // the special one too (SYSTEM_ALERT_WINDOW)
        // As a device does at the process start, the app's content providers are created.
        android.content.pm.PackageInfo withProviders = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (withProviders.providers != null) {
            for (android.content.pm.ProviderInfo p : withProviders.providers) {
                try { Robolectric.setupContentProvider((Class) Class.forName(p.name), p.authority); } catch (Exception | Error x) { out.println("! provider " + p.name + ": " + x); }
            }
        }
        // The device's media store lists the pictures and videos on the external storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        // The device's media player opens a file that exists or a URL that answers; it decodes nothing.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> playable(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource"))
                ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        wallAtStart = System.currentTimeMillis();
        upAtStart = android.os.SystemClock.uptimeMillis();
        out.println("# backend on 127.0.0.1:" + Backend.port() + " (http/https proxy)");

        try {
            session();
        } finally {
            leave();
            if (kept != null) {
                android.app.QueuedWork.waitToFinish();
            }
        }
    }

    /** The user leaves the app at the end of the run: its open screens are paused and stopped, top first, as on a device. */
    private void leave() {
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            try {
                if (e.state.equals("resumed")) { e.ctl.pause(); e.state = "paused"; }
                if (e.state.equals("paused")) { e.ctl.stop(); e.state = "stopped"; }
            } catch (RuntimeException | Error x) {
                out.println("! " + e.act.getClass().getName() + " while leaving: " + x);
            }
        }
        runDue();
    }

    /** The folders of the app's data that stay between runs, as on a device: the app's folder links them to the device's data directory. */
    private static final String[] KEPT = {"shared_prefs", "databases", "files"};

    /** Copies a folder with its sub-folders (the pictures and videos given with --media). */
    private static void copyTree(java.nio.file.Path from, java.nio.file.Path to) throws java.io.IOException {
        if (!java.nio.file.Files.isDirectory(from)) return;
        java.nio.file.Files.createDirectories(to);
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                if (java.nio.file.Files.isDirectory(f)) copyTree(f, to.resolve(f.getFileName().toString()));
                else java.nio.file.Files.copy(f, to.resolve(f.getFileName().toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void session() throws Exception {
        Intent first = firstIntent();
        if (first == null) { out.println("# no activity to start"); return; }
        try {
            launch(first, -1);
            settle();
            if (animate()) settle();
        } catch (Throwable t) {
            out.println("! " + t);
            t.printStackTrace();
        }
        if (stack.isEmpty()) { toasts(); out.println("# no activity left: the app is closed"); return; }
        show(false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            boolean force = false;
            try {
                // The window's focused view is the activity's current focus, as on a device.
                Activity top = stack.get(stack.size() - 1).act;
                View focus = top.getWindow().getDecorView().findFocus();
                if (focus != null) shadowOf(top).setCurrentFocus(focus);
                switch (w[0]) {
                    case "quit": case "exit": return;
                    case "screen": force = true; break;
                    case "tap": tap(arg); break;
                    case "longtap": longTap(arg); break;
                    case "swipe": swipe(arg); break;
                    case "hold": held = hold(arg); break;
                    case "release": if (held != null) touch(held, android.view.MotionEvent.ACTION_UP); held = null; break;
                    case "type": type(arg); break;
                    case "back": back(); break;
                    case "wait": pass(Long.parseLong(arg.trim())); break;
                    case "png": png(arg.trim()); break;
                    default: out.println("# commands: tap <text|id>, longtap <text|id>, swipe <text|id>, hold <text|id>, release, type <id> <text>, back, wait <ms>, png <file>, screen, quit");
                }
                settle();
                if (held == null && animate()) settle();
            } catch (Throwable t) {
                out.println("! " + t);
                t.printStackTrace();
            }
            if (stack.isEmpty()) { toasts(); out.println("# no activity left: the app is closed"); return; }
            show(force);
        }
    }

    /** The launcher intent from the manifest, or the activity (and extras) given. */
    private Intent firstIntent() throws Exception {
        String cls = System.getProperty("host.activity", "");
        String link = System.getProperty("host.link", "");
        Intent i;
        if (!link.isEmpty()) {
            // A link is opened as the system would: by the activity whose intent filter takes it.
            i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
            if (cls.isEmpty()) {
                List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(i, 0);
                if (found.isEmpty()) return null;
                cls = found.get(0).activityInfo.name;
            }
            i.setComponent(new ComponentName(app, cls));
        } else if (!cls.isEmpty()) {
            i = new Intent().setComponent(new ComponentName(app, cls));
        } else {
            i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (i == null) {
                String main = launcherFromManifest();
                if (main == null) return null;
                i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(app, main));
            }
        }
        for (String e : System.getProperty("host.extras", "").split("\n")) {
            if (e.isEmpty()) continue;
            String k = e.substring(0, e.indexOf('=')), v = e.substring(e.indexOf('=') + 1), t = "string";
            if (k.contains(":")) { t = k.substring(k.indexOf(':') + 1); k = k.substring(0, k.indexOf(':')); }
            switch (t) {
                case "int": i.putExtra(k, Integer.parseInt(v)); break;
                case "long": i.putExtra(k, Long.parseLong(v)); break;
                case "bool": case "boolean": i.putExtra(k, Boolean.parseBoolean(v)); break;
                case "float": i.putExtra(k, Float.parseFloat(v)); break;
                case "double": i.putExtra(k, Double.parseDouble(v)); break;
                // A Bundle from a JSON object whose keys are "name" or "name:type", typed as above.
                case "bundle": i.putExtra(k, bundle(new org.json.JSONObject(v))); break;
                default:
                    // A class name as the type: a Parcelable of that class made from JSON; with
                    // "[]" after it, a list of them made from a JSON array.
                    if (t.equals("string[]") || t.equals("java.lang.String[]")) {
                        // strings from a JSON array: string[] an array, java.lang.String[] a list (as a class's [] is)
                        ArrayList<String> strings = new ArrayList<>();
                        for (com.google.gson.JsonElement el : com.google.gson.JsonParser.parseString(v).getAsJsonArray()) strings.add(el.getAsString());
                        if (t.equals("string[]")) i.putExtra(k, strings.toArray(new String[0]));
                        else i.putStringArrayListExtra(k, strings);
                    } else if (t.endsWith("[]")) {
                        ArrayList<android.os.Parcelable> list = new ArrayList<>();
                        for (com.google.gson.JsonElement el : com.google.gson.JsonParser.parseString(v).getAsJsonArray())
                            list.add((android.os.Parcelable) new com.google.gson.Gson().fromJson(el, Class.forName(t.substring(0, t.length() - 2))));
                        i.putParcelableArrayListExtra(k, list);
                    } else if (t.contains(".")) {
                        // a Parcelable, or else a Serializable, of that class
                        Object o = new com.google.gson.Gson().fromJson(v, Class.forName(t));
                        if (o instanceof android.os.Parcelable) i.putExtra(k, (android.os.Parcelable) o);
                        else i.putExtra(k, (java.io.Serializable) o);
                    }
                    else i.putExtra(k, v);
            }
        }
        return i;
    }

    private static android.os.Bundle bundle(org.json.JSONObject o) throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next(), k = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            String t = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "string";
            Object v = o.get(key);
            switch (t) {
                case "int": b.putInt(k, ((Number) v).intValue()); break;
                case "long": b.putLong(k, ((Number) v).longValue()); break;
                case "bool": case "boolean": b.putBoolean(k, (Boolean) v); break;
                case "bundle": b.putBundle(k, bundle((org.json.JSONObject) v)); break;
                default:
                    if (!t.contains(".")) { b.putString(k, v.toString()); break; }
                    Object made = new com.google.gson.Gson().fromJson(v.toString(), Class.forName(t)); // a Parcelable, or else a Serializable
                    if (made instanceof android.os.Parcelable) b.putParcelable(k, (android.os.Parcelable) made);
                    else b.putSerializable(k, (java.io.Serializable) made);
            }
        }
        return b;
    }

    private static Element manifest() throws Exception {
        String props = new String(Start.class.getResourceAsStream("/com/android/tools/test_config.properties").readAllBytes(), StandardCharsets.UTF_8);
        String path = props.replaceAll("(?s).*android_merged_manifest=([^\r\n]*).*", "$1");
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    }

    private static String manifestPackage() throws Exception {
        return manifest().getAttribute("package");
    }

    private String launcherFromManifest() throws Exception {
        NodeList acts = manifest().getElementsByTagName("*");
        for (int k = 0; k < acts.getLength(); k++) {
            Element a = (Element) acts.item(k);
            if (!a.getTagName().equals("activity") && !a.getTagName().equals("activity-alias")) continue;
            String xml = nodeText(a);
            if (xml.contains("android.intent.action.MAIN") && xml.contains("android.intent.category.LAUNCHER")) {
                String n = a.hasAttribute("android:targetActivity") ? a.getAttribute("android:targetActivity") : a.getAttribute("android:name");
                return n.startsWith(".") ? app.getPackageName() + n : n;
            }
        }
        return null;
    }

    private static String nodeText(Element e) {
        StringBuilder sb = new StringBuilder();
        NodeList all = e.getElementsByTagName("*");
        for (int k = 0; k < all.getLength(); k++) sb.append(((Element) all.item(k)).getAttribute("android:name")).append(' ');
        return sb.toString();
    }

    // ---------------- activities, like a device ----------------

    private Entry top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        PackageManager pm = app.getPackageManager();
        // The system's screen-capture consent answers as the user allowing, as permissions are.
        android.media.projection.MediaProjectionManager projection = app.getSystemService(android.media.projection.MediaProjectionManager.class);
        if (requestCode >= 0 && top() != null && projection != null && intent.filterEquals(projection.createScreenCaptureIntent())) {
            shadowOf(top().act).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
            return;
        }
        // A runtime permission request (requestPermissions) is answered as the user allowing it, as a device does.
        if (requestCode >= 0 && top() != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            top().act.onRequestPermissionsResult(requestCode, names, new int[names.length]); // all PERMISSION_GRANTED (0)
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                out.println("# intent not handled inside the app: " + intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        String clsName = cn.getClassName();
        ActivityInfo info = null;
        try { info = pm.getActivityInfo(cn, 0); } catch (PackageManager.NameNotFoundException e) { out.println("# not in the manifest: " + clsName); }
        if (info != null && info.targetActivity != null) clsName = info.targetActivity;
        Class<? extends Activity> cls;
        try { cls = (Class<? extends Activity>) Class.forName(clsName); } catch (ClassNotFoundException e) { out.println("# no such activity class: " + clsName); return; }
        intent.setComponent(new ComponentName(app.getPackageName(), clsName));

        int flags = intent.getFlags();
        int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.launchMode;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.get(stack.size() - 1), false);
        }
        Entry same = null;
        for (Entry e : stack) if (e.act.getClass() == cls) same = e;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (same != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)) {
            while (top() != same) finish(top(), false);
            if (singleTop || mode != ActivityInfo.LAUNCH_MULTIPLE) { toResumed(same, intent); return; }
            finish(same, false);
        } else if (same != null && same == top() && singleTop) {
            toResumed(same, intent);
            return;
        }
        Entry below = top();
        if (below != null && below.state.equals("resumed")) { below.ctl.pause(); below.state = "paused"; }
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        Entry e = new Entry(ctl, requestCode, below);
        stack.add(e);
        try {
            ctl.create();
            // finish() in onCreate goes straight to onDestroy, as on a device.
            if (e.act.isFinishing()) e.state = "stopped";
            else ctl.start().postCreate(null).resume().visible().topActivityResumed(true);
            // As on a device, a receiver registered for the network state hears it soon after, on
            // the main thread (the state is sent again after each start, as Robolectric keeps no
            // sticky broadcast for later registrations without handing it over at once).
            app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (RuntimeException | Error x) {
            stack.remove(e);
            out.println("! " + clsName + " crashed while starting: " + x);
            x.printStackTrace();
            if (below != null) toResumed(below, null);
            return;
        }
        if (below != null && below.state.equals("paused")) { below.ctl.stop(); below.state = "stopped"; }
    }

    private void toResumed(Entry e, Intent newIntent) {
        if (newIntent != null) {
            if (e.state.equals("resumed")) { e.ctl.pause(); e.state = "paused"; }
            e.ctl.newIntent(newIntent);
        }
        if (e.state.equals("stopped")) e.ctl.restart();
        if (!e.state.equals("resumed")) { e.ctl.resume(); e.ctl.topActivityResumed(true); e.state = "resumed"; }
    }

    private void finish(Entry e, boolean deliverResult) {
        if (e.state.equals("resumed")) e.ctl.pause();
        if (!e.state.equals("stopped")) e.ctl.stop();
        e.state = "destroyed";
        e.ctl.destroy();
        View decor = e.act.getWindow().peekDecorView();
        if (decor != null && decor.isAttachedToWindow()) {
            try { e.act.getWindowManager().removeViewImmediate(decor); } catch (RuntimeException ignored) {}
        }
        stack.remove(e);
        if (deliverResult && e.requestCode >= 0 && e.parent != null && stack.contains(e.parent)) {
            ShadowActivity s = shadowOf(e.act);
            shadowOf(e.parent.act).callOnActivityResult(e.requestCode, s.getResultCode(), s.getResultIntent());
        }
    }

    /** One round: run what is due on the main looper, bring up started activities, drop finished ones. */
    private boolean step() throws Exception {
        boolean did = false;
        if (runDue()) did = true;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        org.robolectric.shadows.ShadowInstrumentation si = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        // Robolectric keeps started activities newest last; each start is in both lists.
        for (ShadowActivity.IntentForResult r; (r = ReflectionHelpers.callInstanceMethod(si, "getNextStartedActivityForResult")) != null; ) started.add(0, r);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        for (ShadowActivity.IntentForResult r : started) { launch(r.intent, r.requestCode); did = true; }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) { startService(i); did = true; }
        for (java.util.Iterator<android.app.Service> it = services.values().iterator(); it.hasNext(); ) {
            android.app.Service sv = it.next();
            if (shadowOf(sv).isStoppedBySelf()) { sv.onDestroy(); it.remove(); did = true; }
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (k >= stack.size()) continue;
            Entry e = stack.get(k);
            if (e.act.isFinishing() || e.act.isDestroyed()) { finish(e, true); did = true; }
        }
        Entry t = top();
        if (t != null && !t.state.equals("resumed")) { toResumed(t, null); did = true; }
        // As a device does when a screen opens (laid out), its first focusable field takes the focus.
        View decor = t == null ? null : t.act.getWindow().peekDecorView();
        if (decor != null && !t.focusGiven && decor.getWidth() > 0) {
            t.focusGiven = true;
            if (!decor.hasFocus()) decor.restoreDefaultFocus();
        }
        return did;
    }

    /**
     * Runs what is due on the main looper. A message that posts itself again at once (an animation
     * stepping by the clock) would never let the looper idle: time passes meanwhile, as on a device.
     */
    private static boolean runDue() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (main.isIdle()) return false;
        for (int n = 1; !main.isIdle(); n++) {
            main.runOneTask();
            if (n % 200 == 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        return true;
    }

    /** Lets that much time pass on the device, running what falls due in its turn (alarms too) and drawing its frames. */
    private void pass(long ms) {
        for (long end = android.os.SystemClock.uptimeMillis() + ms; ; ) {
            runDue();
            frame();
            notifications();
            long alarm = alarms(), now = android.os.SystemClock.uptimeMillis(), next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (now >= end) return;
            long to = Math.min(next == 0 ? end : Math.min(next, end), alarm == 0 ? end : alarm); // none is zero
            // a frame asked for comes at its vsync (a traversal's barrier hides the messages behind it until then)
            long vsync = org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos() / 1_000_000;
            if (vsync > now) to = Math.min(to, vsync);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, to - now)));
        }
    }

    /** The bitmap the frames are drawn on. */
    private Bitmap frameBitmap;

    /**
     * A frame, as a device draws one all the time: each window of the top screen that asks for it is
     * drawn, so that scrolls, drawers and animations step to the device's clock (computeScroll runs in draw).
     */
    private void frame() {
        for (View root : windows()) {
            if (!root.isDirty() || root.getWidth() <= 0 || root.getHeight() <= 0) continue;
            if (root.isLayoutRequested()) { // a device's frame lays the window out before it draws it
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
            }
            if (frameBitmap == null || frameBitmap.getWidth() < root.getWidth() || frameBitmap.getHeight() < root.getHeight()) {
                frameBitmap = Bitmap.createBitmap(Math.max(root.getWidth(), frameBitmap == null ? 0 : frameBitmap.getWidth()),
                        Math.max(root.getHeight(), frameBitmap == null ? 0 : frameBitmap.getHeight()), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frameBitmap));
        }
    }

    /**
     * At the end of a command the screen's animations run on as the user looks at it: frames drawn as the
     * clock moves while one is due within a frame's time (a second at most, as an endless one never ends).
     */
    private boolean animate() {
        frame();
        for (int n = 0; n < 60; n++) {
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis(), now = android.os.SystemClock.uptimeMillis();
            boolean frameAsked = ReflectionHelpers.getField(android.view.Choreographer.getInstance(), "mFrameScheduled");
            if (!frameAsked && (next == 0 || next > now + 16)) return n > 0;
            pass(16);
        }
        return true;
    }

    /** The device's wall clock (of RTC alarms, as a Calendar gives it): the machine's at the start, moved on as the device's time passes. */
    private static long wallAtStart = System.currentTimeMillis(), upAtStart;
    private static final java.util.Set<java.util.List<Object>> fired = new java.util.HashSet<>();

    /** The alarms whose time the device's clock has passed go off, sending their PendingIntent; gives the uptime of the next one (0: none). */
    private static long alarms() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
        long up = android.os.SystemClock.uptimeMillis(), next = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean wall = a.type == android.app.AlarmManager.RTC || a.type == android.app.AlarmManager.RTC_WAKEUP;
            long in = a.triggerAtTime - (wall ? wallAtStart + up - upAtStart : android.os.SystemClock.elapsedRealtime());
            // (one set again for the same past time, as the app's Calendar reads the machine's clock, goes off once)
            if (in <= 0 && fired.add(java.util.Arrays.asList(a.operation, a.onAlarmListener, a.triggerAtTime))) alarms.fireAlarm(a);
            else if (in > 0 && (next == 0 || up + in < next)) next = up + in;
        }
        return next;
    }

    /** Starts a service as the device would: created once, then each start command delivered (an implicit intent resolved by the manifest). */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) { // an implicit intent: the manifest service whose filter takes it, or none, as on a device
            android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
            if (found == null) return;
            component = new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        }
        String name = component.getClassName();
        android.app.Service sv = services.get(name);
        if (sv == null) sv = boundService(component);
        if (sv == null) {
            sv = org.robolectric.Robolectric.buildService((Class<android.app.Service>) Class.forName(name), intent).create().get();
        }
        services.put(name, sv);
        sv.onStartCommand(intent, 0, ++startId);
    }

    /** The instance of a service that the app has bound (made at the bind call), so that starting it reaches the same one. */
    private static android.app.Service boundService(ComponentName name) {
        Object bound = ReflectionHelpers.getField(Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "realBoundServices");
        Object record = ((java.util.Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(name);
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    /**
     * Steps until nothing happens for a while (real time), so background work can post its results;
     * while the app's requests are under way, until they are answered and their results handed on
     * (ten times as long at most), so that a loaded machine gives the same screen as an idle one.
     */
    private void settle() throws Exception {
        long max = Long.getLong("host.settle.ms", 3000), start = System.currentTimeMillis(), quiet = start;
        while (true) {
            boolean requests = requestsUnderWay();
            if (step() || requests) quiet = System.currentTimeMillis();
            long now = System.currentTimeMillis();
            if (now - quiet > 300 || now - start > (requests ? 10 * max : max)) return;
            Thread.sleep(15);
        }
    }

    /** The app's threads seen in a network call (to the backend stand-in), until they rest again with its result handed on. */
    private final java.util.Set<Thread> inRequest = new java.util.HashSet<>();

    private boolean requestsUnderWay() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || t.getName().equals("backend") || t.getName().startsWith("HTTP-Dispatcher") || t.getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().matches("(java\\.net|javax\\.net|sun\\.net|sun\\.nio\\.ch|sun\\.security\\.ssl|org\\.conscrypt|okhttp3|org\\.apache\\.http)\\..*")) { inRequest.add(t); break; }
            }
        }
        inRequest.removeIf(t -> !t.isAlive() || t.getState() != Thread.State.RUNNABLE);
        return !inRequest.isEmpty();
    }

    // ---------------- what is on the screen ----------------

    /** The windows of the top activity, bottom first: its decor view, then dialogs and pop-ups over it. */
    private List<View> windows() {
        List<View> w = new ArrayList<>();
        Entry t = top();
        if (t == null) return w;
        View decor = t.act.getWindow().getDecorView();
        w.add(decor);
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        int at = roots.indexOf(decor);
        for (int k = at + 1; at >= 0 && k < roots.size(); k++) {
            View r = roots.get(k);
            if (r.getVisibility() == View.VISIBLE && r.isAttachedToWindow() && !isDecorOfStackActivity(r)) w.add(r);
        }
        // A dialog shown in onCreate is added before its activity's window: add the showing ones too.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && (d.getOwnerActivity() == null || d.getOwnerActivity() == t.act)
                    && !w.contains(d.getWindow().getDecorView())) {
                w.add(d.getWindow().getDecorView());
            }
        }
        return w;
    }

    private boolean isDecorOfStackActivity(View v) {
        for (Entry e : stack) if (e.act.getWindow().peekDecorView() == v) return true;
        return false;
    }

    private Dialog dialogOf(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null && d.getWindow().peekDecorView() == root) return d;
        return null;
    }

    private String screenText() {
        StringBuilder sb = new StringBuilder();
        Entry t = top();
        if (t == null) return "";
        sb.append("== ").append(t.act.getClass().getName()).append(" ==\n");
        List<View> w = windows();
        for (int k = 0; k < w.size(); k++) {
            if (k > 0) {
                Dialog d = dialogOf(w.get(k));
                sb.append(d != null ? "-- dialog --\n" : "-- window --\n");
            }
            dump(w.get(k), sb);
        }
        List<String> menu = new ArrayList<>();
        for (MenuItem i : menuItems(optionsMenu())) menu.add(String.valueOf(i.getTitle()));
        if (!menu.isEmpty()) sb.append("  menu: ").append(String.join(" | ", menu)).append('\n');
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = String.valueOf(tv.getText()).replace("\n", "\\n");
            String kind = v instanceof EditText ? "edit" : v instanceof CompoundButton ? "check " + (((CompoundButton) v).isChecked() ? "[x]" : "[ ]")
                    : v instanceof android.widget.Button ? "button" : "text";
            if (v instanceof EditText && text.isEmpty() && tv.getHint() != null) text = "(hint) " + tv.getHint();
            if (!text.isEmpty() || v instanceof EditText) sb.append("  ").append(kind).append(id.isEmpty() ? "" : " " + id).append(": ").append(text).append('\n');
        } else if ((v.isClickable() || v.getContentDescription() != null) && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)
                && (!id.isEmpty() || v.getContentDescription() != null)) {
            sb.append("  ").append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " " + id)
                    .append(v.getContentDescription() == null ? "" : ": " + v.getContentDescription()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) dump(g.getChildAt(k), sb);
        }
    }

    private static String idName(View v) { return resName(v.getId()); }

    private static String resName(int id) {
        if ((id >>> 24) == 0 || (id >>> 24) > 0x7f) return ""; // no id, or one made by View.generateViewId()
        try { return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id); } catch (RuntimeException e) { return ""; }
    }

    private void show(boolean force) {
        toasts();
        String s = screenText();
        if (force || !s.equals(lastScreen)) out.print(s);
        lastScreen = s;
    }

    /** Prints the toasts raised since the last print (also those raised while the last screen closed), and the new notifications. */
    private void toasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            out.println("toast: " + text);
        }
        notifications();
    }

    /** Prints each new notification posted (looked at as the device's time passes too, as its status bar shows each). */
    private void notifications() {
        List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (android.app.Notification n : posted) {
            if (!notificationsSeen.add(n)) continue;
            out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " — " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    private final java.util.Set<android.app.Notification> notificationsSeen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    // ---------------- commands ----------------

    /**
     * The view named: by its text (else a part of it), id name or content description, in the top window
     * first. Of several, the first that a touch at its centre would reach (the topmost shown), or the
     * n-th of them named as "text#n".
     */
    private View find(String what, boolean editOnly) {
        int nth = 1;
        if (what.matches(".+#\\d+") && find(what, 1, editOnly) == null) {
            nth = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1));
            what = what.substring(0, what.lastIndexOf('#'));
        }
        return find(what, nth, editOnly);
    }

    private View find(String what, int nth, boolean editOnly) {
        List<View> w = windows();
        for (int pass = 0; pass < 2; pass++) {
            for (int k = w.size() - 1; k >= 0; k--) {
                List<View> found = new ArrayList<>();
                find(w.get(k), what, pass == 1, editOnly, found);
                if (found.isEmpty()) continue;
                List<View> ranked = new ArrayList<>();
                for (View v : found) if (reached(v)) ranked.add(v);
                for (View v : found) if (!ranked.contains(v)) ranked.add(v);
                return nth <= ranked.size() ? ranked.get(nth - 1) : null;
            }
        }
        return null;
    }

    private void find(View v, String what, boolean loose, boolean editOnly, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (!editOnly || v instanceof EditText) {
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).trim() : null;
            String hint = v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint().toString() : null;
            CharSequence cd = v.getContentDescription();
            if (!loose && (what.equals(text) || what.equals(idName(v)) || (cd != null && what.contentEquals(cd)) || (editOnly && what.equals(hint)))) { found.add(v); return; }
            if (loose && text != null && !text.isEmpty() && text.toLowerCase().contains(what.toLowerCase())) { found.add(v); return; }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) find(g.getChildAt(k), what, loose, editOnly, found);
        }
    }

    /** Whether a touch at the view's centre reaches it: shown there, and not under another view that takes that touch. */
    private static boolean reached(View v) {
        Rect shown = new Rect();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        if (!v.getGlobalVisibleRect(shown) || !shown.contains((int) x, (int) y)) return false;
        View taker = taker(v.getRootView(), x, y);
        return taker == null || isInside(v, taker) || isInside(taker, v);
    }

    private static boolean isInside(View v, View in) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) if (c == in) return true;
        return false;
    }

    /** The view that a touch at (x, y) of the window goes to, as its dispatch finds it: the topmost shown one there that takes touches. */
    private static View taker(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> kids = new ArrayList<>();
            List<View> ordered = ReflectionHelpers.callInstanceMethod(g, "buildTouchDispatchChildList"); // by Z and drawing order
            if (ordered != null) { kids.addAll(ordered); ordered.clear(); }
            else for (int k = 0; k < g.getChildCount(); k++) kids.add(g.getChildAt(k));
            for (int k = kids.size() - 1; k >= 0; k--) {
                View t = taker(kids.get(k), x, y);
                if (t != null) return t;
            }
        }
        return v.isClickable() || v.isLongClickable() || v instanceof AdapterView || v instanceof android.widget.ScrollView
                || v instanceof android.support.v7.widget.RecyclerView ? v : null;
    }

    private static boolean playable(String source) {
        if (source.startsWith("android.resource://")) return true; // the app's own raw resources
        if (!source.startsWith("http")) return new File(source.replaceFirst("^file://", "")).isFile();
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(source).openConnection();
            return c.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            return false;
        }
    }

    /** A long press: the first long-clickable view from the one found up to the window. */
    private void longTap(String what) {
        for (View c = find(what, false); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> av = (AdapterView<?>) c.getParent(); // a list row, as the list's long press
                int pos = av.getPositionForView(c);
                av.getOnItemLongClickListener().onItemLongClick(av, c, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (c.isLongClickable()) { c.performLongClick(); return; }
        }
        out.println("# nothing to long-tap: " + what);
    }

    private void tap(String what) {
        View v = find(what, false);
        if (v == null) {
            if (!tapMenu(what)) out.println("# nothing to tap: " + what);
            return;
        }
        // As a finger does: a touch down and up at the view's centre (or at the words named in its
        // text, such as a link), through its window.
        touchAt(v, what);
        touch(v, android.view.MotionEvent.ACTION_DOWN);
        touch(v, android.view.MotionEvent.ACTION_UP);
        // a list shows the row pressed for a moment before its click
        pass(android.view.ViewConfiguration.getPressedStateDuration());
    }

    /**
     * A finger swiping the row of that view towards the start, as real moves through its window: down
     * near the row's end, moved across most of the window in frames, and lifted (a swipe menu opens).
     */
    private void swipe(String what) {
        View v = find(what, false);
        if (v == null) { out.println("# nothing to swipe: " + what); return; }
        touchAt(v, what);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + touchY, from = root.getWidth() * 0.85f, to = root.getWidth() * 0.15f;
        downAt = android.os.SystemClock.uptimeMillis();
        for (int k = 0; k <= 10; k++) {
            int action = k == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(downAt, android.os.SystemClock.uptimeMillis(), action, from + (to - from) * k / 10, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            pass(16);
        }
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downAt, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, to, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger put down on that view and kept there (release lifts it). */
    private View hold(String what) {
        View v = find(what, false);
        if (v == null) { out.println("# nothing to hold: " + what); return null; }
        touchAt(v, what);
        touch(v, android.view.MotionEvent.ACTION_DOWN);
        return v;
    }

    /** Where a touch of the view lands: its centre, or the middle of the words asked for when they are part of its text. */
    private void touchAt(View v, String what) {
        if (what.matches(".+#\\d+") && !String.valueOf(v instanceof TextView ? ((TextView) v).getText() : "").contains(what)) what = what.substring(0, what.lastIndexOf('#'));
        touchX = v.getWidth() / 2f;
        touchY = v.getHeight() / 2f;
        if (!(v instanceof TextView) || ((TextView) v).getLayout() == null) return;
        TextView tv = (TextView) v;
        int from = String.valueOf(tv.getText()).toLowerCase().indexOf(what.toLowerCase());
        if (from < 0 || what.length() >= tv.getText().length()) return;
        android.text.Layout l = tv.getLayout();
        int line = l.getLineForOffset(from + what.length() / 2);
        touchX = (l.getPrimaryHorizontal(from) + l.getPrimaryHorizontal(from + what.length() - 1)) / 2 + tv.getTotalPaddingLeft() - tv.getScrollX();
        touchY = (l.getLineTop(line) + l.getLineBottom(line)) / 2f + tv.getTotalPaddingTop() - tv.getScrollY();
    }

    /** A touch event at the point taken (touchAt), given to the root of the view's window (scrolled into sight first, as a user would). */
    private void touch(View v, int action) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        if (action == android.view.MotionEvent.ACTION_DOWN) downAt = now;
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downAt, now, action, at[0] + touchX, at[1] + touchY, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** The options menu of the top activity, from its action bar's menu view (overflow items are not views). */
    private Menu optionsMenu() {
        Menu[] found = new Menu[1];
        findAll(top().act.getWindow().getDecorView(), v -> {
            if (found[0] == null && v.getClass().getName().endsWith("ActionMenuView")) {
                try { found[0] = (Menu) v.getClass().getMethod("getMenu").invoke(v); } catch (ReflectiveOperationException ignored) {}
            }
        });
        if (found[0] == null) found[0] = shadowOf(top().act).getOptionsMenu();
        return found[0];
    }

    private static void findAll(View v, java.util.function.Consumer<View> f) {
        f.accept(v);
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) findAll(((ViewGroup) v).getChildAt(k), f);
    }

    private List<MenuItem> menuItems(Menu m) {
        List<MenuItem> items = new ArrayList<>();
        for (int k = 0; m != null && k < m.size(); k++) if (m.getItem(k).isVisible()) items.add(m.getItem(k));
        return items;
    }

    private boolean tapMenu(String what) {
        Menu m = optionsMenu();
        for (MenuItem i : menuItems(m)) {
            String id = resName(i.getItemId());
            if ((i.getTitle() != null && what.contentEquals(i.getTitle())) || what.equals(id)) return m.performIdentifierAction(i.getItemId(), 0);
        }
        return false;
    }

    private void type(String arg) {
        String[] p = arg.split("\\s+", 2);
        View v = find(p[0], true);
        if (!(v instanceof EditText)) { out.println("# no text field: " + p[0]); return; }
        v.requestFocus();
        // the screen's focus follows the typed field, as on a device
        android.content.Context c = v.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) shadowOf((Activity) c).setCurrentFocus(v);
        ((EditText) v).setText(p.length > 1 ? p[1] : "");
    }

    private void back() {
        List<View> w = windows();
        if (w.isEmpty()) return;
        // the key goes down and up through the top window (a screen or a dialog), as on a device
        View topWin = w.get(w.size() - 1);
        topWin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        topWin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void png(String file) throws Exception {
        List<View> w = windows();
        if (w.isEmpty()) return;
        View decor = w.get(0);
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        int width = decor.getWidth() > 0 ? decor.getWidth() : dm.widthPixels, height = decor.getHeight() > 0 ? decor.getHeight() : dm.heightPixels;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        decor.jumpDrawablesToCurrentState();
        decor.draw(c);
        for (View win : w.subList(1, w.size())) {
            WindowManager.LayoutParams lp = win.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) win.getLayoutParams() : new WindowManager.LayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect r = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, win.getWidth(), win.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, r);
            win.jumpDrawablesToCurrentState();
            int save = c.save();
            c.translate(r.left, r.top);
            win.draw(c);
            c.restoreToCount(save);
        }
        Path p = Paths.get(file).toAbsolutePath();
        if (p.getParent() != null) Files.createDirectories(p.getParent());
        try (OutputStream o = new FileOutputStream(p.toFile())) { bmp.compress(Bitmap.CompressFormat.PNG, 100, o); }
        out.println("# saved " + p + " (" + width + "x" + height + ")");
    }
}
