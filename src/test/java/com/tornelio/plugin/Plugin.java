package com.tornelio.plugin;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.standins.camera.CameraStandIn;
import com.tornelio.standins.host.Host;
import com.tornelio.standins.signin.SignInStandIn;
import com.tornelio.standins.update.UpdateServerStandIn;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What a test of a job starts with (a JUnit rule every test class holds, so that the addresses are
 * set before the plug-in's classes load): the sign-in and update stand-ins, once for the JVM, the
 * cameras a test starts, and the host that starts the plug-in; everything is stopped after the test.
 */
public class Plugin extends ExternalResource {
    /**
     * The servers start once when the class loads and are kept for every later test in the JVM.
     */
    static final SignInStandIn signIn = new SignInStandIn();
    static final UpdateServerStandIn update;
    static final File updateFolder;

    static {
        try {
            updateFolder = java.nio.file.Files.createTempDirectory("update").toFile();
            update = new UpdateServerStandIn(updateFolder);
            // Port 0 takes any free port; the real addresses come from baseUrl afterwards.
            signIn.start(0);
            update.start(0);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new ExceptionInInitializerError(e);
        }
        // The addresses are published only after both servers are up, so they carry the ports
        // actually bound.
        System.setProperty("plugin.api1", signIn.baseUrl(1));
        System.setProperty("plugin.api2", signIn.baseUrl(2));
        System.setProperty("plugin.update", update.baseUrl());
    }

    public final TemporaryFolder folder = new TemporaryFolder();
    public final Host host = new Host();
    public final List<CameraStandIn> cameras = new ArrayList<>();
    public MainActivity main;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // a new process starts with no camera known to the scan and none in use
        java.lang.reflect.Field devInfo = com.tornelio.libbb.BebirdTube.class.getDeclaredField("dev_info");
        devInfo.setAccessible(true);
        ((java.util.Map<?, ?>) devInfo.get(null)).clear();
        Configs.udpConnectIp = "";
    }

    @Override
    protected void after() {
        for (CameraStandIn camera : cameras) {
            try {
                camera.stop();
            } catch (Exception e) {
                // A camera that fails to stop fails the test instead of being left running.
                throw new IllegalStateException(e);
            }
        }
        // The stream is static and would otherwise outlive the test.
        if (Configs.mStreamSelf != null) {
            Configs.mStreamSelf.destroy();
        }
        folder.delete();
    }

    /** Starts a camera on address (10.58.0.1 or .2) streaming small frames of one colour. */
    public CameraStandIn camera(String address, Color colour) throws IOException {
        File frames = folder.newFolder();
        // Three 64x48 frames filled with the one colour, so any pixel shows which camera is in
        // view.
        for (int i = 0; i < 3; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, 64, 48);
            ImageIO.write(image, "jpg", new File(frames, "f" + i + ".jpg"));
        }
        CameraStandIn camera = new CameraStandIn(address, frames);
        camera.start();
        cameras.add(camera);
        return camera;
    }

    /** The host starts MainActivity; the person agrees to the privacy consent if it is asked. */
    public MainActivity start() {
        main = host.start();
        View agree = dialogButton(R.id.dlg_sure);
        // The consent dialog may not be shown, e.g. when it was already agreed to.
        if (agree != null) {
            agree.performClick();
        }
        host.run(200);
        return main;
    }

    /** Starts the plug-in with a camera and runs until its picture shows. */
    public MainActivity startConnected() throws IOException {
        camera("10.58.0.1", Color.RED);
        start();
        waitFor(this::showsPicture, 10000);
        return main;
    }

    /** Whether the live picture has a frame to show. */
    public boolean showsPicture() {
        return main.findViewById(R.id.mSurfaceView) != null
                && ((com.sydevo.SurfaceView) main.findViewById(R.id.mSurfaceView)).getBitmap() != null;
    }

    /** A button of the dialog shown on MainActivity, or null. */
    public View dialogButton(int id) {
        // Pending tasks run first, so a dialog shown after start is already attached.
        host.run(0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or ms pass; says whether it held. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is tested before the deadline, so a condition that holds at the last check
        // still counts as met.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.run(50);
        }
        return true;
    }

    public String text(int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }
}
