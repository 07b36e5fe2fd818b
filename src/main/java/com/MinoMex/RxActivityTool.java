package com.MinoMex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Stack;

/**
 * Keeps the screens that close together; finishAllActivity finishes every one added.
 */
public class RxActivityTool {

    /**
     * Entries are held until finishAllActivity clears them. Nothing in this class removes a single
     * entry.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : activityStack) {
            // Screens already finishing are skipped, so finish is not called on them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 跳转页面; a context that is not an Activity needs a new task to start one.
     */
    public static void skipActivity(Context context, Class<?> goal) {
        Intent intent = new Intent(context, goal);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A short toast. It needs a thread with a Looper, normally the main thread.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
