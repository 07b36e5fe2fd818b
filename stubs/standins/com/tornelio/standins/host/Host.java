// Stand-in for the smart-home host app (the program that loads the plug-in is not rebuilt): under
// Robolectric it plays the host's and Android's part that Robolectric leaves to the caller. It starts
// MainActivity with the host's extras, starts the screens and the service the code asks for, answers
// the bind of the host's remote-control service with HostServiceStandIn, tells the fake storage its
// size and the fake MediaPlayer what a video or sound file is, and runs the main looper.
package com.tornelio.standins.host;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.tornelio.plugin.MainActivity;

import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.io.NIOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final String ACCESS_ID = "access-1", DEVICE_ID = "device-1";
    public static final String[] ROOMS = {"Living room", "Bedroom", "Kitchen", "Study", "Bathroom",
            "Dining room", "Balcony", "Hall", "Garage", "Garden", "Kids' room", "Guest room", "Office",
            "Storage"};

    public final HostServiceStandIn service = new HostServiceStandIn(DEVICE_ID, "Ear camera", ROOMS[0]);
    /** Every screen started so far, MainActivity first. */
    public final List<Activity> screens = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();

    /** The extras the host starts MainActivity with. */
    public static Intent extras() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, MainActivity.class)
                .putExtra("accessId", ACCESS_ID).putExtra("deviceId", DEVICE_ID)
                .putExtra("deviceName", "Ear camera").putExtra("deviceRoomName", ROOMS[0])
                .putExtra("roomList", ROOMS).putExtra("devMac", "02:58:00:00:00:01")
                .putExtra("sdkVersion", "11.0.0.349");
    }

    /** Starts MainActivity as the host does, after setting up storage, media and the host service. */
    public MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage sizes here are fixed at 1 << 20 blocks, with 1 << 19 free and 1 << 19 available,
        // whatever the disk holds; on a phone StatFs reports the real storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(app, "com.huawei.smarthome.plugin.communicate.HostRemoteControlService"),
                new ComponentName(app, "com.huawei.smarthome.plugin.communicate.HostRemoteControlService"),
                service);
        // a phone has been up a while, so a message sent for a fixed early uptime is handled at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, extras()).setup().get();
        screens.add(main);
        return main;
    }

    /** Runs the main looper for about ms of real time, the fake clock following it. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the screens and services the code has asked for since the last call, and takes each
     * finished screen through the pause, stop and destroy that it has not had yet, and removes its
     * window, as Android does.
     */
    @SuppressWarnings("unchecked")
    public void follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                services.add(Robolectric.buildService(cls, i).create().get());
            } catch (ClassNotFoundException e) {
                // the host's own service, bound through the registration in start()
            }
        }
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null) {
                continue; // a system screen (Wi-Fi settings, uninstall prompt): nothing to start here
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
                screens.add(Robolectric.buildActivity(cls, i).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        for (Activity a : screens) {
            if (a.isFinishing() && !a.isDestroyed()) {
                Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(a);
                if (stage == Stage.RESUMED) {
                    in.callActivityOnPause(a);
                }
                if (stage != Stage.STOPPED) {
                    in.callActivityOnStop(a);
                }
                in.callActivityOnDestroy(a);
                a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest screen started of that class, or null. */
    public <T extends Activity> T screen(Class<T> cls) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (cls.isInstance(screens.get(i))) {
                return cls.cast(screens.get(i));
            }
        }
        return null;
    }

    /** What Android's media framework would tell of a file: an MP4's or a WAV's real duration. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path;
        try {
            java.lang.reflect.Field name = DataSource.class.getDeclaredField("dataSource"); // kept private by DataSource
            name.setAccessible(true);
            path = String.valueOf(name.get(source)).replaceFirst("^file:(//)?", "");
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (path.startsWith("android.resource://")) { // a raw resource, as MediaPlayer.create(context, id) names it
            // A raw resource is always read as a WAV here, while Android plays any supported
            // format from a raw resource.
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            return wavInfo(RuntimeEnvironment.getApplication().getResources().openRawResource(id));
        }
        // Only an MP4 with a video track gets a duration here. Any other file, or one that fails
        // to read, gives null, whereas Android's MediaPlayer also times audio-only files.
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(path)))) {
            double seconds = demuxer.getVideoTrack().getMeta().getTotalDuration();
            return new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A WAV's duration: its data chunk's size over the byte rate of its fmt chunk. */
    private static ShadowMediaPlayer.MediaInfo wavInfo(InputStream file) {
        try (DataInputStream in = new DataInputStream(file)) {
            in.skipBytes(12); // "RIFF", the size and "WAVE"
            long byteRate = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("data")) {
                    return new ShadowMediaPlayer.MediaInfo((int) (size * 1000L / byteRate), 0);
                }
                if (chunk.equals("fmt ")) {
                    in.skipBytes(4);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                    size -= 8;
                }
                in.skipBytes(size + (size & 1));
            }
        } catch (IOException | ArithmeticException e) {
            return null;
        }
    }
}
