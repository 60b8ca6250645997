/*
 * Builds styled text for text views. createColoredText applies one colour and size to a whole
 * string. buildStyledText appends segments described by maps keyed with the public constants and
 * styles each segment over its own character range.
 */
package com.zenbetec.maixiaopu.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import com.zenbetec.maixiaopu.model.AppApplication;

import java.util.HashMap;
import java.util.List;

public class SpanStyler {

    public static final String TEXT_KEY = "string";
    public static final String COLOR_KEY = "color";
    public static final String SIZE_KEY = "size";
    public static final String RELATIVE_SIZE_KEY = "relativesize";
    public static final String DELETE_KEY = "delete";

    /**
     * 
     * 功能：产生一个单色且大小整齐的SpannableStringBuilder
     * 
     */
    public static SpannableStringBuilder createColoredText(
            String strInfo, int colorId, int size) {
        // colorId is a resource id resolved through the application's resources, and size is an
        // absolute size in pixels.
        SpannableStringBuilder span = new SpannableStringBuilder(strInfo);
        ForegroundColorSpan color = new ForegroundColorSpan(AppApplication
                .getInstance().getResources().getColor(colorId));
        AbsoluteSizeSpan textsize = new AbsoluteSizeSpan(size);
        span.setSpan(color, 0, strInfo.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(textsize, 0, strInfo.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * 
     * 功能：按各段文字的样式列表产生SpannableStringBuilder，出错时返回 null
     * 
     */
    public static SpannableStringBuilder buildStyledText(
            List<HashMap<String, Object>> texts) {
        SpannableStringBuilder span = new SpannableStringBuilder("");

        try {
            // index is the start offset of the current segment in the built text; for segments ab
            // and cde, the second is styled over offsets 2 to 5.
            int index = 0;
            for (int i = 0; i < texts.size(); i++) {
                HashMap<String, Object> text = texts.get(i);
                String strInfo = (String) text.get(TEXT_KEY);
                span.append(strInfo);
                int length = strInfo.length();
                if (text.containsKey(COLOR_KEY)) {
                    // Here the colour is a color int, not a resource id as in createColoredText.
                    int color = (Integer) text.get(COLOR_KEY);
                    span.setSpan(new ForegroundColorSpan(color), index, index
                            + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (text.containsKey(SIZE_KEY)) {
                    int size = (Integer) text.get(SIZE_KEY);
                    span.setSpan(new AbsoluteSizeSpan(size), index, index
                            + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (text.containsKey(RELATIVE_SIZE_KEY)) {
                    float relativesize = (Float) text.get(RELATIVE_SIZE_KEY);
                    span.setSpan(new RelativeSizeSpan(relativesize), index,
                            index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Only the presence of the delete key matters; its value is ignored.
                if (text.containsKey(DELETE_KEY)) {
                    span.setSpan(new StrikethroughSpan(), index, index + length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index += length;
            }
        } catch (Exception ex) {
            span = null;
        }

        return span;
    }
    
}
