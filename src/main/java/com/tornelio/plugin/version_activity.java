/*
 * Shows read-only version details: the hardware and firmware versions from Configs.driveInfo, a
 * plugin version fixed in code, and an SDK version from the bundle data. Tapping the layout closes
 * the screen.
 */
package com.tornelio.plugin;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.dataConfig.driveBundleInfo;
import com.comm.ColorTheme;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class version_activity extends PluginFragmentActivity implements View.OnClickListener {
    private LinearLayout lv_versionInfo;

    private TextView tv_hardwareVersion, tv_hardwareSoftwareVersion, tv_pluginVersion, tv_serialNO;

    private ColorTheme newTheme = new ColorTheme(version_activity.this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(version_activity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Configs.isStyleLight){
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_version_infom);
        lv_versionInfo = findViewById(R.id.lv_versionInfo);
        tv_hardwareVersion = findViewById(R.id.tv_hardwareVersion);
        tv_hardwareSoftwareVersion = findViewById(R.id.tv_hardwareSoftwareVersion);
        tv_pluginVersion = findViewById(R.id.tv_pluginVersion);
        tv_serialNO = findViewById(R.id.tv_serialNO);
        // The whole info layout acts as the back button.
        lv_versionInfo.setOnClickListener(this);

        initInfomation();

    }

    private void initInfomation() {
        tv_hardwareVersion.setText(Configs.driveInfo.getHardwareVersion());
        tv_hardwareSoftwareVersion.setText(Configs.driveInfo.getHardwareSoftwareVersion());
        tv_pluginVersion.setText("1.0.57");
        // The serial field is filled from the bundle's sdkVersion entry only when a bundle is
        // present; otherwise it keeps the layout's text.
        if (driveBundleInfo.getBundle() !=null){

            tv_serialNO.setText(driveBundleInfo.getLifeStringFromBundle("sdkVersion"));
        }
    }

    @Override
    protected void onDestroy() {
        // Only defers to the superclass; this screen holds no timers or handlers to release.
        super.onDestroy();
    }





    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lv_versionInfo:
                finish();
                break;
        }
    }
}
