/*
 * Drives the video and audio stream readers against loopback servers that play crafted byte
 * streams, and checks what reaches their callbacks. Each test builds its stream from PREAMBLE plus
 * frames made by header, frame and body. The stream goes to feed, which sends two pieces with a
 * pause and holds the connection, or to once, which sends everything and hangs up; both first
 * capture the reader's 176-byte request. Each reader's constructor runs its read loop until the
 * reader closes, so tests call it directly, on a thread, or through ends, which closes it if it
 * has not returned in 5 s. JobSupport's server is started before each test and everything is
 * stopped after it.
 */
package com.tl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tl.activity.VideoViopSocket;
import com.tl.common.ReadAudioImpl;
import com.tl.common.ReadVideoImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The live media streams' framing (8-byte preamble, then 23-byte headers and bodies), as
 * ReadVideoImpl and ReadAudioImpl read it from a media server of the test's own sending crafted
 * bytes in two pieces: the first ends inside a body, so the second read of that body runs on into
 * the next frame, which then comes whole from the bytes read ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFramingTest {

    /**
     * Bytes 4 to 7 hold 1234 big-endian (0x04 * 256 + 0xd2 = 1024 + 210), the same link id every
     * reader here is given.
     */
    private static final byte[] PREAMBLE = {0, 0, (byte) 0x82, 0x35, 0, 0, 0x04, (byte) 0xd2}; // OK, link 1234

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    @Test
    public void videoIsDeliveredFromFirstKeyFrameUntilAnOverlongBody() throws Exception {
        // Each body has its own fill, so a delivered array matches exactly one frame; the key
        // frame's 300 bytes are the ones the cut below splits.
        byte[] p0 = body(40, 1), key = body(300, 2), p1 = body(60, 3), p2 = body(50, 4);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(PREAMBLE);
        stream.write(frame(0x62, 1, p0));  // P frame before any key frame: dropped
        stream.write(frame(0x62, 5, key)); // key frame: delivery starts
        stream.write(frame(0x62, 1, p1));
        stream.write(frame(0x62, 3, p2));
        // 5 MiB plus one byte, 5242881; the reader is expected to reject this length with the read
        // error bodyMax instead of reading a body.
        stream.write(header(0x62, 1, 5 * 1024 * 1024 + 1)); // over-long body: error, reader closes
        byte[] request = new byte[176];
        List<byte[]> got = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // The cut is 8 + 63 + 23 + 100 = 194: the preamble, the whole dropped P frame (23 + 40),
        // the key header and the first 100 of its 300 body bytes, so the key body must be finished
        // from the second piece, which also carries p1 and p2.
        try (ServerSocket media = feed(stream.toByteArray(), 8 + 63 + 23 + 100, request)) {
            // The read loop runs in the constructor, which returns once the reader closes itself.
            new ReadVideoImpl("127.0.0.1", media.getLocalPort(), "CL000001", "10001", 2, 1234, 2) {
                @Override
                public void onReceive(byte[] header, byte[] data, int type) {
                    got.add(data);
                }

                @Override
                public void onCreate(String s, Socket a) {
                }

                @Override
                public void onCreateErr(String err, Socket a) {
                    errors.add("create " + err);
                }

                @Override
                public void onReadErr(String err, Socket a) {
                    errors.add(err);
                }
            };
        }
        // Three bodies, not four: p0 came before any key frame, and the over-long header has no
        // body to deliver.
        assertEquals(3, got.size());
        assertArrayEquals(key, got.get(0));
        assertArrayEquals(p1, got.get(1));
        assertArrayEquals(p2, got.get(2));
        assertEquals("bodyMax", errors.get(0));
        // The media request: client 32, device 64, live (0) video (2) of channel 2, link id at 96 + 73.
        assertEquals("CL000001", text(request, 32));
        assertEquals("10001", text(request, 64));
        assertArrayEquals(new byte[]{0, 2, 2}, new byte[]{request[96], request[97], request[98]});
        // ByteBuffer reads big-endian, so 1234 must sit at bytes 169 to 172 as 0x000004d2.
        assertEquals(1234, ByteBuffer.wrap(request, 96 + 73, 4).getInt());
    }

    @Test
    public void audioFramesCarryTheCodecTheirTypeNames() throws Exception {
        // Lengths 324, 100 and 164; the cut 8 + 23 + 200 stops 200 bytes into the first body, so
        // the G726 body again spans both pieces.
        byte[] g726 = body(324, 1), alaw = body(100, 2), ulaw = body(164, 3);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(PREAMBLE);
        stream.write(frame(0x16, 0, g726));
        stream.write(frame(0x17, 0, alaw));
        stream.write(frame(0x18, 0, ulaw));
        byte[] request = new byte[176];
        List<byte[]> got = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        AtomicReference<ReadAudioImpl> reader = new AtomicReference<>();
        try (ServerSocket media = feed(stream.toByteArray(), 8 + 23 + 200, request)) {
            // The constructor blocks in its read loop, so it runs on its own thread. onReceive
            // closes the reader after the third frame so the loop ends, and onCreate publishes the
            // reader so the main thread can close it if the join times out.
            Thread t = new Thread(() -> {
                try {
                    new ReadAudioImpl("127.0.0.1", media.getLocalPort(), "CL000001", "10001", 1, 1234, 22) {
                        @Override
                        public void onReceive(byte[] data, int type) {
                            got.add(data);
                            types.add(type);
                            if (got.size() == 3) close();
                        }

                        @Override
                        public void onCreate(String s, Socket a) {
                            reader.set(this);
                        }

                        @Override
                        public void onCreateErr(String err, Socket a) {
                        }

                        @Override
                        public void onReadErr(String err, Socket a) {
                        }
                    };
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            t.start();
            t.join(10000);
            // Only a reader still running after the 10 s join is closed here; the checks below
            // then fail on the short lists.
            if (reader.get() != null) reader.get().close();
        }
        // The header type bytes 0x16, 0x17 and 0x18 must come out as these three codes, in the
        // order sent.
        assertEquals(List.of(0x1100B, 0x10007, 0x10006), types);
        assertArrayEquals(g726, got.get(0));
        assertArrayEquals(alaw, got.get(1));
        assertArrayEquals(ulaw, got.get(2));
        assertArrayEquals(new byte[]{0, 1, 1}, new byte[]{request[96], request[97], request[98]}); // live audio, channel 1
    }

    @Test
    public void readersEndWhenTheServerClosesTheConnection() throws Exception {
        byte[] key = body(300, 2), tone = body(324, 1);
        List<byte[]> got = new ArrayList<>();
        AtomicInteger videoErrors = new AtomicInteger(), audioErrors = new AtomicInteger();
        AtomicReference<ReadVideoImpl> video = new AtomicReference<>();
        AtomicReference<ReadAudioImpl> audio = new AtomicReference<>();
        boolean videoEnded, audioEnded, talkEnded;
        // once sends the preamble and one whole key frame, then hangs up; the reader must see the
        // end of stream and return within 5 s by itself, otherwise ends closes it and gives false.
        try (ServerSocket media = once(PREAMBLE, frame(0x62, 5, key))) {
            videoEnded = ends(() -> new ReadVideoImpl("127.0.0.1", media.getLocalPort(), "CL000001", "10001", 0, 1234, 0) {
                @Override public void onReceive(byte[] header, byte[] data, int type) { got.add(data); }
                @Override public void onCreate(String s, Socket a) { video.set(this); }
                @Override public void onCreateErr(String err, Socket a) { }
                @Override public void onReadErr(String err, Socket a) { videoErrors.incrementAndGet(); }
            }, () -> video.get().close());
        }
        try (ServerSocket media = once(PREAMBLE, frame(0x16, 0, tone))) {
            audioEnded = ends(() -> new ReadAudioImpl("127.0.0.1", media.getLocalPort(), "CL000001", "10001", 0, 1234, 22) {
                @Override public void onReceive(byte[] data, int type) { got.add(data); }
                @Override public void onCreate(String s, Socket a) { audio.set(this); }
                @Override public void onCreateErr(String err, Socket a) { }
                @Override public void onReadErr(String err, Socket a) { audioErrors.incrementAndGet(); }
            }, () -> audio.get().close());
        }
        // The talk request's reply, after which the server hangs up.
        try (ServerSocket talk = once(new byte[16])) {
            // Only the 16-byte reply is sent before the hang-up. run is driven directly on the
            // ends thread, and the private sock_video field is read by reflection so that socket
            // can be closed if run keeps waiting.
            VideoViopSocket request = new VideoViopSocket("127.0.0.1", talk.getLocalPort(), "CL000001", "10001", 0, 0, 1, 0);
            Field sock = VideoViopSocket.class.getDeclaredField("sock_video");
            sock.setAccessible(true);
            talkEnded = ends(() -> {
                request.run();
                return null;
            }, () -> {
                try {
                    ((Socket) sock.get(request)).close();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Comparing lists makes a failure show which of the three did not end by itself.
        assertEquals("video, audio, talk ended", List.of(true, true, true), List.of(videoEnded, audioEnded, talkEnded));
        // One body per reader: the key frame from the video server and the G726 frame from the
        // audio server, each delivered before its hang-up.
        assertEquals(2, got.size());
        assertArrayEquals(key, got.get(0));
        assertArrayEquals(tone, got.get(1));
        // Each reader must report the hang-up through onReadErr at least once.
        assertTrue("read errors reported", videoErrors.get() > 0 && audioErrors.get() > 0);
    }

    @Test
    public void videoStallInsideAFrameEndsTheConnection() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(PREAMBLE);
        stream.write(frame(0x62, 5, body(300, 2)));
        stream.write(frame(0x62, 1, body(60, 3)));
        List<byte[]> got = new ArrayList<>();
        AtomicReference<ReadVideoImpl> video = new AtomicReference<>();
        // The stream stalls for 100 ms after 10 bytes of the first header; the reader's 30 s read
        // timeout is scaled down to 20 ms.
        try (ServerSocket media = feed(stream.toByteArray(), 8 + 10, new byte[176])) {
            // The reader must return by itself; if it only timed out the read and carried on, the
            // 13 header bytes still to come and everything after them would be read from the wrong
            // offset.
            assertTrue("reader ended", ends(() -> new ReadVideoImpl("127.0.0.1", media.getLocalPort(), "CL000001", "10001", 0, 1234, 0) {
                @Override public void onReceive(byte[] header, byte[] data, int type) { got.add(data); }
                @Override public void onCreate(String s, Socket a) {
                    video.set(this);
                    try {
                        a.setSoTimeout(20);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                @Override public void onCreateErr(String err, Socket a) { }
                @Override public void onReadErr(String err, Socket a) { }
            }, () -> video.get().close()));
        }
        // Neither the 300-byte key frame nor the P frame after it may be delivered once the stall
        // has ended the connection.
        assertTrue("no frame read from a wrong offset", got.isEmpty());
    }

    /** Runs start on a thread: true if it returns within 5 s; if not, stop ends it. */
    private static boolean ends(Callable<?> start, Runnable stop) throws InterruptedException {
        Thread t = new Thread(() -> {
            try {
                start.call();
            } catch (Exception e) {
                // An exception from start is rethrown on the worker thread, where it only ends
                // that thread, so ends then reports true.
                throw new AssertionError(e);
            }
        });
        t.start();
        t.join(5000);
        boolean ended = !t.isAlive();
        // ended reflects only the first 5 s; stop and the second join let the thread finish so it
        // does not outlive the test, but the result stays false.
        if (!ended) {
            stop.run();
            t.join(5000);
        }
        return ended;
    }

    /** A one-connection server: reads the 176-byte request, sends the parts and hangs up. */
    private static ServerSocket once(byte[]... parts) throws Exception {
        // Port 0 asks for any free port on the loopback address; accept below runs once, so only
        // the first connection is served.
        ServerSocket media = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            try (Socket s = media.accept()) {
                // readFully waits for all 176 bytes; a reader that sends fewer and closes causes
                // an EOFException, which the catch swallows, and nothing is sent.
                new DataInputStream(s.getInputStream()).readFully(new byte[176]);
                // Leaving the try closes the socket right after the last part; that is the hang-up
                // the readers must detect.
                for (byte[] part : parts) s.getOutputStream().write(part);
            } catch (Exception e) {
                // the reader closed
            }
        });
        // Daemon, so a server still blocked in accept cannot keep the test JVM alive.
        server.setDaemon(true);
        server.start();
        return media;
    }

    /**
     * A one-connection media server: reads the 176-byte request into request, sends bytes[0, cut),
     * then after a pause the rest, and holds the connection until the reader closes it.
     */
    private static ServerSocket feed(byte[] bytes, int cut, byte[] request) throws Exception {
        ServerSocket media = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            try (Socket s = media.accept()) {
                // Fills the caller's array, which the test inspects once the reader has finished.
                new DataInputStream(s.getInputStream()).readFully(request);
                OutputStream out = s.getOutputStream();
                out.write(bytes, 0, cut);
                out.flush();
                // The pause keeps the second piece out of the reader's first reads, so it must
                // stop partway and resume. In the stall test the pause outlasts the 20 ms socket
                // timeout.
                Thread.sleep(100);
                out.write(bytes, cut, bytes.length - cut);
                out.flush();
                // Blocks until the reader closes the socket, so the reader never sees an end of
                // stream from this server.
                s.getInputStream().read();
            } catch (Exception e) {
                // the reader closed
            }
        });
        server.setDaemon(true);
        server.start();
        return media;
    }

    private static byte[] body(int length, int fill) {
        byte[] b = new byte[length];
        // fill * 31 + i wraps when cast to byte: fill 2 starts at 62, and its byte 200 is 262,
        // stored as 6.
        for (int i = 0; i < length; i++) b[i] = (byte) (fill * 31 + i);
        return b;
    }

    /** 23 bytes: type at 0, frame kind at 2, body length at 11. */
    private static byte[] header(int type, int kind, int length) {
        byte[] h = new byte[23];
        h[0] = (byte) type;
        h[2] = (byte) kind;
        // Big-endian int at bytes 11 to 14; every other header byte stays zero.
        ByteBuffer.wrap(h, 11, 4).putInt(length);
        return h;
    }

    private static byte[] frame(int type, int kind, byte[] body) {
        byte[] f = new byte[23 + body.length];
        System.arraycopy(header(type, kind, body.length), 0, f, 0, 23);
        System.arraycopy(body, 0, f, 23, body.length);
        return f;
    }

    private static String text(byte[] b, int at) {
        // Stops at the first zero byte or after 32 bytes: at offset 32, "CL000001" gives n = 8
        // when byte 40 is zero.
        int n = 0;
        while (n < 32 && b[at + n] != 0) n++;
        return new String(b, at, n, StandardCharsets.US_ASCII);
    }
}
