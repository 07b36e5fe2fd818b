/*
 * Menu screen, themed like the other plugin screens, that registers itself with RxActivityTool and
 * routes taps on four rows. The header row finishes the screen, and the other three open the
 * privacy, update_hare and update_software screens through RxActivityTool.skipActivity with
 * Configs.mContext.
 */
package com.tornelio.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.MinoMex.RxActivityTool;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class more_activity extends PluginFragmentActivity implements View.OnClickListener {

    private LinearLayout lv_moreinfo;
    private LinearLayout lv_privacy;
    private LinearLayout lv_update_hare;
    private LinearLayout lv_update_software;
    private  ColorTheme newTheme=new ColorTheme(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M&&Configs.isStyleLight) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_more_info);
        // Added to RxActivityTool's activity list right after the content view is set, before any
        // row is bound.
        RxActivityTool.addActivity(this);
        lv_moreinfo = findViewById(R.id.lv_moreinfo);
        lv_privacy = findViewById(R.id.lv_privacy);
        lv_update_hare=findViewById(R.id.lv_update_hare);
        lv_update_software=findViewById(R.id.lv_update_software);

        lv_privacy.setOnClickListener(this);
        lv_moreinfo.setOnClickListener(this);
        lv_update_hare.setOnClickListener(this);
        lv_update_software.setOnClickListener(this);

      }

    @Override
    public void onClick(View v) {
         // Each case maps one row id to its action; an id not listed falls through the switch with
         // no effect.
         switch(v.getId()){
             case R.id.lv_moreinfo:
                 finish();
                 break;
             case R.id.lv_privacy:
                 // The screens are opened with Configs.mContext, not this activity.
                 RxActivityTool.skipActivity(Configs.mContext,privacy_activity.class);
                 break;
             case R.id.lv_update_hare:
                         RxActivityTool.skipActivity(Configs.mContext, update_hare_activity.class);
                 break;
             case R.id.lv_update_software:
                 RxActivityTool.skipActivity(Configs.mContext, update_software_activity.class);
                 break;
         }
    }
}
