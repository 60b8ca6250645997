/*
 * Draws a face-frame bitmap over the preview, mirroring face rectangles left to right and mapping
 * them from preview-view coordinates into this view's own size. updateFaceRect computes the target
 * rectangle and requests a redraw; onDraw then stretches the whole bitmap into that rectangle.
 */
package com.megvii.facetrack.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.megvii.bus.R;

public class FaceView extends View {

    Paint paint = null;
    private int previewWidth;
    private int previewHeight;
    private Matrix matrix = new Matrix();

    private Bitmap bitmap;
    private static final int DEFAULT_FACE_RECT = R.drawable.face_rect;

    private Rect srcRect;
    private RectF dstRect;

    public FaceView(Context context, int previewWidth, int previewHeight, int faceRes) {
        super(context);
        init(context, previewWidth, previewHeight, faceRes);
    }

    private void init(Context context, int previewWidth, int previewHeight, int faceRes) {
        // A zero or negative resource id falls back to the default frame drawable.
        if (faceRes <= 0) {
            faceRes = DEFAULT_FACE_RECT;
        }

        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        paint = new Paint();
        bitmap = BitmapFactory.decodeResource(context.getResources(), faceRes);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Starts empty, so nothing is visible until the first updateFaceRect.
        dstRect = new RectF(0, 0, 0, 0);
    }


    public void updateFaceRect(RectF rect, int previewViewWidth, int previewViewHeight) {

        // android.graphics.Matrix 以左上角为原点
        // 左右镜像
        matrix.setScale(-1, 1);
        // After the flip, x becomes previewViewWidth minus x. For example, with previewViewWidth
        // 480 and this view 960 wide, x 100 becomes 380 and then 760 after scaling.
        matrix.postTranslate(previewViewWidth, 0);
        // 缩放到本视图的大小
        matrix.postScale(previewWidth / (float)previewViewWidth, previewHeight / (float)previewViewHeight);
        // 对人脸原始框进行变换
        matrix.mapRect(dstRect, rect);

        // postInvalidate lets this method be called from a non-UI thread, such as a frame
        // callback.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dstRect != null)
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

}
