/*
 * Shows the Wi-Fi details held in Configs.wifiConfigs: name, strength, RSSI, IP address and BSSID.
 * The screen closes when the info layout is tapped. The values are read once in onCreate, so the
 * screen does not refresh while it is open.
 */
package com.tornelio.plugin;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class wifiInfo_activity extends PluginFragmentActivity implements View.OnClickListener{
    private LinearLayout lv_wifiInfo;

    private TextView tv_wifiName,tv_wifiStrength,tv_Rssi,tv_ipAdd,tv_dssid;

    private ColorTheme newTheme = new ColorTheme(wifiInfo_activity.this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(wifiInfo_activity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Configs.isStyleLight){
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_wifi_info);
        lv_wifiInfo = findViewById(R.id.lv_wifiInfo);
        tv_wifiName = findViewById(R.id.tv_wifiName);
        tv_wifiStrength = findViewById(R.id.tv_wifiStrength);
        tv_Rssi = findViewById(R.id.tv_Rssi);
        tv_ipAdd = findViewById(R.id.tv_ipAdd);
        tv_dssid = findViewById(R.id.tv_dssid);
        // In the dark style the back arrow uses the night drawable.
        if (!Configs.isStyleLight){
            ((ImageView)findViewById(R.id.back_img)).setImageDrawable(getDrawable(R.drawable.back_img_night));

        }
        lv_wifiInfo.setOnClickListener(this);
        initInfomation();

    }

    private void initInfomation() {
        tv_wifiName.setText(Configs.wifiConfigs.getWifiName());
        tv_wifiStrength.setText(Configs.wifiConfigs.getWifiStrength());
        tv_Rssi.setText(Configs.wifiConfigs.getRSSI());
        tv_ipAdd.setText(Configs.wifiConfigs.getIpAddress());
        // A non-empty Configs.bebirdIP replaces the Wi-Fi IP that was just set, so it takes
        // precedence. An empty one leaves the Wi-Fi IP shown.
        if (!Configs.bebirdIP.isEmpty())tv_ipAdd.setText(Configs.bebirdIP);
        tv_dssid.setText(Configs.wifiConfigs.getBSSID());
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass; there is nothing to release.
        super.onDestroy();
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lv_wifiInfo:
                finish();
                break;
        }
    }
}
