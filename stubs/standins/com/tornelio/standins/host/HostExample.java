// The start command's host example (a stand-in for the host app, run by Robolectric inside the
// network namespace): starts the camera, sign-in, update and host stand-ins, points the plug-in at
// them, starts MainActivity with the host's extras, runs the main looper for -Dseconds, prints once a
// second what the screen shows (or once that the plug-in closed) and saves a PNG screenshot at the
// end. The plug-in's storage (config.ini) is kept in -Dstorage between runs, as a phone keeps it. The
// person's one answer is the privacy consent asked at a first start (-Dconsent=agree or refuse).
package com.tornelio.standins.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tornelio.plugin.MainActivity;
import com.tornelio.plugin.R;
import com.tornelio.standins.camera.CameraStandIn;
import com.tornelio.standins.signin.SignInStandIn;
import com.tornelio.standins.update.UpdateServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, where the layout is meant to work
public class HostExample {
    @Test
    public void run() throws Exception {
        File frames = new File(System.getProperty("frames", "frames"));
        int seconds = Integer.getInteger("seconds", 20);
        File storage = new File(System.getProperty("storage", "target/host-storage"));
        CameraStandIn camera = new CameraStandIn("10.58.0.1", frames);
        camera.start();
        SignInStandIn signIn = new SignInStandIn();
        signIn.start(0);
        UpdateServerStandIn update = new UpdateServerStandIn(frames);
        update.start(0);
        System.setProperty("plugin.api1", signIn.baseUrl(1));
        System.setProperty("plugin.api2", signIn.baseUrl(2));
        System.setProperty("plugin.update", update.baseUrl());
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        copy(storage, cache);

        Host host = new Host();
        MainActivity main = host.start();
        boolean closed = false;
        for (int s = 1; s <= seconds; s++) {
            answerConsent(main);
            host.run(1000);
            if (!main.isFinishing()) {
                System.out.println(s + " s  title: " + text(main, R.id.tv_appName) + "  status: " + text(main, R.id.bu_staut)
                        + "  battery: " + text(main, R.id.tv_Battery) + "  record time: " + text(main, R.id.txt_Main_RecordTime));
            } else if (!closed) {
                System.out.println(s + " s  the plug-in closed");
                closed = true;
            }
        }
        System.out.println("signed in to server 1: " + signIn.isSignedIn(1, null) + ", server 2: " + signIn.isSignedIn(2, null)
                + "; host's device: " + host.service.devices);
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/host-example.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        copy(cache, storage);
        camera.stop();
        signIn.stop();
        update.stop();
    }

    /** The person's answer to the privacy consent, when the plug-in asks it. */
    private static void answerConsent(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.dlg_sure) != null) {
                String answer = System.getProperty("consent", "agree");
                System.out.println("privacy consent asked; the person answers: " + answer);
                f.getView().findViewById("agree".equals(answer) ? R.id.dlg_sure : R.id.dlg_cancel).performClick();
            }
        }
    }

    private static String text(MainActivity main, int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        to.mkdirs();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
