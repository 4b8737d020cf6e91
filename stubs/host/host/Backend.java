// A plain stand-in for the app's web backend: it is not the real service and knows nothing of it.
// It answers every HTTP(S) call of the app from replies the run or test gives it, keeps a log of the
// requests, and makes sure nothing leaves this machine.
//
// How calls reach it (JVM settings only, no URL in the app changed):
//  - http.proxyHost/https.proxyHost = 127.0.0.1 and the proxy port of this server: every http:// call
//    (also to IP literals) arrives as a proxy request with its absolute URL; every https:// call arrives
//    as CONNECT host:port, which is answered by terminating TLS here with a certificate for that host,
//    signed by a throw-away CA made at start and written to a trust store set as javax.net.ssl.trustStore.
//  - jdk.net.hosts.file: a hosts file mapping the registered names to 127.0.0.1; since the JDK then
//    asks no DNS server, other names do not resolve at all.
//  - socksProxyHost: raw sockets to anything but loopback go to a local port that just closes them.
//
// Replies are keyed by host + path ("study.example/apis/service/config"); a key with "?query" wins over
// the same key without. A reply is a JSON body or a file (content type from its extension); no reply
// gives 404 with a small JSON body. A "Range: bytes=a-b" request gets that part (206 with Content-Range)
// and HEAD the Content-Length, as a web server answers them.
// Replies file format (UTF-8, one reply a line, '#' starts a comment):
//     host/path<TAB or spaces>{"json": "body"}
//     host/path<TAB or spaces>@file.png        (file path relative to the replies file)
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public final class Backend {
    /** One request the stand-in got. */
    public static final class Request {
        public final String method, url, host, path, query, body;
        public final Map<String, String> form;
        Request(String method, String url, String host, String path, String query, String body, Map<String, String> form) {
            this.method = method; this.url = url; this.host = host; this.path = path; this.query = query; this.body = body; this.form = form;
        }
        @Override public String toString() {
            return method + " " + url + (form.isEmpty() ? body.isEmpty() ? "" : " body=" + body : " form=" + form);
        }
    }

    private static final Map<String, Object> replies = new ConcurrentHashMap<>(); // String json or Path file
    private static final List<Request> log = new CopyOnWriteArrayList<>();
    private static final Set<String> hosts = new ConcurrentSkipListSet<>();
    private static final Map<String, SSLContext> tlsByHost = new ConcurrentHashMap<>();
    private static HttpServer plain, tls;
    private static ServerSocket front, blackHole;
    private static KeyPair caKeys, leafKeys;
    private static X509Certificate caCert;
    private static Path dir, hostsFile, logFile;

    private Backend() {}

    /** Starts the stand-in (once) with the host names to map to 127.0.0.1; also reads -Dhost.replies. */
    public static synchronized void start(Collection<String> hostNames) throws Exception {
        if (plain != null) { addHosts(hostNames); return; }
        dir = Paths.get(System.getProperty("host.dir", "target/host")).toAbsolutePath();
        Files.createDirectories(dir);
        hostsFile = Paths.get(System.getProperty("jdk.net.hosts.file", dir.resolve("hosts").toString()));
        System.setProperty("jdk.net.hosts.file", hostsFile.toString());
        String lf = System.getProperty("host.backend.log");
        logFile = lf == null || lf.isEmpty() ? null : Paths.get(lf);
        addHosts(hostNames);
        String rf = System.getProperty("host.replies");
        if (rf != null && !rf.isEmpty()) loadReplies(Paths.get(rf));

        warmUpSunJsse();
        loadOrMakeCa();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("host-stand-in-ca", caCert);
        Path trustFile = Paths.get(System.getProperty("javax.net.ssl.trustStore", dir.resolve("truststore.p12").toString()));
        Path tmp = Files.createTempFile(dir, "trust", ".tmp");
        try (OutputStream o = Files.newOutputStream(tmp)) { trust.store(o, "changeit".toCharArray()); }
        Files.move(tmp, trustFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        InetAddress lo = InetAddress.getLoopbackAddress();
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        plain = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        tls = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        plain.createContext("/", x -> handle(x, "http"));
        tls.createContext("/", x -> handle(x, "https"));
        plain.setExecutor(pool); tls.setExecutor(pool);
        plain.start(); tls.start();
        front = new ServerSocket(0, 50, lo);
        blackHole = new ServerSocket(0, 50, lo);
        pool.execute(() -> { while (true) try { blackHole.accept().close(); } catch (IOException e) { return; } });
        pool.execute(() -> { while (true) try { Socket s = front.accept(); pool.execute(() -> proxy(s, pool)); } catch (IOException e) { return; } });
        String port = String.valueOf(front.getLocalPort());
        for (String p : new String[] {"http", "https"}) { System.setProperty(p + ".proxyHost", "127.0.0.1"); System.setProperty(p + ".proxyPort", port); }
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(blackHole.getLocalPort()));
        System.setProperty("socksNonProxyHosts", "localhost|127.*|[::1]");
    }

    /**
     * Robolectric (ConscryptMode ON, its default) puts Conscrypt first among the security providers; the
     * JDK's TLS then fails in its static set-up (Conscrypt's EC parameters lack the binary curves). Set
     * it up once with Conscrypt out of the way; afterwards both work.
     */
    private static void warmUpSunJsse() throws Exception {
        Provider[] all = Security.getProviders();
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < all.length; i++) if (all[i].getClass().getName().startsWith("org.conscrypt.")) { at.add(i + 1); Security.removeProvider(all[i].getName()); }
        try {
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(null, null, null);
            c.createSSLEngine().setUseClientMode(false);
        } finally {
            for (int i : at) Security.insertProviderAt(all[i - 1], i);
        }
    }

    /** The CA is kept in dir/ca.p12 so that every start (also a second copy in another class loader) agrees. */
    private static void loadOrMakeCa() throws Exception {
        Path f = dir.resolve("ca.p12");
        char[] pw = "changeit".toCharArray();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        leafKeys = g.generateKeyPair();
        if (Files.exists(f)) {
            try (InputStream in = Files.newInputStream(f)) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(in, pw);
                caCert = (X509Certificate) ks.getCertificate("ca");
                caCert.checkValidity(new Date(System.currentTimeMillis() + 86400000L));
                caKeys = new KeyPair(caCert.getPublicKey(), (PrivateKey) ks.getKey("ca", pw));
                return;
            } catch (Exception e) { /* make a new one */ }
        }
        caKeys = g.generateKeyPair();
        caCert = cert("Host stand-in CA", caKeys.getPublic(), "Host stand-in CA", caKeys.getPrivate(), null);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("ca", caKeys.getPrivate(), pw, new java.security.cert.Certificate[] {caCert});
        Path tmp = Files.createTempFile(dir, "ca", ".tmp");
        try (OutputStream o = Files.newOutputStream(tmp)) { ks.store(o, pw); }
        Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public static void start(String... hostNames) throws Exception { start(Arrays.asList(hostNames)); }

    /** The proxy port all http(s) calls go to. */
    public static int port() { return front.getLocalPort(); }

    /** Maps more host names to 127.0.0.1 (the JDK reads the hosts file at each look-up). */
    public static synchronized void addHosts(Collection<String> names) throws IOException {
        for (String n : names) if (!n.isEmpty() && !isIp(n)) hosts.add(n.toLowerCase(Locale.ROOT));
        if (hostsFile == null) return;
        StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n::1 localhost\n");
        for (String h : hosts) sb.append("127.0.0.1 ").append(h).append('\n');
        Files.write(hostsFile, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(String hostAndPath, String json) { put(hostAndPath, json); }

    public static void replyFile(String hostAndPath, Path file) { put(hostAndPath, file.toAbsolutePath()); }

    private static void put(String key, Object value) {
        replies.put(key, value);
        try { addHosts(Collections.singleton(key.split("[/?]", 2)[0])); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Reads a replies file (format in the comment at the top of this file). */
    public static void loadReplies(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] kv = line.split("\\s+", 2);
            String v = kv.length > 1 ? kv[1].trim() : "";
            if (v.startsWith("@")) replyFile(kv[0], file.toAbsolutePath().getParent().resolve(v.substring(1)));
            else reply(kv[0], v);
        }
    }

    public static List<Request> requests() { return new ArrayList<>(log); }

    /** The requests to one path, of any host, in the order they came. */
    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : log) if (r.path.equals(path)) found.add(r);
        return found;
    }

    /** Forgets the requests logged so far. */
    public static void clear() { log.clear(); }

    /** Forgets requests and replies. */
    public static void reset() { log.clear(); replies.clear(); }

    // ---- HTTP ----

    private static void handle(HttpExchange x, String scheme) throws IOException {
        try (x) {
            URI u = x.getRequestURI();
            String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host"));
            int port = u.getHost() != null ? u.getPort() : -1;
            if (u.getHost() == null && host.matches(".*:\\d+")) { port = Integer.parseInt(host.replaceAll(".*:", "")); host = host.replaceAll(":\\d+$", ""); }
            if (u.getScheme() != null) scheme = u.getScheme();
            host = host.toLowerCase(Locale.ROOT);
            String path = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
            String query = u.getRawQuery();
            String url = scheme + "://" + host + (port < 0 ? "" : ":" + port) + path + (query == null ? "" : "?" + query);
            byte[] in = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String body = type.startsWith("multipart/") ? "<multipart " + in.length + " bytes>" : new String(in, StandardCharsets.UTF_8);
            if (body.length() > 4000) body = body.substring(0, 4000) + "...";
            Map<String, String> form = new LinkedHashMap<>();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String kv : body.split("&")) if (!kv.isEmpty()) {
                    String[] p = kv.split("=", 2);
                    form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
            if (type.startsWith("multipart/")) parts(in, x.getRequestHeaders().getFirst("Content-Type"), form);
            Request r = new Request(x.getRequestMethod(), url, host, path, query == null ? "" : query, body, form);
            log.add(r);
            if (logFile != null) synchronized (Backend.class) {
                Files.write(logFile, (r + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            String key = host + path;
            Object reply = query != null && replies.containsKey(key + "?" + query) ? replies.get(key + "?" + query) : replies.get(key);
            int code = 200;
            byte[] out;
            String ctype = "application/json; charset=utf-8";
            if (reply instanceof Path) {
                out = Files.readAllBytes((Path) reply);
                ctype = contentType(reply.toString());
            } else if (reply != null) {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                out = ("{\"error\":\"no reply\",\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", ctype);
            boolean head = x.getRequestMethod().equals("HEAD");
            // As a web server: a ranged request gets that part (206, Content-Range), HEAD the length.
            java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                    .matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
            if (code == 200 && range.matches() && Long.parseLong(range.group(1)) < out.length) {
                int from = Integer.parseInt(range.group(1));
                int to = range.group(2).isEmpty() ? out.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), out.length - 1);
                if (to >= from) {
                    x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
                    out = Arrays.copyOfRange(out, from, to + 1);
                    code = 206;
                }
            }
            if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
            x.sendResponseHeaders(code, head || out.length == 0 ? -1 : out.length);
            if (!head) x.getResponseBody().write(out);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** A multipart body's parts, as form fields: each name with its value, a file part with its file name and size. */
    private static void parts(byte[] in, String type, Map<String, String> form) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(in, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
            int at = part.indexOf("\r\n\r\n");
            if (at < 0 || !part.matches("(?is).*\\bname=\"[^\"]*\".*")) continue;
            String head = part.substring(0, at), value = part.substring(at + 4).replaceAll("\r\n$", "");
            String name = head.replaceAll("(?is).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.matches("(?is).*filename=\"[^\"]*\".*")) {
                value = "<file " + head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1") + " " + value.length() + " bytes>";
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            form.merge(name, value.length() > 4000 ? value.substring(0, 4000) + "..." : value, (a, b) -> a + ", " + b);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "xml": return "text/xml; charset=utf-8";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "apk": return "application/vnd.android.package-archive";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    // ---- proxy front: CONNECT is answered by TLS with a certificate for the host asked ----

    private static void proxy(Socket client, ExecutorService pool) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c, state = 0;
            while (state < 4 && (c = in.read()) >= 0 && head.size() < 65536) {
                head.write(c);
                state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : c == '\r' ? 1 : 0;
            }
            String first = head.toString(StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
            Socket inner;
            if (first.startsWith("CONNECT ")) {
                String target = first.split(" ")[1];
                String host = target.replaceAll(":\\d+$", "").replaceAll("^\\[(.*)]$", "$1");
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket s = (SSLSocket) tlsFor(host).getSocketFactory().createSocket(client, null, client.getPort(), true);
                s.setUseClientMode(false);
                s.startHandshake();
                client = s;
                inner = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
            } else {
                inner = new Socket(InetAddress.getLoopbackAddress(), plain.getAddress().getPort());
                inner.getOutputStream().write(head.toByteArray());
            }
            Socket a = client;
            pool.execute(() -> pump(inner, a));
            pump(a, inner);
        } catch (Exception e) {
            try { client.close(); } catch (IOException ignored) {}
        }
    }

    private static void pump(Socket from, Socket to) {
        try (from; to) { from.getInputStream().transferTo(to.getOutputStream()); } catch (IOException ignored) {}
    }

    private static SSLContext tlsFor(String host) {
        return tlsByHost.computeIfAbsent(host.toLowerCase(Locale.ROOT), h -> {
            try {
                X509Certificate leaf = cert(h, leafKeys.getPublic(), "Host stand-in CA", caKeys.getPrivate(), h);
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry("leaf", leafKeys.getPrivate(), new char[0], new java.security.cert.Certificate[] {leaf, caCert});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(ks, new char[0]);
                SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
                ctx.init(kmf.getKeyManagers(), null, null);
                return ctx;
            } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    private static boolean isIp(String h) { return h.matches("[0-9.]+") || h.contains(":"); }

    // ---- a tiny X.509 writer (DER), enough for a CA and per-host server certificates ----

    private static X509Certificate cert(String cn, PublicKey key, String issuer, PrivateKey signer, String sanHost) throws Exception {
        byte[] alg = seq(oid("1.2.840.113549.1.1.11"), new byte[] {5, 0});
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = seq(tlv(0x17, f.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                tlv(0x17, f.format(new Date(now + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] ext;
        if (sanHost == null) {
            ext = seq(oid("2.5.29.19"), new byte[] {1, 1, (byte) 0xff}, tlv(4, seq(new byte[] {1, 1, (byte) 0xff})));
        } else {
            byte[] name = isIp(sanHost) ? tlv(0x87, InetAddress.getByName(sanHost).getAddress()) : tlv(0x82, sanHost.getBytes(StandardCharsets.US_ASCII));
            ext = seq(oid("2.5.29.17"), tlv(4, seq(name)));
        }
        byte[] tbs = seq(tlv(0xa0, tlv(2, new byte[] {2})), tlv(2, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()), alg,
                name(issuer), validity, name(cn), key.getEncoded(), tlv(0xa3, seq(ext)));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(signer);
        s.update(tbs);
        byte[] sig = s.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        byte[] der = seq(tbs, alg, tlv(3, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static byte[] name(String cn) { return seq(tlv(0x31, seq(oid("2.5.4.3"), tlv(0x0c, cn.getBytes(StandardCharsets.UTF_8))))); }

    private static byte[] seq(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return tlv(0x30, o.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] v) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(tag);
        if (v.length < 128) o.write(v.length);
        else if (v.length < 256) { o.write(0x81); o.write(v.length); }
        else { o.write(0x82); o.write(v.length >> 8); o.write(v.length & 0xff); }
        o.writeBytes(v);
        return o.toByteArray();
    }

    private static byte[] oid(String dotted) {
        String[] p = dotted.split("\\.");
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(Integer.parseInt(p[0]) * 40 + Integer.parseInt(p[1]));
        for (int i = 2; i < p.length; i++) {
            long v = Long.parseLong(p[i]);
            int n = 0;
            for (long t = v; t > 0x7f; t >>= 7) n++;
            for (int k = n; k >= 0; k--) o.write((int) ((v >> (7 * k)) & 0x7f) | (k > 0 ? 0x80 : 0));
        }
        return tlv(6, o.toByteArray());
    }
}
