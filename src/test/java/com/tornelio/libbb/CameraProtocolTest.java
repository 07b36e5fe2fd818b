package com.tornelio.libbb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.sydevo.SurfaceView;
import com.tornelio.plugin.Plugin;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.standins.camera.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraProtocolTest {
    /**
     * JUnit applies this rule around every test; these tests use its camera, folder and waitFor
     * helpers.
     */
    @Rule
    public final Plugin plugin = new Plugin();

    /**
     * Set only by craftedCamera, so they stay null in the tests that don't call it.
     */
    private DatagramSocket video, cmd;
    /**
     * The tube's own source addresses, taken from its first datagrams, so the test's replies reach
     * the tube's sockets.
     */
    private SocketAddress tubeVideo, tubeCmd;

    /**
     * The boolean from waitFor is not checked, so the test goes on after 5000 ms even if threads
     * are still active.
     */
    @Before
    public void quiet() {
        // an earlier test's stream threads end
        plugin.waitFor(() -> StreamSelf.EXECUTER.getActiveCount() == 0, 5000);
    }

    @After
    public void forget() {
        // Closing both frees ports 58080 and 58090 for the next test's craftedCamera; the null
        // check covers tests that never opened them.
        for (DatagramSocket s : new DatagramSocket[]{video, cmd}) {
            if (s != null) {
                s.close();
            }
        }
    }

    @Test
    public void callsReachTheCamera() throws Exception {
        CameraStandIn camera = plugin.camera("10.58.0.1", Color.RED);
        // the scan keeps the camera's MAC in config.ini: a temporary one
        Configs.sdcard_cache_path = plugin.folder.newFile("config.ini").getParent() + File.separator;
        // StreamSelf is built with the Robolectric application, a SurfaceView and a main-looper
        // Handler; mBebirdTube only becomes non-null once it has found the camera, hence the 10 s
        // wait below.
        StreamSelf stream = new StreamSelf(RuntimeEnvironment.getApplication(),
                new SurfaceView(RuntimeEnvironment.getApplication(), null), new Handler(Looper.getMainLooper()));
        Configs.mStreamSelf = stream;
        assertTrue(plugin.waitFor(() -> stream.mBebirdTube != null, 10000));
        // These three StreamSelf calls must reach the camera as "effect 5", "brightness 70" and
        // "ota fw.bin", the first entries of the sent list.
        stream.SetCameraEffect((byte) 5);
        stream.SetCameraBrightness((byte) 70);
        stream.upgradeSoftBeirdTube("fw.bin");
        BebirdTube tube = stream.mBebirdTube;
        // 101 is refused with -1 and sends nothing, since no "brightness 101" is expected; -2 is
        // sent as the query "brightness?" and returns the level set earlier, 70.
        assertEquals(-1, tube.SetCameraBrightness((byte) 101));
        assertEquals(70, tube.SetCameraBrightness((byte) -2));
        assertEquals("home-net\noffice-net", tube.GetApList());
        // With true the command carries "password" ("connect office-net password"); the false call
        // further down sends only "connect home-net".
        assertTrue(tube.ConnectAP("office-net", true));
        assertEquals("office-net", tube.GetConnectedAP());
        tube.ForgetAP("office-net");
        assertEquals("", tube.GetConnectedAP());
        assertEquals("EC-1-0001", tube.GetSelfAP());
        tube.ConnectAP("home-net", false);
        tube.TriggerLed((byte) 2, (byte) 9);
        tube.UpdateBoardInfo("sn=42");
        tube.StartAP();
        tube.Reboot();
        // Listed in call order; "connected ap" appears twice because GetConnectedAP is called
        // twice.
        List<String> sent = Arrays.asList("effect 5", "brightness 70", "ota fw.bin", "brightness?", "ap list",
                "connect office-net password", "connected ap", "forget office-net", "connected ap", "self ap",
                "connect home-net", "led 2 9", "board sn=42", "start ap", "reboot");
        // The camera may also get other commands, such as scan or video requests, so the test
        // first waits for every expected one to arrive.
        assertTrue(plugin.waitFor(() -> camera.received.containsAll(sent), 5000));
        // retainAll keeps duplicates and the arrival order, so the equality below checks both the
        // order and the count of each command.
        camera.received.retainAll(sent);
        assertEquals(sent, camera.received);
    }

    /** A fake camera on 10.58.0.2 whose datagrams the test writes itself; returns the tube. */
    private BebirdTube craftedCamera() throws IOException {
        video = new DatagramSocket(new InetSocketAddress("10.58.0.2", 58080));
        cmd = new DatagramSocket(new InetSocketAddress("10.58.0.2", 58090));
        // A 5 s timeout makes from() fail with a SocketTimeoutException instead of blocking if the
        // expected datagram never comes.
        video.setSoTimeout(5000);
        cmd.setSoTimeout(5000);
        BebirdTube tube = BebirdTube.getInstance("udp://10.58.0.2:58080");
        // StopVideo and StartVideo send on the picture port and Reboot on the command port; from()
        // below waits for the exact payloads these produce and takes the tube's address from them.
        tube.StopVideo();
        tube.StartVideo();
        tube.Reboot();
        tubeVideo = from(video, " 6");
        tubeCmd = from(cmd, "f>");
        return tube;
    }

    /**
     * Receives into one 4096-byte buffer and discards every datagram whose text is not exactly
     * what; it returns the sender of the first match and throws once the socket's timeout expires.
     */
    private static SocketAddress from(DatagramSocket s, String what) throws IOException {
        DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
        do {
            s.receive(p);
        } while (!new String(p.getData(), 0, p.getLength()).equals(what));
        return p.getSocketAddress();
    }

    /**
     * Sends one picture datagram: byte 0 is the frame id, 1 the last-chunk flag, 2 the chunk
     * index, 3 stays zero, then up to 1468 bytes of part. For a 5000-byte jpeg and part 3: from =
     * 4404 and len = min(1468, 596) = 596, so the datagram is 600 bytes. A part past the end gives
     * len 0 and a bare header.
     */
    private void chunk(int id, int last, int index, byte[] jpeg, int part) throws IOException {
        int from = Math.min(part * 1468, jpeg.length), len = Math.min(1468, jpeg.length - from);
        byte[] b = new byte[4 + len];
        b[0] = (byte) id;
        b[1] = (byte) last;
        b[2] = (byte) index;
        System.arraycopy(jpeg, from, b, 4, len);
        video.send(new DatagramPacket(b, b.length, tubeVideo));
    }

    /**
     * The fixed seed makes the bytes repeatable. Random pixels compress badly, so a 96-pixel image
     * spans several 1468-byte chunks.
     */
    private static byte[] jpeg(int size, long seed) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(seed);
        for (int i = 0; i < size * size; i++) {
            image.setRGB(i % size, i / size, r.nextInt());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void get1FrameChecksEveryChunk() throws Exception {
        BebirdTube tube = craftedCamera();
        // chunks are placed by their index: 1, 3, 2, 4, ... gives the frame as sent
        byte[] big = jpeg(96, 1);
        // Ceiling division: 5000 bytes gives (5000 + 1467) / 1468 = 4 chunks.
        int n = (big.length + 1467) / 1468;
        assertTrue(n >= 4);
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            // Only positions 1 and 2 trade places; with n = 5 the order is 0, 2, 1, 3, 4.
            order[i] = i == 1 ? 2 : i == 2 ? 1 : i;
        }
        for (int part : order) {
            // Frame id 7 with 1-based indexes; only the chunk that holds the jpeg's end carries
            // the last flag, even though it is not sent last.
            chunk(7, part == n - 1 ? 1 : 0, part + 1, big, part);
        }
        // The frame passes only if its bytes were put back together exactly, since a Bitmap
        // decoded from the original bytes must be sameAs the result.
        assertTrue(BitmapFactory.decodeByteArray(big, 0, big.length).sameAs(tube.Get1Frame()));
        byte[] small = jpeg(8, 2);
        // a chunk index 0 gives the frame up; the next frame is read by the next call
        chunk(1, 1, 0, small, 0);
        chunk(2, 1, 1, small, 0);
        // Frame 1 stops this call; frame 2 is still queued on the socket and the next call decodes
        // it as the 8-pixel image.
        assertNull(tube.Get1Frame());
        assertEquals(8, tube.Get1Frame().getWidth());
        // the last chunk of another frame id, or no last-chunk flag: no frame
        for (int part = 0; part < n; part++) {
            // Every chunk uses id 3 except the flagged last one, which uses id 4.
            chunk(part == n - 1 ? 4 : 3, part == n - 1 ? 1 : 0, part + 1, big, part);
        }
        assertNull(tube.Get1Frame());
        chunk(5, 0, 1, small, 0);
        assertNull(tube.Get1Frame());
        // at most 64 datagrams a call
        for (int max : new int[]{63, 64}) {
            for (int i = 0; i < max; i++) {
                // Filler chunks with id 6, no last flag, index 2 and one payload byte; they share
                // the id of the real chunk sent next.
                video.send(new DatagramPacket(new byte[]{6, 0, 2, 0, 0}, 5, tubeVideo));
            }
            chunk(6, 1, 1, small, 0);
            // 63 fillers plus the real chunk make 64 datagrams, and a frame comes back; 64 fillers
            // push the real chunk to the 65th datagram, so that call returns null.
            assertEquals(max == 63, tube.Get1Frame() != null);
        }
        // the 11th failed receive in a row is thrown (the stream reconnects)
        BebirdTube.Error_count = 10;
        assertThrows(IOException.class, tube::Get1Frame);
        // no image socket (its setup failed): no frame
        BebirdTube none = new BebirdTube(null);
        none.StartVideo();
        assertNull(none.Get1Frame());
        // a stream that ended: no frame, and the call returns
        BebirdTube ended = new BebirdTube(new ByteArrayInputStream(new byte[0]));
        java.lang.reflect.Field url = BebirdTube.class.getDeclaredField("mURL");
        url.setAccessible(true);
        url.set(ended, "udp://10.58.0.2:58080");
        ended.Init(58090);
        ended.StartVideo();
        FutureTask<?> read = new FutureTask<>(ended::Get1Frame); // a thread of its own: the stream's pool may be busy
        new Thread(read).start();
        // If the call blocks, get gives up after 2 s with a TimeoutException and the test fails.
        assertNull(read.get(2, TimeUnit.SECONDS));
        ended.Cancel();
    }

    @Test
    public void batteryReplyIsDecoded() throws Exception {
        BebirdTube tube = craftedCamera();
        // A 4-byte reply {0, 2, 0, 57} is read as 2 << 16 | 57 = 131129.
        cmd.send(new DatagramPacket(new byte[]{0, 2, 0, 57}, 4, tubeCmd));
        assertEquals(2 << 16 | 57, tube.GetBatteryVoltage());
        // A reply one byte short gives -1; the call after it, with nothing queued, returns 0.
        cmd.send(new DatagramPacket(new byte[]{0, 2, 0}, 3, tubeCmd));
        assertEquals(-1, tube.GetBatteryVoltage());
        assertEquals(0, tube.GetBatteryVoltage());
    }

    @Test
    public void scanFindsEachCameraAndSwitchesBetweenThem() throws Exception {
        CameraStandIn one = plugin.camera("10.58.0.1", Color.RED), two = plugin.camera("10.58.0.2", Color.BLUE);
        // Scans over command port 58090; dev_info is keyed by the camera's InetAddress and its
        // value holds the MAC.
        BebirdTubeEx.otherDriveScan(58090);
        assertEquals(2, BebirdTube.dev_info.size());
        List<String> ips = BebirdTubeEx.getBirdUdpIpList();
        for (CameraStandIn c : new CameraStandIn[]{one, two}) {
            assertTrue(BebirdTube.dev_info.get(java.net.InetAddress.getByName(c.address)).contains(c.mac));
        }
        // setBirdTube moves from the current address to the other camera: from ips[0] it picks
        // ips[1] and reports "2", and calling it again goes back to ips[0] and "1".
        Configs.udpConnectIp = ips.get(0);
        BebirdTubeEx.setBirdTube();
        assertEquals("2", BebirdTubeEx.getBirdTubeSat());
        assertEquals(ips.get(1), Configs.udpConnectIp);
        BebirdTubeEx.setBirdTube();
        assertEquals("1", BebirdTubeEx.getBirdTubeSat());
        assertEquals(ips.get(0), Configs.udpConnectIp);
        // a refresh of all asks each known camera again by address
        BebirdTube.StartScan(58090, true);
        assertTrue(plugin.waitFor(() -> one.received.contains("scan known") && two.received.contains("scan known"), 5000));
    }
}
