package com.branoro.start;

import com.branoro.ConnectApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's Application as a fresh process starts it. Robolectric creates an Application for each
 * test in one JVM, where Android creates one per process: what the last test's process left in
 * static fields is cleared first.
 */
public class StartedApp extends ConnectApplication {
    @Override
    public void onCreate() {
        try {
            // the last test's process is gone, and its IM connection with it (still told to its own bus)
            if (com.branoro.im.sdk.MIMClient.getContext() != null) {
                com.branoro.im.sdk.MIMClient.disconnect();
            }
            // singletons that registered with the last test's bus are made anew on the new one
            String[][] singletons = {{"com.branoro.bean.SessionBean", "instance"}, {"com.branoro.bean.ChatBean", "instance"},
                    {"com.branoro.bean.CallBean", "sharedInstance"}, {"com.branoro.bean.WalletNewBean", "instance"},
                    {"com.branoro.serviceno.bean.ServiceBean", "instance"}};
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // singletons holding the last test's Activity or per-process settings
            String[][] processState = {{"com.branoro.bean.SeckenPatternBean", "instance"}, {"com.branoro.bean.PatternBean", "sInstance"},
                    {"com.branoro.bean.SettingBean", "instance"}, {"com.branoro.map.sdk.bean.ModuleBean", "INSTANCE"}};
            for (String[] singleton : processState) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // the web service bound by the last test's process (WebAidlManger binds anew)
            com.branoro.web.WebAidlManger.unbindService(this);
            // the organisation bean keeps the application (and its sync flag) it was made with
            Field org = com.branoro.bean.OrganizationBean.class.getDeclaredField("instance");
            org.setAccessible(true);
            org.set(null, null);
            if (com.branoro.commonui.AppManager.getActivityStack() == null) {
                // AppManager.exit() of the last test's process dropped the stack
                Field stack = com.branoro.commonui.AppManager.class.getDeclaredField("activityStack");
                stack.setAccessible(true);
                stack.set(null, new java.util.Stack<android.app.Activity>());
            }
            com.branoro.commonui.AppManager.getActivityStack().clear();
            // the notification bean (the last test's context) and the databases the last test's
            // process opened in its own data folder: a new process opens this one's
            Field notifications = com.branoro.bean.NotificationBean.class.getDeclaredField("sInstance");
            notifications.setAccessible(true);
            notifications.set(null, null);
            com.branoro.database.McDatabaseHelper.clear();
            Field orgDatabase = com.branoro.database.OrgDatabaseHelper.class.getDeclaredField("helper");
            orgDatabase.setAccessible(true);
            orgDatabase.set(null, null);
            com.branoro.im.sdk.database.IMSQLiteOpenHelper.clear();
            // and the colleagues it cached from the last test's organisation database
            Field orgUsers = com.branoro.database.dao.OrganizationUserDao.class.getDeclaredField("INSTANCE");
            orgUsers.setAccessible(true);
            orgUsers.set(null, null);
            // the course downloads (running flag, task states) and their database in the last test's folder
            String[][] courses = {{"com.branoro.course.bean.DownloadBean", "instance"}, {"com.branoro.course.database.OutDatabaseHelper", "instance"},
                    {"com.branoro.course.database.CourseDao", "instance"}, {"com.branoro.course.database.CourseEntityDao", "instance"}};
            for (String[] singleton : courses) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // the map bean keeps the last test's application, whose location manager no fix reaches
            Field map = com.branoro.bean.MapBean.class.getDeclaredField("instance");
            map.setAccessible(true);
            map.set(null, null);
            // the last test's login: the saved uid and password (the config database of its data
            // folder), its user, uid and tokens (MapSDK holds none at a process's start), its per-uid
            // databases, and the daos, paths, screens and camera of its process
            for (Field field : com.branoro.map.sdk.MapSDK.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == long.class ? (Object) 0L : null);
                }
            }
            String[][] login = {{"com.branoro.database.McConfigDatabaseHelper", "helper"}, {"com.branoro.map.sdk.database.MSSqliteOpenHelper", "helper"},
                    {"com.branoro.map.sdk.database.dao.UserDao", "instance"}, {"com.branoro.serviceno.dao.helper.ServiceDatabaseHelper", "instance"},
                    {"com.branoro.utils.GroupUtil", "userDao"}, {"com.branoro.bean.OrganizationBean", "cachePath"},
                    {"com.branoro.receiver.ConnectionChangeReceiver$NetworkDialogHelper", "instance"}, {"com.branoro.brcode.camera.CameraManager", "cameraManager"}};
            for (String[] singleton : login) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the last test's bus goes, and threads the last test left running must not make a default
        // bus before the app installs its indexed one: EventBus.getDefault() waits on this lock
        synchronized (EventBus.class) {
            org.robolectric.util.ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
            super.onCreate();
        }
        // the app's crash handler ends the process, here the JVM of every test: a thread's uncaught
        // error is shown, and the test that waits for that thread's work fails instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in " + thread.getName());
            e.printStackTrace();
        });
    }
}
