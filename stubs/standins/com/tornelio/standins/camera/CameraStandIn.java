// Stand-in for a device, the Wi-Fi ear camera: answers BebirdTube's UDP protocol on its address
// (10.58.0.1 or 10.58.0.2, inside the network namespace only). Ports: 58090 commands (the scan too,
// heard on the interface's broadcast address, shared with SO_REUSEADDR so two stand-ins both hear
// it), 58080 video (the JPEG files of a folder in a loop, in Get1Frame's chunks), 58098 angle sensor.
// Every command it gets is kept in received ("scan", "battery", "start video", "effect 5", ...).
package com.tornelio.standins.camera;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class CameraStandIn {
    // Get1Frame places chunk i at (i - 1) * 1468 and gives up after 64 datagrams in one call, which
    // may begin with the tail of the frame before: frames are kept to 32 chunks
    private static final int CHUNK = 1468, MAX_FRAME = 32 * CHUNK;

    public final String address;
    public final File folder;
    /** The scan reply; mac and uuid differ by address unless set. */
    public String brand = "Standin", model = "EC-1", firmware = "1.0.58", soc = "SC8800", mac, uuid,
            random_num = String.valueOf(100000 + new Random().nextInt(900000));
    /** Battery 1 - 100 %, charging; angle 0 - 359 (0: the app does not turn the picture). */
    public volatile int battery = 80, angle = 0;
    public volatile boolean charging = false;
    public int fps = 10, brightness = 50;
    public List<String> aps = new ArrayList<>(Arrays.asList("home-net", "office-net"));
    public volatile String connectedAp = "";
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final List<byte[]> frames = new ArrayList<>();
    private Selector selector;
    private DatagramChannel cmd, video, sns;
    private Thread thread;
    private volatile boolean running;
    private SocketAddress viewer, angleTo, batteryTo;
    private int frameNo;

    public CameraStandIn(String address, File folder) {
        this.address = address;
        this.folder = folder;
        int n = Integer.parseInt(address.substring(address.lastIndexOf('.') + 1));
        mac = String.format("02:58:00:00:00:%02X", n);
        uuid = UUID.nameUUIDFromBytes(mac.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public void start() throws IOException {
        File[] files = folder.listFiles((d, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
        if (files == null || files.length == 0) {
            throw new IOException("no JPEG files in " + folder);
        }
        Arrays.sort(files);
        frames.clear();
        for (File f : files) {
            frames.add(frame(f));
        }
        InetAddress ip = InetAddress.getByName(address);
        selector = Selector.open();
        cmd = open(new InetSocketAddress(ip, 58090), false);
        open(new InetSocketAddress(broadcast(ip), 58090), true);
        video = open(new InetSocketAddress(ip, 58080), false);
        sns = open(new InetSocketAddress(ip, 58098), false);
        running = true;
        thread = new Thread(this::loop, "camera " + address);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws InterruptedException, IOException {
        running = false;
        selector.wakeup();
        thread.join();
        for (SelectionKey k : selector.keys()) {
            k.channel().close();
        }
        selector.close();
    }

    /** A frame as the camera sends it: FF D8 ... FF D9, scaled down when too big for Get1Frame. */
    private static byte[] frame(File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        int end = b.length;
        while (end > 3 && !(b[end - 2] == (byte) 0xFF && b[end - 1] == (byte) 0xD9)) {
            end--;
        }
        if (end <= 3 || b[0] != (byte) 0xFF || b[1] != (byte) 0xD8) {
            throw new IOException(f + ": not a JPEG file");
        }
        b = Arrays.copyOf(b, end);
        BufferedImage img = null;
        while (b.length > MAX_FRAME) {
            if (img == null && (img = ImageIO.read(f)) == null) {
                throw new IOException(f + ": can't be read to scale it down");
            }
            BufferedImage s = new BufferedImage(img.getWidth() * 3 / 4, img.getHeight() * 3 / 4, BufferedImage.TYPE_INT_RGB);
            s.createGraphics().drawImage(img, 0, 0, s.getWidth(), s.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img = s, "jpg", out);
            b = out.toByteArray();
        }
        return b;
    }

    /** The broadcast address of the interface holding ip (the app scans to it). */
    private static InetAddress broadcast(InetAddress ip) throws IOException {
        NetworkInterface nif = NetworkInterface.getByInetAddress(ip);
        if (nif != null) {
            for (InterfaceAddress a : nif.getInterfaceAddresses()) {
                if (a.getBroadcast() != null && !a.getBroadcast().isAnyLocalAddress()) {
                    return a.getBroadcast();
                }
            }
        }
        throw new IOException("no broadcast address for " + ip);
    }

    private DatagramChannel open(InetSocketAddress at, boolean shared) throws IOException {
        DatagramChannel ch = DatagramChannel.open();
        ch.setOption(StandardSocketOptions.SO_REUSEADDR, shared);
        ch.bind(at);
        ch.configureBlocking(false);
        ch.register(selector, SelectionKey.OP_READ);
        return ch;
    }

    private void loop() {
        ByteBuffer in = ByteBuffer.allocate(4096);
        long next = 0;
        int phase = 0;
        try {
            while (running) {
                long wait = next - System.currentTimeMillis();
                if (wait <= 0) {
                    tick(phase++ % 4);
                    next = System.currentTimeMillis() + 250 / fps;
                    continue;
                }
                selector.select(wait);
                for (SelectionKey k : selector.selectedKeys()) {
                    DatagramChannel ch = (DatagramChannel) k.channel();
                    SocketAddress from;
                    while ((from = ch.receive(in)) != null) {
                        handle(ch, Arrays.copyOf(in.array(), in.position()), from);
                        in.clear();
                    }
                }
                selector.selectedKeys().clear();
            }
        } catch (IOException e) {
            System.out.println("camera " + address + ": " + e);
        }
    }

    /**
     * Every 1/fps s the next frame to the viewer; a quarter later the battery reply asked for, half
     * way an angle reading. The app receives them all into one buffer, so they are kept apart.
     */
    private void tick(int phase) {
        if (phase == 0 && viewer != null) {
            byte[] f = frames.get(frameNo % frames.size());
            int n = (f.length + CHUNK - 1) / CHUNK;
            for (int i = 0; i < n; i++) {
                int len = Math.min(CHUNK, f.length - i * CHUNK);
                // head: frame id, last-chunk flag, 1-based chunk index, 0
                ByteBuffer b = ByteBuffer.allocate(4 + len).put((byte) frameNo).put((byte) (i == n - 1 ? 1 : 0))
                        .put((byte) (i + 1)).put((byte) 0).put(f, i * CHUNK, len);
                send(video, b.array(), viewer);
            }
            frameNo++;
        }
        if (phase == 2 && angleTo != null) {
            // shorts, [9] the angle
            send(sns, ByteBuffer.allocate(24).putShort(18, (short) angle).array(), angleTo);
        }
        if (phase % 2 == 1 && batteryTo != null) {
            // high 16 bits the charge state (1 battery, 2 charging, 3 charged), low 16 the level
            int state = !charging ? 1 : battery >= 100 ? 3 : 2;
            send(cmd, ByteBuffer.allocate(4).putInt(state << 16 | battery & 0xFFFF).array(), batteryTo);
            batteryTo = null;
        }
    }

    private void handle(DatagramChannel ch, byte[] b, SocketAddress from) {
        if (ch == video && b.length >= 2 && b[0] == ' ') {
            // " 6" start, " 7" stop: frames go to whoever asked last
            viewer = b[1] == '6' ? from : null;
            received.add(viewer != null ? "start video" : "stop video");
        } else if (ch == sns && b.length >= 3 && b[0] == (byte) -'z' && b[1] == 6) {
            angleTo = b[2] == 1 ? from : null;
            received.add(angleTo != null ? "angle on" : "angle off");
        } else if (ch != video && ch != sns && b.length >= 2 && b[0] == 'f') {
            command(b, from);
        }
    }

    private void command(byte[] b, SocketAddress from) {
        int sub = b.length > 2 ? b[2] : -1;
        switch (b[1]) {
            case ':':
                batteryTo = from;
                received.add("battery");
                break;
            case '9': {
                if (sub == 1 && b.length >= 4 && b[3] == 1) {
                    reply(from, ("{\"brand\":\"" + brand + "\",\"macid\":\"" + mac + "\",\"uuid\":\"" + uuid
                            + "\",\"model\":\"" + model + "\",\"firmware\":\"" + firmware + "\",\"soc\":\"" + soc
                            + "\",\"random_num\":\"" + random_num + "\"}").getBytes(StandardCharsets.UTF_8), "scan");
                } else if (sub == 1 && b.length >= 4 && b[3] == 2) {
                    received.add("board " + text(b, 4));
                } else if (sub == 1) {
                    received.add("scan known");
                } else if (sub == 2) {
                    reply(from, String.join("\n", aps).getBytes(StandardCharsets.UTF_8), "ap list");
                } else if (sub == 3) {
                    connectedAp = text(b, 4);
                    received.add("connect " + connectedAp + (b.length > 3 && b[3] == 1 ? " password" : ""));
                } else if (sub == 4) {
                    String ssid = text(b, 3);
                    if (ssid.equals(connectedAp)) {
                        connectedAp = "";
                    }
                    received.add("forget " + ssid);
                } else if (sub == 5) {
                    reply(from, connectedAp.getBytes(StandardCharsets.UTF_8), "connected ap");
                } else if (sub == 6) {
                    reply(from, (model + "-" + mac.substring(12).replace(":", "")).getBytes(StandardCharsets.UTF_8), "self ap");
                }
            }
            break;
            case '8':
                received.add("ota " + text(b, 2));
                break;
            case ';':
                received.add("effect " + sub);
                break;
            case '<': {
                if (sub == -2) {
                    reply(from, new byte[]{(byte) brightness}, "brightness?");
                } else {
                    brightness = sub;
                    received.add("brightness " + sub);
                }
            }
            break;
            case '=':
                connectedAp = "";
                received.add("start ap");
                break;
            case '>':
                viewer = null;
                angleTo = null;
                received.add("reboot");
                break;
            case '?':
                received.add("led " + sub + " " + (b.length > 3 ? b[3] : 0));
                break;
        }
    }

    /** Replies go from the command port of this address, where the app's sockets expect them. */
    private void reply(SocketAddress to, byte[] b, String what) {
        received.add(what);
        send(cmd, b, to);
    }

    private void send(DatagramChannel ch, byte[] b, SocketAddress to) {
        try {
            ch.send(ByteBuffer.wrap(b), to);
        } catch (IOException e) {
            System.out.println("camera " + address + ": " + e);
        }
    }

    /** The zero-ended text from offset. */
    private static String text(byte[] b, int offset) {
        int end = offset;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return offset < end ? new String(b, offset, end - offset, StandardCharsets.UTF_8) : "";
    }

    /** CameraStandIn address folder: runs until killed (inside the network namespace). */
    public static void main(String[] args) throws Exception {
        CameraStandIn cam = new CameraStandIn(args[0], new File(args[1]));
        cam.start();
        System.out.println("camera stand-in on " + cam.address + ", " + cam.frames.size() + " frames");
        cam.thread.join();
    }
}
