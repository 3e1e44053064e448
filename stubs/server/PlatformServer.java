// Stand-in for the platform server, for local runs and tests only: it speaks the app's wire
// protocol on 127.0.0.1 and serves what stubs/server/platform.txt holds.
package server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main port: login (201), heartbeat (200), groups (203), devices (204), recordings (207), GPS
 * server address (208), GPS pushes (msgType 1) while logged in, and the 176-byte media requests:
 * with link id 0 a redirect (answered 0x8235, link id, 127.0.0.1, media port), with play type 5 a
 * talk session. Media port: the same 176 bytes with an issued link id, answered by the stream.
 * (It must differ from the main port: OkSocket keeps one connection per address, and the history
 * screen opens its stream through OkSocket.) GPS port: login, heartbeat, track query (209).
 * Ports the server picks itself lie above 32767, where a port read as a signed short would fail.
 */
public class PlatformServer {
    static final int HEAD = 76, MAX = 1 << 20, OK = 0x8235, FAIL = 0x8236;
    static final byte[] LOOPBACK = {127, 0, 0, 1};
    static final Charset GBK = Charset.isSupported("GBK") ? Charset.forName("GBK") : StandardCharsets.UTF_8;

    private final PlatformData data;
    private final int wantMain, wantGps, wantMedia;
    private ServerSocket mainSocket, gpsSocket, mediaSocket;
    private ScheduledExecutorService pushes;
    private volatile boolean running;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Set<String> clientIds = ConcurrentHashMap.newKeySet();
    private final Map<Integer, String> links = new ConcurrentHashMap<>(); // link id -> device id
    private final AtomicInteger nextClient = new AtomicInteger(1), nextLink = new AtomicInteger(1001);
    private final AtomicLong voiceBytes = new AtomicLong();

    /** Ports 0 are picked free; the media port is mainPort + 2, or free when mainPort is 0. */
    public PlatformServer(Path dataFile, int mainPort, int gpsPort) throws IOException {
        this(dataFile, mainPort, gpsPort, mainPort == 0 ? 0 : mainPort + 2);
    }

    public PlatformServer(Path dataFile, int mainPort, int gpsPort, int mediaPort) throws IOException {
        this.data = PlatformData.load(dataFile);
        this.wantMain = mainPort;
        this.wantGps = gpsPort;
        this.wantMedia = mediaPort;
    }

    public PlatformServer start() throws IOException {
        running = true;
        try {
            mainSocket = bind(wantMain);
            gpsSocket = bind(wantGps);
            mediaSocket = bind(wantMedia);
        } catch (IOException e) {
            stop();
            throw e;
        }
        pushes = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "platform-gps-push"));
        daemon(() -> accept(mainSocket, false), "platform-main").start();
        daemon(() -> accept(gpsSocket, true), "platform-gps").start();
        daemon(() -> accept(mediaSocket, false), "platform-media").start();
        return this;
    }

    public void stop() {
        running = false;
        for (ServerSocket s : new ServerSocket[]{mainSocket, gpsSocket, mediaSocket}) closeQuietly(s);
        for (Socket s : open) closeQuietly(s);
        open.clear();
        if (pushes != null) pushes.shutdownNow();
    }

    public int getPort() { return mainSocket.getLocalPort(); }

    public int getGpsPort() { return gpsSocket.getLocalPort(); }

    public int getMediaPort() { return mediaSocket.getLocalPort(); }

    /** Bytes received so far on talk connections (the app's microphone frames). */
    public long getVoiceBytesReceived() { return voiceBytes.get(); }

    public PlatformData getData() { return data; }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: PlatformServer <mainPort> [gpsPort (default mainPort+1)] [dataFile (default stubs/server/platform.txt)]; media port: mainPort+2");
            System.exit(2);
        }
        int mainPort = Integer.parseInt(args[0]);
        int gpsPort = args.length > 1 ? Integer.parseInt(args[1]) : (mainPort == 0 ? 0 : mainPort + 1);
        Path file = Paths.get(args.length > 2 ? args[2] : "stubs/server/platform.txt");
        PlatformServer s = new PlatformServer(file, mainPort, gpsPort).start();
        System.out.println("platform stand-in on 127.0.0.1: main port " + s.getPort() + ", GPS port "
                + s.getGpsPort() + ", media port " + s.getMediaPort());
        Thread.currentThread().join();
    }

    // ---- connections ----

    private ServerSocket bind(int port) throws IOException {
        Random r = new Random();
        for (int i = 0; ; i++) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            int p = port != 0 ? port : 33000 + r.nextInt(27000);
            try {
                s.bind(new InetSocketAddress(InetAddress.getByAddress(LOOPBACK), p));
                return s;
            } catch (IOException e) {
                s.close();
                if (port != 0 || i > 50) throw e;
            }
        }
    }

    private void accept(ServerSocket ss, boolean gps) {
        while (running) {
            try {
                Socket s = ss.accept();
                open.add(s);
                daemon(() -> serve(s, gps), "platform-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Session {
        final Socket socket;
        final OutputStream out;
        final boolean gps;
        String clientId;
        ScheduledFuture<?> push;
        final Map<String, Integer> nextPoint = new HashMap<>();

        Session(Socket socket, boolean gps) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.gps = gps;
        }

        void send(byte[] b) throws IOException {
            synchronized (out) {
                out.write(b);
                out.flush();
            }
        }
    }

    private void serve(Socket s, boolean gps) {
        Session ses = null;
        try {
            s.setTcpNoDelay(true);
            ses = new Session(s, gps);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            byte[] m;
            while (running && (m = readMessage(in)) != null) {
                if (!handle(ses, m, in)) break;
            }
        } catch (IOException | InterruptedException e) {
            // connection closed
        } finally {
            if (ses != null && ses.push != null) ses.push.cancel(false);
            closeQuietly(s);
            open.remove(s);
        }
    }

    /**
     * A plain message starts with its total length (76 and up); one with the 20-byte connect
     * prefix (login, media) has its length at 20, not counting the prefix.
     */
    static byte[] readMessage(DataInputStream in) throws IOException {
        byte[] first = new byte[4];
        try {
            in.readFully(first);
        } catch (EOFException e) {
            return null;
        }
        int len = be32(first, 0);
        if (plain(len)) {
            byte[] m = new byte[len];
            System.arraycopy(first, 0, m, 0, 4);
            in.readFully(m, 4, len - 4);
            return m;
        }
        byte[] pre = new byte[24];
        System.arraycopy(first, 0, pre, 0, 4);
        in.readFully(pre, 4, 20);
        len = be32(pre, 20);
        if (len < 4 || len > MAX) throw new IOException("bad length " + len);
        byte[] m = new byte[20 + len];
        System.arraycopy(pre, 0, m, 0, 24);
        in.readFully(m, 24, len - 4);
        return m;
    }

    static boolean plain(int len) { return len >= HEAD && len <= MAX; }

    /** Returns false when the connection is done (a media connection after its reply or stream). */
    private boolean handle(Session ses, byte[] m, DataInputStream in) throws IOException, InterruptedException {
        if (!plain(be32(m, 0))) {
            int connectType = m[17] & 0xff;
            if (connectType == 1 && m.length >= 154) login(ses, m);
            else if (connectType == 2 && !ses.gps && m.length >= 176) {
                media(ses, m, in);
                return false;
            }
            return true;
        }
        int number = be16(m, 8);
        if (number == 200) {
            ses.send(frame(0, 0, 200, "", ses.clientId, new byte[0]));
            return true;
        }
        if (ses.clientId == null) return true; // not logged in
        if (ses.gps) {
            if (number == 209) ses.send(frame(0, 0, 209, text(m, 44, 32), ses.clientId, track(m)));
        } else if (number == 203) {
            ses.send(frame(0, 0, 203, "", ses.clientId, groups()));
        } else if (number == 204) {
            ses.send(frame(0, 0, 204, "", ses.clientId, devices()));
        } else if (number == 207 && m.length >= 96) {
            ses.send(frame(0, 0, 207, text(m, 44, 32), ses.clientId, recordings(m)));
        } else if (number == 208) {
            byte[] b = new byte[6];
            System.arraycopy(LOOPBACK, 0, b, 0, 4);
            put16(b, 4, getGpsPort());
            ses.send(frame(0, 0, 208, text(m, 44, 32), ses.clientId, b));
        }
        return true;
    }

    // ---- replies ----

    /** Login: name (GBK) at 128, password at 144 (10 bytes). Event 0 with a client id, else 1 or 2. */
    private void login(Session ses, byte[] m) throws IOException {
        PlatformData.User u = data.user(new String(field(m, 128, 16), GBK));
        String pass = text(m, 144, 10);
        int event = u == null ? 1 : !pass.equals(cut(u.password, 10)) ? 2 : 0;
        if (event != 0) {
            ses.send(frame(0, event, 201, "", "", new byte[0]));
            return;
        }
        String id = String.format(Locale.ROOT, "CL%06d", nextClient.getAndIncrement());
        clientIds.add(id);
        ses.clientId = id;
        byte[] body = new byte[32];
        putText(body, 0, 32, id);
        ses.send(frame(0, 0, 201, "", id, body));
        if (!ses.gps && ses.push == null) {
            final Session s = ses;
            ses.push = pushes.scheduleAtFixedRate(() -> pushFixes(s), 500, 1500, TimeUnit.MILLISECONDS);
        }
    }

    /** 203: 96 bytes a group: name at 0, parent group at 32. */
    private byte[] groups() {
        byte[] b = new byte[96 * data.groups.size()];
        int k = 0;
        for (PlatformData.Group g : data.groups) {
            putText(b, k, 32, g.name);
            putText(b, k + 32, 32, g.parent);
            k += 96;
        }
        return b;
    }

    /** 204: 168 bytes a device: id 0, name 32, group 64, channels 96-98, online 103. */
    private byte[] devices() {
        byte[] b = new byte[168 * data.devices.size()];
        int k = 0;
        for (PlatformData.Device d : data.devices.values()) {
            putText(b, k, 32, d.id);
            putText(b, k + 32, 32, d.name);
            putText(b, k + 64, 32, d.group);
            b[k + 96] = (byte) d.channels;  // max connections (video channels)
            b[k + 97] = (byte) d.channels;  // audio channels
            b[k + 98] = (byte) d.channels;  // media streams
            b[k + 103] = (byte) (d.online ? 1 : 0);
            k += 168;
        }
        return b;
    }

    /**
     * 207, asked with device at 44, channel+1 at 76, type at 78 (16 = all, else 1, 4, 8), start and
     * stop at 80 and 84, first (1-based) at 88, count at 90. Reply: total, first id, last id, then
     * 84 bytes a recording (channel 0, type 1, start 2, stop 6, size 12, file name 20), then 76
     * reserved bytes (the app counts (size - 82) / 84 records).
     */
    private byte[] recordings(byte[] m) {
        String dev = text(m, 44, 32);
        int channel = be16(m, 76) - 1, type = be16(m, 78), first = Math.max(1, be16(m, 88)), max = be16(m, 90);
        long from = u32(m, 80), to = u32(m, 84);
        List<Object[]> hits = new ArrayList<>();
        for (PlatformData.Recording r : data.recordings) {
            if (!r.device.equals(dev) || r.channel != channel || (type != 16 && (r.type & type) == 0)) continue;
            for (long[] t : r.within(from, to)) hits.add(new Object[]{r, t});
        }
        hits.sort((a, b) -> Long.compare(((long[]) a[1])[0], ((long[]) b[1])[0]));
        int n = Math.max(0, Math.min(hits.size() - (first - 1), max == 0 ? 65535 : max));
        byte[] b = new byte[6 + 84 * n + 76];
        put16(b, 0, hits.size());
        put16(b, 2, n > 0 ? first : 0);
        put16(b, 4, n > 0 ? first + n - 1 : 0);
        for (int i = 0; i < n; i++) {
            PlatformData.Recording r = (PlatformData.Recording) hits.get(first - 1 + i)[0];
            long[] t = (long[]) hits.get(first - 1 + i)[1];
            int k = 6 + 84 * i;
            b[k] = (byte) r.channel;
            b[k + 1] = (byte) r.type;
            put32(b, k + 2, (int) t[0]);
            put32(b, k + 6, (int) t[1]);
            put32(b, k + 12, (int) r.size);
            putText(b, k + 20, 64, r.file);
        }
        return b;
    }

    /**
     * 209, asked with device at 44, start and stop at 76 and 80. Reply: 54 bytes a point, little
     * endian: device id 0 (20 bytes), time 20, N/S 24, E/W 25, latitude 26 and longitude 30 as
     * ddmm.mmmm x 10000, speed km/h x 10 at 34, direction at 36.
     */
    private byte[] track(byte[] m) {
        String dev = text(m, 44, 32);
        long from = u32(m, 76), to = u32(m, 80);
        List<PlatformData.Point> pts = data.track(dev);
        List<long[]> hits = new ArrayList<>(); // time, index
        for (int i = 0; i < pts.size(); i++) for (long t : pts.get(i).within(from, to)) hits.add(new long[]{t, i});
        hits.sort((a, b) -> Long.compare(a[0], b[0]));
        ByteBuffer b = ByteBuffer.allocate(54 * hits.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (long[] h : hits) {
            int i = (int) h[1];
            PlatformData.Point p = pts.get(i);
            int k = b.position();
            putText(b.array(), k, 20, dev);
            b.putInt(k + 20, (int) h[0]);
            b.put(k + 24, (byte) p.ns).put(k + 25, (byte) p.ew);
            b.putInt(k + 26, (int) Math.round(p.lat * 10000)).putInt(k + 30, (int) Math.round(p.lon * 10000));
            b.putShort(k + 34, (short) Math.round(speed(pts, i) * 10)).putShort(k + 36, (short) direction(pts, i));
            b.position(k + 54);
        }
        return b.array();
    }

    /** msgType 1, 87-byte body: time text, fix, latitude text, N/S, longitude text, E/W, speed, direction, time u32. */
    private void pushFixes(Session ses) {
        try {
            for (PlatformData.Device d : data.devices.values()) {
                List<PlatformData.Point> pts = data.track(d.id);
                if (!d.online || pts.isEmpty()) continue;
                int i = ses.nextPoint.getOrDefault(d.id, 0) % pts.size(); // the track repeats
                ses.nextPoint.put(d.id, i + 1);
                PlatformData.Point p = pts.get(i);
                long now = System.currentTimeMillis() / 1000;
                byte[] b = new byte[87];
                putText(b, 0, 16, new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now * 1000)));
                b[16] = 'A';
                putText(b, 17, 16, String.format(Locale.ROOT, "%09.4f", p.lat));
                b[33] = (byte) p.ns;
                putText(b, 34, 16, String.format(Locale.ROOT, "%010.4f", p.lon));
                b[50] = (byte) p.ew;
                putText(b, 51, 16, String.format(Locale.ROOT, "%.1f", speed(pts, i)));
                putText(b, 67, 16, Integer.toString(direction(pts, i)));
                put32(b, 83, (int) now);
                ses.send(frame(1, 0, 206, d.id, ses.clientId, b));
            }
        } catch (IOException e) {
            if (ses.push != null) ses.push.cancel(false);
        }
    }

    static double degrees(double ddmm, char hemi) {
        double v = Math.floor(ddmm / 100) + (ddmm % 100) / 60;
        return hemi == 'S' || hemi == 'W' ? -v : v;
    }

    /** km/h from point i to the next one (the track repeats). */
    static double speed(List<PlatformData.Point> pts, int i) {
        if (pts.size() < 2) return 0;
        PlatformData.Point a = pts.get(i), b = pts.get((i + 1) % pts.size());
        long dt = ((b.time.time.toSecondOfDay() - a.time.time.toSecondOfDay()) % 86400 + 86400) % 86400;
        double lat1 = Math.toRadians(degrees(a.lat, a.ns)), lat2 = Math.toRadians(degrees(b.lat, b.ns));
        double x = Math.toRadians(degrees(b.lon, b.ew) - degrees(a.lon, a.ew)) * Math.cos((lat1 + lat2) / 2);
        double km = Math.hypot(x, lat2 - lat1) * 6371;
        return dt == 0 ? 0 : km / (dt / 3600.0);
    }

    /** Heading to the next point in the app's convention: 0 west, 90 north, 180 east, 270 south. */
    static int direction(List<PlatformData.Point> pts, int i) {
        if (pts.size() < 2) return 90;
        PlatformData.Point a = pts.get(i), b = pts.get((i + 1) % pts.size());
        double lat1 = Math.toRadians(degrees(a.lat, a.ns)), lat2 = Math.toRadians(degrees(b.lat, b.ns));
        double dl = Math.toRadians(degrees(b.lon, b.ew) - degrees(a.lon, a.ew));
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dl)));
        return (int) Math.round(bearing + 90 + 360) % 360;
    }

    // ---- media ----

    /**
     * 176 bytes: client id 32, device id 64, play block 96: type 0 live / 2 history / 5 talk,
     * channel +1; live: 1 audio / 2 video at +2; history: record type u16 +2, start +4, stop +8;
     * link id at +73.
     */
    private void media(Session ses, byte[] m, InputStream in) throws IOException, InterruptedException {
        String client = text(m, 32, 32), devId = text(m, 64, 32);
        int kind = m[96] & 0xff, channel = m[97] & 0xff, linkId = be32(m, 96 + 73);
        PlatformData.Device d = data.devices.get(devId);
        boolean known = clientIds.contains(client) && d != null && d.online && channel < d.channels;
        if (kind == 5) {
            if (known) talk(ses, channel, in);
            return;
        }
        if (linkId == 0) { // redirect
            boolean ok = known && (kind == 0 || findRecording(m, devId, channel) != null);
            int id = ok ? nextLink.getAndIncrement() : 0;
            if (ok) links.put(id, devId);
            byte[] r = new byte[16];
            put32(r, 0, ok ? OK : FAIL);
            put32(r, 4, id);
            if (ok) System.arraycopy(LOOPBACK, 0, r, 8, 4);
            put16(r, 12, ok ? getMediaPort() : 0);
            ses.send(r);
            return;
        }
        if (!devId.equals(links.get(linkId)) || !known) return;
        ses.send(preamble(linkId));
        if (kind == 2) {
            Object[] rec = findRecording(m, devId, channel);
            if (rec != null) history(ses, channel, (long[]) rec[1]);
        } else if ((m[98] & 0xff) == 1) {
            for (int seq = 0; running && seq < 90000; seq++) { // 30 min at most
                ses.send(audioFrame(channel, seq));
                Thread.sleep(20);
            }
        } else {
            for (int seq = 0; running && seq < 45000; seq++) {
                ses.send(videoFrame(channel, seq, System.currentTimeMillis() / 1000));
                Thread.sleep(40);
            }
        }
    }

    /** The recording asked for (device, channel, type): same start and stop if there is one, else the first overlapping. */
    private Object[] findRecording(byte[] m, String dev, int channel) {
        long start = u32(m, 96 + 4), stop = u32(m, 96 + 8);
        int type = be16(m, 96 + 2);
        Object[] any = null;
        for (PlatformData.Recording r : data.recordings) {
            if (!r.device.equals(dev) || r.channel != channel || (type != 0 && type != 16 && (r.type & type) == 0)) continue;
            for (long[] t : r.within(start, Math.max(stop, start + 1))) {
                if (t[0] == start && t[1] == stop) return new Object[]{r, t};
                if (any == null) any = new Object[]{r, t};
            }
        }
        return any;
    }

    /** One video frame per recorded second (25 times real speed), an audio frame with each. */
    private void history(Session ses, int channel, long[] t) throws IOException, InterruptedException {
        int seq = 0;
        for (long s = t[0]; running && s < t[1]; s++, seq++) {
            ses.send(videoFrame(channel, seq, s));
            ses.send(audioFrame(channel, seq));
            Thread.sleep(40);
        }
    }

    /** Talk: audio frames out every 20 ms; whatever the app sends is read and counted. */
    private void talk(Session ses, int channel, InputStream in) throws IOException, InterruptedException {
        int linkId = nextLink.getAndIncrement();
        ses.send(preamble(linkId));
        Thread reader = daemon(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) > 0; ) voiceBytes.addAndGet(n);
            } catch (IOException e) {
                // closed
            }
            closeQuietly(ses.socket);
        }, "platform-talk-in");
        reader.start();
        for (int seq = 0; running && seq < 90000; seq++) {
            ses.send(audioFrame(channel, seq));
            Thread.sleep(20);
        }
    }

    static byte[] preamble(int linkId) {
        byte[] b = new byte[8];
        put32(b, 0, OK);
        put32(b, 4, linkId);
        return b;
    }

    /**
     * 23-byte frame header: type 0, channel 1, frame kind 2 (video: 5 key, 1 other), time in
     * epoch s at 3, sequence at 7, body length at 11; then the body.
     */
    static byte[] frameHeader(int type, int channel, int kind, long time, int seq, int length) {
        byte[] h = new byte[23 + length];
        h[0] = (byte) type;
        h[1] = (byte) channel;
        h[2] = (byte) kind;
        put32(h, 3, (int) time);
        put32(h, 7, seq);
        put32(h, 11, length);
        return h;
    }

    /** A small synthetic H.264 access unit: SPS, PPS and IDR slice every 25 frames, else a P slice. */
    static byte[] videoFrame(int channel, int seq, long time) {
        boolean key = seq % 25 == 0;
        byte[] nal = key
                ? new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0x95, (byte) 0xa8, 0x2c, 0x04,
                        0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 0, 1, 0x65}
                : new byte[]{0, 0, 0, 1, 0x41};
        int payload = key ? 200 : 60;
        byte[] f = frameHeader(0x62, channel, key ? 5 : 1, time, seq, nal.length + payload);
        System.arraycopy(nal, 0, f, 23, nal.length);
        int k = 23 + nal.length;
        put32(f, k, (int) time);
        put32(f, k + 4, seq);
        f[k + 8] = (byte) channel;
        for (int i = k + 9; i < f.length; i++) f[i] = (byte) (0x80 | ((i + seq) & 0x3f)); // no 00 00 0x start codes
        return f;
    }

    /** 0x16 frame: 4-byte prefix, then 20 ms of 8 kHz 16-bit little-endian PCM (a 440 Hz tone). */
    static byte[] audioFrame(int channel, int seq) {
        byte[] f = frameHeader(0x16, channel, 0, System.currentTimeMillis() / 1000, seq, 4 + 320);
        f[23] = 0;
        f[24] = 1;
        f[25] = (byte) 160;
        f[26] = 0;
        for (int i = 0; i < 160; i++) {
            short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * (seq * 160 + i) / 8000.0));
            f[27 + 2 * i] = (byte) v;
            f[28 + 2 * i] = (byte) (v >> 8);
        }
        return f;
    }

    // ---- bytes ----

    /** 76-byte header (length, msgType, event, number, version 256, sender id 12, receiver id 44) and body. */
    static byte[] frame(int msgType, int event, int number, String sender, String receiver, byte[] body) {
        byte[] b = new byte[HEAD + body.length];
        put32(b, 0, b.length);
        put16(b, 4, msgType);
        put16(b, 6, event);
        put16(b, 8, number);
        put16(b, 10, 256);
        putText(b, 12, 32, sender);
        putText(b, 44, 32, receiver);
        System.arraycopy(body, 0, b, HEAD, body.length);
        return b;
    }

    static int be16(byte[] b, int o) { return ((b[o] & 0xff) << 8) | (b[o + 1] & 0xff); }

    static int be32(byte[] b, int o) { return ByteBuffer.wrap(b, o, 4).getInt(); }

    static long u32(byte[] b, int o) { return be32(b, o) & 0xffffffffL; }

    static void put16(byte[] b, int o, int v) { b[o] = (byte) (v >> 8); b[o + 1] = (byte) v; }

    static void put32(byte[] b, int o, int v) { ByteBuffer.wrap(b, o, 4).putInt(v); }

    static void putText(byte[] b, int o, int max, String s) {
        if (s == null) return;
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, o, Math.min(t.length, max));
    }

    /** Bytes up to the first NUL within [o, o + max). */
    static byte[] field(byte[] b, int o, int max) {
        int n = 0;
        while (n < max && o + n < b.length && b[o + n] != 0) n++;
        byte[] r = new byte[n];
        System.arraycopy(b, o, r, 0, n);
        return r;
    }

    static String text(byte[] b, int o, int max) { return new String(field(b, o, max), StandardCharsets.UTF_8); }

    static String cut(String s, int bytes) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        return t.length <= bytes ? s : new String(t, 0, bytes, StandardCharsets.UTF_8);
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
