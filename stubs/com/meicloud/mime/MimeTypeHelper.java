// Stand-in for com.meicloud.mime.MimeTypeHelper (meicloud common library, a Kotlin class, not
// served): the MIME type of a URL or file name from its extension.
package com.meicloud.mime;

import android.webkit.MimeTypeMap;

public class MimeTypeHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** null when the extension is unknown. */
        public String getMimeType(String url) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            if (ext == null || ext.isEmpty()) {
                int dot = url.lastIndexOf('.');
                ext = dot >= 0 ? url.substring(dot + 1) : "";
            }
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
    }
}
