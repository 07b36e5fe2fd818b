/*
 * Shows a screen of five collapsible question rows, each a container (lv_prouserN) holding a title
 * text, an arrow image and a body (lv_child_N). onCreate inflates the layout and wires every
 * title, every arrow and the lv_question area to the one onClick. It also sets wrap-content height
 * and a 30-pixel bottom margin on some containers through setLv_childHeight, which records those
 * two values in lvproHeiht. onClick toggles a row: the body's current visibility decides between
 * expand and collapse, the arrow image is swapped, and collapsing writes back the recorded height
 * and margin. Tapping lv_question closes the screen.
 */
package com.tornelio.plugin;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.comm.screenHelper;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends the RePlugin plugin activity base and is its own click listener, so every clickable view
 * on the screen goes through one switch on view id.
 */
public class question_activity_new extends PluginFragmentActivity implements View.OnClickListener {

    /**
     * The number in each name ties it to its row: img_extentsN, tv_questN, lv_prouserN and
     * lv_child_N with the same N belong together.
     */
    private ImageView img_extents5,img_extents2,img_extents3,img_extents4,img_extents1;
    private LinearLayout lv_prouser5,lv_child_5,lv_prouser4,lv_child_4,lv_prouser3,lv_child_3, lv_question,lv_prouser2,lv_child_2,lv_prouser1,lv_child_1;
    private TextView tv_quest5,tv_quest2,tv_quest1,tv_quest3,tv_quest4;
    private ColorTheme newTheme=new ColorTheme(this);
    /**
     * Shared by all five rows: index 0 holds the height and index 1 the bottom margin last written
     * by setLv_childHeight, that is ViewGroup.LayoutParams.WRAP_CONTENT (-2) and 30 pixels.
     * setLv_childHeight always runs for row 5 in onCreate, so a collapse reads these values and
     * not the zeroes the array starts with.
     */
    private int[] lvproHeiht=new int[2];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          newTheme.loadTheme(this);
            // The light status bar flag only exists from API 23, hence the version check next to
            // the Configs.isStyleLight switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Configs.isStyleLight) {//增加状态字体颜色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
            }
        // Every findViewById below needs this layout; if an id is missing, the setOnClickListener
        // calls that follow throw NullPointerException.
        setContentView(R.layout.activity_question_new);
        lv_question=findViewById(R.id.lv_question);

        lv_prouser1=findViewById(R.id.lv_prouser1);
        lv_prouser2=findViewById(R.id.lv_prouser2);
        lv_child_1=findViewById(R.id.lv_child_1);
        lv_child_2=findViewById(R.id.lv_child_2);
        tv_quest2=findViewById(R.id.tv_quest2);
        tv_quest1=findViewById(R.id.tv_quest1);


        lv_prouser3=findViewById(R.id.lv_prouser3);
        lv_child_3=findViewById(R.id.lv_child_3);
        img_extents3=findViewById(R.id.img_extents3);
        img_extents3.setOnClickListener(this);
        tv_quest3=findViewById(R.id.tv_quest3);

        lv_prouser4=findViewById(R.id.lv_prouser4);
        lv_child_4=findViewById(R.id.lv_child_4);
        img_extents4=findViewById(R.id.img_extents4);
        img_extents4.setOnClickListener(this);
        tv_quest4=findViewById(R.id.tv_quest4);

        lv_prouser5=findViewById(R.id.lv_prouser5);
        lv_child_5=findViewById(R.id.lv_child_5);
        img_extents5=findViewById(R.id.img_extents5);
        img_extents5.setOnClickListener(this);
        tv_quest5=findViewById(R.id.tv_quest5);

        // Rows 1 and 2 get their arrow listeners further down, together with the titles; the order
        // of registration makes no difference, since all of them go to onClick.
        img_extents1=findViewById(R.id.img_extents1);
        img_extents2=findViewById(R.id.img_extents2);

        // lv_question also routes to onClick, where it finishes the activity.
        lv_question.setOnClickListener(this);
        img_extents1.setOnClickListener(this);
        img_extents2.setOnClickListener(this);
        tv_quest1.setOnClickListener(this);
        tv_quest2.setOnClickListener(this);
        tv_quest3.setOnClickListener(this);
        tv_quest4.setOnClickListener(this);
        tv_quest5.setOnClickListener(this);

        //判断是否是英文
        if (getResources().getConfiguration().locale.getLanguage().equals("en")){
            // Rows 2 to 4 get wrap-content height and a 30-pixel bottom margin up front only in an
            // English locale. In other locales they keep their layout sizes until their first
            // collapse, when the shared lvproHeiht values are written to them.
            setLv_childHeight(lv_prouser2);
            setLv_childHeight(lv_prouser3);
            setLv_childHeight(lv_prouser4);
        }
        // Row 5 is always adjusted, which also fills lvproHeiht before any click can read it.
        setLv_childHeight(lv_prouser5);

    }


    /**
     * 设置问题的内容高度
     * @param lv
     */
    private void setLv_childHeight(LinearLayout lv){
        // The cast assumes lv sits in a LinearLayout. The params object is edited in place and
        // then passed back through setLayoutParams, which requests a new layout so the change
        // shows.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv.getLayoutParams();
        //获取到屏幕高度
        screenHelper.getScreenHeight(this);
        // Margins in LayoutParams are in pixels, so 30 is not scaled by screen density.
        layoutParams.bottomMargin=30;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //记录值备用
        lvproHeiht[0]=layoutParams.height;
        lvproHeiht[1]=layoutParams.bottomMargin;
        //修改布局后应用到lv中
        lv.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // This assumes the activity was registered with EventBus. Nothing in this class registers it,
        // and unregistering an object that is not registered may throw.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    /**
     * The title and arrow ids of a row share one case, so tapping either one toggles that row. No
     * expanded flag is stored: the state is read from lv_child_N visibility, so a body that starts
     * VISIBLE in the layout collapses on the first tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_quest1:
            case R.id.img_extents1:
                // Expand path: the arrow becomes the gray down arrow, and the container switches
                // to wrap content so it can grow around the now-visible body.
                if (lv_child_1.getVisibility()!=View.VISIBLE){
                    img_extents1.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lv_prouser1.getLayoutParams();
                    //修改高度以显示问题的内容
                    layoutParams1.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_1.setVisibility(View.VISIBLE);
                    //修改布局后应用到lv中
                    lv_prouser1.setLayoutParams(layoutParams1);
                }else {
                    // Collapse path: with height -2 (wrap content) and margin 30 taken from
                    // lvproHeiht, the row shrinks because the body turns GONE and stops taking
                    // space, not because of the height value.
                    img_extents1.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    //必须一直获取，重新初始化才能应用
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lv_prouser1.getLayoutParams();
                    //恢复记录的高度和下边距
                    layoutParams1.height=lvproHeiht[0];
                    layoutParams1.bottomMargin=lvproHeiht[1];
                    lv_child_1.setVisibility(View.GONE);
                    //修改布局后应用到lv中
                    lv_prouser1.setLayoutParams(layoutParams1);
                }

                break;
            case R.id.tv_quest2:
            case R.id.img_extents2:
                if (lv_child_2.getVisibility()!=View.VISIBLE){
                    img_extents2.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) lv_prouser2.getLayoutParams();
                        //修改高度以显示问题的内容
                    layoutParams2.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_2.setVisibility(View.VISIBLE);
                    //修改布局后应用到lv中
                    lv_prouser2.setLayoutParams(layoutParams2);

                }else {
                    img_extents2.setImageDrawable(getDrawable(R.drawable.light_16_16));
                        //必须一直获取，重新初始化才能应用
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser2.getLayoutParams();
                     //恢复记录的高度和下边距
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_2.setVisibility(View.GONE);
                    //修改布局后应用到lv中
                    lv_prouser2.setLayoutParams(layoutParams);
                }
                break;
            case R.id.tv_quest3:
            case R.id.img_extents3:
                if (lv_child_3.getVisibility()!=View.VISIBLE){
                    img_extents3.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) lv_prouser3.getLayoutParams();
                    //修改高度以显示问题的内容
                    layoutParams3.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_3.setVisibility(View.VISIBLE);
                    //修改布局后应用到lv中
                    lv_prouser3.setLayoutParams(layoutParams3);

                }else {
                    img_extents3.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    //必须一直获取，重新初始化才能应用
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser3.getLayoutParams();
                    //恢复记录的高度和下边距
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_3.setVisibility(View.GONE);
                    //修改布局后应用到lv中
                    lv_prouser3.setLayoutParams(layoutParams);
                }

                break;
            case R.id.tv_quest4:
            case R.id.img_extents4:

                if (lv_child_4.getVisibility()!=View.VISIBLE){
                    img_extents4.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) lv_prouser4.getLayoutParams();
                    //修改高度以显示问题的内容
                    layoutParams4.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_4.setVisibility(View.VISIBLE);
                    //修改布局后应用到lv中
                    lv_prouser4.setLayoutParams(layoutParams4);

                }else {
                    img_extents4.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    //必须一直获取，重新初始化才能应用
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser4.getLayoutParams();
                    //恢复记录的高度和下边距
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_4.setVisibility(View.GONE);
                    //修改布局后应用到lv中
                    lv_prouser4.setLayoutParams(layoutParams);
                }

                break;
            case R.id.tv_quest5:
            case R.id.img_extents5:
                // Row 5 always went through setLv_childHeight, so its expanded and collapsed
                // heights are both wrap content and only the body visibility and the arrow change.
                if (lv_child_5.getVisibility()!=View.VISIBLE){
                    img_extents5.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) lv_prouser5.getLayoutParams();
                    //修改高度以显示问题的内容
                    layoutParams5.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_5.setVisibility(View.VISIBLE);
                    //修改布局后应用到lv中
                    lv_prouser5.setLayoutParams(layoutParams5);

                }else {
                    img_extents5.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    //必须一直获取，重新初始化才能应用
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser5.getLayoutParams();
                    //恢复记录的高度和下边距
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_5.setVisibility(View.GONE);
                    //修改布局后应用到lv中
                    lv_prouser5.setLayoutParams(layoutParams);
                }

                break;
            // lv_question acts as a back action; no result is set before finish.
            case R.id.lv_question:
               finish();
                break;
        }
    }



}
