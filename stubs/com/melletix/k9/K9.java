// Stand-in for K-9 Mail's K9 (its Application class): here only the engine's start-up and cache clearing,
// called from the host app's Application.
package com.melletix.k9;

import android.app.Application;
import android.content.Context;

import com.melletix.k9.mailstore.LocalStore;

import java.io.File;

public class K9 {
    public static Application app;

    public static K9 newInstance() {
        return new K9();
    }

    public void onCreate(Application application) {
        app = application;
        Preferences.getPreferences(application);
    }

    /** Forgets the locally held mail and downloaded attachments; accounts stay. */
    public static void clearMail(Context context) {
        LocalStore.clearAll();
        deleteTree(getAttachmentDirectory(context));
    }

    public static File getAttachmentDirectory(Context context) {
        return new File(context.getCacheDir(), "mail_attachments");
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
