/*
 * Tracks open activities in one static stack so they can all be finished together, optionally
 * followed by killing the process. Activities enter only through addActivity and leave through
 * finishActivity or finishAllActivity.
 */
package com.brimefen.portal.lty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 当前Activity（堆栈中最后一个压入的），堆栈为空时返回null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 移出Activity，未结束的同时结束它
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removal uses equals and takes one occurrence, so an activity added twice keeps one
            // entry after a single call.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        // Iterates a copy, so the stack may change while activities finish without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public static void appExit(Context context) {
        // Finishes every tracked activity first, then asks the system to kill the package's
        // background processes, and finally kills this process; nothing after killProcess runs.
        finishAllActivity();
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
