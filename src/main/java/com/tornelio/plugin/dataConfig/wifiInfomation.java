/*
 * Holder for the current Wi-Fi connection's details, all kept as strings, with one shared instance
 * in Configs.wifiConfigs that Configs.setWifiInfo fills. The fields are package-private, so this
 * package's classes can read them without the getters.
 */
package com.tornelio.plugin.dataConfig;

//Wifi信息
public class wifiInfomation {

    String wifiName;
    /**
     * wifiStrength holds the 0 to 4 level as text; RSSI holds the raw dBm reading.
     */
    String wifiStrength;
    String RSSI;
    String ipAddress;
    String BSSID;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(String wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public String getRSSI() {
        return RSSI;
    }

    public void setRSSI(String RSSI) {
        this.RSSI = RSSI;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }
}
