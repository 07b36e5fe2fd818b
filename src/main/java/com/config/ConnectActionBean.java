package com.config;

import org.litepal.crud.LitePalSupport;

/**
 * One usage record: a camera session of the plug-in, kept in LitePal's table until it is sent
 * with pushActionHistory (Gson writes the fields under these names).
 */
public class ConnectActionBean extends LitePalSupport {
    private String ID;//记录ID
    private String duration;//连接时长(秒)
    private String inTime;
    private String outTime;
    private String longitude;
    private String wifiName;
    private String wifiMac;
    private String driveName;

    //LitePal 读出记录时使用
    public ConnectActionBean() {
        // Every field starts as "" rather than null. Gson leaves out null fields by default, so
        // this keeps each field in the record that is sent.
        this("", "", "", "", "", "", "", "");
    }

    /**
     * Values are kept as given, and null is not replaced by "".
     */
    public ConnectActionBean(String ID, String duration, String inTime, String outTime, String longitude, String wifiName, String wifiMac, String driveName) {
        this.ID = ID;
        this.duration = duration;
        this.inTime = inTime;
        this.outTime = outTime;
        this.longitude = longitude;
        this.wifiName = wifiName;
        this.wifiMac = wifiMac;
        this.driveName = driveName;
    }
}
