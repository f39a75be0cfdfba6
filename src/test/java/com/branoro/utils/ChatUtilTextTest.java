/*
 * Checks ChatUtil.displayText on temporary files. The same mixed Chinese and ASCII text, encoded
 * once as UTF-8 and once as GBK, must decode back unchanged, and a path that does not exist must
 * reach onError.
 */
package com.branoro.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The text viewer shows a downloaded .txt through ChatUtil.displayText: UTF-8 files and the GBK
 * files common for Chinese text must both come out readable.
 */
public class ChatUtilTextTest {

    /**
     * Writes the bytes to a temp file and captures the callback's text, or "ERROR", in a
     * one-element array. The array is read right after the call, so a result only arrives if the
     * callback runs before displayText returns.
     */
    private static String display(byte[] bytes) throws Exception {
        File file = File.createTempFile("chatutil", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        final String[] result = {null};
        ChatUtil.displayText(file.getPath(), new ChatUtil.TxtCallback() {
            public void onResult(String content) {
                result[0] = content;
            }

            public void onError() {
                result[0] = "ERROR";
            }
        }, false);
        return result[0];
    }

    @Test
    public void readsUtf8AndGbkText() throws Exception {
        // Only the Chinese part differs between the two encodings' bytes, so it is what tells a
        // correct decoding from a wrong one.
        String text = "会议纪要 meeting notes";
        assertEquals(text, display(text.getBytes("UTF-8")));
        assertEquals(text, display(text.getBytes("GBK")));
    }

    @Test
    public void missingFileReportsError() throws Exception {
        final String[] result = {null};
        // Nothing exists at this path, so the error callback's "ERROR" marker is expected in place
        // of content.
        ChatUtil.displayText("/nonexistent/none.txt", new ChatUtil.TxtCallback() {
            public void onResult(String content) {
                result[0] = content;
            }

            public void onError() {
                result[0] = "ERROR";
            }
        }, false);
        assertEquals("ERROR", result[0]);
    }
}
