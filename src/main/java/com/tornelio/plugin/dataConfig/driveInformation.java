/*
 * Plain holder for a device description, with one shared instance in Configs.driveInfo that
 * Configs.formatDriveInfomation fills. Some fields come from the device's JSON reply and others
 * are set to fixed strings there. The getters and setters only read and assign, with no checks, so
 * every field stays null until it is set.
 */
package com.tornelio.plugin.dataConfig;

//设备信息
public class driveInformation {
    /**
     * Filled from the reply key "brand".
     */
    private String companyName;
    /**
     * Filled from "macid", and also saved to config.ini as DriveMac so Configs can reload it at
     * startup.
     */
    private String MAC;
    /**
     * Filled from the reply key "uuid".
     */
    private String serialNO;
    /**
     * Filled from the reply key "model".
     */
    private String  driveNO;
    /**
     * Set to a fixed string by formatDriveInfomation rather than taken from the reply.
     */
    private String  versionNO;
    /**
     * Filled from the reply key "firmware".
     */
    private String hardwareSoftwareVersion;
    private String hardwareVersion;
    private String sdkVersion;
    private String wifi_mode;
    private String soc;
    /**
     * Filled from the reply key "random_num".
     */
    private String random_num;


    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getSerialNO() {
        return serialNO;
    }

    public void setSerialNO(String serialNO) {
        this.serialNO = serialNO;
    }

    public String getDriveNO() {
        return driveNO;
    }

    public void setDriveNO(String driveNO) {
        this.driveNO = driveNO;
    }

    public String getVersionNO() {
        return versionNO;
    }

    public void setVersionNO(String versionNO) {
        this.versionNO = versionNO;
    }

    public String getHardwareSoftwareVersion() {
        return hardwareSoftwareVersion;
    }

    public void setHardwareSoftwareVersion(String hardwareSoftwareVersion) {
        this.hardwareSoftwareVersion = hardwareSoftwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getRandom_num() {
        return random_num;
    }

    public void setRandom_num(String random_num) {
        this.random_num = random_num;
    }

    public String getWifi_mode() {
        return wifi_mode;
    }

    public void setWifi_mode(String wifi_mode) {
        this.wifi_mode = wifi_mode;
    }
}
