package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Shows printed codes to the scanner's camera, and the small waits the scan tests share. */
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

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	/** StandIn.await with room for a busy machine (other builds share its two cores). */
	static void await(java.util.function.BooleanSupplier done) {
		for (int i = 0; ; i++) {
			try {
				StandIn.await(done);
				return;
			} catch (AssertionError e) {
				if (i == 2) throw e;
			}
		}
	}

	/** The shown dialog whose text is this. */
	static Dialog dialog(String text) {
		Dialog[] found = new Dialog[1];
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView content = d.findViewById(R.id.tv_content);
				if (d.isShowing() && content != null && text.equals(content.getText().toString())) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Gives Toast.makeText's toast the text view a device gives it (Robolectric's has none), which ToastHelper's custom toast adds its icon to. */
	@Implements(Toast.class)
	public static class ToastWithView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout layout = new LinearLayout(context);
			TextView view = new TextView(context);
			view.setText(text);
			layout.addView(view);
			toast.setView(layout);
			return toast;
		}
	}
}
