/*
 * Shows the privacy text from R.string.tv_PrivacyMore with paragraph spacing applied through
 * StrHelper, themed like the other plugin screens. The header row finishes the activity, and the
 * stop-service button opens a stopServerDialogFragment on the support fragment manager.
 */
package com.tornelio.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MinoMex.BaikeTextView;
import com.MinoMex.RxActivityTool;
import com.MinoMex.popDialog.stopServerDialogFragment;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.comm.StrHelper;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class privacy_activity extends PluginFragmentActivity implements View.OnClickListener {
    private LinearLayout lv_privacyinfo;
    BaikeTextView tv_bu_stopService;
    TextView tv_privacys;
    private  ColorTheme newTheme=new ColorTheme(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M&&Configs.isStyleLight) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_prvaty_info);
        // Registered with RxActivityTool right after the content view is set, as more_activity
        // does.
        RxActivityTool.addActivity(this);
        lv_privacyinfo = findViewById(R.id.lv_privacyinfo);
        tv_bu_stopService = findViewById(R.id.tv_bu_stopService);
        lv_privacyinfo.setOnClickListener(this);
        tv_bu_stopService.setOnClickListener(this);
        tv_privacys = findViewById(R.id.tv_privacys);
        // In the dark style the back arrow is swapped for its night drawable; in the light style
        // the image the layout sets is kept.
        if(!Configs.isStyleLight){
            ImageView img=findViewById(R.id.back_img);
            img.setImageDrawable(getDrawable(R.drawable.back_img_night));
        }
        // The string is read from this activity's resources, while StrHelper gets Configs.mContext
        // along with the view and two spacing numbers.
        StrHelper.setParagraphSpacing(Configs.mContext,tv_privacys,getString(R.string.tv_PrivacyMore),18,5);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_privacyinfo:
                finish();
                break;
            case R.id.tv_bu_stopService:
                // Each tap creates and shows a new dialog instance, with an empty string as its
                // fragment tag.
                stopServerDialogFragment.newInstance().show(getSupportFragmentManager(),"");
                break;
        }
    }

}
