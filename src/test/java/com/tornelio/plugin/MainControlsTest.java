/*
 * Robolectric tests that drive MainActivity through the Plugin rule: each test starts the plug-in,
 * with or without test cameras, taps views through click, and then checks what the screen, the
 * toasts, config.ini, the LitePal table or the sign-in servers show. Much of the app's work is
 * asynchronous, so checks either run the host for a fixed time or poll with plugin.waitFor, which
 * runs the host in 50 ms steps until the condition holds or the time runs out. Plugin.signIn is
 * static, so its records outlive a test, and each test that signs in uses its own camera MAC so
 * that its records can be told apart. restart stands in for the person leaving and the host
 * starting the plug-in again, and it always replaces plugin.main.
 */
package com.tornelio.plugin;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.MinoMex.LoginImpl;
import com.MinoMex.LoginImpl2;
import com.comm.IniHelper;
import com.comm.Md5Helper;
import com.config.ConnectActionBean;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.questionSuper.util.HawkUtil;
import com.tornelio.standins.camera.CameraStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainControlsTest {
    /**
     * The rule's before and after run around every test: before clears the scan's known cameras
     * and Configs.udpConnectIp, and after stops the cameras the test started and destroys any
     * stream.
     */
    @Rule
    public final Plugin plugin = new Plugin();


    @Test
    public void childLockIsKeptForTheNextStart() throws Exception {
        plugin.startConnected();
        // Locking shows the lv_lock overlay and makes the take-photo button unclickable, which
        // assertLocked checks together.
        click(R.id.bu_lock);
        assertLocked(true);
        // the status ticks keep Full size hidden
        plugin.host.run(2500);
        assertEquals(View.INVISIBLE, plugin.main.findViewById(R.id.lv_zoom_on).getVisibility());
        // The lock is written to config.ini under the cache path as beep_lock = "1" in section
        // settings, and that is what the next start reads back.
        assertEquals("1", IniHelper.getConfig(Configs.sdcard_cache_path + "config.ini", "beep_lock", "settings"));
        restart();
        assertLocked(true);
        click(R.id.bu_lock);
        assertLocked(false);
    }

    @Test
    public void keptLockFollowsTheLastTapNotTheStream() throws Exception {
        plugin.startConnected();
        // Only one tap happens before the pause and resume, so the lock must survive both the
        // stream restarting and the screen being rebuilt.
        click(R.id.bu_lock);
        // the person leaves and comes back: the stream restarts
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(plugin.main);
        in.callActivityOnResume(plugin.main);
        restart();
        assertLocked(true);
        click(R.id.bu_lock);
        restart();
        assertLocked(false);
    }

    @Test
    public void switchesBackAndForthWithACameraSwitchedOnLater() throws Exception {
        plugin.startConnected();
        CameraStandIn green = plugin.camera("10.58.0.2", Color.GREEN);
        // the first tap moves to the camera switched on later, the next ones back and forth
        for (boolean toRed : new boolean[]{false, true, false}) {
            click(R.id.bu_staut);
            // red() returns null while there is no frame, and Boolean.equals(null) is false, so a
            // missing picture keeps the wait going rather than passing.
            assertTrue(plugin.waitFor(() -> Boolean.valueOf(toRed).equals(red()), 8000));
            int k = com.tornelio.libbb.BebirdTubeEx.getBirdUdpIpList().indexOf(toRed ? "10.58.0.1" : "10.58.0.2") + 1;
            assertTrue(plugin.waitFor(() -> plugin.text(R.id.tx_drive).equals(k + "/2"), 3000));
            plugin.host.run(1000);
        }
        // The field is changed on the running camera, so the label changes only if the app keeps
        // reading status from the camera it switched to.
        green.battery = 50;
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).equals("50%"), 10000));
    }

    @Test
    public void showsThePictureFullSize() throws Exception {
        // No camera is started, so full size must work without a picture.
        plugin.start();
        click(R.id.lv_zoom_on);
        ViewGroup.LayoutParams p = plugin.main.findViewById(R.id.mSurfaceView).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, p.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, p.height);
    }

    @Test
    public void backTwiceExits() throws Exception {
        plugin.startConnected();
        CameraStandIn camera = plugin.cameras.get(0);
        click(R.id.iv_Main_TakeVideo);
        // Recording has to be under way before the back presses, or the saved-video toast and the
        // stop-video message would not follow.
        assertTrue(plugin.waitFor(() -> Configs.mStreamSelf.getRecd(), 10000));
        plugin.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        plugin.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        plugin.host.run(0);
        assertEquals(plugin.main.getString(R.string.saveedVidoe), ShadowToast.getTextOfLatestToast());
        assertTrue(plugin.waitFor(() -> camera.received.lastIndexOf("stop video") > camera.received.lastIndexOf("start video"), 5000));
        // Fifteen seconds of looper time let the posted exit steps run, after which the remote
        // control service must have been stopped and the screen finishing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("com.tornelio.tornelioService.PluginRemoteControlService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(plugin.main.isFinishing());
    }

    @Test
    public void sendsEachMinuteLongSessionOnceAtTheNextSignIn() throws Exception {
        CameraStandIn camera = startWith("02:58:00:00:13:01");
        restart();
        for (int session = 1; session <= 3; session++) {
            // longerSession moves the start of the running session back 61 s, just over the
            // one-minute threshold, so the restart that follows ends a session long enough to be
            // kept.
            longerSession(61);
            if (session == 3) {
                HawkUtil.setToken("stale"); // the push is refused; the records go after the new sign-in
            }
            restart();
            int sent = session;
            // A round passes only when server 1 holds exactly as many records for this camera as
            // there have been sessions and the local ConnectActionBean table is empty again, so
            // each record is sent once and then removed.
            assertTrue(plugin.waitFor(() -> sent(camera).size() == sent
                    && LitePal.limit(100).find(ConnectActionBean.class).isEmpty(), 10000));
        }
        plugin.host.run(1000);
        List<com.alibaba.fastjson.JSONObject> sent = sent(camera);
        assertEquals(3, sent.size());
        // Three distinct IDs across three records show that no session was sent twice under a new
        // ID.
        assertEquals(3, sent.stream().map(r -> r.getString("ID")).distinct().count());
        assertTrue(sent.stream().allMatch(r -> Integer.parseInt(r.getString("duration")) >= 61));
    }

    /** The usage records server 1 has received for the camera. */
    private static List<com.alibaba.fastjson.JSONObject> sent(CameraStandIn camera) {
        // Records carry the MAC as signed by Md5Helper.getSign in driveName, not the raw MAC, so
        // the filter signs camera.mac before comparing.
        return Plugin.signIn.records(1).stream().filter(r -> Md5Helper.getSign(camera.mac).equals(r.getString("driveName")))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void signsInToBothServers() throws Exception {
        CameraStandIn camera = startWith("02:58:00:00:14:01");
        restart();
        // Server 2 signs in with LoginImpl2.getMac() rather than the camera's MAC, and both tokens
        // must be stored before the wait ends.
        assertTrue(plugin.waitFor(() -> Plugin.signIn.isSignedIn(1, camera.mac) && plugin.main.loginImpl.hasGetVersionSuccess
                && Plugin.signIn.isSignedIn(2, LoginImpl2.getMac()) && HawkUtil.getToken() != null && HawkUtil.getToken2() != null, 10000));
    }

    @Test
    public void opensHelpTeachingGalleryAndSettings() throws Exception {
        plugin.start();
        // buttons and screens pair by index, so each tap must lead to the screen at the same
        // position.
        int[] buttons = {R.id.bu_question, R.id.bu_product_teaching, R.id.bu_image_libs, R.id.light_or_dark};
        Class<?>[] screens = {question_activity_new.class, porduct_teching_activity_new.class, ImagePage_activity.class, settings_activity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            plugin.host.follow();
            assertNotNull(plugin.host.screen(screens[i].asSubclass(Activity.class)));
        }
    }

    @Test
    public void comparesVersions() {
        LoginImpl login = new LoginImpl(null);
        // < 0: the first (the server's) is newer
        assertEquals(0, login.compareVersion("1.0.2", "1.0.2"));
        assertEquals(-1, login.compareVersion("1.0.10", "1.0.9"));
        assertEquals(1, login.compareVersion("1.0.9", "1.0.10"));
        assertEquals(-1, login.compareVersion("2.0", "1.9.9"));
        assertEquals(0, login.compareVersion("1.0", "1.0.0"));
        assertEquals(-1, login.compareVersion("1.0.1", "1.0"));
        assertEquals(1, login.compareVersion("1.0", "1.0.1"));
    }

    @Test
    public void staleTokenGetsANewSignIn() throws Exception {
        CameraStandIn camera = startWith("02:58:00:00:14:02");
        HawkUtil.setToken("stale");
        restart();
        assertTrue(plugin.waitFor(() -> Plugin.signIn.isSignedIn(1, camera.mac) && !"stale".equals(HawkUtil.getToken()), 10000));
    }

    @Test
    public void exitNeedsTwoTapsWithinTwoSeconds() throws Exception {
        plugin.startConnected();
        click(R.id.lv_exit_app);
        assertEquals(plugin.main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(Configs.isAppExit);
        // the window is measured with the real clock
        plugin.host.run(2100);
        ShadowToast.reset();
        click(R.id.lv_exit_app);
        assertEquals(plugin.main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(Configs.isAppExit);
        click(R.id.lv_exit_app);
        assertTrue(Configs.isAppExit);
    }

    @Test
    public void storesOnlyMinuteLongSessionsWithAKnownCamera() throws Exception {
        startWith("02:58:00:00:13:02");
        // The first session is 61 s long and the second only 59 s, under a minute, and after both
        // restarts the table must hold no record.
        longerSession(61);
        restart();
        longerSession(59);
        restart();
        assertEquals(0, LitePal.limit(100).find(ConnectActionBean.class).size());
    }

    @Test
    public void switchWithOneCameraKeepsItAndCanScanAgain() throws Exception {
        plugin.startConnected();
        CameraStandIn camera = plugin.cameras.get(0);
        long scans = scans(camera);
        click(R.id.bu_staut);
        // With only one camera, a tap on switch keeps it and scans again, at least five more scans
        // than before.
        assertTrue(plugin.waitFor(() -> scans(camera) >= scans + 5, 10000));
        plugin.host.run(2500);
        click(R.id.bu_staut);
        assertTrue(plugin.waitFor(() -> scans(camera) > scans + 5, 10000));
        // After the second switch, tx_drive is empty rather than showing a position such as "1/1".
        assertEquals("", plugin.text(R.id.tx_drive));
    }

    private void click(int id) {
        plugin.main.findViewById(id).performClick();
        // Any assertion after a click sees the screen only after this host pass.
        plugin.host.run(0);
    }

    private void assertLocked(boolean locked) {
        assertEquals(locked ? View.VISIBLE : View.GONE, plugin.main.findViewById(R.id.lv_lock).getVisibility());
        assertEquals(!locked, plugin.main.findViewById(R.id.iv_Main_TakePhoto).isClickable());
    }

    /** Starts with a camera of that MAC and runs until it is found. */
    private CameraStandIn startWith(String mac) throws Exception {
        CameraStandIn camera = plugin.camera("10.58.0.1", Color.RED);
        // The MAC must be set before start so that the first scan reports it, and startWith waits
        // until Configs.driveInfo holds it.
        camera.mac = mac;
        plugin.start();
        assertTrue(plugin.waitFor(() -> mac.equals(Configs.driveInfo.getMAC()), 10000));
        return camera;
    }

    /** The person leaves (the screen pauses, stops and closes) and the host starts the plug-in again. */
    private MainActivity restart() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        MainActivity old = plugin.main;
        in.callActivityOnPause(old);
        in.callActivityOnStop(old);
        // finish comes before onDestroy, as when the person leaves for good, so the activity sees
        // itself finishing during teardown.
        old.finish();
        in.callActivityOnDestroy(old);
        // plugin.start agrees to the consent dialog if it shows and replaces plugin.main, so
        // callers must read plugin.main again after a restart.
        return plugin.start();
    }

    /** The running session began secs earlier (its start is taken from java.util.Date, the real clock). */
    private static void longerSession(int secs) throws Exception {
        Date start = (Date) field("com.tornelio.plugin.MainActivity", "startDate").get(null);
        // The Date object is changed in place, so MainActivity sees the earlier start through its
        // own reference; 1000L keeps the product in long arithmetic.
        start.setTime(start.getTime() - secs * 1000L);
    }

    private static Field field(String cls, String name) throws ReflectiveOperationException {
        Field f = Class.forName(cls).getDeclaredField(name);
        // startDate is private and static, so the field needs setAccessible, and get(null) reads
        // it without an instance.
        f.setAccessible(true);
        return f;
    }

    /** Whether the picture is red (the first camera) or green, or null without a picture. */
    private Boolean red() {
        Bitmap b = ((com.sydevo.SurfaceView) plugin.main.findViewById(R.id.mSurfaceView)).getBitmap();
        if (b == null) {
            return null;
        }
        // Only the centre pixel is checked; each camera frame is one colour, so red wins for the
        // red camera and green for the green one.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return android.graphics.Color.red(c) > android.graphics.Color.green(c);
    }

    private static long scans(CameraStandIn camera) {
        // Only messages exactly equal to "scan" are counted.
        return camera.received.stream().filter("scan"::equals).count();
    }
}
