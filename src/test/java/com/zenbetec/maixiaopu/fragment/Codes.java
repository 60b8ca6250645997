package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;

import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Shows printed codes to the scanner's camera, and the dialogs they answer. */
final class Codes {
	private Codes() {
	}

	/** Draws the code (a QR code, or an EAN-13 barcode for 13 digits) and holds it before the scanning camera. */
	static void show(String text) {
		boolean ean = text.matches("\\d{13}");
		try {
			BitMatrix m = new MultiFormatWriter().encode(text, ean ? BarcodeFormat.EAN_13 : BarcodeFormat.QR_CODE, ean ? 400 : 300, ean ? 200 : 300);
			int[] px = new int[m.getWidth() * m.getHeight()];
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					px[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
			QRCodeView.showToCamera(Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown dialog whose text is this. */
	static Dialog dialog(String text) {
		Dialog[] found = new Dialog[1];
		StandIn.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView content = d.findViewById(R.id.tv_content);
				if (d.isShowing() && content != null && text.equals(content.getText().toString())) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

}
