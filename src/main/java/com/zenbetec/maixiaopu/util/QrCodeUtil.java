/*
 * Renders zxing BitMatrix output as black-on-white ARGB bitmaps. One method produces a CODE_128
 * bar code with no margin. The other produces a QR code with UTF-8 text, the highest
 * error-correction level and a one-module margin, optionally with a logo drawn over the middle.
 * Both throw WriterException when the content cannot be encoded.
 */
package com.zenbetec.maixiaopu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 条形码/二维码图片生成(zxing)
 */
public class QrCodeUtil {

	public static Bitmap createBarcode(String content, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.MARGIN, 0);
		return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints));
	}

	/** logo不为空时画在二维码中央, 边长为二维码的1/5 */
	public static Bitmap createQrCodeWithLogo(String content, int width, int height, Bitmap logo) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Level H gives the most redundancy, so the code stays readable with the centre hidden
		// under a logo.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		Bitmap bitmap = toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints));
		if (logo != null) {
			// The logo is scaled into a square set by the requested size. For a 500x500 request, w
			// = h = 100 and dst runs from (200, 200) to (300, 300).
			int w = width / 5, h = height / 5;
			Rect dst = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
			new Canvas(bitmap).drawBitmap(logo, null, dst, null);
		}
		return bitmap;
	}

	private static Bitmap toBitmap(BitMatrix matrix) {
		// The bitmap takes the matrix's own dimensions, which zxing can make larger than requested
		// when the content needs more modules.
		int width = matrix.getWidth(), height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, at index y * width + x, matching the stride passed
				// to setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
