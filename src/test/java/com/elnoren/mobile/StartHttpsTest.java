package com.elnoren.mobile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Under ./start's device (host.Start, a first start: no trust store yet) the app's Apache HTTPS uploads reach the backend stand-in. */
public class StartHttpsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aLocationThumbnailIsUploadedOverHttpsThroughTheApacheClient() throws Exception {
        File replies = dir.newFile("replies.txt"), in = dir.newFile("in.txt"), out = dir.newFile("out.txt"), log = new File(dir.getRoot(), "requests.log");
        Files.write(replies.toPath(), ("api.map.example/location\t{\"lat\":30.0,\"lng\":120.0}\n"
                + "api.map.example/geocoder/reverse\t{\"pois\":[{\"name\":\"近楼\",\"lat\":30.001,\"lng\":120.0}]}\n"
                + "upload.example/apis/upload/images\t{\"result\":1,\"data\":{\"list\":[\"https://img.example/m.png\"]}}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(in.toPath(), "wait 3000\ntap btnRight\nwait 3000\nquit\n".getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false",
                "-Djavax.net.ssl.trustStore=" + new File(dir.getRoot(), "truststore.p12"), "-Dhost.dir=" + dir.getRoot(),
                "-Djdk.net.hosts.file=" + new File(dir.getRoot(), "hosts"), "-Dhost.backend.log=" + log,
                "-cp", System.getProperty("java.class.path"), "host.Start", "--replies", replies.getPath(), "com.elnoren.mobile.chat.ui.MyLocationMapActivity")
                .redirectInput(in).redirectErrorStream(true).redirectOutput(out).start();
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
                log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("POST https://upload.example/apis/upload/images"));
    }
}
