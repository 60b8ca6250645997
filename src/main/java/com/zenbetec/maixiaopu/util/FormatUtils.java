/*
 * Static helpers for display formatting and small system queries: prices and dates as text, URL
 * query strings, a red highlighted span, showing and hiding the soft keyboard, version and install
 * lookups, and location and Wi-Fi state. formatMoney, formatAmount, formatNumber, toDisplayPrice,
 * hideSoftInput and showSoftInput only forward to another method here, so each group behaves
 * identically. Parsing helpers hand unparsable text back unchanged instead of throwing.
 */
package com.zenbetec.maixiaopu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 格式化及系统相关的工具方法
 */
public class FormatUtils {

	/** 金额显示: 最多两位小数, 去掉末尾的0; 不是数字时原样返回 */
	public static String formatPrice(String price) {
		try {
			// Any failure returns the input as it was, including a null price, for which
			// Double.parseDouble throws NullPointerException.
			return formatPrice(Double.parseDouble(price));
		} catch (Exception e) {
			return price;
		}
	}

	public static String formatPrice(double price) {
		// "0.##" keeps at most two decimals and drops trailing zeros. With HALF_UP, 0.125 becomes
		// "0.13", 3.10 becomes "3.1" and 7.0 becomes "7". The decimal separator follows the
		// default locale.
		DecimalFormat format = new DecimalFormat("0.##");
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(price);
	}

	public static String formatMoney(String money) {
		return formatPrice(money);
	}

	public static String formatAmount(String amount) {
		return formatPrice(amount);
	}

	public static String formatNumber(String number) {
		return formatPrice(number);
	}

	public static String toDisplayPrice(String price) {
		return formatPrice(price);
	}

	public static String formatDate(long time) {
		// Uses the device's default time zone.
		return formatDate(time, "yyyy-MM-dd HH:mm:ss", null);
	}

	/** time为毫秒数, timeZone为空时用默认时区 */
	public static String formatDate(long time, String pattern, String timeZone) {
		// A new SimpleDateFormat per call means no formatter is shared between threads. An invalid
		// pattern throws IllegalArgumentException. An unrecognised timeZone id makes
		// TimeZone.getTimeZone fall back to GMT.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (!TextUtils.isEmpty(timeZone)) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		return format.format(new Date(time));
	}

	/** 毫秒数的文本; 不是数字时原样返回 */
	public static String formatDate(String time, String pattern, String timeZone) {
		try {
			// Only NumberFormatException is caught, which Long.parseLong also throws for null, so
			// null comes back as null. A bad pattern still throws.
			return formatDate(Long.parseLong(time), pattern, timeZone);
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** 拼接GET参数(URL编码), 没有参数时返回"" */
	public static String toQueryString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair but the first. A map of a=1 and b="x y"
				// gives "a=1&b=x+y", in the map's own iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value becomes an empty one, giving "key=".
				String value = entry.getValue() == null ? "" : entry.getValue();
				try {
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// The JVM always supports UTF-8, so this branch is not expected to run.
					throw new RuntimeException(e);
				}
			}
		}
		return sb.toString();
	}

	/** 将text中[start, end)的文字标红后显示到textView */
	public static void setHighlightText(String text, int start, int end, TextView textView) {
		SpannableString ss = new SpannableString(text);
		// start and end must lie within text, or setSpan throws IndexOutOfBoundsException. The
		// colour comes from R.color.red_price.
		ss.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.red_price)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}

	public static void hideKeyboard(Context context) {
		// Only an Activity supplies a focused view whose window token the keyboard can be hidden
		// from. Any other Context, or an Activity with no focused view, leaves the keyboard as it
		// is.
		View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(Activity activity) {
		hideKeyboard(activity);
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so calling it while the keyboard is already
		// up can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void showKeyboard(EditText editText) {
		// Focus is taken first because showSoftInput acts on the view that holds input focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftInput(EditText editText) {
		showKeyboard(editText);
	}

	public static boolean isNumeric(String str) {
		// One or more ASCII digits with no sign or decimal point: "123" is true, while "", "-1"
		// and "1.5" are false.
		return str != null && str.matches("\\d+");
	}

	public static int getVersionCode(Context context) {
		try {
			// Reads the int versionCode field and returns 0 if this package's lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which maps to false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network provider is enabled.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isWifiEnabled(Context context) {
		return getWifiManager(context).isWifiEnabled();
	}

	public static List<ScanResult> getScanResults(Context context) {
		return getWifiManager(context).getScanResults();
	}

	private static WifiManager getWifiManager(Context context) {
		// The Wi-Fi manager comes from the application context, so it does not keep a reference to
		// an Activity.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
