// Stand-in for barteksc android-pdf-viewer: listener called by PDFView.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
