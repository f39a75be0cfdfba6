package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.start.StartedApp;
import com.branoro.web.plugin.H5Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: open an installed H5 module from the workbench; its page runs in the Cordova host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ModuleWebActivityTest {

    @Test
    public void notesOpensFromTheWorkbenchWithItsBundledPage() throws Exception {
        String url = H5Page.openNotes().loadedUrl();
        assertTrue(url, url.startsWith("file://"));
        assertTrue(url, url.endsWith("com.branoro.notes/index.html"));
    }
}
