/*
 * Robolectric tests for the helper classes: INI editing, photo and video paths, date and hex text,
 * logging, socket replies, /proc reading, DataHandler timeouts, shell commands, Ethernet and Wi-Fi
 * settings, Hawk storage and the company tree posted on EventBus. Results are gathered in the
 * shared got list, by the recorder DataHandler or a main-looper Handler, and compared with the
 * expected text. The Plugin rule supplies the temporary folder, the waitFor polling and the
 * host.run calls used throughout.
 */
package com.comm;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.system.OsConstants;
import android.provider.Settings;

import com.MinoMex.WifiUtil;
import com.comm.network.EthConfig;
import com.comm.network.NetIpInfo;
import com.comm.network.WifiApConfig;
import com.comm.network.WifiConfig;
import com.config.PathConfig;
import com.orhanobut.hawk.Hawk;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.questionSuper.util.HawkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowOs;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * A JUnit rule, so it is set up and torn down around each test; plugin.folder hands out fresh
     * files and folders for it.
     */
    @Rule
    public final com.tornelio.plugin.Plugin plugin = new com.tornelio.plugin.Plugin();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks and Handler messages add to it from other threads while the
     * test reads it. JUnit makes a new instance for each test, so every test starts with an empty
     * list.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records each result as "status data summary", trimmed, so a result with an empty summary
     * such as JsonResult(1, 7) is recorded as "1 7".
     */
    private DataHandler recorder() {
        return new DataHandler() {
            @Override
            public void onCallback(JsonResult jr) {
                got.add((jr.status + " " + jr.data + " " + jr.summary).trim());
            }
        };
    }

    @Test
    public void iniKeepsEachSectionsKeys() throws Exception {
        // Writes go to a fresh config.ini. The same key in two sections must stay apart, and
        // within one section the last write wins.
        String ini = plugin.folder.newFile("config.ini").getPath();
        IniHelper.setConfig(ini, "DriveMac", "AA", "setting");
        IniHelper.setConfig(ini, "DriveMac", "BB", "settings");
        IniHelper.setConfig(ini, "DriveMac", "CC", "setting");
        IniHelper.setConfig(ini, "driveName", "Ear", "setting");
        // DriveMac in setting was written AA, then CC, so CC is read back.
        assertEquals("CC", IniHelper.getConfig(ini, "DriveMac", "setting"));
        assertEquals("BB", IniHelper.getConfig(ini, "DriveMac", "settings"));
        assertEquals("Ear", IniHelper.getConfig(ini, "driveName", "setting"));
        // a key of another section, a missing key, a missing file: ""
        assertEquals("", IniHelper.getConfig(ini, "driveName", "settings"));
        assertEquals("", IniHelper.getConfig(ini, "beep_lock", "setting"));
        assertEquals("", IniHelper.getConfig(ini + "2", "DriveMac", "setting"));
        // an empty value removes the key
        IniHelper.setConfig(ini, "DriveMac", "", "setting");
        assertEquals("", IniHelper.getConfig(ini, "DriveMac", "setting"));
        // The whole file shows the layout: sections in the order first written, CRLF line ends,
        // and the emptied DriveMac gone from setting.
        assertEquals("[setting]\r\ndriveName=Ear\r\n[settings]\r\nDriveMac=BB\r\n", FileHelper.readFile(ini));
        // a key kept outside any section reads back as it was written
        assertEquals("DD", IniHelper.getConfigByData(IniHelper.setConfigData("", "DriveMac", "DD", null), "DriveMac", null));
    }

    @Test
    public void pathConfigSavesPhotosAndMeasuresFreeSpace() {
        // savePhoto returns the path it wrote: the photos folder under the root, a 14-digit name
        // and .jpg.
        String saved = PathConfig.savePhoto(app, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        File photos = new File(PathConfig.getRootPath() + PathConfig.PHOTOS_PATH);
        assertTrue(saved.matches(java.util.regex.Pattern.quote(photos + "/") + "\\d{14}\\.jpg"));
        // Decoding the file back proves real image data was written, at its 32-pixel width.
        assertEquals(32, BitmapFactory.decodeFile(saved).getWidth());
        assertTrue(PathConfig.getImagesList(photos).contains(saved));
        // Fakes the root's filesystem with 512000 blocks, 300000 of them free and 256000
        // available. The expected 1000 is the available space in MB: 256000 × 4096-byte shadow
        // blocks = 1,048,576,000 bytes, which is 1000 × 1,048,576.
        ShadowStatFs.registerStats(PathConfig.getRootPath(), 512000, 300000, 256000);
        assertEquals(1000, PathConfig.getSdcardAvilibleSize());
    }

    @Test
    public void pathListsPickTheirFiles() throws Exception {
        File dir = plugin.folder.newFolder("m");
        // Names with a slash land in subfolders. Videos are expected from subfolders but not from
        // the hidden .h, images only from the top level. Extensions match in any case, and g.txt
        // is in neither list.
        for (String name : new String[]{"a.mp4", "s/b.MP4", ".h/c.mp4", "d.jpg", "e.PNG", "s/f.jpg", "g.txt"}) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        // Compared as sets, so the order of the returned lists does not matter.
        assertEquals(new HashSet<>(Arrays.asList(dir + "/a.mp4", dir + "/s/b.MP4")), new HashSet<>(PathConfig.getVideosList(dir)));
        assertEquals(new HashSet<>(Arrays.asList(dir + "/d.jpg", dir + "/e.PNG")), new HashSet<>(PathConfig.getImagesList(dir)));
        // deleteFiles must remove the folder itself together with its contents.
        PathConfig.deleteFiles(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void textTimeAndLogHelpers() {
        // Built in local time; 31 March is chosen so that going back a month has to clamp to 29
        // February of the leap year.
        Date d = new GregorianCalendar(2024, Calendar.MARCH, 31, 13, 5, 9).getTime();
        assertEquals("2024-03-31 13:05:09", DateTimeHelper.getSysDate(null, d));
        assertEquals("2024-02-29", DateTimeHelper.getFormat("yyyy-MM-dd", DateTimeHelper.changeMonth(-1, d)));
        // changeWeek is expected to move seven days back, from 31 to 24 March.
        assertEquals("2024-03-24", DateTimeHelper.getFormat("yyyy-MM-dd", DateTimeHelper.changeWeek(d)));
        // The 1 and 12 move the date by a day and twelve hours: 1 April 13:05, then 2 April 01:05.
        assertEquals("04-02 01:05", DateTimeHelper.getFormat("MM-dd HH:mm", DateTimeHelper.changeDate(0, 0, 1, 12, 0, 0, d)));
        // Each byte becomes two uppercase hex digits, and the signed -1 becomes FF.
        assertEquals("00FF1A", StrHelper.bytesToHex(new byte[]{0, -1, 26}));
        // Works on the UTF-8 bytes: A is 41, and é is the two bytes C3 A9.
        assertEquals("41C3A9", StrHelper.ToHex("A\u00e9"));
        // A leading minus is accepted, but a decimal point is not.
        assertTrue(StrHelper.isNumeric("-12"));
        assertFalse(StrHelper.isNumeric("1.5"));
        // one stack trace a second at most; an exception's message is logged as it is
        assertTrue(plugin.waitFor(() -> {
            // Retried until a first trace lands, since one logged earlier within the same second
            // would suppress it.
            LogHelper.printStackTrace(new Exception("first"));
            return logged("LOG", "first");
        }, 3000));
        // Logged within the same second as the first, so it must be dropped; LogHelper.e with its
        // own tag is not limited this way.
        LogHelper.printStackTrace(new Exception("second"));
        LogHelper.e("T", new Exception("third"));
        assertFalse(logged("LOG", "second"));
        assertTrue(logged("T", "third"));
    }

    /**
     * Searches the captured log lines of one tag for the text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void socketHelpersPostTheReply() throws Exception {
        // Records each message as "what obj". The codes checked below are message whats: 5 is a
        // one-shot reply, 6 is a reply on a kept connection, and 2 is a disconnect with no obj.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.obj));
        List<Socket> held = new ArrayList<>();
        int port;
        // Port 0 picks a free port; the server has a backlog of 5 and is bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            port = server.getLocalPort();
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        byte[] b = new byte[100];
                        // One read of at most 100 bytes is taken as the whole request; the short
                        // test strings fit in it.
                        String text = new String(b, 0, s.getInputStream().read(b));
                        if (text.equals("wait")) { // kept open with no reply
                            // Kept in held so the socket stays open and its sender keeps waiting
                            // for a reply.
                            held.add(s);
                            continue;
                        }
                        // Replies with the text prefixed by "re:" and closes, so each connection
                        // gets one reply.
                        s.getOutputStream().write(("re:" + text).getBytes());
                        s.close();
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            });
            // A daemon thread, so the accept loop cannot keep the JVM alive; closing the server
            // ends the loop through the exception.
            t.setDaemon(true);
            t.start();
            // a second send while the first still waits for its reply gets its own reply
            SocketHelper once = new SocketHelper(handler, "127.0.0.1", port);
            once.sendData("wait");
            // Waits until the server holds the first connection, so the second send really
            // overlaps it.
            assertTrue(plugin.waitFor(() -> !held.isEmpty(), 5000));
            once.sendData("hello");
            assertTrue(plugin.waitFor(() -> got.contains("5 re:hello"), 5000));
            SocketLongHelper kept = new SocketLongHelper(handler, "127.0.0.1", port);
            kept.sendData("again");
            assertTrue(plugin.waitFor(() -> got.contains("6 re:again"), 5000));
            // the server has closed that connection: the next send reports the disconnect
            kept.sendData("more");
            // The disconnect report: what 2 with no obj.
            assertTrue(plugin.waitFor(() -> got.contains("2 null"), 5000));
        }
        // a server that cannot be reached is tried again about once a second
        SocketLongHelper lost = new SocketLongHelper(handler, "127.0.0.1", port);
        // Lets about 1.5 s pass while the now-closed server is being retried.
        plugin.host.run(1500);
        // Stops the helper's thread so that its retries end with the test.
        lost.logSocket.interrupt();
        // Three allows the earlier disconnect report plus retries at about one a second over 1.5
        // s; a tight retry loop would go over it.
        assertTrue(Collections.frequency(got, "2 null") <= 3);
    }

    @Test
    public void procManagerReadsProc() throws Exception {
        // bash's exec -a sets the argv[0] of sleep, so /proc shows the child under that name, with
        // a colon suffix like a separate Android process.
        Process p = new ProcessBuilder("bash", "-c", "exec -a com.Tornelio.probe_2:remote sleep 30").start();
        try {
            // Process.pid needs Java 9 or later.
            int pid = (int) p.pid();
            // Polled, because the name only changes once bash has exec'd sleep.
            assertTrue(plugin.waitFor(() -> MyProcManager.getPidName(pid).equals("com.Tornelio.probe_2:remote"), 5000));
            // The package name is expected to be the process name up to the colon.
            assertEquals("com.Tornelio.probe_2", MyProcManager.getPackageName(pid));
            // The filter text differs from the process name in case and is only part of it, so
            // exactly one match means the match ignores case and finds substrings.
            List<MyProcManager.TaskBean> tasks = MyProcManager.getRunningProcesss(app, Collections.singletonList("tornelio.probe"));
            assertEquals(1, tasks.size());
            assertEquals(pid, tasks.get(0).pid);
            // statm counts pages; the sizes are in bytes, as the kernel's VmRSS (kB) says
            ShadowOs.setSysconfValue(OsConstants._SC_PAGESIZE, 4096);
            // With 4096-byte pages, a statm count of, for example, 500 resident pages would give
            // 2,048,000 bytes.
            long resident = MyProcManager.getResidentSize(pid);
            // The total size must be at least the resident part.
            assertTrue(resident > 0 && MyProcManager.getSize(pid) >= resident);
            String status = FileHelper.readFile("/proc/" + pid + "/status");
            // Pulls the VmRSS figure in kB out of status and compares it with the resident bytes
            // divided by 1024.
            assertEquals(status.replaceAll("(?s).*VmRSS:\\s*(\\d+) kB.*", "$1"), String.valueOf(resident / 1024));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void dataHandlerDeliversOnceOrTimesOut() {
        // Both handlers record into got: late times out before any result arrives, while soon gets
        // its results before its timeout.
        DataHandler late = recorder(), soon = recorder();
        late.SetTimeout(1000);
        // stat -1 marks the timed-out state; the timeout itself is recorded as status 0, data 0
        // and its summary.
        assertTrue(plugin.waitFor(() -> late.stat == -1, 5000));
        // A result that arrives after the timeout is dropped, so nothing new is recorded.
        late.Callback(new JsonResult(1, 7));
        soon.SetTimeout(1000);
        soon.Callback(new JsonResult(1, 7));
        // A second result is dropped too, because each handler delivers once.
        soon.Callback(new JsonResult(1, 8));
        // Lets soon's 1 s timeout pass; since it has already delivered, no timeout entry is added.
        plugin.host.run(1500);
        assertEquals(Arrays.asList("0 0 request data is timeout", "1 7"), got);
        // With isReCall set, ReCallback delivers again even after the first result.
        soon.isReCall = true;
        soon.ReCallback(new JsonResult(1, 9));
        plugin.host.run(0);
        assertEquals("1 9", got.get(2));
    }

    @Test
    public void shellCommandsReportThroughTheCallback() {
        // Output is expected as status 1, data 0 and the text as summary; a nonzero exit gives
        // status 0 with the exit code as data.
        SysSetting.AdbCommand("echo ok", recorder());
        SysSetting.AdbCommand("exit 3", recorder());
        // an address with anything but digits, a-f, dots and colons runs nothing
        File marker = new File(plugin.folder.getRoot(), "ran");
        EthConfig eth = new EthConfig(app);
        // The address carries a command after a semicolon. It must be refused, reported as "0 0",
        // and leave no marker file behind.
        eth.setStaticIp("10.58.0.9;touch " + marker + ";#", "255.255.255.0", "10.58.0.1", "", "", recorder());
        plugin.host.run(0);
        assertEquals(Arrays.asList("1 0 ok", "0 3", "0 0"), got);
        // isDoingCmd being false shows that no command is left marked as running.
        assertFalse(marker.exists() || SysSetting.isDoingCmd);
        // inside the test's network namespace, which has no eth0: the script fails harmlessly
        eth.setStaticIp("10.58.0.9", "255.255.255.0", "10.58.0.1", "10.58.0.1", "", recorder());
        // A longer wait, since this call really runs the script; "1 1" is the result it is
        // expected to report.
        assertTrue(plugin.waitFor(() -> got.contains("1 1"), 10000));
    }

    @Test
    public void ethernetSettingsComeFirstThenConfigIni() throws Exception {
        for (String[] kv : new String[][]{{"ethernet_mode", "manual"}, {"ethernet_ip", "10.58.0.7"}, {"ethernet_dns1", "0.0.0.0"}}) {
            Settings.Secure.putString(app.getContentResolver(), kv[0], kv[1]);
        }
        File ini = plugin.folder.newFile("net.ini");
        FileHelper.writeFile(ini.getPath(), "[Network]\r\nNetIp=10.58.0.8\r\nNetGateway=10.58.0.1\r\nNetDns=10.58.0.53\r\n");
        // Makes this file IniHelper's default, so its gateway and DNS fill in what the settings
        // lack.
        IniHelper.setDefaultFilename(ini.getPath());
        NetIpInfo info = new EthConfig(app).getNetInfo(true);
        assertFalse(info.isDhcp);
        assertEquals(Arrays.asList("10.58.0.7", "10.58.0.1", "10.58.0.53", "255.255.255.0", ""),
                Arrays.asList(info.ip, info.gateway, info.dns, info.netmask, info.dns1));
    }

    @Test
    public void wifiHotspotSavedNetworksAndAddresses() throws Exception {
        // Points the helpers at the app and at the temporary folder, which is where they are
        // expected to keep config.ini.
        Configs.mContext = app;
        Configs.sdcard_cache_path = plugin.folder.getRoot() + File.separator;
        String ini = plugin.folder.newFile("config.ini").getPath();
        NetWorkHelper.mWifiMangaer = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // a hotspot opened without a password gets a random one, not one fixed in the code
        WifiApConfig.OpenAp("hotspot_high", null);
        assertTrue(WifiApConfig.WifiPasswd.matches("\\d{8}"));
        // the hotspot's name and password are made once, kept in config.ini and used again
        List<String> made = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Wi-Fi is switched on before each start, and the wait then expects it off, with the
            // hotspot opened in its place.
            NetWorkHelper.mWifiMangaer.setWifiEnabled(true);
            // Clearing the name makes OpenWifiAp fill it again, which on the second round must
            // give the saved values.
            WifiApConfig.WifiName = "";
            NetWorkHelper.OpenWifiAp(null);
            assertTrue(plugin.waitFor(() -> !WifiApConfig.WifiName.isEmpty() && WifiApConfig.WifiStatusflag == 0
                    && !NetWorkHelper.mWifiMangaer.isWifiEnabled(), 5000));
            made.add(WifiApConfig.WifiName + " " + WifiApConfig.WifiPasswd);
        }
        assertEquals(made.get(0), made.get(1));
        assertEquals(made.get(0), IniHelper.getConfig(ini, "DefultSSid", "AP") + " " + IniHelper.getConfig(ini, "DefultApPassword", "AP"));
        // The name must be the fixed prefix plus one to four digits, and the password eight
        // lowercase letters or digits, not "sky" followed by five digits.
        assertTrue(made.get(0).matches("tensorLED\\d{1,4} [0-9a-z]{8}") && !made.get(0).matches(".* sky\\d{5}"));
        // createRandom(true, 8) must give eight digits only.
        assertTrue(WifiApConfig.createRandom(true, 8).matches("\\d{8}"));
        // a network saved again replaces the one saved before
        WifiConfig wifi = new WifiConfig(app);
        wifi.AddWifiConfig(ShadowScanResult.newInstance("home-net", "02:00:00:00:00:07", "[WPA2-PSK-CCMP]", -50, 2412), "old");
        wifi.AddWifiConfig(ShadowScanResult.newInstance("home-net", "02:00:00:00:00:07", "[WPA2-PSK-CCMP]", -50, 2412), "new");
        List<WifiConfiguration> saved = NetWorkHelper.mWifiMangaer.getConfiguredNetworks();
        // Saving the same SSID twice leaves a single network, holding the newer key.
        assertEquals(1, saved.size());
        // WPA keys are stored in quotes.
        assertEquals("\"new\"", saved.get(0).preSharedKey);
        // a WEP key typed as text is quoted; one of 10 hex digits is kept as it is
        wifi.AddWifiConfig(ShadowScanResult.newInstance("wep-net", "02:00:00:00:00:08", "[WEP]", -50, 2412), "abcde");
        wifi.AddWifiConfig(ShadowScanResult.newInstance("wep-hex", "02:00:00:00:00:09", "[WEP]", -50, 2412), "0123456789");
        assertEquals("\"abcde\" 0123456789", wifi.getWifiConfiguration(-1, "wep-net").wepKeys[0] + " " + wifi.getWifiConfiguration(-1, "wep-hex").wepKeys[0]);
        // a static address is set when the setting says so
        Settings.System.putInt(app.getContentResolver(), "wifi_use_static_ip", 1);
        Settings.System.putString(app.getContentResolver(), "wifi_static_ip", "10.58.0.7");
        assertFalse(wifi.getNetInfo().isDhcp);
        // veth0 is expected to carry this MAC and an IPv4 address in 10.58.0.x.
        assertEquals("02:58:00:00:00:01", NetWorkHelper.getMACAddress("veth0"));
        assertTrue(NetWorkHelper.getIPAddress(true, "veth0").startsWith("10.58.0."));
        // With false, nothing is found on veth0 and the result is empty.
        assertEquals("", NetWorkHelper.getIPAddress(false, "veth0"));
    }

    @Test
    public void wifiUtilKnowsTheCameraNetwork() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The camera's SSID is its product sign plus a suffix; any other network, and the
        // placeholder <unknown ssid>, is not the camera.
        for (String ssid : new String[]{WifiUtil.PRODUCT_SIGN + "-0001", "home-net", "<unknown ssid>"}) {
            android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(wm).setConnectionInfo(info);
            // The name is given only for the camera network; for any other it comes back empty.
            got.add(WifiUtil.getWifiName(app) + "|" + WifiUtil.getIsConnectProduct(app));
        }
        assertEquals(Arrays.asList(WifiUtil.PRODUCT_SIGN + "-0001|true", "|false", "|false"), got);
    }

    @Test
    public void hawkKeepsValuesAcrossStarts() {
        Hawk.init(app).build();
        HawkUtil.setToken("t-1");
        HawkUtil.setCurrentProduct(com.alibaba.fastjson.JSON.parseObject("{\"productid\":\"p7\",\"name\":\"Ear\"}"));
        // Counts 60 clicks. Help is still shown after the fifth count and not after the sixth.
        for (int i = 0; i < 60; i++) {
            HawkUtil.setClickNumByName("help");
            if (i == 4) {
                assertTrue(HawkUtil.getIsNeedShowHelp("help"));
            } else if (i == 5) {
                assertFalse(HawkUtil.getIsNeedShowHelp("help"));
            }
        }
        // Building Hawk again acts like a new start, so the values must come from storage.
        Hawk.init(app).build();
        assertEquals("t-1", HawkUtil.getToken());
        assertEquals("p7", HawkUtil.getCurrentProductId());
        // The count stops at 50 even though 60 clicks were made.
        assertEquals(50, HawkUtil.getClickNumberByName("help"));
        Hawk.deleteAll();
        // Once everything is deleted, the product id reads as empty rather than null.
        assertEquals("", HawkUtil.getCurrentProductId());
    }

    /**
     * Filled in by the EventBus subscriber below.
     */
    private com.tornelio.plugin.questionSuper.bean.MessageBean posted;

    /**
     * EventBus finds this public method by its annotation once the test instance registers itself.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onMessage(com.tornelio.plugin.questionSuper.bean.MessageBean message) {
        posted = message;
    }

    @Test
    public void companyTreeIsPostedParentFirst() {
        Configs.mContext = app;
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Loads the list with Configs.mContext set just before and posts the result as a
        // MessageBean.
        com.tornelio.plugin.questionSuper.dao.CompanyDao.getCompamyList("company_list.json");
        // Runs the main looper's work for 500 ms so the post is delivered before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Code 1000 carries the list. Its order is depth-first, each parent before its children:
        // 1, 11, 12, 121, 2.
        assertEquals(1000, posted.code);
        // Gson writes BaseCompany's field names, so this JSON also checks that every field was
        // set.
        assertEquals("[{\"companyID\":\"1\",\"companyName\":\"Head office\",\"companyLevel\":0,\"parentCompanyID\":\"\",\"hasChildCompany\":true},"
                + "{\"companyID\":\"11\",\"companyName\":\"North branch\",\"companyLevel\":1,\"parentCompanyID\":\"1\",\"hasChildCompany\":false},"
                + "{\"companyID\":\"12\",\"companyName\":\"South branch\",\"companyLevel\":1,\"parentCompanyID\":\"1\",\"hasChildCompany\":true},"
                + "{\"companyID\":\"121\",\"companyName\":\"Harbour shop\",\"companyLevel\":2,\"parentCompanyID\":\"12\",\"hasChildCompany\":false},"
                + "{\"companyID\":\"2\",\"companyName\":\"Partner\",\"companyLevel\":0,\"parentCompanyID\":\"\",\"hasChildCompany\":false}]",
                new com.google.gson.Gson().toJson(posted.obj));
    }
}
