/*
 * Shows the device details held in Configs.driveInfo as rows of text, themed by ColorTheme and
 * given a light status bar when Configs.isStyleLight is set on Android M or later. onCreate finds
 * the views, fills them through initInfomation, then, for English only, resets the first info
 * block's layout params. Tapping the header row closes the screen, and tapping the version row
 * opens version_activity through RxActivityTool using Configs.mContext.
 */
package com.tornelio.plugin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MinoMex.BaikeTextView;
import com.MinoMex.RxActivityTool;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.comm.screenHelper;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class driveInfo_activity extends PluginFragmentActivity implements View.OnClickListener {

    private LinearLayout lv_drvieinfo,lv_version;
    private TextView tv_companyName, tv_mac, tv_driveNO,tv_wifi_mode,tv_random_num;
    private BaikeTextView tv_serialNO, tv_versionNO;
    private LinearLayout lv_drvieinfo_no1;
    /**
     * Built with this activity when the object is constructed, before onCreate runs; onCreate
     * calls loadTheme ahead of setContentView.
     */
    private  ColorTheme newTheme=new ColorTheme(this);
    /**
     * Holds the height (index 0) and bottom margin (index 1) that setLv_childHeight writes; it
     * stays {0, 0} when the language is not English.
     */
    private int[] lvproHeiht=new int[2];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(this);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so the flag is applied on M
        // or later and only in the light style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M&&Configs.isStyleLight) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_drive_infomation);

        lv_drvieinfo = findViewById(R.id.lv_drvieinfo);
        tv_companyName = findViewById(R.id.tv_companyName);
        tv_mac = findViewById(R.id.tv_mac);
        lv_version=findViewById(R.id.lv_version);

        tv_serialNO = findViewById(R.id.tv_serialNO);
        tv_driveNO = findViewById(R.id.tv_driveNO);
        tv_versionNO = findViewById(R.id.tv_versionNO);
        tv_random_num = findViewById(R.id.tv_random_num);
        tv_wifi_mode=findViewById(R.id.tv_wifi_mode);
        lv_drvieinfo_no1=findViewById(R.id.lv_drvieinfo_no1);
        LinearLayout lv_drvieinfo_no2=findViewById(R.id.lv_drvieinfo_no2);

        lv_drvieinfo.setOnClickListener(this);
        lv_version.setOnClickListener(this);


        // Both steps read views found above, so they must come after the findViewById calls.
        initInfomation();
       setLv_childHeight(lv_drvieinfo_no1);
    }
    /**
     * 更具语言不同对lv_childHeight的高度进行重新设置
     * **/

    private void setLv_childHeight(LinearLayout lv_drvieinfo_no1) {
        // Only the language code is compared, so any English region, such as en-GB, takes this
        // branch.
        String language = getResources().getConfiguration().locale.getLanguage();
        if(language.equals("en")){
            LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)lv_drvieinfo_no1.getLayoutParams();
            screenHelper.getScreenHeight(this);
            layoutParams.bottomMargin=24;
            // WRAP_CONTENT (-2) lets the block take its content's height, with a fixed 24-pixel
            // bottom margin.
            layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            lvproHeiht[0]= layoutParams.height;
            lvproHeiht[1]= layoutParams.bottomMargin;
            // Passing the params back through setLayoutParams makes the view request a new layout;
            // changing the fields alone would not.
            lv_drvieinfo_no1.setLayoutParams(layoutParams);
        }
    }

    private void initInfomation() {

        tv_companyName.setText(Configs.driveInfo.getCompanyName());
        tv_mac.setText(Configs.driveInfo.getMAC());
        tv_serialNO.setText(Configs.driveInfo.getSerialNO());
        // The company name is repeated in front of the drive number, joined by one space.
        tv_driveNO.setText(Configs.driveInfo.getCompanyName() + " " + Configs.driveInfo.getDriveNO());
        // Shows the soc value and the hardware/software version joined by a hyphen.
        tv_versionNO.setText(Configs.driveInfo.getSoc() + "-" + Configs.driveInfo.getHardwareSoftwareVersion());
        tv_wifi_mode.setText(Configs.driveInfo.getWifi_mode());
        tv_random_num.setText(Configs.driveInfo.getRandom_num());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only these two ids are handled; a click from any other view does nothing.
        switch(v.getId()){
            case R.id.lv_drvieinfo:
                finish();
                break;
            case R.id.lv_version:
                RxActivityTool.skipActivity(Configs.mContext,version_activity.class);
                break;
        }
    }
}
