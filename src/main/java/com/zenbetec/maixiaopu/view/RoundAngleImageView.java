/*
 * Shows an image with rounded corners. The normal image drawing goes into an offscreen bitmap,
 * four corner shapes are erased from it, and the result is drawn onto the real canvas. Each shape
 * is a corner rectangle minus a quarter ellipse with radii radiusX and radiusY, so pixels outside
 * the curve become transparent. The radii come from style attributes, or default to 20 scaled by
 * screen density when the view is built without attributes.
 */
package com.zenbetec.maixiaopu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbetec.maixiaopu.R;

@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {

    private Paint bitmapPaint;
    //    圆角大小
    private int radiusX = 20;
    private int radiusY = 20;

    //    画笔
    private Paint cornerPaint;


    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 初始化圆角大小
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // With attributes, the defaults passed here are a raw 20 px, not scaled by density.
            radiusX = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_radiusX, radiusX);
            radiusY = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_radiusY, radiusY);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Without attributes, 20 is treated as dp: at density 3 it becomes 60 px.
            radiusX = (int) (radiusX * density);
            radiusY = (int) (density * radiusY);
        }

//        初始化画笔
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever the painted source is opaque. The white color
        // matters only for its opaque alpha.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        // No transfer mode, so the finished bitmap is drawn normally and its cleared corners show
        // what lies behind the view.
        bitmapPaint.setXfermode(null);


    }

    @Override
    public void draw(Canvas canvas) {

//        创建一个Bitmap
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap
                .Config.ARGB_8888);
//        用该Bitmap创建一个Canvas画布
        Canvas bitmapCanvas = new Canvas(bitmap);

//        在所得的画布上调用draw方法
        super.draw(bitmapCanvas);

        // The corners are erased from the bitmap, which holds only this view's drawing, so content
        // behind the view is untouched.
        drawTopLeftCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);

//        将bitmap显示在画布中
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // A new bitmap is made and recycled on every draw, so its size always follows the current
        // view size.
        bitmap.recycle();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        // From (radiusX, 0), the arc sweeps counterclockwise from the top of the ellipse to its
        // left point (0, radiusY), where the path began. close() then encloses only the area
        // outside the curve.
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90.0f, -90.0f);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        // The other corners follow the same pattern: two straight edges along the view's sides,
        // then a 90 degree arc joining their ends. Here the arc runs from the bottom point at 90
        // degrees to the left point at 180.
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2, getHeight()), 90.0f, 90.0f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0.0f, 90.0f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2 + 0), -90.0f, 90.0f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }
}
