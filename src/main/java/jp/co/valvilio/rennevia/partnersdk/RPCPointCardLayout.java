/*
 * Compound card that inflates its own layout and passes content and clicks through.
 * setBarcodeNumber writes the grouped number text and hands the raw number to the RPCBarcodeView.
 * Clicks on the refresh button or the warning icon are relayed to the listener set with
 * setListener. onMeasure narrows the width only when torvaza_maxWidth is positive and smaller than
 * the width on offer.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Card with the grouped barcode number, a barcode view, a refresh button and a warning icon. Its
 * width is capped at torvaza_maxWidth.
 */
public class RPCPointCardLayout extends LinearLayout implements View.OnClickListener {

    public void setBarcodeNumber(String barcodeNumber) {
        // group the digits in blocks of four
        numberText.setText(barcodeNumber == null ? null : barcodeNumber.replaceAll(".{4}", "$0    ").replaceAll("\\s+$", ""));
        this.barcodeView.setBarcodeNumber(barcodeNumber);
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    private CardListener listener;

    /**
     * INVISIBLE keeps the icon's space in the layout, so hiding it does not shift the other views.
     */
    public void setWarningHidden(boolean hidden) {
        warningView.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Declares no methods; onClick casts the listener to BarcodeFragment, so the listener must be
     * a BarcodeFragment or a click throws ClassCastException.
     */
    interface CardListener {

    }

    private final View warningView;

    private TextView numberText;

    private RPCBarcodeView barcodeView;

    private final int maxWidth;

    public RPCPointCardLayout(Context context,
            AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TORVAZABoundedBarcodeView);
        // Defaults to 0 when the attribute is absent, which turns the width cap off in onMeasure.
        maxWidth = a.getDimensionPixelSize(R.styleable.TORVAZABoundedBarcodeView_torvaza_maxWidth, 0);
        a.recycle();

        // Inflated with attachToRoot true, so the layout's views become children of this card and
        // are found by the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.torvaza_pointcard_layout, this,true);

        barcodeView = findViewById(R.id.rpdsdk_barcode_image);
        numberText = findViewById(R.id.barcode_number);

        findViewById(R.id.torvaza_pointcard_refresh).setOnClickListener(this);
        warningView = findViewById(R.id.torvaza_barcode_point_card_warning);
        warningView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.torvaza_pointcard_refresh) {
            if (listener != null) {
                ((BarcodeFragment) listener).onRefresh();
            }
        } else if (id == R.id.torvaza_barcode_point_card_warning) {
            if (listener != null) {
                ((BarcodeFragment) listener).onWarningClicked();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Example: with maxWidth 600 and an offered width of 1080, the spec becomes 600 with the
        // same mode; with 400 offered, it is left as it is.
        if (maxWidth > 0 && maxWidth < w) {
            int m = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, m);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
