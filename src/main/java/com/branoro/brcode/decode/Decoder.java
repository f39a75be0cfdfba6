package com.branoro.brcode.decode;

import com.google.zxing.Result;

/**
 * Decodes one camera preview frame (luminance plane first, width x height); null when no code is
 * found.
 */
public interface Decoder {

	Result decode(byte[] data, int width, int height);
}
