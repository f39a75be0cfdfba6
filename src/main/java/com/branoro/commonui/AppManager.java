/*
 * Keeps a process-wide stack of live activities, filled by lifecycle callbacks that attach
 * registers on the Application: each created activity is pushed and each destroyed one is removed.
 * The static helpers read that stack to get the top activity, finish activities by instance or by
 * class, unwind back to a given class, or finish everything and end the process. attach has to run
 * before the first activity is created, or that activity never enters the stack.
 */
package com.branoro.commonui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Stack;

/**
 * 管理Activity弹栈
 */
public class AppManager {

    /**
     * Shared static state ordered by creation, so the last element is the most recently created
     * activity still alive; changed both by the lifecycle callbacks and by the finish helpers.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * 此方法必须在 {@link Application} 创建时被调用
     */
    public static void attach(@NonNull Application application) {
        // A new callbacks object is registered on each call, so calling attach twice would add
        // every activity to the stack twice.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
    }

    /**
     * 获取管理 {@link Activity} 的栈
     */
    @NonNull
    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * 获取当前栈顶的 {@link Activity}
     */
    @Nullable
    public static Activity getCurrentActivity() {
        // lastElement gives the same activity as peek, but the empty check turns an empty stack
        // into null instead of an exception.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 返回到指定的 {@link Activity} 页面
     */
    public static void goBackToActivity(@NonNull Class<?> clazz) {
        // Pops and finishes from the top until the top's class equals clazz exactly, so a subclass
        // does not match; for [Main, List, Detail] and Main.class, Detail and List are finished
        // and Main stays on top, unfinished.
        while (!activityStack.peek().getClass().equals(clazz)) {
            Activity activity = activityStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // Removing here, rather than waiting for onActivityDestroyed, makes lookups see the
            // change at once; the later removal in the callback then finds nothing. An activity
            // already finishing is skipped and stays until it is destroyed.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Class<?> activity) {
        // Only the first match in stack order (oldest first) is finished; the break is needed
        // because finishActivity removes from the stack during iteration, and the fail-fast
        // iterator would throw on the next step.
        for (Activity e : activityStack) {
            if (e.getClass().equals(activity)) {
                finishActivity(e);
                break;
            }
        }
    }

    /**
     * 退出应用程序
     */
    public static void exit() {
        try {
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
            activityStack = null;
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        @CallSuper
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // add appends to the end, the same position push would use, so the newest activity is
            // the top.
            activityStack.add(activity);
        }

        @Override
        @CallSuper
        public void onActivityStarted(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivityResumed(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivityPaused(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivityStopped(Activity activity) {
        }

        @Override
        @CallSuper
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        @CallSuper
        public void onActivityDestroyed(Activity activity) {
            // Removal uses object equality, so only this exact instance leaves the stack.
            activityStack.remove(activity);
        }
    }
}
