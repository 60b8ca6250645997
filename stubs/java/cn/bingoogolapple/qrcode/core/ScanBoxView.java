/*
 * Small working replacement for BGA QRCode's ScanBoxView: draws the scan frame, centred
 * horizontally at the given top offset.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rectWidth = 200;
    private int rectHeight = 200;
    private int topOffset = 90;

    public ScanBoxView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
        invalidate();
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();
    }

    /**
     * Only a plain white outline is drawn here, with none of the mask, corner marks or moving scan
     * line that BGA's view draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - rectWidth) / 2;
        canvas.drawRect(left, topOffset, left + rectWidth, topOffset + rectHeight, paint);
    }
}
