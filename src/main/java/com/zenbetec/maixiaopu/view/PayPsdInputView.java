/*
 * Text field for a fixed-length password. It draws a row of boxes or underlines, with one filled
 * dot per typed character in place of the text. Style attributes set the length, colors and sizes,
 * and the length also caps input through a length filter. When the text reaches that length, the
 * caller's listener is given the entered password, or told whether it equals a compare password
 * set beforehand. The cursor is hidden and kept at the end of the text.
 */
package com.zenbetec.maixiaopu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbetec.maixiaopu.R;

/**
 * 支付密码输入框
 */
public class PayPsdInputView extends AppCompatEditText {

    private Context context;

    // 圆点画笔
    private Paint dotPaint;
    private int cellSize;       //盒子的长度
    private float cellHalfWidth;//盒子的半宽
    private float centerY;      //Y轴的高度

    private int changeEnd;      //文本变化结束的位置

    // 以线条形式填充，线条画笔
    private Paint linePaint;
    private float dotCenterX;   //X坐标
    private int cellWidth;      //下划线长度
    /**
     * Number of characters typed so far; drawDots draws exactly this many dots.
     */
    private int inputLength;    //输入的长度;默认为0


    // 边框画笔，边框分隔线画笔
    private Paint borderPaint;
    private Paint gridPaint;

    private int borderColor = Color.GRAY;      //边框颜色
    private int borderWidth = 2;      //分隔线宽度
    private int dividerColor = Color.GRAY;     //分隔颜色

    // 背景矩形，焦点矩形
    private RectF contentRect;
    private RectF focusRect;

    // view宽，高
    private int viewWidth;
    private int viewHeight;

    /**
     * Values other than 0 and 1 draw neither boxes nor underlines, only the dots.
     */
    private int displayStyle = 0;   //显示样式：0盒子，1下划线
    private static final int MODE_BOXES = 0;
    private static final int MODE_UNDERLINE = 1;

    // 圆角半径,比较的密码
    private int cornerRadius = 0;
    /**
     * When null or empty, a full entry is reported through onPasswordEntered and is not compared.
     */
    private String comparePassword =null;

    // 总密码长度,焦点框颜色
    private int passwordLength = 6;
    private int focusColor = Color.BLUE;


    /**
     * 每个框中填充的点或线
     */
    private int dotRadius = 10;
    private int dotColor = Color.BLACK;
    private int lineColor = Color.GRAY;

    public PayPsdInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.contentRect = new RectF();
        this.focusRect = new RectF();

        this.context = context;

        // Attributes are read before the paints are made and before the length filter is set, so
        // both use the configured colors and length.
        readAttributes(attributeSet);
        initPaints();
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // The filter keeps the text at no more than passwordLength characters, so dots stay within
        // the drawn cells.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
    }

    private void readAttributes(AttributeSet attrs) {
        //获取TypeArray中密码需要的数据
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        //密码长度
        passwordLength = ta.getInt(R.styleable.PayPsdInputView_passwordLength, passwordLength);
        dotColor = ta.getColor(R.styleable.PayPsdInputView_dotColor, dotColor);
        lineColor = ta.getColor(R.styleable.PayPsdInputView_lineColor, lineColor);
        dotRadius = ta.getDimensionPixelOffset(R.styleable.PayPsdInputView_dotRadius, dotRadius);
        borderWidth = ta.getDimensionPixelSize(R.styleable.PayPsdInputView_borderWidth, borderWidth);
        dividerColor = ta.getColor(R.styleable.PayPsdInputView_dividerColor, dividerColor);
        displayStyle = ta.getInt(R.styleable.PayPsdInputView_displayStyle, displayStyle);
        cornerRadius = ta.getDimensionPixelOffset(R.styleable.PayPsdInputView_cornerRadius, cornerRadius);
        focusColor = ta.getColor(R.styleable.PayPsdInputView_focusColor, focusColor);

        ta.recycle();
    }

    //初始化画笔
    private void initPaints() {
        dotPaint = createPaint(5, Paint.Style.FILL, dotColor);
        linePaint = createPaint(2, Paint.Style.FILL, lineColor);
        borderPaint = createPaint(3, Paint.Style.STROKE, borderColor);
        gridPaint = createPaint(borderWidth, Paint.Style.FILL, dividerColor);

    }

    //创建画笔Paint
    private Paint createPaint(int width, Paint.Style paintStyle, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStyle(paintStyle);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        viewHeight = h;
        viewWidth = w;

        // Integer division sizes the cells. For a 600 px view with 6 cells: cellSize 100,
        // cellHalfWidth 50, and cellWidth 600 / 8 = 75, so underlines are shorter than cells.
        cellSize = w / passwordLength;
        cellHalfWidth = w / passwordLength / 2;
        centerY = h / 2;

        //线长度
        cellWidth = w / (passwordLength + 2);
        contentRect.set(0.0f, 0.0f, viewWidth, viewHeight);
    }

    /**
     * 根据显示的样式来绘制相应的样式
     */
    @Override
    protected void onDraw(Canvas canvas) {
        switch (this.displayStyle) {
            case MODE_BOXES:
                drawBoxes(canvas);
                break;
            case MODE_UNDERLINE:
                drawUnderlines(canvas);
                break;
        }
        // Dots are drawn after the boxes or underlines, so they sit on top.
        drawDots(canvas);
    }

    /**
     * 以盒子形式显示
     */
    private void drawBoxes(Canvas canvas) {
        canvas.drawRoundRect(this.contentRect, cornerRadius, cornerRadius, borderPaint);

        for (int i = 0; i < passwordLength - 1; i++) {
            // Dividers go at each inner cell edge: for 600 px and 6 cells, at x = 100, 200, 300,
            // 400 and 500.
            canvas.drawLine((i + 1) * cellSize, 0.0f, (i + 1) * cellSize, viewHeight, gridPaint);
        }
    }


    /**
     * 画出焦点的盒子
     */
    private void drawFocusBox(Canvas canvas, int number) {
        if (number <= passwordLength - 1) {
            focusRect.set(cellSize * number, 0, cellSize * (number + 1), viewHeight);
            canvas.drawRoundRect(focusRect, cornerRadius, cornerRadius, createPaint(3, Paint.Style.STROKE, focusColor));
        }
    }

    /**
     * 以下滑线显示
     */
    private void drawUnderlines(Canvas canvas) {
        for (int number = 0; number < passwordLength; number++) {
//            第number个盒子的中心X坐标
            dotCenterX = 2 * number * cellHalfWidth + cellHalfWidth;
            // With cellHalfWidth 50, cell 2 is centered at 2*2*50+50 = 250. Its line runs from 213
            // to 287 along the bottom edge, because cellWidth/2 is integer division of 75.
            canvas.drawLine(dotCenterX - (cellWidth / 2), viewHeight, dotCenterX + (cellWidth / 2), viewHeight, linePaint);
        }
    }

    /**
     * 画出已输入密码对应数量的圆点
     */

    private void drawDots(Canvas canvas) {
        for (int i = 0; i < inputLength; i++) {
            // Dot i is centered in cell i at mid-height, for example x = 150 for the second dot
            // when cells are 100 px wide.
            canvas.drawCircle(i * 2 * cellHalfWidth + cellHalfWidth, centerY, dotRadius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        this.changeEnd = (lengthAfter + start);
        inputLength = text.toString().length();


        // Reports only when the length equals passwordLength exactly and a listener is set. The
        // compared string comes from getPasswordString, so it has surrounding spaces trimmed.
        if(inputLength == passwordLength && mListener != null){
            //如果没有设置比较密码
            if(TextUtils.isEmpty(comparePassword)){
                mListener.onPasswordEntered(getPasswordString());
            } else if (TextUtils.equals(comparePassword,getPasswordString())) {
                mListener.onPasswordMatched(getPasswordString());
            } else {
                mListener.onPasswordMismatched(comparePassword,getPasswordString());
            }
        }

        // Redraws so the dot count follows every change, including deletions.
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);
        // A bare cursor placement is moved to the end of the text, so edits land at the last
        // character; range selections are left alone.
        if (selectionStart == selectionEnd) {
            setSelection(getText().length());
        }
    }

    public String getPasswordString() {
        return this.getText().toString().trim();
    }

    public void clearText(){
        this.setText("");
    }

    /**
     * The compare password may be null or empty, in which case a full entry is just reported
     * through onPasswordEntered.
     */
    public void setComparePasswordAndListener(String s,PasswordInputListener listener) {
        this.comparePassword = s;
        this.mListener = listener;
    }

    /**
     * Sets only the listener and leaves any compare password as it was.
     */
    public void setPasswordInputListener(PasswordInputListener listener) {
        this.mListener = listener;
    }

    public void setComparePassword(String s) {
        this.comparePassword = s;
    }

    /**
     * Called once the entry reaches full length; exactly one of the three fires per full-length
     * change.
     */
    public interface PasswordInputListener{
        void onPasswordMatched(String commonPassword);
        void onPasswordMismatched(String commonPassword,String rePassword);
        void onPasswordEntered(String password);
    }
    private PasswordInputListener mListener;
}
