/*
 * Keeps one process-wide stack of live activities, guarded by locking on the stack itself. The
 * finishing methods walk a copied snapshot, so removals during the loop never touch the list being
 * iterated. Each finish first drops the activity from the stack, then calls finish only if it is
 * not already finishing.
 */
package cn.cyronex.iat3.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 栈：BaseActivity 在 onCreate 时入栈、onDestroy 时出栈，栈顶即当前 Activity。
 */
public class AppManager {
    private static final Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            // Removing first keeps each activity in the stack once and moves a re-added one to the
            // top.
            activityStack.remove(activity);
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /** 栈顶 Activity，栈空时为 null */
    public Activity currentActivity() {
        synchronized (activityStack) {
            // lastElement is the most recently added activity, which is the top of the stack.
            return activityStack.isEmpty() ? null : activityStack.lastElement();
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            if (!activity.isFinishing()) activity.finish();
        }
    }

    /** 结束该类的所有实例 */
    public void finishActivity(Class<?> cls) {
        // Matches the exact runtime class, so instances of subclasses of cls are left running.
        for (Activity activity : snapshot()) {
            if (activity.getClass().equals(cls)) finishActivity(activity);
        }
    }

    public void finishAllActivity() {
        for (Activity activity : snapshot()) {
            finishActivity(activity);
        }
    }

    /** 退出应用：结束全部 Activity */
    public void AppExit(Context context) {
        finishAllActivity();
    }

    private List<Activity> snapshot() {
        synchronized (activityStack) {
            return new ArrayList<>(activityStack);
        }
    }
}
