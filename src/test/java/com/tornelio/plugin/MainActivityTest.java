package com.tornelio.plugin;

import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.standins.camera.CameraStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Plugin plugin = new Plugin();

    @Test
    public void findsAndConnectsTheCamera() throws Exception {
        CameraStandIn camera = plugin.camera("10.58.0.1", Color.RED);
        camera.model = "EC-7";
        plugin.start();
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_appName).endsWith("EC-7"), 10000));
        assertEquals(camera.mac, Configs.driveInfo.getMAC());
        assertTrue(plugin.waitFor(() -> camera.received.contains("start video"), 5000));
    }

    @Test
    public void showsBattery() throws Exception {
        plugin.startConnected();
        plugin.cameras.get(0).battery = 57;
        assertTrue(plugin.waitFor(() -> plugin.text(R.id.tv_Battery).equals("57%"), 10000));
    }
}
