/*
 * Robolectric tests of the main screen, driven through the Plugin rule and its cameras, which
 * record in received each command they get. They cover the privacy consent, finding a camera and
 * showing its name, the live picture (turning, zoom, mirroring), the status and battery display,
 * and taking photos and videos, including refusal when storage is low. Colours are read with
 * name(), and seen() maps a point of an unturned 1X frame to where it shows on screen. Free
 * storage is set with Robolectric's ShadowStatFs, and the consent status is written to config.ini
 * in the external cache folder before a start.
 */
package com.tornelio.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.comm.FileHelper;
import com.comm.IniHelper;
import com.config.Media;
import com.tornelio.libbb.StreamSelf;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.questionSuper.util.HawkUtil;
import com.tornelio.standins.camera.CameraStandIn;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Plugin plugin = new Plugin();

    /** The plug-in's process starts knowing no camera (the scan's list is a process static). */

    // A camera answers in the privacy tests too: without one the start keeps scanning after the test.
    @Test
    public void asksPrivacyConsentAtFirstStart() throws Exception {
        plugin.camera("10.58.0.1", Color.RED);
        // host.start is used directly, without plugin.start, so the consent dialog is still
        // showing.
        plugin.main = plugin.host.start();
        View agree = plugin.dialogButton(R.id.dlg_sure);
        assertNotNull(agree);
        // Until the person agrees, no permission is asked and no token is stored.
        plugin.host.run(1000);
        assertNull(shadowOf(plugin.main).getLastRequestedPermission());
        assertTrue(TextUtils.isEmpty(HawkUtil.getToken2()));
        agree.performClick();
        // Agreeing stores status "0"; after it, a token appears and permission request code 100 is
        // made.
        assertEquals("0", Configs.getServerStatus());
        assertTrue(plugin.waitFor(() -> !TextUtils.isEmpty(HawkUtil.getToken2()), 10000));
        assertEquals(100, shadowOf(plugin.main).getLastRequestedPermission().requestCode);
        plugin.main.onRequestPermissionsResult(100, new String[0], new int[0]); // the person cancels the request
        leave();
        // A second start with the status stored must not ask again.
        plugin.main = plugin.host.start();
        assertNull(plugin.dialogButton(R.id.dlg_sure));
    }

    /** Asked while the status is "" or "1" (withdrawn), refusing closes; other values go on. */
    @Test
    public void privacyConsentFollowsTheStoredStatus() throws Exception {
        CameraStandIn camera = plugin.camera("10.58.0.1", Color.RED);
        // The status is written before the start, which reads it.
        status("1");
        plugin.main = plugin.host.start();
        plugin.dialogButton(R.id.dlg_cancel).performClick();
        plugin.host.run(200);
        assertTrue(plugin.main.isFinishing());
        assertEquals("1", Configs.getServerStatus());
        // the scan that found the camera before the refusal starts nothing
        int seen = camera.received.size();
        // In 4 s with no new commands, the camera's count must not grow.
        plugin.host.run(4000);
        assertEquals(seen, camera.received.size());
        // Status "2" is neither "" nor "1", so there is no dialog, permission is asked, and the
        // picture shows.
        status("2");
        plugin.main = plugin.host.start();
        assertNull(plugin.dialogButton(R.id.dlg_sure));
        plugin.host.run(500);
        assertNotNull(shadowOf(plugin.main).getLastRequestedPermission());
        assertTrue(plugin.waitFor(plugin::showsPicture, 10000));
    }

    @Test
    public void findsAndConnectsTheCamera() throws Exception {
        CameraStandIn camera = plugin.camera("10.58.0.1", Color.RED);
        // The model and MAC are set before the start, so the scan reports them.
        camera.model = "EC-7000M-PRO";
        camera.mac = "02:58:00:00:00:77";
        plugin.start();
        String title = plugin.main.getString(R.string.app_name) + "EC-7000M-PRO";
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_appName).equals(title), 10000));
        // one line (cut at its end when too long), not wrapped at the space
        plugin.host.run(100);
        android.text.Layout shown = ((TextView) plugin.main.findViewById(R.id.tv_appName)).getLayout();
        assertEquals(1, shown.getLineCount());
        assertEquals(title.length(), shown.getLineEnd(0));
        assertEquals(camera.mac, Configs.driveInfo.getMAC());
        // The MAC is kept both in driveInfo and under DriveMac in the setting section of
        // config.ini.
        assertEquals(camera.mac, IniHelper.getConfig(Configs.sdcard_cache_path + "config.ini", "DriveMac", "setting"));
        assertTrue(plugin.waitFor(() -> camera.received.contains("start video"), 5000));
    }

    @Test
    public void showsTheLivePictureTurnedByTheAngleSensor() throws Exception {
        CameraStandIn camera = startWithTwoColourCamera();
        // The view's bitmap holds the frame unturned: red at x 16, blue at x 48.
        Bitmap frame = ((com.sydevo.SurfaceView) plugin.main.findViewById(R.id.mSurfaceView)).getBitmap();
        assertEquals("red", name(frame.getPixel(16, 24)));
        assertEquals("blue", name(frame.getPixel(48, 24)));
        assertTrue(plugin.waitFor(() -> seen(16, 24).equals("red") && seen(48, 24).equals("blue"), 5000));
        camera.angle = 90;
        // After a 90° turn, the frame's left half shows near the top and its right half near the
        // bottom.
        assertTrue(plugin.waitFor(() -> seen(32, 8).equals("red") && seen(32, 40).equals("blue"), 5000));
    }

    @Test
    public void showsStatusAndBattery() throws Exception {
        // No camera yet: the gallery button is dimmed, the status shows its default text, and
        // taking a photo and the lock cannot be clicked.
        plugin.start();
        View photo = plugin.main.findViewById(R.id.iv_Main_TakePhoto);
        View gallery = plugin.main.findViewById(R.id.bu_image_libs);
        assertTrue(plugin.waitFor(() -> gallery.getAlpha() < 0.5f, 10000));
        assertEquals(plugin.main.getString(R.string.bu_staut), plugin.text(R.id.bu_staut));
        assertEquals(View.VISIBLE, plugin.main.findViewById(R.id.tv_about_drive).getVisibility());
        assertFalse(photo.isClickable() || plugin.main.findViewById(R.id.bu_lock).isClickable());
        // Adding a camera afterwards must bring the connected status, a clickable photo button and
        // a fully opaque gallery button.
        CameraStandIn camera = plugin.camera("10.58.0.1", Color.RED);
        camera.charging = true;
        camera.battery = 99;
        battery(99, true, 5);
        assertEquals(plugin.main.getString(R.string.stuat_connected), plugin.text(R.id.bu_staut));
        assertTrue(photo.isClickable() && gallery.getAlpha() == 1f);
    }

    /** Charge state 3 (charged), 2 (charging) and 1 (battery), and the icon thresholds. */
    @Test
    public void decodesTheBatteryReport() throws Exception {
        plugin.startConnected();
        CameraStandIn camera = plugin.cameras.get(0);
        camera.charging = true;
        // Charging at 100 counts as charged, with no charging mark; at 99 the mark shows.
        camera.battery = 100;
        battery(100, false, 5);
        camera.battery = 99;
        battery(99, true, 5);
        camera.charging = false;
        // Each pair is a level the camera reports and the battery icon folder expected for it.
        int[][] icons = {{85, 5}, {84, 4}, {78, 3}, {50, 2}, {38, 1}, {22, 0}, {2, 6}};
        for (int[] icon : icons) {
            camera.battery = icon[0];
            battery(icon[0], false, icon[1]);
        }
    }

    /** Rises on battery and falls while charging wait 5 readings; 11 zero readings clear the status. */
    @Test
    public void holdsBackJumpsAndClearsAfterZeroReadings() throws Exception {
        plugin.startConnected();
        CameraStandIn camera = plugin.cameras.get(0);
        camera.battery = 30;
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).equals("30%"), 15000));
        // Counts the requests made between the change and its display, to show the new value is
        // held back.
        int asked = asked(camera);
        camera.battery = 40;
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).equals("40%"), 15000));
        assertTrue(asked(camera) - asked >= 4);
        camera.charging = true;
        asked = asked(camera);
        camera.battery = 20;
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).equals("20%"), 15000));
        assertTrue(asked(camera) - asked >= 4);
        asked = asked(camera);
        camera.battery = 0;
        // Waits up to 20 s, since at least 10 more zero readings are needed before the level
        // clears.
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).isEmpty(), 20000));
        assertTrue(asked(camera) - asked >= 10);
        assertEquals(plugin.main.getString(R.string.bu_staut), plugin.text(R.id.bu_staut));
        assertEquals(View.INVISIBLE, plugin.main.findViewById(R.id.im_lightAndBlack).getVisibility());
    }

    @Test
    public void takesAPhoto() throws Exception {
        plugin.startConnected();
        // The camera sends red frames, so the saved photo must be red at (10, 10).
        plugin.main.findViewById(R.id.iv_Main_TakePhoto).performClick();
        String saved = plugin.main.getString(R.string.careaFileSecss);
        assertTrue(plugin.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 5000));
        File[] photos = files("Photos", ".jpg");
        assertEquals(1, photos.length);
        // The name must be 14 digits plus .jpg.
        assertTrue(photos[0].getName().matches("\\d{14}\\.jpg"));
        assertEquals("red", name(BitmapFactory.decodeFile(photos[0].getPath()).getPixel(10, 10)));
        // the shutter click was played
        java.lang.reflect.Field media = StreamSelf.class.getDeclaredField("mMedia"), player = Media.class.getDeclaredField("mpShtter");
        media.setAccessible(true);
        player.setAccessible(true);
        ShadowMediaPlayer.State state = shadowOf((MediaPlayer) player.get(media.get(Configs.mStreamSelf))).getState();
        // Either state is accepted, since the short sound may already have ended by the time of
        // the check.
        assertTrue(state.toString(), state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // a photo that can't be written (a file stands where its folder goes) is not called saved
        ShadowToast.reset();
        // Deletes the photo and the Photos folder, then creates a plain file with the folder's
        // name.
        assertTrue(photos[0].delete() && photos[0].getParentFile().delete() && photos[0].getParentFile().createNewFile());
        plugin.main.findViewById(R.id.iv_Main_TakePhoto).performClick();
        // waitFor must return false: no success toast within 3 s.
        assertFalse(plugin.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    /** Photos need more than 100 MiB free, videos more than 300 MiB. */
    @Test
    public void refusesPhotoAndVideoWhenStorageIsLow() throws Exception {
        plugin.startConnected();
        String full = plugin.main.getString(R.string.SD_card_full);
        // Exactly 100 MiB is refused and 101 MiB is accepted, so a photo needs strictly more than
        // 100 MiB.
        free(100);
        plugin.main.findViewById(R.id.iv_Main_TakePhoto).performClick();
        plugin.host.run(500);
        assertEquals(full, ShadowToast.getTextOfLatestToast());
        assertEquals(0, files("Photos", ".jpg").length);
        free(101);
        plugin.main.findViewById(R.id.iv_Main_TakePhoto).performClick();
        assertTrue(plugin.waitFor(() -> files("Photos", ".jpg").length == 1, 5000));
        // 300 MiB is not enough for a video: it must not start, the REC label stays hidden and no
        // file is made.
        free(300);
        plugin.main.findViewById(R.id.iv_Main_TakeVideo).performClick();
        plugin.host.run(500);
        assertEquals(full, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, plugin.main.findViewById(R.id.lab_rec).getVisibility());
        assertEquals(0, files("Videos", ".mp4").length);
    }

    @Test
    public void recordsAVideo() throws Exception {
        plugin.startConnected();
        View record = plugin.main.findViewById(R.id.iv_Main_TakeVideo);
        View rec = plugin.main.findViewById(R.id.lab_rec);
        record.performClick();
        // The REC label shows and the timer reaches 2 s while recording.
        assertTrue(plugin.waitFor(() -> rec.getVisibility() == View.VISIBLE
                && plugin.text(R.id.txt_Main_RecordTime).equals("00:00:02"), 10000));
        assertEquals(plugin.main.getString(R.string.recording), plugin.text(R.id.bu_staut));
        record.performClick();
        String saved = plugin.main.getString(R.string.saveedVidoe);
        assertTrue(plugin.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.INVISIBLE, rec.getVisibility());
        File[] videos = files("Videos", ".mp4");
        assertEquals(1, videos.length);
        // The file must have a moov box and at least one frame, with its JPEG thumbnail beside it.
        assertTrue(frames(videos[0]) > 0);
        assertTrue(new File(videos[0].getPath().replace(".mp4", ".jpg")).exists());
        // leaving the screen while recording stops it too
        record.performClick();
        assertTrue(plugin.waitFor(() -> rec.getVisibility() == View.VISIBLE
                && plugin.text(R.id.txt_Main_RecordTime).equals("00:00:01"), 10000));
        int toasts = ShadowToast.shownToastCount();
        // Pausing and stopping while recording must stop the recording and save it, with the same
        // toast as stopping by hand.
        leave();
        assertTrue(plugin.waitFor(() -> ShadowToast.shownToastCount() > toasts && rec.getVisibility() == View.INVISIBLE, 5000));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        videos = files("Videos", ".mp4");
        assertEquals(2, videos.length);
        assertTrue(frames(videos[0]) > 0 && frames(videos[1]) > 0);
    }

    @Test
    public void zoomsThePicture() throws Exception {
        startWithTwoColourCamera();
        // At 1X the green band at the frame's left edge shows at x 2.
        assertTrue(plugin.waitFor(() -> seen(2, 24).equals("green"), 5000));
        plugin.main.findViewById(R.id.bu_zoop).performClick();
        plugin.dialogButton(R.id.bu_zoop_5).performClick();
        plugin.host.run(200);
        assertEquals("5X", plugin.text(R.id.tv_zoop));
        assertEquals("5X", plugin.text(R.id.tv_zoom_on));
        // At 5X, seen's 1X point for x 2 now shows frame x 32 + (2 − 32) / 5 = 26, which lies in
        // the red half.
        assertTrue(plugin.waitFor(() -> seen(2, 24).equals("red"), 5000));
    }

    @Test
    public void picksLeftOrRightEar() throws Exception {
        startWithTwoColourCamera();
        // at start the picture is not mirrored: the right ear
        assertTrue(plugin.waitFor(() -> seen(16, 24).equals("red"), 5000));
        assertEquals(plugin.main.getString(R.string.tv_right), plugin.text(R.id.tv_left_or_right));
        plugin.main.findViewById(R.id.ly_life_or_right).performClick();
        plugin.dialogButton(R.id.dlg_bu_left).performClick();
        plugin.host.run(200);
        assertEquals(plugin.main.getString(R.string.tv_left), plugin.text(R.id.tv_left_or_right));
        // Choosing left mirrors the picture: blue at the left, red at the right.
        assertTrue(plugin.waitFor(() -> seen(16, 24).equals("blue") && seen(48, 24).equals("red"), 5000));
        plugin.main.findViewById(R.id.ly_life_or_right).performClick();
        plugin.dialogButton(R.id.dlg_bu_right).performClick();
        plugin.host.run(200);
        assertEquals(plugin.main.getString(R.string.tv_right), plugin.text(R.id.tv_left_or_right));
        assertTrue(plugin.waitFor(() -> seen(16, 24).equals("red") && seen(48, 24).equals("blue"), 5000));
    }

    /** The person leaves the screen (MainActivity pauses and stops). */
    private void leave() {
        // Pause and then stop, without destroying the activity, so the same activity can be
        // checked afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(plugin.main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(plugin.main);
    }

    /** A camera on 10.58.0.1 whose 64x48 frames are red on the left, blue on the right, with a green left edge. */
    private CameraStandIn startWithTwoColourCamera() throws Exception {
        // A temporary folder holding the one frame image the camera is given.
        File folder = plugin.folder.newFolder();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 32, 48);
        g.setColor(Color.BLUE);
        g.fillRect(32, 0, 32, 48);
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 8, 48);
        ImageIO.write(image, "jpg", new File(folder, "f.jpg"));
        CameraStandIn camera = new CameraStandIn("10.58.0.1", folder);
        camera.start();
        // The camera is started and added before plugin.start, so the start finds it.
        plugin.cameras.add(camera);
        plugin.start();
        com.sydevo.SurfaceView view = plugin.main.findViewById(R.id.mSurfaceView);
        // Waits until the first frame is drawn and the view has been laid out, since seen needs
        // its size.
        assertTrue(plugin.waitFor(() -> view.getBitmap() != null && view.getWidth() > 0, 10000));
        return camera;
    }

    /** The colour drawn where the point (x, y) of an unturned 1X frame shows. */
    private String seen(double x, double y) {
        View view = plugin.main.findViewById(R.id.mSurfaceView);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // fit is the largest scale that keeps the 64x48 frame inside the view, centred. For a
        // 640x400 view, fit = min(10, 8.33) = 8.33, and the point (16, 24) maps to x = 320 − 16 ×
        // 8.33 = 186.7, giving 186, and y = 200.
        double fit = Math.min(view.getWidth() / 64.0, view.getHeight() / 48.0);
        return name(drawn.getPixel((int) (view.getWidth() / 2 + (x - 32) * fit), (int) (view.getHeight() / 2 + (y - 24) * fit)));
    }

    private static String name(int c) {
        int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
        // Loose thresholds allow for JPEG blur: one channel above 180 and the other two summing
        // under 120. Any other colour comes back as hex, so a failed assert shows the raw value.
        return r > 180 && g + b < 120 ? "red" : g > 180 && r + b < 120 ? "green" : b > 180 && r + g < 120 ? "blue"
                : Integer.toHexString(c);
    }

    /** Waits for the level to show, then checks the charging mark and the battery icon set. */
    private void battery(int level, boolean charging, int icon) {
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).equals(level + "%"), 10000));
        assertEquals(charging, plugin.main.findViewById(R.id.im_Charging).getVisibility() == View.VISIBLE);
        ImageView shown = plugin.main.findViewById(R.id.im_lightAndBlack);
        // The expected icon is the assets file "battery N/light.png" or "battery N/dark.png",
        // chosen by Configs.isStyleLight, and it is compared with sameAs.
        String asset = "battery " + icon + (Configs.isStyleLight ? "/light.png" : "/dark.png");
        assertTrue(asset, ((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(FileHelper.getImageFromAssetsFile(plugin.main, asset)));
    }

    /** How many battery requests the camera has had. */
    private static int asked(CameraStandIn camera) {
        // Counts the exact "battery" entries while holding the list's monitor.
        synchronized (camera.received) {
            return (int) camera.received.stream().filter("battery"::equals).count();
        }
    }

    private static void status(String status) {
        // Sets stopServerSwitch in the setting section of config.ini in the external cache folder.
        IniHelper.setConfig(RuntimeEnvironment.getApplication().getExternalCacheDir() + "/config.ini", "stopServerSwitch", status, "setting");
    }

    private static void free(int mib) {
        // Robolectric's ShadowStatFs uses 4096-byte blocks, so 256 blocks are 1 MiB and free(100)
        // reports 100 MiB free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, mib * 256, mib * 256);
    }

    private static File[] files(String folder, String ext) {
        File[] found = new File(Environment.getExternalStorageDirectory(), "MoView/" + folder).listFiles((d, n) -> n.endsWith(ext));
        // listFiles gives null when the folder does not exist; that is returned as an empty array.
        return found == null ? new File[0] : found;
    }

    private static int frames(File mp4) throws Exception {
        // an unfinished file (no moov box) sends the demuxer reading without end
        assertTrue(new String(Files.readAllBytes(mp4.toPath()), "ISO-8859-1").contains("moov"));
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4))) {
            // The frame count comes from the video track's metadata.
            return demuxer.getVideoTrack().getMeta().getTotalFrames();
        }
    }
}
