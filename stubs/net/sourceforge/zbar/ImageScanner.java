// Stand-in for ZBar's ImageScanner: the native zbarjni scanner is not available here, so a scan
// finds no symbol (scanImage returns 0 and the result set stays empty).
package net.sourceforge.zbar;

import android.util.Log;

public class ImageScanner {

    private final SymbolSet results = new SymbolSet();

    public ImageScanner() {
    }

    public void setConfig(int symbology, int config, int value) {
    }

    public int scanImage(Image image) {
        Log.w("ImageScanner", "ZBar native scanner is not available");
        return 0;
    }

    public SymbolSet getResults() {
        return results;
    }
}
