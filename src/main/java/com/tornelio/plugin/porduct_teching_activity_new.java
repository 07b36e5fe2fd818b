/*
 * Shows five expandable question rows: tapping a question's text or its arrow image toggles that
 * question's child block between visible and gone and swaps the arrow drawable. On expand the
 * outer row's height becomes WRAP_CONTENT, and on collapse its height and bottom margin are
 * restored from lvproHeiht. setLv_childHeight fills lvproHeiht in onCreate; it always runs for row
 * 5 and for rows 3 and 4 only in English. So after onCreate, lvproHeiht always holds WRAP_CONTENT
 * and a 30-pixel bottom margin.
 */
package com.tornelio.plugin;

import android.annotation.SuppressLint;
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

public class porduct_teching_activity_new extends PluginFragmentActivity implements View.OnClickListener {
    private LinearLayout lv_product_techaing, lv_prouser1, lv_prouser2, lv_child_1, lv_child_2, lv_prouser3, lv_child_3, lv_prouser4, lv_child_4, lv_prouser5, lv_child_5;
    private ImageView img_extents1, img_extents2, img_extents3, img_extents4, img_extents5;
    private TextView tv_quest2, tv_quest1, tv_quest3, tv_quest4, tv_quest5;
    private  ColorTheme newTheme=new ColorTheme(this);
    /**
     * Index 0 is the collapsed height and index 1 the collapsed bottom margin, which every
     * collapse branch in onClick writes back. All five rows share these values, so rows 1 and 2
     * also take a 30-pixel bottom margin on collapse, although onCreate never sets their params.
     */
    private int[] lvproHeiht=new int[2];
    /**
     * Sets this activity as click listener on the header row, all five arrow images and all five
     * question texts, so onClick can route each tap by view id.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M&&Configs.isStyleLight) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_porduct_teaching_new);
        lv_product_techaing = findViewById(R.id.lv_product_teaching);
        lv_product_techaing.setOnClickListener(this);
        lv_prouser1 = findViewById(R.id.lv_prouser1);
        lv_prouser2 = findViewById(R.id.lv_prouser2);
        lv_child_1 = findViewById(R.id.lv_child_1);
        lv_child_2 = findViewById(R.id.lv_child_2);
        tv_quest2 = findViewById(R.id.tv_quest2);
        tv_quest1 = findViewById(R.id.tv_quest1);
        lv_prouser3 = findViewById(R.id.lv_prouser3);
        lv_child_3 = findViewById(R.id.lv_child_3);
        img_extents3 = findViewById(R.id.img_extents3);
        img_extents3.setOnClickListener(this);
        tv_quest3 = findViewById(R.id.tv_quest3);
        lv_prouser4 = findViewById(R.id.lv_prouser4);
        lv_child_4 = findViewById(R.id.lv_child_4);
        img_extents4 = findViewById(R.id.img_extents4);
        img_extents4.setOnClickListener(this);
        tv_quest4 = findViewById(R.id.tv_quest4);
        lv_prouser5 = findViewById(R.id.lv_prouser5);
        lv_child_5 = findViewById(R.id.lv_child_5);
        img_extents5 = findViewById(R.id.img_extents5);
        img_extents5.setOnClickListener(this);
        tv_quest5 = findViewById(R.id.tv_quest5);

        img_extents1 = findViewById(R.id.img_extents1);
        img_extents2 = findViewById(R.id.img_extents2);
        img_extents1.setOnClickListener(this);
        img_extents2.setOnClickListener(this);
        tv_quest1.setOnClickListener(this);
        tv_quest2.setOnClickListener(this);
        tv_quest3.setOnClickListener(this);
        tv_quest4.setOnClickListener(this);
        tv_quest5.setOnClickListener(this);

        // Only the language code is checked, so every English region matches.
        String language = getResources().getConfiguration().locale.getLanguage();
        if(language.equals("en")){
            setLv_childHeight(lv_prouser3);
            setLv_childHeight(lv_prouser4);
        }
        // This call runs in every locale, so lvproHeiht is always set before any click can reach a
        // collapse branch.
        setLv_childHeight(lv_prouser5);


    }

    /**
     * 重新设置子布局的高度和下边距
     * **/
    private void setLv_childHeight(LinearLayout lv_childlinear) {
        // The cast needs the row's layout params to be LinearLayout.LayoutParams, so its parent
        // must be a LinearLayout; otherwise it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)lv_childlinear.getLayoutParams();
        screenHelper.getScreenHeight(this);
        layoutParams.bottomMargin=30;
        layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        // Stores the applied values for onClick to restore on collapse; every call writes the same
        // WRAP_CONTENT and 30, so the order of calls does not change the result.
        lvproHeiht[0]= layoutParams.height;
        lvproHeiht[1]= layoutParams.bottomMargin;
        lv_childlinear.setLayoutParams(layoutParams);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each question has a pair of cases, its text and its arrow, so both views toggle the same
        // row.
        switch (v.getId()) {
            case R.id.lv_product_teaching:
                finish();
                break;
            case R.id.tv_quest1:
            case R.id.img_extents1:
                // Visibility decides the toggle: any state other than VISIBLE, INVISIBLE included,
                // counts as collapsed and expands.
                if (lv_child_1.getVisibility() != View.VISIBLE) {
                    // bt_arrow_down_gray marks the expanded state, and light_16_16 marks the
                    // collapsed state in every branch.
                    img_extents1.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser1.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_1.setVisibility(View.VISIBLE);
                    // Passing the same params object back makes the row request a new layout, so
                    // the height change takes effect.
                    lv_prouser1.setLayoutParams(layoutParams);

                } else {
                    img_extents1.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser1.getLayoutParams();
                    // Because lvproHeiht[0] is WRAP_CONTENT, collapse does not fix a height; the
                    // row shrinks because its child becomes GONE, and it gets the 30-pixel margin
                    // whatever its layout had.
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_1.setVisibility(View.GONE);
                    lv_prouser1.setLayoutParams(layoutParams);

                }
                break;
            case R.id.tv_quest2:
            case R.id.img_extents2:

                // Rows 2 to 5 repeat the row 1 toggle; the five branches differ only in the child,
                // row and arrow views they touch.
                if (lv_child_2.getVisibility() != View.VISIBLE) {
                    img_extents2.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser2.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_2.setVisibility(View.VISIBLE);
                    lv_prouser2.setLayoutParams(layoutParams);

                } else {
                    img_extents2.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser2.getLayoutParams();
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_2.setVisibility(View.GONE);
                    lv_prouser2.setLayoutParams(layoutParams);


                }
                break;
            case R.id.tv_quest3:
            case R.id.img_extents3:
                if (lv_child_3.getVisibility() != View.VISIBLE) {
                    img_extents3.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser3.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_3.setVisibility(View.VISIBLE);
                    lv_prouser3.setLayoutParams(layoutParams);

                } else {
                    img_extents3.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser3.getLayoutParams();
                    // In English, rows 3 and 4 get back the same params onCreate gave them; in
                    // other languages they gain the 30-pixel margin here for the first time.
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_3.setVisibility(View.GONE);
                    lv_prouser3.setLayoutParams(layoutParams);

                }
                break;

            case R.id.tv_quest4:
            case R.id.img_extents4:

                if (lv_child_4.getVisibility() != View.VISIBLE) {
                    img_extents4.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser4.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_4.setVisibility(View.VISIBLE);
                    lv_prouser4.setLayoutParams(layoutParams);
                } else {

                    img_extents4.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser4.getLayoutParams();
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];

                    lv_child_4.setVisibility(View.GONE);
                    lv_prouser4.setLayoutParams(layoutParams);

                }
                break;
            case R.id.tv_quest5:
            case R.id.img_extents5:
                if (lv_child_5.getVisibility() != View.VISIBLE) {
                    img_extents5.setImageDrawable(getDrawable(R.drawable.bt_arrow_down_gray));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser5.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lv_child_5.setVisibility(View.VISIBLE);
                    lv_prouser5.setLayoutParams(layoutParams);

                } else {
                    img_extents5.setImageDrawable(getDrawable(R.drawable.light_16_16));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_prouser5.getLayoutParams();
                    // Row 5 collapses to exactly the params onCreate gave it, in every language.
                    layoutParams.height=lvproHeiht[0];
                    layoutParams.bottomMargin=lvproHeiht[1];
                    lv_child_5.setVisibility(View.GONE);
                    lv_prouser5.setLayoutParams(layoutParams);

                }
                break;

        }
    }
}
