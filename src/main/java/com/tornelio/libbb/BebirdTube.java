/*
 * Drives a camera board over the network. One shared instance holds an image link (an HTTP stream,
 * a TCP stream or a UDP socket), a UDP command socket and a UDP sensor socket, all set up by Init
 * from the URL given to getInstance. Get1Frame either reads the byte stream held in the inherited
 * in field or reassembles numbered UDP chunks, then decodes the JPEG between its start and end
 * markers; it loops only while StartVideo has set the streaming flag. Commands are short byte
 * arrays, each a fixed header sometimes followed by a string and a zero byte; some wait up to 500
 * ms for one reply. StartScan works without an instance, broadcasting a request and recording each
 * device that replies.
 */
package com.tornelio.libbb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tornelio.plugin.dataConfig.Configs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends DataInputStream to reuse its in field and read method for the HTTP or TCP image stream.
 * It is constructed with null, so in stays null until Init connects one.
 */
public class BebirdTube extends DataInputStream {

    private final static String TAG = "BebirdTube";
    private final static boolean DEBUG = false;
    /**
     * Size of the header that starts each UDP image chunk. Get1Frame reads byte 0 as the frame id,
     * byte 1 equal to 1 as the chunk that closes the frame, and byte 2 as the chunk index, counted
     * from 1.
     */
    private final static int FRAME_HEAD_LENGTH = 4;
    /**
     * The 512 KiB buffer holds one frame being assembled, and also the collected GetApList reply.
     */
    private final static int FRAME_MAX_LENGTH = 524288;
    /**
     * Size of the shared receive buffer; a longer datagram is cut to 4096 bytes on receive.
     */
    static final int CHUNK_MAX_LENGTH = 4096;
    /**
     * JPEG start-of-image and end-of-image markers, searched for in the assembled data.
     */
    private final static byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};
    private final static byte[] EOF_MARKER = {(byte) 0xFF, (byte) 0xD9};
    private final static byte[] BK_START_VIDEO = {' ', '6'};
    private final static byte[] BK_STOP_VIDEO = {' ', '7'};
    private final static byte[] BK_START_OTA = {'f', '8'};
    /**
     * This array is package-visible. StartScan and UpdateBoardInfo copy it before changing byte 3:
     * 1 for the scan request, 0 for the scan follow-up, 2 for board info.
     */
    static final byte[] BK_START_CONF = {'f', '9', 1, 1};
    private final static byte[] BK_GET_APLIST = {'f', '9', 2};
    private final static byte[] BK_CONNECT_AP = {'f', '9', 3, 1};
    private final static byte[] BK_FORGET_AP = {'f', '9', 4};
    private final static byte[] BK_GET_CONNECTED_AP = {'f', '9', 5};
    private final static byte[] BK_GET_SELF_AP = {'f', '9', 6};
    private final static byte[] BK_GET_BAT_VOLTAGE = {'f', ':'};
    private final static byte[] BK_SET_CAM_EFFECT = {'f', ';', 0};
    private final static byte[] BK_SET_CAM_BRIGHTNESS = {'f', '<', 0};
    private final static byte[] BK_START_AP = {'f', '='};
    private final static byte[] BK_REBOOT = {'f', '>'};
    private final static byte[] BK_TRIGGER_LED = {'f', '?', 0, 0};
    /**
     * Byte 2 is 0 here; ToggleAngle(1) sends a copy with it set to 1, and Cancel sends this array
     * unchanged.
     */
    private final static byte[] BK_TOGGLE_ANGLE = {-'z', 6, 0};

    /**
     * Static count of failed image reads across Get1Frame calls, shared by every instance. It is
     * reset after a successful UDP receive, or when it passes 10 and the error is rethrown.
     */
    static int Error_count = 0;

    private static BebirdTube selfInstance = null;
    /**
     * Replies gathered by StartScan, keyed by sender address. StartScan only adds entries, so an
     * address from an earlier scan stays, and a newer reply from the same address replaces its
     * text.
     */
    static Map<InetAddress, String> dev_info = new HashMap<InetAddress, String>();

    private HttpURLConnection mURLConnection = null;
    private Socket mSocketImgTCP = null;
    private DatagramSocket mSocketImgUDP = null;
    private DatagramSocket mSocketCmdUDP = null;
    private DatagramSocket mSocketSnsUDP = null;
    /**
     * One packet over mChunkData, reused for every receive on the image, command and sensor
     * sockets, so each receive overwrites the previous reply.
     */
    private DatagramPacket mPacketUDP = null;
    /**
     * Atomic so StartVideo, StopVideo or Cancel can end a Get1Frame loop, which checks the flag
     * before every read.
     */
    private AtomicBoolean mStreaming = new AtomicBoolean(false);
    private String mURL = null;

    private byte[] mChunkData = null;
    private byte[] mFrameData = null;

    public BebirdTube(InputStream in) {
        super(in);
    }

    @NonNull
    public static BebirdTube getInstance(@NonNull String url) {
        if (selfInstance == null) {
            selfInstance = new BebirdTube(null);
        }
        selfInstance.mURL = url;
        selfInstance.Init(58090);
        return selfInstance;
    }

    public void Init(int PORT) {
        String[] splitted = mURL.replace("//", "").split(":");
        // A rerun replaces the sockets, so the previous ones are closed first. The streaming flag
        // stays as it is: a running frame loop goes on with the new link.
        if (mSocketImgTCP != null) {
            try {
                mSocketImgTCP.close();
            } catch (IOException e) {
            }
        }
        if (mSocketImgUDP != null) {
            mSocketImgUDP.close();
        }
        if (mSocketCmdUDP != null) {
            mSocketCmdUDP.close();
        }
        if (mSocketSnsUDP != null) {
            mSocketSnsUDP.close();
        }

        //TODO: Check url format before doing this
        System.setProperty("java.net.preferIPv4Stack", "true");

        // Buffers are allocated once and kept across reruns, so mPacketUDP and earlier data keep
        // pointing at the same arrays.
        if (mFrameData == null) {
            mFrameData = new byte[FRAME_MAX_LENGTH];
        }
        if (mChunkData == null) {
            mChunkData = new byte[CHUNK_MAX_LENGTH];
        }

        // Try connecting with HTTP first
        try {
            // java.net.URL rejects schemes it doesn't know, such as tcp or udp, with
            // MalformedURLException, an IOException, so those URLs reach the fallback. An
            // unreachable HTTP server also lands there; then neither branch matches, and only the
            // command and sensor sockets are made.
            mURLConnection = (HttpURLConnection) (new URL(mURL)).openConnection();
            mURLConnection.setDoInput(true);
            mURLConnection.connect();
            in = mURLConnection.getInputStream();
        } catch (IOException e) {
            // Fall back to TCP or UDP
            if (splitted[0].equalsIgnoreCase("tcp")) {
                try {
                    // The 500 ms read timeout makes a stalled stream throw in Get1Frame instead of
                    // blocking it.
                    mSocketImgTCP = new Socket(splitted[1], Integer.valueOf(splitted[2]));
                    mSocketImgTCP.setSoTimeout(500);
                    in = mSocketImgTCP.getInputStream();
                } catch (IOException e1) {
                    Log.e(TAG, "Error: " + e1.getMessage());
                    // Returning here skips the command and sensor setup below, so the command
                    // methods then see whatever those fields held before.
                    return;
                }
            }
            if (splitted[0].equalsIgnoreCase("udp")) {
                try {
                    // The UDP image link leaves in untouched; Get1Frame takes the UDP path only
                    // when in is null.
                    mSocketImgUDP = new DatagramSocket();
                    mSocketImgUDP.setSoTimeout(500);
                    mSocketImgUDP.connect(InetAddress.getByName(splitted[1]), Integer.valueOf(splitted[2]));
                } catch (IOException e1) {
                    Log.e(TAG, "Error: " + e1.getMessage());
                    return;
                }
            }
        }

        try {
            // The command socket talks to PORT and the sensor socket to 58098 on the same host.
            // Each receive waits at most 500 ms, which bounds every command that waits for a
            // reply.
            mSocketCmdUDP = new DatagramSocket();
            mSocketCmdUDP.setSoTimeout(500); //set the timeout to 500
            mSocketCmdUDP.connect(InetAddress.getByName(splitted[1]), PORT);
            mSocketSnsUDP = new DatagramSocket();
            mSocketSnsUDP.setSoTimeout(500); //set the timeout to 500
            mSocketSnsUDP.connect(InetAddress.getByName(splitted[1]), 58098);
            // Made here so all receives share one packet over mChunkData.
            mPacketUDP = new DatagramPacket(mChunkData, CHUNK_MAX_LENGTH);
        } catch (IOException e) {
            Log.e(TAG, "Error: " + e.getMessage());
            return;
        }
    }

    /**
     * Clears the streaming flag first so a running Get1Frame stops, then closes each link; the UDP
     * image and sensor links get a last message before closing. The fields still hold the closed
     * sockets, so commands fail silently until Init runs again.
     */
    public void Cancel() {
        mStreaming.set(false);
        if (mURLConnection != null) {
            try {
                in.close();
                mURLConnection.disconnect();
            } catch (IOException e1) {
                /* This is okay since we're exiting anyway */
            }
        }

        if (mSocketImgTCP != null) {
            try {
                in.close();
                mSocketImgTCP.close();
            } catch (IOException e) {
                /* This is okay since we're exiting anyway */
            }
        }

        if (mSocketImgUDP != null) {
            try {
                mSocketImgUDP.send(new DatagramPacket(BK_STOP_VIDEO, BK_STOP_VIDEO.length));
            } catch (IOException e) {
                /* This is okay since we're exiting anyway */
            }
            mSocketImgUDP.close();
        }
        if (mSocketSnsUDP != null) {
            try {
                // Byte 2 stays 0, the same bytes ToggleAngle sends for any value but 1.
                mSocketSnsUDP.send(new DatagramPacket(BK_TOGGLE_ANGLE, BK_TOGGLE_ANGLE.length));
            } catch (IOException e) {
                /* This is okay since we're exiting anyway */
            }
            mSocketSnsUDP.close();
        }
        if (mSocketCmdUDP != null) {
            mSocketCmdUDP.close();
        }
    }

    /**
     * Only the UDP link needs a start message; for HTTP and TCP the flag alone lets Get1Frame
     * read. A call while already streaming sends nothing.
     */
    public void StartVideo() {
        if (mStreaming.get()) {
            return;
        }
        if (mSocketImgUDP != null) {
            try {
                mSocketImgUDP.send(new DatagramPacket(BK_START_VIDEO, BK_START_VIDEO.length));
            } catch (IOException e) {
            }
        }
        mStreaming.set(true);
    }

    /**
     * Clears the flag before sending, so Get1Frame stops even if the stop message fails.
     */
    public void StopVideo() {
        if (!mStreaming.get()) {
            return;
        }
        mStreaming.set(false);
        if (mSocketImgUDP != null) {
            try {
                mSocketImgUDP.send(new DatagramPacket(BK_STOP_VIDEO, BK_STOP_VIDEO.length));
            } catch (IOException e) {
            }
        }
    }

    public void StartOTA(@NonNull String filename) {
        if (mSocketCmdUDP != null) {
            int length = filename.getBytes().length;
            // The payload is the header, then the name's bytes in the platform charset, then one
            // zero byte left by the array's default value: "a.bin" gives 2 + 5 + 1 = 8 bytes. No
            // reply is read, and send errors are ignored.
            byte[] payload = new byte[BK_START_OTA.length + length + 1];
            System.arraycopy(BK_START_OTA, 0, payload, 0, BK_START_OTA.length);
            System.arraycopy(filename.getBytes(), 0, payload, BK_START_OTA.length, length);
            try {
                mSocketCmdUDP.send(new DatagramPacket(payload, payload.length));
            } catch (IOException e) {
            }
        }
    }
/**
 * Static and opens its own broadcast socket, so it works before getInstance. It sends the
 * configuration request, with byte 3 set to 1, to the broadcast address at PORT, then collects
 * replies until a receive times out after 500 ms. Each reply sets Configs.bebirdIP, so the last
 * device to answer wins, and stores its text in dev_info.
 */
public static Map<InetAddress,String> StartScan(int PORT, boolean IP_in_hand){
    byte[] buf = new byte[CHUNK_MAX_LENGTH];
    DatagramPacket packet = new DatagramPacket(buf, buf.length);
    DatagramSocket socket = null;
    // Runs once. The inner loop ends only by an exception, so the timeout is the normal way out,
    // and all follow-up work sits in the catch block.
    do {
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(500);
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(BebirdTube.BK_START_CONF, BebirdTube.BK_START_CONF.length, InetAddress.getByName(getBroadcastIP()), PORT));
            // Collect replies until the receive times out
            do {
                socket.receive(packet);
                Configs.bebirdIP = packet.getAddress().getHostAddress();
                // Decoded up to the packet's own length, so bytes left from a longer earlier reply
                // are excluded.
                dev_info.put(packet.getAddress(), new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            }
            while (true);
        } catch (IOException e) {
            System.out.println(e);
            // With IP_in_hand, every address in dev_info, including those from earlier scans, is
            // sent the request again with byte 3 set to 0.
            if (IP_in_hand && dev_info != null && !dev_info.isEmpty()) {
                // Reuses the receive buffer; only its first four bytes are sent, so leftover reply
                // text after them has no effect.
                System.arraycopy(BebirdTube.BK_START_CONF, 0, buf, 0, BebirdTube.BK_START_CONF.length);
                buf[3] = 0;
                for (InetAddress addr : dev_info.keySet()) {
                    try {
                        packet = new DatagramPacket(buf, BebirdTube.BK_START_CONF.length);
                        // The socket is connected to each address in turn, then sent the same four
                        // bytes.
                        socket.connect(addr, PORT);
                        socket.send(packet);
                    } catch (IOException e1) {
                    }
                }
            }
            if (socket != null) {
                socket.close();
            }

        }
    }
    while (false);
    return dev_info;
}

    /**
     * Sends one request, then appends each reply datagram to mFrameData until a receive times out,
     * so the call lasts at least 500 ms after the last reply. A datagram that would pass 512 KiB
     * ends collection without being copied. With no reply the result is an empty string. It
     * overwrites the frame buffer that Get1Frame fills.
     */
    public String GetApList() {
        String res = null;

        if (mSocketCmdUDP == null) {
            return res;
        }
        int nPayload = 0;
        try {
            mSocketCmdUDP.send(new DatagramPacket(BK_GET_APLIST, BK_GET_APLIST.length));
            while (true) {
                mSocketCmdUDP.receive(mPacketUDP);
                int length = mPacketUDP.getLength();
                if (length > FRAME_MAX_LENGTH - nPayload) {
                    break;
                }
                System.arraycopy(mChunkData, 0, mFrameData, nPayload, length);
                nPayload += length;
            }
        } catch (IOException e) {
        }

        try {
            res = new String(mFrameData, 0, nPayload, "UTF-8");
        } catch (IOException e) {
        }

        return res;
    }

    /**
     * Byte 3 is 1 when has_pass and 0 otherwise; the ssid bytes and a trailing zero follow. true
     * only means the datagram was sent; no reply is read.
     */
    public boolean ConnectAP(@NonNull String ssid, boolean has_pass) {
        if (mSocketCmdUDP == null) {
            return false;
        }
        int length = ssid.getBytes().length;
        byte[] payload = new byte[BK_CONNECT_AP.length + length + 1];
        System.arraycopy(BK_CONNECT_AP, 0, payload, 0, BK_CONNECT_AP.length);
        if (!has_pass) {
            payload[3] = 0;
        }
        System.arraycopy(ssid.getBytes(), 0, payload, BK_CONNECT_AP.length, length);
        try {
            mSocketCmdUDP.send(new DatagramPacket(payload, payload.length));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The payload is the header, then the ssid bytes, then a trailing zero, sent without waiting
     * for a reply.
     */
    public void ForgetAP(@NonNull String ssid) {
        if (mSocketCmdUDP != null) {
            int length = ssid.getBytes().length;
            byte[] payload = new byte[BK_FORGET_AP.length + length + 1];
            System.arraycopy(BK_FORGET_AP, 0, payload, 0, BK_FORGET_AP.length);
            System.arraycopy(ssid.getBytes(), 0, payload, BK_FORGET_AP.length, length);
            try {
                mSocketCmdUDP.send(new DatagramPacket(payload, payload.length));
            } catch (IOException e) {
            }
        }
    }

    public void UpdateBoardInfo(@NonNull String payload) {
        if (mSocketCmdUDP != null) {
            int length = payload.getBytes().length;
            byte[] newPayload = new byte[BK_START_CONF.length + length + 1];
            System.arraycopy(BK_START_CONF, 0, newPayload, 0, BK_START_CONF.length);
            System.arraycopy(payload.getBytes(), 0, newPayload, BK_START_CONF.length, length);
            try {
                // Only the copy gets 2, so StartScan still sends BK_START_CONF with 1.
                newPayload[3] = 2;
                mSocketCmdUDP.send(new DatagramPacket(newPayload, newPayload.length));
            } catch (IOException e) {
            }
        }
    }

    /**
     * One request and one reply datagram of up to 4096 bytes, decoded as UTF-8. Returns null if
     * the send fails or no reply arrives within 500 ms.
     */
    public String GetConnectedAP() {
        String res = null;
        if (mSocketCmdUDP == null) {
            return res;
        }
        try {
            mSocketCmdUDP.send(new DatagramPacket(BK_GET_CONNECTED_AP, BK_GET_CONNECTED_AP.length));
            mSocketCmdUDP.receive(mPacketUDP);
            res = new String(mChunkData, 0, mPacketUDP.getLength(), "UTF-8");
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Works like GetConnectedAP, with its own request header.
     */
    public String GetSelfAP() {
        String res = null;
        if (mSocketCmdUDP == null) {
            return res;
        }
        try {
            mSocketCmdUDP.send(new DatagramPacket(BK_GET_SELF_AP, BK_GET_SELF_AP.length));
            mSocketCmdUDP.receive(mPacketUDP);
            res = new String(mChunkData, 0, mPacketUDP.getLength(), "UTF-8");
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Byte 2 is 1 only when on is 1; every other value sends the array with 0.
     */
    public void ToggleAngle(byte on) {
        if (mSocketSnsUDP == null) {
            return;
        }
        try {
            if (on == 1) {
                byte[] payload = new byte[BK_TOGGLE_ANGLE.length];
                System.arraycopy(BK_TOGGLE_ANGLE, 0, payload, 0, BK_TOGGLE_ANGLE.length);
                payload[2] = 1;
                mSocketSnsUDP.send(new DatagramPacket(payload, payload.length));
            } else {
                mSocketSnsUDP.send(new DatagramPacket(BK_TOGGLE_ANGLE, BK_TOGGLE_ANGLE.length));
            }
        } catch (IOException e) {
        }
    }

    /**
     * Sends nothing and waits up to 500 ms for the next datagram on the sensor socket. The
     * datagram becomes big-endian shorts: 12 bytes give 6 values, and an odd last byte is dropped.
     * Returns null with no socket or no datagram.
     */
    public short[] GetAngle() {
        short[] res = null;
        if (mSocketSnsUDP == null) {
            return res;
        }
        try {
            mSocketSnsUDP.receive(mPacketUDP);
        } catch (IOException e) {
            return res;
        }
        return ByteArray2ShortArray(mPacketUDP.getData(), mPacketUDP.getLength());
    }

    /**
     * Returns -1 with no command socket or a reply shorter than 4 bytes, and 0 when the send or
     * receive fails. Otherwise it returns the first 4 reply bytes as a big-endian int, so 00 00 01
     * 02 gives 258.
     */
    public int GetBatteryVoltage() {
        int res = -1;
        if (mSocketCmdUDP != null) {
            try {
                mSocketCmdUDP.send(new DatagramPacket(BK_GET_BAT_VOLTAGE, BK_GET_BAT_VOLTAGE.length));
                mSocketCmdUDP.receive(mPacketUDP);
                if (mPacketUDP.getLength() > 3) {
                    res = ByteArray2IntArray(mPacketUDP.getData(), mPacketUDP.getLength())[0];
                }
            } catch (IOException e) {
                res = 0;
            }
        }
        return res;
    }

    /**
     * Byte 2 carries type. For 0 the constant already has that byte, so it is sent as is; other
     * values go in a copy.
     */
    public void SetCameraEffect(byte type) {
        if (mSocketCmdUDP != null) {
            try {
                if (type == 0) {
                    mSocketCmdUDP.send(new DatagramPacket(BK_SET_CAM_EFFECT, BK_SET_CAM_EFFECT.length));
                } else {
                    byte[] payload = new byte[BK_SET_CAM_EFFECT.length];
                    System.arraycopy(BK_SET_CAM_EFFECT, 0, payload, 0, BK_SET_CAM_EFFECT.length);
                    payload[2] = type;
                    mSocketCmdUDP.send(new DatagramPacket(payload, payload.length));
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns -1 for an out-of-range level, with no command socket, or when the send or the reply
     * wait fails. Since -1 is also an accepted level, a -1 result can't tell success from failure
     * for it. Otherwise the level is echoed: 50 sends {'f', '<', 50} and returns 50.
     */
    public byte SetCameraBrightness(byte level) {
        byte res = -1;
        // Accepts -2, -1 and 0 - 100; for -2 the device's reply is returned
        if (mSocketCmdUDP != null && ((level <= -1 && level >= -2) || (level >= 0 && level <= 100))) {
            try {
                byte[] payload = new byte[BK_SET_CAM_BRIGHTNESS.length];
                System.arraycopy(BK_SET_CAM_BRIGHTNESS, 0, payload, 0, BK_SET_CAM_BRIGHTNESS.length);
                payload[2] = level;
                mSocketCmdUDP.send(new DatagramPacket(payload, payload.length));
                // Waits up to 500 ms for a reply and returns its first byte, or -2 if the reply is
                // empty.
                if (level == (byte) -2) {
                    mSocketCmdUDP.receive(mPacketUDP);
                    if (mPacketUDP.getLength() > 0) {
                        res = mPacketUDP.getData()[0];
                    } else {
                        res = level;
                    }
                } else {
                    res = level;
                }
            } catch (IOException e) {
            }
        }
        return res;
    }

    /**
     * Fire and forget: no reply is read, and send errors are ignored.
     */
    public void StartAP() {
        if (mSocketCmdUDP != null) {
            try {
                mSocketCmdUDP.send(new DatagramPacket(BK_START_AP, BK_START_AP.length));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Fire and forget like StartAP.
     */
    public void Reboot() {
        if (mSocketCmdUDP != null) {
            try {
                mSocketCmdUDP.send(new DatagramPacket(BK_REBOOT, BK_REBOOT.length));
            } catch (IOException e) {
            }
        }
    }

    /**
     * The checks only skip writing a zero over a byte that is already zero, so bytes 2 and 3
     * always equal channel and level. Channel 1 with level 0 sends {'f', '?', 1, 0}.
     */
    public void TriggerLed(byte channel, byte level) {
        if (mSocketCmdUDP != null) {
            try {
                byte[] payload = new byte[BK_TRIGGER_LED.length];
                System.arraycopy(BK_TRIGGER_LED, 0, payload, 0, BK_TRIGGER_LED.length);
                if (channel != (byte) 0) {
                    payload[2] = channel;
                }
                if (level != (byte) 0) {
                    payload[3] = level;
                }
                mSocketCmdUDP.send(new DatagramPacket(payload, payload.length));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads length bytes from index 0 in ByteBuffer's default big-endian order. The capacity is
     * length / 2, rounded down.
     */
    private short[] ByteArray2ShortArray(byte[] bArray, int length) {
        ShortBuffer sBuffer = ByteBuffer.wrap(bArray, 0, length).asShortBuffer();
        short[] sArray = new short[sBuffer.capacity()];
        sBuffer.get(sArray);
        return sArray;
    }

    /**
     * Big-endian, length / 4 values: a 6-byte reply gives one int and drops the last 2 bytes.
     */
    private int[] ByteArray2IntArray(byte[] bArray, int length) {
        IntBuffer intBuf = ByteBuffer.wrap(bArray, 0, length).asIntBuffer();
        int[] intArray = new int[intBuf.capacity()];
        intBuf.get(intArray);
        return intArray;
    }

    @Nullable
    static String getBroadcastIP() throws SocketException {
        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        while (ifaces.hasMoreElements()) {
            NetworkInterface iface = ifaces.nextElement();
            if (iface.isLoopback()) {
                continue;
            }
            for (InterfaceAddress ifaceAddr : iface.getInterfaceAddresses()) {
                InetAddress broadcast = ifaceAddr.getBroadcast();
                if (broadcast != null) {
                    return broadcast.toString().substring(1);
                }
            }
        }
        return "255.255.255.255";
    }

    /**
     * Finds the first place in buffer[offset, offset + max_length) where sequence appears whole,
     * and returns the index just past it, or -1. For buffer FF D8 00, offset 0 and sequence FF D8,
     * it returns 2.
     */
    private int getEndOfSeqeunce(byte[] buffer, int offset, int max_length, @NonNull byte[] sequence)
    {
        if (max_length < sequence.length) {
            return -1;
        }

        // The last start tried is offset + max_length - sequence.length, so comparisons never read
        // past the range.
        for (int seq_offset = offset; seq_offset < offset + max_length - sequence.length + 1; seq_offset++) {
            boolean match_found = true;
            for (int i = 0; i < sequence.length; i++) {
                if (buffer[seq_offset + i] != sequence[i]) {
                    match_found = false;
                    break;
                }
            }
            if (match_found) {
                return seq_offset + sequence.length;
            }
        }

        return -1;
    }

    /**
     * Returns the start index of the first match, or -1; for the example above it returns 0.
     */
    private int getStartOfSequence(byte[] buffer, int offset, int max_length, byte[] sequence)
    {
        int endOfSeq = getEndOfSeqeunce(buffer, offset, max_length, sequence);
        if (endOfSeq < 0) {
            return -1;
        }
        return endOfSeq - sequence.length;
    }

    /**
     * Reads one JPEG frame and decodes it. It returns null when streaming is off, without an image
     * link, on a single receive failure, or on a bad chunk header. The IOException is rethrown only
     * after more than 10 failures in a row.
     */
    public Bitmap Get1Frame() throws IOException {
        boolean gotEndOfFrame = false;
        boolean gotSOI = false;
        boolean gotEOF = false;
        // Index of the start marker in mFrameData, -1 until one is seen. For UDP it is 0, because
        // chunk 1's payload is placed at index 0.
        int startOfFrame = -1;
        int endOfFrame = -1;
        // In stream mode, the fill level of mFrameData since the read that found the start marker.
        // In UDP mode, the payload bytes received since chunk 1.
        int frameLength = 0;
        int frameIdx = -1;
        short frameId = -1;
        // Reads or datagrams taken in this call; UDP gives up after 64.
        short frame_count = 0;

        // Each pass takes one read or datagram. The loop ends when the end marker is found or
        // streaming is turned off.
        while (mStreaming.get() && !gotEndOfFrame) {
            int bytesRead = 0;

            try {
                if (in != null) {
                    // Network stream available, use that
                    bytesRead = this.read(mFrameData, frameLength, FRAME_MAX_LENGTH - frameLength);
                    if (bytesRead <= 0) { // the stream ended, or the frame buffer is full
                        throw new IOException("no bytes read");
                    }
                    frameIdx = -1;
                } else {
                    // Fallback to UDP
                    if (mSocketImgUDP == null) { // the setup failed: no image link
                        return null;
                    }
                    mSocketImgUDP.receive(mPacketUDP);
                    // Payload size after the 4-byte header. A datagram that is only a header is
                    // skipped without being counted.
                    bytesRead = mPacketUDP.getLength() - FRAME_HEAD_LENGTH;
                    if (bytesRead <= 0) {
                        continue;
                    }
                    frameIdx = mChunkData[2] & 0xFF;
                    Error_count = 0;//正常收包就让他清空0
                }
            } catch (IOException e) {
                // Only a successful UDP receive resets the counter. With a stream link, failures
                // add up across calls even when good reads come between them.
                Error_count++;
                System.out.println("Udp超时抛错！" + Error_count);
                if (Error_count > 10) {
                    Error_count = 0;
                    System.out.println("断开重新链接！");
                    // Rethrown on the 11th counted failure; the counter is reset first so the next
                    // call starts over.
                    throw e;
                }
                return null;
            }
            frame_count++;
            // UDP only: more than 64 datagrams for one frame, or a chunk index of 0, ends the
            // attempt.
            if (in == null && (frame_count > 64 || frameIdx < 1 || frameIdx > 255)) {
                Log.w(TAG, "Invalid frame header, idx: " + frameIdx + " frame_count: " + frame_count);
                // Something went wrong, give up on this frame
                return null;
            }

            if (!gotSOI) {
                if (in != null) {
                    // Searches only this read's bytes, which sit at index 0. If no marker appears,
                    // gotSOI stays false and the next read overwrites them.
                    startOfFrame = getStartOfSequence(mFrameData, 0, bytesRead, SOI_MARKER);
                } else if (mChunkData[2] == 0x01) {
                    frameId = (short) (mChunkData[0] & 0xFF);
                    startOfFrame = 0;
                }
                // Reset so the frame's count starts with the read or chunk that holds the start.
                frameLength = 0;
                gotSOI = startOfFrame >= 0;
            }
            if (gotSOI && !gotEOF) {
                if (in != null) {
                    // in the chunk with the start, the search begins at the start
                    int from = Math.max(frameLength, startOfFrame);
                    // Later reads search only their new bytes, from the old fill level; the result
                    // is the index just past FF D9.
                    endOfFrame = getEndOfSeqeunce(mFrameData, from, frameLength + bytesRead - from, EOF_MARKER);
                }
                else {
                    // The end is searched for only in the chunk whose byte 1 is 1.
                    if (mChunkData[1] == 0x01) {
                        // A closing chunk with another frame id abandons the frame; middle chunks
                        // are not checked for id.
                        if (frameId != (short) (mChunkData[0] & 0xFF)) {
                            return null;
                        }
                        endOfFrame = getEndOfSeqeunce(mChunkData, FRAME_HEAD_LENGTH, bytesRead, EOF_MARKER);
                        if (endOfFrame < 0) {
                            // With no marker in the closing chunk, the end is taken as all bytes
                            // received. The check before decoding then rejects the frame unless
                            // its last byte is D9.
                            endOfFrame = frameLength + bytesRead;
                        } else {
                            // Turns the chunk-relative index into a frame index. Example: two
                            // 1468-byte chunks, then a closing chunk whose marker ends at payload
                            // byte 500. The search returns 504, and 504 - 4 + 2936 = 3436.
                            endOfFrame = endOfFrame - FRAME_HEAD_LENGTH + frameLength;
                        }
                    }
                    // Chunks are placed by their index, 1468 bytes apart
                    System.arraycopy(mChunkData, FRAME_HEAD_LENGTH, mFrameData, (frameIdx - 1) * 1468, bytesRead);
                }
                // A -1 from the search is below any start, so gotEOF stays false until a marker is
                // found.
                gotEOF = endOfFrame > startOfFrame;
            }

            if (gotSOI) {
                gotEndOfFrame = gotEOF;
                // Bytes count toward the frame only once a start is known.
                frameLength += bytesRead;
            }
        }

        // Turning streaming off mid-frame returns null instead of a partial image.
        if (!mStreaming.get()) {
            return null;
        }
        Bitmap bm = null;
        // Checks the D8 and D9 bytes at both ends, so a UDP frame whose end was inferred without a
        // marker is not decoded. BitmapFactory can still return null for bytes it can't decode.
        if (mFrameData[startOfFrame + 1] == SOI_MARKER[1] && mFrameData[endOfFrame - 1] == EOF_MARKER[1]) {
            bm = BitmapFactory.decodeByteArray(mFrameData, startOfFrame, endOfFrame - startOfFrame);
        }

        // Bytes after the end marker in the last read are not carried to the next call, which
        // fills from index 0 again.
        return bm;
    }
}
