/*
 * Renders text as a one-row Code 128 pattern scaled into a BitMatrix: Code128Encoder turns the
 * contents into module booleans, and encode widens each module into an equal-width, full-height
 * block, centred in an image at least as large as requested.
 */
package com.google.zxing;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.encoder.Code128Encoder;

public final class Code128Writer {

    public BitMatrix encode(String contents, BarcodeFormat format,
							int width, int height, Map<EncodeHint,?> hints) throws WriterException {

        Code128Encoder writer;
        switch (format) {
            case CODE_128:
                writer = new Code128Encoder();
                break;
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }

        if (format != BarcodeFormat.CODE_128) {
            throw new IllegalArgumentException("Can only encode CODE_128, but got " + format);
        } if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (width >= 0 && height >= 0) {
            // The quiet zone defaults to 10 modules; a MARGIN hint replaces it through its string
            // form, which must parse as an int or NumberFormatException escapes.
            int margin = 10;
            if (hints.containsKey(EncodeHint.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHint.MARGIN).toString());
            }

            boolean[] code = writer.encode(contents);
            int codeWidth = code.length;

            int fullWidth = margin + codeWidth;
            int outputWidth = Math.max(width, fullWidth);
            int outputHeight = Math.max(1, height);
            // Whole-number scale per module, e.g. 100 modules, margin 10, width 300: fullWidth
            // 110, multiple 2, leftPadding (300-200)/2 = 50; width 0 gives outputWidth 110,
            // multiple 1, leftPadding 5.
            int multiple = outputWidth / fullWidth;
            int leftPadding = (outputWidth - codeWidth * multiple) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);

            for(int inputX = 0; inputX < codeWidth; ++inputX) {
                if (code[inputX]) {
                    output.setRegion(leftPadding, 0, multiple, outputHeight);
                }

                // The position advances for every module, dark or light, so light modules become
                // gaps.
                leftPadding += multiple;
            }

            return output;
        } else {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }
    }

}
