// Stand-in for ZBar's ImageScanner: the native zbarjni scanner is not available here, so the scan
// hands on to ZXing (served): the frame's grey plane (Y800, or the luminance plane of an NV21
// preview frame) is decoded with its MultiFormatReader, and what it reads becomes a ZBar symbol of
// the matching type. scanImage returns the number of symbols found (0 or 1).
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {

    private final SymbolSet results = new SymbolSet();

    public ImageScanner() {
    }

    /** Scan density and symbology switches: ZXing tries every format at full density. */
    public void setConfig(int symbology, int config, int value) {
    }

    public int scanImage(Image image) {
        results.symbols.clear();
        if (image.data == null || image.data.length < image.width * image.height) {
            return 0;
        }
        // the whole frame: ZXing finds the code wherever it is, as ZBar does within its crop
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.symbols.add(new Symbol(typeOf(result.getBarcodeFormat()), result.getText()));
        } catch (ReaderException e) {
            // nothing readable in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    /** ZBar's symbol type numbers (zbar_symbol_type_t) for ZXing's formats. */
    static int typeOf(BarcodeFormat format) {
        switch (format) {
            case QR_CODE: return Symbol.QRCODE;
            case UPC_E: return 9;
            case EAN_8: return 8;
            case EAN_13: return 13;
            case UPC_A: return 12;
            case RSS_14: return 34;
            case CODE_39: return 39;
            case CODE_93: return 93;
            case CODE_128: return 128;
            case PDF_417: return 57;
            default: return 38;
        }
    }
}
