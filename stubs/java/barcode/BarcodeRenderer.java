// Stand-in for the outside barcode library's renderer: a black-on-white Code 128 bitmap drawn from
// com.google.zxing's Code128Writer.
package barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Code128Writer;
import com.google.zxing.EncodeHint;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

public final class BarcodeRenderer {

    /**
     * At least width pixels wide (one per module when width is smaller), height pixels high, no
     * margin. Null for no contents, no height, or contents Code 128 cannot hold.
     */
    public static Bitmap encodeCode128Bitmap(String contents, int width, int height) {
        if (contents == null || contents.isEmpty() || height <= 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, width, height,
                    Collections.singletonMap(EncodeHint.MARGIN, 0));
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth();
        int[] row = new int[w];
        for (int x = 0; x < w; x++) {
            row[x] = matrix.get(x, 0) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
        return bitmap;
    }
}
