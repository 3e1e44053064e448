// Stand-in for the platform server, for local runs and tests only: the users, groups, devices,
// recordings and GPS tracks it serves, read from a small text file (see platform.txt).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The data file's content. Times are in the JVM's default time zone. */
public class PlatformData {

    public static class User {
        public final String name, password;
        User(String name, String password) { this.name = name; this.password = password; }
    }

    public static class Group {
        public final String name, parent;
        Group(String name, String parent) { this.name = name; this.parent = parent; }
    }

    public static class Device {
        public final String id, name, group;
        public final boolean online;
        public final int channels;
        Device(String id, String name, String group, boolean online, int channels) {
            this.id = id; this.name = name; this.group = group; this.online = online; this.channels = channels;
        }
    }

    /** A time of day (every day) or a date and time (that day only). */
    public static class When {
        public final LocalDate date; // null: every day
        public final LocalTime time;
        When(LocalDate date, LocalTime time) { this.date = date; this.time = time; }

        static When parse(String s) {
            s = s.trim();
            if (s.length() > 8) {
                LocalDateTime t = LocalDateTime.parse(s.replace(' ', 'T'));
                return new When(t.toLocalDate(), t.toLocalTime());
            }
            return new When(null, LocalTime.parse(s));
        }

        long on(LocalDate day) {
            return LocalDateTime.of(date != null ? date : day, time).atZone(ZoneId.systemDefault()).toEpochSecond();
        }
    }

    public static class Recording {
        public final String device, file;
        public final int channel, type;
        public final long size;
        public final When start, stop;
        Recording(String device, int channel, int type, When start, When stop, long size, String file) {
            this.device = device; this.channel = channel; this.type = type; this.start = start;
            this.stop = stop; this.size = size; this.file = file;
        }

        /** Start and stop (epoch s) of each occurrence overlapping [from, to]. */
        public List<long[]> within(long from, long to) {
            List<long[]> out = new ArrayList<>();
            for (LocalDate day : days(start, from, to)) {
                long s = start.on(day), e = stop.on(day);
                if (e <= s) e += 86400; // runs past midnight
                if (s < to && e > from) out.add(new long[]{s, e});
            }
            return out;
        }
    }

    public static class Point {
        public final String device;
        public final When time;
        public final double lat, lon; // ddmm.mmmm and dddmm.mmmm
        public final char ns, ew;
        Point(String device, When time, double lat, char ns, double lon, char ew) {
            this.device = device; this.time = time; this.lat = lat; this.ns = ns; this.lon = lon; this.ew = ew;
        }

        /** Epoch seconds of each occurrence within [from, to]. */
        public List<Long> within(long from, long to) {
            List<Long> out = new ArrayList<>();
            for (LocalDate day : days(time, from, to)) {
                long t = time.on(day);
                if (t >= from && t <= to) out.add(t);
            }
            return out;
        }
    }

    public final List<User> users = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Recording> recordings = new ArrayList<>();
    public final List<Point> points = new ArrayList<>();

    public static PlatformData load(Path file) throws IOException {
        PlatformData d = new PlatformData();
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            try {
                d.add(f);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e.getMessage() + ": " + line, e);
            }
        }
        return d;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "user":
                need(f, 3);
                users.add(new User(f[1], f[2]));
                break;
            case "group":
                need(f, 2);
                groups.add(new Group(f[1], f.length > 2 ? f[2] : ""));
                break;
            case "device":
                need(f, 6);
                if (group(f[3]) == null) throw new IllegalArgumentException("unknown group " + f[3]);
                if (!f[4].equals("online") && !f[4].equals("offline")) throw new IllegalArgumentException("online or offline");
                devices.put(f[1], new Device(f[1], f[2], f[3], f[4].equals("online"), Integer.parseInt(f[5])));
                break;
            case "rec":
                need(f, 8);
                device(f[1]);
                recordings.add(new Recording(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                        When.parse(f[4]), When.parse(f[5]), Long.parseLong(f[6]), f[7]));
                break;
            case "gps":
                need(f, 5);
                device(f[1]);
                points.add(new Point(f[1], When.parse(f[2]), coord(f[3]), hemi(f[3]), coord(f[4]), hemi(f[4])));
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + f[0]);
        }
    }

    public User user(String name) {
        for (User u : users) if (u.name.equals(name)) return u;
        return null;
    }

    public Group group(String name) {
        for (Group g : groups) if (g.name.equals(name)) return g;
        return null;
    }

    public Device device(String id) {
        Device d = devices.get(id);
        if (d == null) throw new IllegalArgumentException("unknown device " + id);
        return d;
    }

    public List<Point> track(String device) {
        List<Point> out = new ArrayList<>();
        for (Point p : points) if (p.device.equals(device)) out.add(p);
        return out;
    }

    private static void need(String[] f, int n) {
        if (f.length < n) throw new IllegalArgumentException(n + " fields needed");
    }

    private static double coord(String s) {
        return Double.parseDouble(s.substring(0, s.length() - 1));
    }

    private static char hemi(String s) {
        char c = s.charAt(s.length() - 1);
        if ("NSEW".indexOf(c) < 0) throw new IllegalArgumentException("coordinate must end in N, S, E or W");
        return c;
    }

    /** The days whose occurrence of w may fall in [from, to] (a range of at most 31 days is looked at). */
    static List<LocalDate> days(When w, long from, long to) {
        if (w.date != null) return Collections.singletonList(w.date);
        List<LocalDate> out = new ArrayList<>();
        if (to < from) return out;
        ZoneId z = ZoneId.systemDefault();
        LocalDate first = java.time.Instant.ofEpochSecond(from).atZone(z).toLocalDate().minusDays(1);
        LocalDate last = java.time.Instant.ofEpochSecond(to).atZone(z).toLocalDate();
        for (LocalDate d = first; !d.isAfter(last) && out.size() < 33; d = d.plusDays(1)) out.add(d);
        return out;
    }
}
