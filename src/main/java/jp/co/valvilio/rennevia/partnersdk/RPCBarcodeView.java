/*
 * Custom view that draws barcodeNumber through BarcodeRenderer.encodeCode128Bitmap.
 * setBarcodeNumber stores the value and requests a redraw and a layout pass. onDraw then renders a
 * bitmap at the view's height and scales it to the view's bounds, drawing nothing when the
 * renderer returns null.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import barcode.BarcodeRenderer;

public class RPCBarcodeView extends View {

    private String barcodeNumber;

    public void setBarcodeNumber(String barcode) {
        barcodeNumber = barcode;
        invalidate();
        requestLayout();
    }

    public RPCBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is rebuilt on every draw at the current height, so a resize or a new number
        // needs no cached state.
        final Bitmap bitmap = BarcodeRenderer.encodeCode128Bitmap(barcodeNumber, 1, getHeight());
        if (bitmap == null)
            return;
        // the bitmap is rendered one pixel wide per module, so stretch it to fill the view.
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false), 0, 0, null);
    }
}
