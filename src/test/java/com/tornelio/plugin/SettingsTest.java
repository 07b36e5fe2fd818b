/*
 * Drives the plug-in's settings screens end to end in an emulated Android runtime: each test opens
 * settings through the started plug-in, clicks views, lets the host run, then checks the screens,
 * the config.ini values and the host's device records. The helpers share one path: settings()
 * starts the plug-in if needed and opens the settings screen, open() clicks a view and returns the
 * screen it started, and dialog() finds a view inside a dialog fragment of a screen. The field
 * settings holds the current settings screen and must be reassigned after any recreation, because
 * dialog(int) searches it.
 */
package com.tornelio.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.comm.DownloadFile;
import com.comm.IniHelper;
import com.comm.getxmlHandder;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.dataConfig.driveInformation;
import com.tornelio.standins.camera.CameraStandIn;
import com.tornelio.standins.host.Host;
import com.tornelio.tornelioService.PluginRemoteControlService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own plugin
     * fixture, and the rule runs around that test.
     */
    @Rule
    public final Plugin plugin = new Plugin();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by settings() and replaced after a recreate; dialog(int) always looks in this screen.
     */
    private settings_activity settings;

    @Test
    public void renames() {
        settings();
        settings.findViewById(R.id.lv_set_drive).performClick();
        ((EditText) dialog(R.id.ed_drive_name)).setText("Left ear");
        dialog(R.id.tv_sure).performClick();
        // The new name must reach three places before the checks: the label on the settings
        // screen, the config.ini key "driveName" and the host's record for the device.
        plugin.host.run(300);
        assertEquals("Left ear", text(settings, R.id.tv_driveName));
        assertEquals("Left ear", ini("driveName"));
        assertEquals("Left ear", plugin.host.service.devices.get(Host.DEVICE_ID).get("deviceName"));
    }

    @Test
    public void emptyNameIsRefused() {
        settings();
        // Keeps the name from before the attempt, so the test can show that a refused empty name
        // changes nothing.
        String name = Configs.driveName;
        settings.findViewById(R.id.lv_set_drive).performClick();
        dialog(R.id.img_tv_clear).performClick();
        dialog(R.id.tv_sure).performClick();
        plugin.host.run(300);
        TextView tip = (TextView) dialog(R.id.tv_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.tv_drive_emt), tip.getText().toString());
        assertEquals(name, Configs.driveName);
        assertEquals(name, text(settings, R.id.tv_driveName));
        // The host still holds the name the device started with, so an empty name never reaches
        // the host.
        assertEquals("Ear camera", plugin.host.service.devices.get(Host.DEVICE_ID).get("deviceName"));
        // typing hides the tip again
        ((EditText) dialog(R.id.ed_drive_name)).setText("L");
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void picksRoom() {
        settings();
        settings.findViewById(R.id.lv_placement).performClick();
        // Reads the 14 radio labels by resource name, radio_placemen1 to radio_placemen14; index i
        // maps to the id suffix i + 1.
        String[] labels = new String[14];
        for (int i = 0; i < 14; i++) {
            labels[i] = ((TextView) dialog(id("radio_placemen" + (i + 1)))).getText().toString();
        }
        assertArrayEquals(Host.ROOMS, labels);
        // radio_placemen3 is the third choice, so it matches Host.ROOMS[2], and its 1-based
        // position "3" is what goes into placemenID.
        RadioButton kitchen = (RadioButton) dialog(R.id.radio_placemen3);
        assertFalse(kitchen.isChecked());
        kitchen.performClick();
        plugin.host.run(100);
        assertEquals(Host.ROOMS[2], plugin.host.service.devices.get(Host.DEVICE_ID).get("roomName"));
        assertEquals("3", ini("placemenID"));
        assertEquals(Host.ROOMS[2], ini("placemenName"));
        // dialog() returns null once no dialog holds the view, which shows that picking a room
        // closes the dialog.
        assertNull(dialog(R.id.radio_placemen3));
    }

    @Test
    public void dialogsOutliveATurn() {
        settings();
        // Builds a second activity with the same intent through a controller, because recreate()
        // is only available on a controller.
        ActivityController<settings_activity> turned = Robolectric.buildActivity(settings_activity.class, settings.getIntent()).setup();
        turned.get().findViewById(R.id.lv_set_drive).performClick();
        // Lets the dialog show before the recreation, so there is a dialog fragment for the
        // fragment manager to restore.
        plugin.host.run(0);
        // Reassigning settings is required: dialog() must search the recreated screen, where the
        // restored dialog now lives.
        settings = turned.recreate().get(); // the screen turns: the system builds the dialog again
        ((EditText) dialog(R.id.ed_drive_name)).setText("Left ear");
        dialog(R.id.tv_sure).performClick();
        plugin.host.run(300);
        assertEquals("Left ear", text(settings, R.id.tv_driveName));
        settings.findViewById(R.id.lv_placement).performClick();
        plugin.host.run(0);
        settings = turned.recreate().get();
        dialog(R.id.radio_placemen4).performClick();
        plugin.host.run(100);
        assertEquals(Host.ROOMS[3], plugin.host.service.devices.get(Host.DEVICE_ID).get("roomName"));
    }

    @Test
    public void showsDeviceAndVersionInfo() throws Exception {
        // Starts the plug-in with a camera already found, so the device info screen has a MAC
        // address and versions to show.
        plugin.startConnected();
        CameraStandIn camera = plugin.cameras.get(0);
        settings();
        driveInfo_activity info = open(settings, R.id.lv_machineInfo, driveInfo_activity.class);
        assertEquals(camera.mac, text(info, R.id.tv_mac));
        // The model text joins the camera's brand and model with a space, and the version text
        // joins its SoC and firmware with a dash.
        assertEquals("Standin EC-1", text(info, R.id.tv_driveNO));
        assertEquals("SC8800-1.0.58", text(info, R.id.tv_versionNO));
        version_activity version = open(info, R.id.lv_version, version_activity.class);
        assertEquals("1.0", text(version, R.id.tv_hardwareVersion));
        assertEquals("1.0.58", text(version, R.id.tv_hardwareSoftwareVersion));
        assertEquals("11.0.0.349", text(version, R.id.tv_serialNO));
    }

    @Test
    public void deviceInfoNeedsACamera() {
        // Replaces the found device info with an empty one, so the info row has nothing to open.
        Configs.driveInfo = new driveInformation(); // as in a new process: no camera found yet
        settings();
        settings.findViewById(R.id.lv_machineInfo).performClick();
        plugin.host.follow();
        assertEquals(app.getString(R.string.noFindDirveInfo), ShadowToast.getTextOfLatestToast());
        // No info screen is started; the row only shows a toast.
        assertNull(plugin.host.screen(driveInfo_activity.class));
    }

    @Test
    public void showsWifi() {
        // The Wi-Fi details are set on the emulated WifiManager before settings opens, so the
        // Wi-Fi screen reads them when it starts.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setBSSID("02:00:00:00:00:07");
        shadowOf(wifi).setRssi(-60);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        settings();
        wifiInfo_activity screen = open(settings, R.id.lv_wif_page, wifiInfo_activity.class);
        assertEquals("Home", text(screen, R.id.tv_wifiName));
        assertEquals("-60", text(screen, R.id.tv_Rssi));
        // An RSSI of -60 is expected to show strength level 4 on the screen.
        assertEquals("4", text(screen, R.id.tv_wifiStrength));
        assertEquals("02:00:00:00:00:07", text(screen, R.id.tv_dssid));
    }

    @Test
    public void deletesDevice() {
        settings();
        settings.findViewById(R.id.lv_delDrive).performClick();
        // Confirms the delete dialog; the host must then drop the device record, and both the
        // settings screen and the main screen must finish.
        dialog(R.id.dlg_sure).performClick();
        plugin.host.run(100);
        assertFalse(plugin.host.service.devices.containsKey(Host.DEVICE_ID));
        assertTrue(settings.isFinishing());
        assertTrue(plugin.main.isFinishing());
    }

    @Test
    public void deleteWithoutHostOpensUninstall() {
        settings();
        // the host's service goes away
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceDisconnected(new ComponentName(app, "com.huawei.smarthome.plugin.communicate.HostRemoteControlService"));
        }
        settings.findViewById(R.id.lv_delDrive).performClick();
        dialog(R.id.dlg_sure).performClick();
        // Runs the main looper's pending work so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        // The uninstall intent is implicit, with no component set, and names this package as its
        // data; the device record stays and the settings screen stays open.
        assertNull(uninstall.getComponent());
        assertTrue(plugin.host.service.devices.containsKey(Host.DEVICE_ID));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void pinsShortcut() {
        settings();
        settings.findViewById(R.id.lv_lnk).performClick();
        plugin.host.run(50);
        assertEquals(app.getString(R.string.tost_dialg), ShadowToast.getTextOfLatestToast());
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The single pinned shortcut carries the device's current name as its label and opens
        // MainActivity.
        assertEquals(Configs.driveName, pinned.get(0).getShortLabel().toString());
        assertEquals(MainActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void privacyStopServiceWithdrawsConsent() throws Exception {
        settings();
        more_activity more = open(settings, R.id.lv_moreInformation, more_activity.class);
        privacy_activity privacy = open(more, R.id.lv_privacy, privacy_activity.class);
        // Compares only the first line of the privacy text resource, so the test holds however the
        // rest of the text is laid out.
        assertTrue(text(privacy, R.id.tv_privacys).startsWith(app.getString(R.string.tv_PrivacyMore).split("\n")[0]));
        privacy.findViewById(R.id.tv_bu_stopService).performClick();
        // Stopping the service stores server status "1", finishes all four open screens and stops
        // PluginRemoteControlService.
        dialog(privacy, R.id.dlg_sure).performClick();
        assertEquals("1", Configs.getServerStatus());
        for (Activity a : Arrays.asList(plugin.main, settings, more, privacy)) {
            assertTrue(a.isFinishing());
        }
        assertEquals(PluginRemoteControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the scan ends with the service: a camera switched on later is not asked
        plugin.host.run(3000);
        // A camera that comes up after the stop must receive no command at all, not even a scan,
        // so its received list stays empty for 3000 more ticks of the host.
        CameraStandIn camera = plugin.camera("10.58.0.1", java.awt.Color.RED);
        plugin.host.run(3000);
        assertEquals(Arrays.asList(), camera.received);
        // Starting the plug-in again must bring the scan back, so this camera's picture is shown
        // within 10 seconds.
        plugin.start();
        assertTrue(plugin.waitFor(plugin::showsPicture, 10000));
    }

    @Test
    public void updatesFirmware() throws Exception {
        // Random(1) makes the 3,000,000 bytes the same on every run; the file must come back byte
        // for byte after the download.
        byte[] firmware = new byte[3000000];
        new Random(1).nextBytes(firmware);
        Files.write(new File(Plugin.updateFolder, "fw.bin").toPath(), firmware);
        Plugin.update.version = "1.0.61b"; // not numbers between dots: not newer, and a press changes nothing
        plugin.startConnected();
        settings();
        more_activity more = open(settings, R.id.lv_moreInformation, more_activity.class);
        update_hare_activity check = open(more, R.id.lv_update_hare, update_hare_activity.class);
        // Waits until the first check ends and shows the "no update" text; only then does a press
        // show that nothing changes.
        assertTrue(plugin.waitFor(() -> text(check, R.id.tv_updateInfo).equals(app.getString(R.string.tv_updateInfo)), 10000));
        check.findViewById(R.id.tv_bu_checkUpGrade).performClick();
        assertEquals(app.getString(R.string.tv_updateInfo), text(check, R.id.tv_updateInfo));
        // Goes back, so the next open starts a fresh check with the newer version.
        check.findViewById(R.id.lv_update_hare_dack).performClick();
        Plugin.update.version = "1.1"; // newer than the camera's 1.0.58
        update_hare_activity update = open(more, R.id.lv_update_hare, update_hare_activity.class);
        assertTrue(plugin.waitFor(() -> update.findViewById(R.id.lv_newVersion).getVisibility() == View.VISIBLE, 10000));
        assertEquals("1.1", text(update, R.id.tv_newVersion));
        // 3,000,000 bytes shows as "3.00 MB", so the size is divided by 1,000,000 and shown with
        // two decimals; dividing by 1024 twice would give 2.86.
        assertEquals("Size: 3.00 MB", text(update, R.id.tv_newVersionSize));
        View button = update.findViewById(R.id.tv_bu_checkUpGrade);
        button.performClick();
        // While the download runs, the button turns into a cancel button, so the second press
        // cancels it.
        assertEquals(app.getString(R.string.str_playback_cancel), text(update, R.id.tv_bu_checkUpGrade));
        button.performClick(); // cancel: the screen says so and offers the download again
        assertTrue(plugin.waitFor(() -> text(update, R.id.tv_updateInfo).equals(app.getString(R.string.tv_dowloadStopped)), 10000));
        assertEquals(app.getString(R.string.tv_dowloadNew), text(update, R.id.tv_bu_checkUpGrade));
        // A cancelled download leaves no partial file in the cache folder.
        assertFalse(new File(Configs.sdcard_cache_path, "fw.bin").exists());
        button.performClick();
        assertTrue(plugin.waitFor(() -> text(update, R.id.tv_updateInfo).equals(app.getString(R.string.tv_secsess)), 10000));
        assertArrayEquals(firmware, Files.readAllBytes(new File(Configs.sdcard_cache_path, "fw.bin").toPath()));
    }

    @Test
    public void softwareUpdateCheckAnimates() {
        settings();
        // Opens the "more" screen and, from it, the app update screen in one line.
        update_software_activity update = open(open(settings, R.id.lv_moreInformation, more_activity.class), R.id.lv_update_software, update_software_activity.class);
        update.findViewById(R.id.tv_bu_checkUpGrade).performClick();
        // Right after the click the screen shows the checking text; later it must fall back to the
        // "no update" text.
        assertEquals(app.getString(R.string.tv_chenking_updata), text(update, R.id.tv_updateInfo));
        assertTrue(plugin.waitFor(() -> text(update, R.id.tv_updateInfo).equals(app.getString(R.string.tv_updateInfo)), 10000));
    }

    @Test
    public void updateRingsOutlastABusyMainThread() throws Exception {
        settings();
        more_activity more = open(settings, R.id.lv_moreInformation, more_activity.class);
        update_software_activity software = open(more, R.id.lv_update_software, update_software_activity.class);
        software.findViewById(R.id.tv_bu_checkUpGrade).performClick();
        update_hare_activity firmware = open(more, R.id.lv_update_hare, update_hare_activity.class);
        Thread.sleep(3500); // the main thread is busy while both rings' timers tick on
        // Both checks must finish after the main thread was blocked: the app check shows its "no
        // update" text, and the firmware screen shows its update icon.
        assertTrue(plugin.waitFor(() -> text(software, R.id.tv_updateInfo).equals(app.getString(R.string.tv_updateInfo))
                && firmware.findViewById(R.id.lv_update_ico).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void hostLink() throws Exception {
        settings();
        // Once settings is open, the plug-in's host link is connected with exactly one bound
        // connection.
        assertTrue(PluginRemoteControlService.isConnected());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // the host calls the plug-in's binder with JSON
        IBinder binder = plugin.host.services.get(0).onBind(new Intent());
        String json = "{\"functionName\":\"getDeviceState\",\"deviceId\":\"device-1\"}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is captured to show that the JSON call was received; the finally block puts
        // the real stream back even when an assertion fails.
        System.setOut(new PrintStream(out, true));
        try {
            // Sends a valid JSON call and then text that is not JSON; both transactions must
            // return true and write no exception into the reply.
            for (String action : new String[]{json, "not json"}) {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                data.writeInterfaceToken("com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface");
                data.writeString(action);
                data.writeStrongBinder(null);
                // Transaction code 1 with the interface token, the action string and a null
                // callback binder, in that order.
                assertTrue(binder.transact(1, data, reply, 0));
                // readException() throws if the binder wrote an exception into the reply.
                reply.readException();
            }
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains(json));
        // a link unbound and bound again is bound anew
        HostRemoteControlManager link = new HostRemoteControlManager();
        link.bindRemoteService(app);
        shadowOf(Looper.getMainLooper()).idle();
        link.unbindRemoteService(app);
        link.bindRemoteService(app);
        // Two bound connections: the one from settings and the new link's fresh one, which shows
        // that unbinding and binding again made a new connection.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void firmwareCheckBranches() throws Exception {
        // A 2048-byte fw.bin on the update server; the camera is set to 1.0.58 for every
        // comparison below.
        Files.write(new File(Plugin.updateFolder, "fw.bin").toPath(), new byte[2048]);
        Configs.driveInfo.setHardwareSoftwareVersion("1.0.58");
        // Keeps the update addresses so the finally block can restore this shared static state for
        // later tests.
        String[] addresses = Configs.UpdataApkUrl;
        try {
            Plugin.update.version = "1.0.60";
            // 1.0.60 is newer than 1.0.58, so the check answers 3 and records the new version and
            // the download URL.
            assertEquals(3, check());
            assertEquals("1.0.60", Configs.firmwareNewVersion);
            assertEquals(Plugin.update.baseUrl() + "fw.bin", Configs.downloadUrl);
            Plugin.update.version = "1.1";
            assertEquals(3, check());
            Plugin.update.version = "1.0.58";
            // An equal version, 1.0.58, is not newer, so the check answers 6.
            assertEquals(6, check());
            // the first address does not answer: the next one is asked
            Configs.UpdataApkUrl = new String[]{"http://127.0.0.1:1/", addresses[0]};
            Plugin.update.version = "1.0.61";
            assertEquals(3, check());
            assertEquals("1.0.61", Configs.firmwareNewVersion);
            // no address has firmware
            new File(Plugin.updateFolder, "fw.bin").delete();
            // With fw.bin gone, no address offers firmware, so even 1.0.61 answers 6.
            assertEquals(6, check());
        } finally {
            Configs.UpdataApkUrl = addresses;
            Plugin.update.version = "1.0.60";
        }
    }

    @Test
    public void downloadFailureLeavesNoFile() throws Exception {
        File dir = plugin.folder.newFolder();
        // Two failures: a file missing on a reachable server, and a server that does not answer at
        // all.
        for (String url : new String[]{Plugin.update.baseUrl() + "missing.bin", "http://127.0.0.1:1/missing.bin"}) {
            // A thread-safe list, because the listener may add results from another thread while
            // this thread polls it.
            List<String> results = new CopyOnWriteArrayList<>();
            new DownloadFile().downloadFile(url, dir.getPath(), new DownloadFile.OnDownloadListener() {
                public void onDownloadSuccess() {
                    results.add("success");
                }

                public void onDownloadFailed() {
                    results.add("failed");
                }

                public void onDownloading(int progress) {
                    results.add("progress");
                }
            });
            assertTrue(plugin.waitFor(() -> !results.isEmpty(), 10000));
            // Exactly one "failed" and no progress or success reports, and no file is left behind.
            assertEquals(Arrays.asList("failed"), results);
            assertFalse(new File(dir, "missing.bin").exists());
        }
    }

    /** Runs the firmware check; the answer it sends: 3 newer, 6 not. */
    private int check() {
        List<Integer> answers = new ArrayList<>();
        // The handler records each message's what code and returns true to mark it handled; the
        // check starts when the getxmlHandder object is built.
        new getxmlHandder(new Handler(Looper.getMainLooper(), m -> answers.add(m.what) || true), app);
        assertTrue(plugin.waitFor(() -> answers.contains(3) || answers.contains(6), 15000));
        // Returns the last answer, which is 3 or 6 once the wait succeeds.
        return answers.get(answers.size() - 1);
    }

    /** Starts the plug-in through the host and opens settings once the host link is up. */
    private void settings() {
        // Tests that started the plug-in themselves (startConnected) already have a main screen,
        // so it is not started twice.
        if (plugin.main == null) {
            plugin.start();
        }
        // Waits up to 5 seconds for the host to hold a plug-in service, so settings opens with the
        // host link up.
        assertTrue(plugin.waitFor(() -> !plugin.host.services.isEmpty(), 5000));
        plugin.host.run(100);
        settings = open(plugin.main, R.id.light_or_dark, settings_activity.class);
    }

    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        // The host follows the started activity intent, and screen() returns the started screen of
        // that class, or null when none was started.
        plugin.host.follow();
        return plugin.host.screen(cls);
    }

    private View dialog(int id) {
        return dialog(settings, id);
    }

    /** A view of the dialog shown on that screen, or null. */
    private View dialog(FragmentActivity screen, int id) {
        // Runs pending work first, so a dialog that was just requested or restored is attached
        // before the search.
        plugin.host.run(0);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose view is built and holds the id count; the first match
            // wins.
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private int id(String name) {
        // Looks the id up by name; getIdentifier returns 0 when no id has that name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String text(Activity a, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static String ini(String key) {
        // Reads the value that the settings screens keep in config.ini in the cache folder,
        // passing "setting" as the third argument.
        return IniHelper.getConfig(Configs.sdcard_cache_path + "config.ini", key, "setting");
    }
}
