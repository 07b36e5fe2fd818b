/*
 * Stand-in for outside code that is not served: the plug-in framework's base activity, which
 * every screen of the plug-in extends. The framework itself is not here; the stand-in is a plain
 * support FragmentActivity, so the screens run as ordinary activities.
 */
package com.qihoo360.replugin.loader.a;

import android.support.v4.app.FragmentActivity;

public class PluginFragmentActivity extends FragmentActivity {
}
