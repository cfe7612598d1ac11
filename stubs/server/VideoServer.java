// Stand-in for the video server that the app's encoder and viewer talk to (the real one cannot be had here), for
// running and testing the app on this machine. Plain JDK 17, one file, loopback only. It is not a product: it keeps
// everything in memory, trusts its clients and does only what the app's two sides need of it.
//
// Start (from the checkout):  java stubs/server/VideoServer.java --user admin:admin
// Options: --user NAME:PASS (repeatable; default admin:admin)  --users FILE (lines NAME:PASS)
//          --encoder-port 8000  --encoder-tls-port 8001  --viewer-port 4444  --viewer-tls-port 5555  (0 = any free port)
//          --no-tls  --buffer-mb 48 (per stream, for playback)  --viewer-config FILE  --encoder-config FILE
//
// Wire (both ways): u32 big-endian length, then the payload; payload[0] is the type; str32 = u32 length + UTF-8.
// Encoder -> server: 0B str32 id, 11 info, 0D str32 xml, 01/02 stream info, 08 n count NAL32 (SI), 07 stream u32 ts
//   u32 len data, 0C ping, 32 (0B GPS, 19 listing, 26 recording status, 28 event), FE (capabilities...), C8/C9/CA/CB PTT.
// Server -> encoder: 06 u32 status report (every 4 s), 0C echo (value, 01), 09 start, 0A stop, 05 I-frame request,
//   FE relayed, 32 19 01 id id 03 d14 d14 (listing request), 32 1B (recording on/off), 32 2F config, CB PTT status.
// Viewer -> server: 0B str32 user str32 pass str32 licence, 0C stream-status request, 02 01 str32 name, 09 start,
//   0A stop, 05 u32 u32 keepalive, FE 03 01 / FE 04 01 cmd a b / FE 05 01 p / FE 06 01 i,
//   C9 data, CA on/off, 32 19 02 01 01 str32 name 03 d14 d14, 32 29 01 01 01 date7 date7 str32 str32,
//   32 1A 02 01 01 str32 name startstop date7 cam speed 01, 32 2B 01 01 01 u32 secs str32 name str32 "cam|text",
//   32 1B 03 ff ff str32 name cam onoff.
// Server -> viewer: 03 u32 code str32 text, 11 permissions, 65 str32 xml, 0E stream info, 04 n (NAL32)..., 06 packet,
//   07 waiting for source, FE relayed / FE 0A 01 str32 name 02, C8/C9/CB PTT, 32 0B/19/26 (stream name inserted),
//   32 2A 01 01 01 str32 name u32 len gzip(events), 32 2F config.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.*;

/**
 * Relays messages between encoders and viewers. Each accepted socket becomes a Conn with two
 * threads: a reader that passes length-framed payloads to handle() while holding the one lock L,
 * and a writer that drains a bounded queue. An encoder names its stream first. Its parameter sets,
 * packets, PTT and status messages then update that Stream and reach the viewers that sent START.
 * A viewer must log in against the user map before anything else, and starting or stopping a
 * stream starts or stops its encoder. Packets are kept per stream up to bufferBytes for playback,
 * which runs on its own thread. A timer sends each online encoder its watcher count every four
 * seconds.
 */
public class VideoServer {
    static final Object L = new Object();                       // guards all state below
    static final Map<String, Stream> streams = new LinkedHashMap<>();
    static final List<Viewer> controls = new ArrayList<>();
    static final Map<Integer, Viewer> listRequests = new HashMap<>();
    static final Map<String, String> users = new LinkedHashMap<>();
    static final AtomicInteger ids = new AtomicInteger();
    static final DateTimeFormatter LINE = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    static final DateTimeFormatter KEY = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final int SI = 0, KEYFRAME = 1, DATA = 2, MAX_EVENTS = 5000;
    static int listId = 0;
    static long bufferBytes = 48L << 20;
    static byte[] viewerConfig, encoderConfig;

    public static void main(String[] a) throws Exception {
        int encPort = 8000, encTls = 8001, viewPort = 4444, viewTls = 5555;
        boolean tls = true;
        for (int i = 0; i < a.length; i++) {
            switch (a[i]) {
                case "--user" -> addUser(a[++i]);
                case "--users" -> { for (String l : Files.readAllLines(Path.of(a[++i]))) if (!l.isBlank()) addUser(l.trim()); }
                case "--encoder-port" -> encPort = Integer.parseInt(a[++i]);
                case "--encoder-tls-port" -> encTls = Integer.parseInt(a[++i]);
                case "--viewer-port" -> viewPort = Integer.parseInt(a[++i]);
                case "--viewer-tls-port" -> viewTls = Integer.parseInt(a[++i]);
                case "--no-tls" -> tls = false;
                case "--buffer-mb" -> bufferBytes = Long.parseLong(a[++i]) << 20;
                case "--viewer-config" -> viewerConfig = Files.readAllBytes(Path.of(a[++i]));
                case "--encoder-config" -> encoderConfig = Files.readAllBytes(Path.of(a[++i]));
                default -> { System.err.println("unknown argument " + a[i] + " (see the comment at the top of VideoServer.java)"); System.exit(2); }
            }
        }
        if (users.isEmpty()) { addUser("admin:admin"); log("no --user given: viewer user admin:admin"); }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        listen(new ServerSocket(encPort, 50, lo), true, "encoder");
        listen(new ServerSocket(viewPort, 50, lo), false, "viewer");
        if (tls) {
            SSLServerSocketFactory f = tlsContext().getServerSocketFactory();
            listen(f.createServerSocket(encTls, 50, lo), true, "encoder TLS");
            listen(f.createServerSocket(viewTls, 50, lo), false, "viewer TLS");
        }
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "keepalive"); t.setDaemon(true); return t; });
        timer.scheduleAtFixedRate(() -> { synchronized (L) { for (Stream s : streams.values()) if (s.enc != null) s.enc.send(new Msg(0x06).u32(s.watchers.size()).done()); } }, 4, 4, TimeUnit.SECONDS);
        Thread.currentThread().join();
    }

    static void addUser(String s) {
        int c = s.indexOf(':');
        if (c < 1) throw new IllegalArgumentException("user must be NAME:PASS, got " + s);
        users.put(s.substring(0, c), s.substring(c + 1));
    }

    /** A self-signed certificate made at start with the JDK's keytool, in a temporary PKCS12 keystore. */
    static SSLContext tlsContext() throws Exception {
        Path dir = Files.createTempDirectory("videoserver"), ks = dir.resolve("server.p12");
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, "standin".toCharArray()); }
        Files.delete(ks);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void listen(ServerSocket ss, boolean encoder, String what) {
        log("listening for " + what + " on 127.0.0.1:" + ss.getLocalPort());
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    Conn c = encoder ? new Encoder(s) : new Viewer(s);
                    log(c.label + " connected (" + what + ")");
                    new Thread(c, c.label).start();
                } catch (IOException e) {
                    log("accept failed on " + what + ": " + e);
                }
            }
        }, "listen " + what);
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) {
        System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " " + s);
    }

    // ---------------------------------------------------------------- connections

    /** One framed link: a reader thread (run) that hands payloads to handle(), and a writer thread with a queue. */
    abstract static class Conn implements Runnable {
        final Socket sock;
        final String label;
        final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>(8192);
        volatile boolean closed;
        boolean dropping;

        Conn(Socket s, String kind) { sock = s; label = kind + "#" + ids.incrementAndGet(); }

        void send(byte[] payload) {
            if (closed) return;
            if (!out.offer(payload)) { if (!dropping) log(label + " is not reading: dropping messages"); dropping = true; }
            else dropping = false;
        }

        public void run() {
            Thread w = new Thread(this::writeLoop, label + " writer");
            w.setDaemon(true);
            w.start();
            try {
                sock.setSoTimeout(60000);
                sock.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                while (!closed) {
                    int n = in.readInt();
                    if (n < 0 || n > (64 << 20)) throw new IOException("bad frame length " + n);
                    byte[] p = new byte[n];
                    in.readFully(p);
                    if (n == 0) continue;                      // keepalive
                    try {
                        synchronized (L) { handle(p); }
                    } catch (RuntimeException e) {
                        log(label + " could not handle message " + hex(p, 3) + ": " + e);
                    }
                }
            } catch (IOException e) {
                if (!closed && !(e instanceof EOFException)) log(label + " link error: " + e);
            } finally {
                close();
                synchronized (L) { gone(); }
                log(label + " disconnected");
            }
        }

        void writeLoop() {
            try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()))) {
                while (!closed) {
                    byte[] p = out.poll(1, TimeUnit.SECONDS);
                    if (p == null) continue;
                    o.writeInt(p.length);
                    o.write(p);
                    if (out.isEmpty()) o.flush();
                }
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            closed = true;
            try { sock.close(); } catch (IOException ignored) { }
        }

        abstract void handle(byte[] p);

        abstract void gone();
    }

    /** What the server knows of one stream (one encoder's id), kept while the encoder is away. */
    static class Stream {
        final String name;
        Encoder enc;
        boolean seen;                                           // an encoder has used this name
        final List<Viewer> watchers = new ArrayList<>();        // video connections that sent START
        byte[] info0E, si04, caps, rec, gps;
        boolean ptt;                                            // the encoder announced PTT (C8)
        Conn talker;                                            // who holds PTT, or null
        final ArrayDeque<Rec> buf = new ArrayDeque<>();
        long bufLen;
        final List<Event> events = new ArrayList<>();

        Stream(String name) { this.name = name; }

        void record(int kind, byte[] a, byte[] b) {
            buf.add(new Rec(System.currentTimeMillis(), kind, a, b));
            bufLen += a.length + (b == null ? 0 : b.length);
            while (bufLen > bufferBytes && !buf.isEmpty()) { Rec r = buf.poll(); bufLen -= r.a.length + (r.b == null ? 0 : r.b.length); }
        }

        void toWatchers(byte[] p) { for (Viewer v : watchers) if (!v.replaying) v.send(p); }

        void addEvent(LocalDateTime t, int type, String src, String name, String data) {
            events.add(new Event(Long.parseLong(t.format(KEY)), t.format(LINE) + "|" + type + "|" + src + "|" + clean(name) + "|" + clean(data)));
            if (events.size() > MAX_EVENTS) events.remove(0);
            log("event on " + this.name + ": " + events.get(events.size() - 1).line());
        }

        /** PTT status per party: 0 talk (TX), 1 listen (RX), 2 free, 3 unavailable. */
        void pttStatus() {
            int encStatus = talker == null ? 2 : talker == enc ? 0 : 1;
            if (enc != null && ptt) enc.send(new byte[]{(byte) 0xCB, (byte) encStatus});
            for (Viewer v : watchers) v.send(new byte[]{(byte) 0xCB, (byte) (!ptt || enc == null ? 3 : talker == null ? 2 : talker == v ? 0 : 1)});
        }

        void pttRequest(Conn who, boolean on) {
            if (on && talker == null && ptt && enc != null) { talker = who; log(who.label + " talks on " + name); }
            else if (!on && talker == who) { talker = null; log(who.label + " stops talking on " + name); }
            pttStatus();
        }
    }

    record Rec(long wall, int kind, byte[] a, byte[] b) { }

    record Event(long key, String line) { }

    static Stream stream(String name) { return streams.computeIfAbsent(name, Stream::new); }

    static String clean(String s) { return s.replaceAll("[|\r\n]", " ").trim(); }

    // ---------------------------------------------------------------- encoders

    static class Encoder extends Conn {
        Stream st;
        byte[][] si;
        int vidId = 2, width, height, interval, audId = -1, amrMode;
        boolean sending;
        long packets;

        Encoder(Socket s) { super(s, "encoder"); }

        byte[] info() {
            Msg m = new Msg(0x0E).b(audId >= 0 ? 2 : 1).b(2).b(vidId).u32(0).u32(width).u32(height).u32(interval);
            if (audId >= 0) m.b(1).b(audId).u32(amrMode);
            return m.done();
        }

        void start(boolean on) {
            if (on == sending) return;
            sending = on;
            send(new byte[]{(byte) (on ? 0x09 : 0x0A)});
            log((on ? "START sent to " : "STOP sent to ") + st.name);
        }

        void handle(byte[] p) {
            Rd r = new Rd(p, 1);
            int type = p[0] & 0xff;
            if (type != 0x0B && st == null) { log(label + " sent " + hex(p, 2) + " before its stream id: ignored"); return; }
            switch (type) {
                case 0x0B -> login(r.str());
                case 0x11, 0x0D, 0x0E -> { }                        // info, device XML, error text
                case 0x01 -> { r.u8(); r.u8(); if (r.u8() == 2) { vidId = p[1]; width = r.u32(); height = r.u32(); interval = r.u32(); } }
                case 0x02 -> { audId = p[1]; amrMode = p[3]; }
                case 0x08 -> siInit(p);
                case 0x07 -> packet(p);
                case 0x0C -> { if (p.length >= 5) send(new byte[]{0x0C, p[1], p[2], p[3], p[4], 1}); }
                case 0x32 -> vb20(p);
                case 0xFE -> { if (p.length > 1 && p[1] == 0x03) st.caps = p; st.toWatchers(p); }
                case 0xC8 -> { st.ptt = true; st.toWatchers(p); st.pttStatus(); }
                case 0xC9 -> { if (st.talker == null || st.talker == this) st.toWatchers(p); }
                case 0xCA -> st.pttRequest(this, p.length > 1 && p[1] != 0);
                case 0xCB -> { }                                    // its own PTT state; the server decides
                default -> log(label + " sent unknown message " + hex(p, 3));
            }
        }

        void login(String name) {
            Stream s = stream(name);
            if (s.enc != null && s.enc != this) { log(s.enc.label + " replaced by " + label + " on " + name); s.enc.st = null; s.enc.close(); }
            st = s;
            s.enc = this;
            s.seen = true;
            s.info0E = s.si04 = s.caps = null;
            s.ptt = false;
            log(label + " logged in as stream " + name);
            send(new Msg(0x06).u32(0).done());
            if (encoderConfig != null) send(new Msg(0x32).b(0x2F).b(1).b(0xff).b(0xff).u32(encoderConfig.length).raw(encoderConfig).done());
            String xml = "<streams><update><stream source=\"" + esc(name) + "\" online=\"1\" device=\"" + esc(name) + "\"/></update></streams>";
            for (Viewer v : controls) { v.send(statusMsg(xml)); v.send(typeMsg(name)); }
            if (!s.watchers.isEmpty()) start(true);
        }

        void siInit(byte[] p) {
            int n = p[1] & 0xff, count = p[2] & 0xff;
            if (n < 1 || n > count) return;
            if (si == null || si.length != count) si = new byte[count][];
            si[n - 1] = Arrays.copyOfRange(p, 3, p.length);
            for (byte[] b : si) if (b == null) return;
            Msg m = new Msg(0x04).b(count);
            for (byte[] b : si) m.raw(b);
            st.si04 = m.done();
            st.info0E = info();
            si = null;
            st.record(SI, st.info0E, st.si04);
            log("parameter sets of " + st.name + " (" + count + ", " + width + "x" + height + ")");
            for (Viewer v : st.watchers) if (!v.replaying) v.live();
        }

        void packet(byte[] p) {
            if (p.length < 10) return;
            int stream = p[1];
            if (packets++ == 0) log("first packet from " + st.name);
            if (stream == 1) {                                       // empty marker before an I-frame
                st.record(KEYFRAME, p, null);
                for (Viewer v : st.watchers) v.needKey = false;
                return;
            }
            byte[] q = p.clone();
            q[0] = 0x06;
            st.record(DATA, q, null);
            for (Viewer v : st.watchers) if (!v.replaying && (stream != vidId || !v.needKey)) v.send(q);
        }

        void vb20(byte[] p) {
            switch (p[1]) {
                case 0x0B -> { st.gps = insertName(p, 5, st.name); for (Viewer v : controls) v.send(st.gps); }
                case 0x26 -> { st.rec = insertName(p, 5, st.name); for (Viewer v : controls) v.send(st.rec); st.toWatchers(st.rec); }
                case 0x19 -> fileList(p);
                case 0x28 -> event(p);
                default -> { }                                      // card status (08), file segments (0A)
            }
        }

        void fileList(byte[] p) {
            Viewer v = listRequests.remove(((p[3] & 0xff) << 8) | (p[4] & 0xff));
            byte[] gz = p.length > 38 ? Arrays.copyOfRange(p, 38, p.length) : gzip("");
            byte[] q = new Msg(0x32).b(0x19).b(1).b(p[3]).b(p[4]).str(st.name).b(p[5]).raw(Arrays.copyOfRange(p, 6, 38)).raw(gz).done();
            log("file list of " + st.name + " (" + gz.length + " bytes gzip) to " + (v == null ? "its watchers" : v.label));
            if (v != null) v.send(q); else st.toWatchers(q);
        }

        void event(byte[] p) {
            Rd r = new Rd(p, 5);
            int year = r.u16(), mon = r.u8(), day = r.u8(), h = r.u8(), mi = r.u8(), s = r.u8(), type = r.u8();
            r.str();
            String[] f = r.str().split("\\|", 3);
            String src = f[0], info = f.length > 1 ? f[1] : "", data = f.length > 2 ? f[2] : "";
            String name = info;
            if (!src.matches("\\d+(,\\d+)*")) { name = info.isEmpty() ? src : src + " " + info; src = "0"; }
            st.addEvent(LocalDateTime.of(year, mon, day, h, mi, s), type, src, name, data);
            for (Viewer v : controls) v.send(p);
        }

        void gone() {
            if (st == null || st.enc != this) return;
            Stream s = st;
            s.enc = null;
            s.talker = null;
            s.ptt = false;
            s.pttStatus();
            String xml = "<streams><update><stream source=\"" + esc(s.name) + "\" online=\"0\" device=\"" + esc(s.name) + "\"/></update></streams>";
            for (Viewer v : controls) v.send(statusMsg(xml));
            s.toWatchers(new byte[]{0x07});
            log("stream " + s.name + " offline");
        }
    }

    // ---------------------------------------------------------------- viewers

    static class Viewer extends Conn {
        String user;
        boolean authed, started, needKey;
        volatile boolean replaying;
        volatile int replayGen;
        Stream watching;

        Viewer(Socket s) { super(s, "viewer"); }

        void handle(byte[] p) {
            int type = p[0] & 0xff;
            if (type == 0x0B) { auth(new Rd(p, 1)); return; }
            if (!authed) { log(label + " sent " + hex(p, 2) + " before logging in: ignored"); return; }
            switch (type) {
                case 0x0C -> statusRequest();
                case 0x05 -> { }                                    // player report / keepalive
                case 0x02 -> { stop(); Rd r = new Rd(p, 2); watching = stream(r.str()); log(label + " asks for stream " + watching.name); }
                case 0x09 -> start();
                case 0x0A -> stop();
                case 0xFE -> passThrough(p);
                case 0xC9 -> { if (watching != null && watching.talker == this) { if (watching.enc != null) watching.enc.send(p); for (Viewer v : watching.watchers) if (v != this) v.send(p); } }
                case 0xCA -> { if (watching != null) watching.pttRequest(this, p.length > 1 && p[1] != 0); }
                case 0x32 -> vb20(p);
                default -> log(label + " sent unknown message " + hex(p, 3));
            }
        }

        void auth(Rd r) {
            user = r.str();
            String pass = r.str();
            if (pass.equals(users.get(user))) {
                authed = true;
                log(label + " logged in as " + user);
                send(new byte[]{0x11, 1, 1, 1, 1});
                if (viewerConfig != null) send(new Msg(0x32).b(0x2F).b(1).b(0xff).b(0xff).u32(viewerConfig.length).raw(viewerConfig).done());
            } else {
                authed = false;
                log(label + " wrong user or password for " + user);
                send(new Msg(0x03).u32(1).str("Invalid user name or password").done());
            }
        }

        void statusRequest() {
            if (!controls.contains(this)) controls.add(this);
            StringBuilder x = new StringBuilder("<streams>");
            for (Stream s : streams.values())
                if (s.seen) x.append("<stream source=\"").append(esc(s.name)).append("\" online=\"").append(s.enc != null ? 1 : 0)
                        .append("\" device=\"").append(esc(s.name)).append("\"/>");
            send(statusMsg(x.append("</streams>").toString()));
            for (Stream s : streams.values()) {
                if (s.enc != null) send(typeMsg(s.name));
                if (s.gps != null) send(s.gps);
                if (s.rec != null) send(s.rec);
            }
            log(label + " got the stream status");
        }

        void start() {
            if (watching == null) { log(label + " START without a stream request: ignored"); return; }
            Stream s = watching;
            started = true;
            if (!s.watchers.contains(this)) s.watchers.add(this);
            log(label + " watches " + s.name + (s.enc == null ? " (waiting for the source)" : ""));
            if (s.enc == null) { send(new byte[]{0x07}); return; }
            send(typeMsg(s.name));
            live();
            if (s.caps != null) send(s.caps);
            if (s.rec != null) send(s.rec);
            if (s.ptt) { send(new byte[]{(byte) 0xC8, 0}); s.pttStatus(); }
            if (s.enc.sending) s.enc.send(new byte[]{0x05}); else s.enc.start(true);
        }

        /** Sends the stream's info and parameter sets; video follows from the next I-frame. */
        void live() {
            Stream s = watching;
            if (s.info0E == null || s.si04 == null) { send(new byte[]{0x07}); return; }
            send(s.info0E);
            send(s.si04);
            needKey = true;
        }

        void stop() {
            replayGen++;
            replaying = false;
            Stream s = watching;
            if (s == null || !started) return;
            started = false;
            s.watchers.remove(this);
            if (s.talker == this) s.pttRequest(this, false);
            log(label + " stops watching " + s.name);
            if (s.watchers.isEmpty() && s.enc != null) s.enc.start(false);
        }

        void passThrough(byte[] p) {
            if (watching == null) return;
            if (watching.enc != null) watching.enc.send(p);
            if (p.length > 3 && p[1] == 0x04) log(label + " PTZ " + hex(p, 6) + " to " + watching.name);
        }

        void vb20(byte[] p) {
            switch (p[1]) {
                case 0x19 -> fileListRequest(p);
                case 0x29 -> eventsRequest(p);
                case 0x1A -> playback(p);
                case 0x2B -> bookmark(p);
                case 0x1B -> {                                       // recording toggle -> encoder's 32 1B (27, V3)
                    Stream s = stream(new Rd(p, 5).str());
                    if (s.enc != null) s.enc.send(p);
                    log(label + " recording " + (p[p.length - 1] != 0 ? "on" : "off") + " for " + s.name);
                }
                default -> log(label + " sent unknown 32 message " + hex(p, 3));
            }
        }

        void fileListRequest(byte[] p) {
            Rd r = new Rd(p, 5);
            Stream s = stream(r.str());
            int kind = r.u8();
            byte[] dates = r.rest();
            if (dates.length != 28) log(label + " file list dates are " + dates.length + " bytes, not 2 x 14");
            if (s.enc == null) {
                byte[] gz = gzip("");
                send(new Msg(0x32).b(0x19).b(1).b(0).b(0).str(s.name).b(kind).raw(md5(gz)).raw(gz).done());
                log(label + " file list of " + s.name + ": stream offline, empty list");
                return;
            }
            int id = (listId = (listId + 1) & 0xffff);
            listRequests.put(id, this);
            s.enc.send(new Msg(0x32).b(0x19).b(1).b(id >> 8).b(id).b(kind).raw(dates).done());
            log(label + " file list of " + s.name + " " + new String(dates, StandardCharsets.UTF_8) + " asked of the encoder");
        }

        void eventsRequest(byte[] p) {
            Rd r = new Rd(p, 5);
            long from = r.date(), to = r.date();
            String a = r.str(), b = r.str();
            Stream s = stream(a.isEmpty() ? b : a);
            StringBuilder lines = new StringBuilder();
            int n = 0;
            for (Event e : s.events) if (e.key >= from && e.key <= to) { lines.append(n++ == 0 ? "" : "\n").append(e.line); }
            Msg m = new Msg(0x32).b(0x2A).b(1).b(1).b(1).str(s.name);
            byte[] gz = gzip(lines.toString());
            m.u32(gz.length).raw(gz);
            send(m.done());
            log(label + " events of " + s.name + " " + from + ".." + to + ": " + n);
        }

        void bookmark(byte[] p) {
            Rd r = new Rd(p, 5);
            int secs = r.u32();
            Stream s = stream(r.str());
            String[] f = r.str().split("\\|", 2);
            String cam = f[0].matches("\\d+") ? f[0] : "0";
            s.addEvent(LocalDateTime.now().minusSeconds(secs), 2, cam, f.length > 1 ? f[1] : f[0], s.name);
        }

        void playback(byte[] p) {
            Rd r = new Rd(p, 5);
            Stream s = stream(r.str());
            boolean on = r.u8() != 0;
            int year = r.u16(), mon = r.u8(), day = r.u8(), h = r.u8(), mi = r.u8(), sec = r.u8();
            r.u8();
            int speed = Math.max(1, r.u8());
            int gen = ++replayGen;
            if (!on) {
                replaying = false;
                log(label + " playback of " + s.name + " stopped");
                if (started && watching != null && watching.enc != null) { live(); watching.enc.send(new byte[]{0x05}); }
                return;
            }
            LocalDateTime at = LocalDateTime.of(year, mon, day, h, mi, sec);
            long from = at.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<Rec> snap = new ArrayList<>(s.buf);
            int first = -1;
            for (int i = 0; i < snap.size(); i++) {
                if (snap.get(i).kind != KEYFRAME) continue;
                if (snap.get(i).wall <= from || first < 0) first = i;
                if (snap.get(i).wall > from) break;
            }
            Rec si = null;
            for (int i = first; i >= 0 && si == null; i--) if (snap.get(i).kind == SI) si = snap.get(i);
            if (first < 0 || si == null) { send(new byte[]{0x07}); log(label + " playback of " + s.name + " at " + at + ": nothing kept"); return; }
            replaying = true;
            final int start = first;
            final Rec init = si;
            log(label + " playback of " + s.name + " from " + at + " (" + (snap.size() - start) + " records, speed " + speed + ")");
            Thread t = new Thread(() -> {
                send(init.a);
                send(init.b);
                long prev = snap.get(start).wall;
                for (int i = start; i < snap.size() && replayGen == gen && !closed; i++) {
                    Rec x = snap.get(i);
                    long d = Math.min(2000, (x.wall - prev) / speed);
                    prev = x.wall;
                    if (d > 0) try { Thread.sleep(d); } catch (InterruptedException e) { return; }
                    if (replayGen != gen) return;
                    if (x.kind == SI) { send(x.a); send(x.b); } else if (x.kind == DATA) send(x.a);
                }
                if (replayGen == gen) log(label + " playback of " + s.name + " reached the end of what is kept");
            }, label + " playback");
            t.setDaemon(true);
            t.start();
        }

        void gone() {
            stop();
            controls.remove(this);
            listRequests.values().removeIf(v -> v == this);
        }
    }

    // ---------------------------------------------------------------- messages

    static byte[] statusMsg(String xml) {
        byte[] x = xml.getBytes(StandardCharsets.UTF_8);
        return new Msg(0x65).u32(x.length).raw(x).done();
    }

    static byte[] typeMsg(String name) { return new Msg(0xFE).b(0x0A).b(1).str(name).b(2).done(); }   // 2 = Mobile

    /** Copies p, putting str32(name) at offset at. */
    static byte[] insertName(byte[] p, int at, String name) {
        return new Msg(p[0] & 0xff).raw(Arrays.copyOfRange(p, 1, at)).str(name).raw(Arrays.copyOfRange(p, at, p.length)).done();
    }

    static byte[] gzip(String s) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(b)) { g.write(s.getBytes(StandardCharsets.UTF_8)); }
            return b.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] md5(byte[] d) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(d)).getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String hex(byte[] p, int n) { return HexFormat.ofDelimiter(" ").formatHex(p, 0, Math.min(n, p.length)); }

    /** Builds a payload; the type byte first (none when type is -1). */
    static class Msg {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();

        Msg(int type) { if (type != -1) o.write(type); }

        Msg b(int v) { o.write(v); return this; }

        Msg u32(int v) { o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v); return this; }

        Msg raw(byte[] d) { o.writeBytes(d); return this; }

        Msg str(String s) { byte[] d = s.getBytes(StandardCharsets.UTF_8); return u32(d.length).raw(d); }

        byte[] done() { return o.toByteArray(); }
    }

    /** Reads a payload from an offset. */
    static class Rd {
        final byte[] p;
        int i;

        Rd(byte[] p, int i) { this.p = p; this.i = i; }

        int u8() { return p[i++] & 0xff; }

        int u16() { return (u8() << 8) | u8(); }

        int u32() { return (u16() << 16) | u16(); }

        String str() {
            int n = u32();
            if (n < 0 || n > p.length - i) throw new IllegalArgumentException("string length " + n);
            String s = new String(p, i, n, StandardCharsets.UTF_8);
            i += n;
            return s;
        }

        /** 7 bytes: u16 year, month, day, hour, minute, second -> yyyyMMddHHmmss as a number. */
        long date() {
            long y = u16(), mo = u8(), d = u8(), h = u8(), mi = u8(), s = u8();
            return ((((y * 100 + mo) * 100 + d) * 100 + h) * 100 + mi) * 100 + s;
        }

        byte[] rest() { byte[] r = Arrays.copyOfRange(p, i, p.length); i = p.length; return r; }
    }
}
