/*
 * Picks the activity's night or light style from the system's night-mode flag and records the
 * choice in the shared Configs.isStyleLight field before applying it with setTheme.
 */
package com.comm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import com.tornelio.plugin.R;
import com.tornelio.plugin.dataConfig.Configs;

public class ColorTheme {

    private static final String TAG = "ColorTheme";
    Activity ap;

    public ColorTheme(Activity ap) {

        this.ap = ap;

    }

    public int mobileTheme(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true resolves a reference to its final value, so data holds the color itself
        // rather than a resource id.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public boolean isNightMode(Context context) {

        // Masks uiMode with UI_MODE_NIGHT_YES, so any bit of that value being set counts as night.
        return (context.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;

    }


    public void loadTheme(Context context) {

        if (isNightMode(context)) {

            Configs.isStyleLight = false;

        } else {

            Configs.isStyleLight = true;


        }


        // The style is chosen from the shared flag just written, so other readers of
        // Configs.isStyleLight see the same choice.
        if (!Configs.isStyleLight) {

            ap.setTheme(R.style.night);


        } else {
            ap.setTheme(R.style.light);


        }

    }
}
