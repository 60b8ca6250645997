/*
 * Checks the two jobs of StartUpActivity. It matches the Wi-Fi scan results against shop BSSIDs to
 * set the shop in AppApplication. After a delay, it routes to DisplayActivity on the first run or
 * to MainActivity afterwards. The scanned helper fills the shadow WifiManager before each activity
 * is built, so the activity's scan sees exactly those networks. The first-run flag lives in
 * PreferenceStore under "isFirstIn", and the guide path clears it.
 */
package com.zenbetec.maixiaopu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop located from the scanned Wi-Fi networks, and the welcome guide on the first run only. */
public class StartUpActivityTest extends AgainstStandIn {

	/** The networks the device's Wi-Fi scan sees. */
	static void scanned(String... bssids) {
		// Takes the WifiManager from the Robolectric application, so the shadow set here is the
		// one the activity queries.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<>();
		for (String bssid : bssids) {
			// Every result has the same SSID, empty capabilities, -50 dBm and 2412 MHz; only the
			// BSSID differs.
			results.add(ShadowScanResult.newInstance("net", bssid, "", -50, 2412));
		}
		shadowOf(wifi).setScanResults(results);
	}

	@Test
	public void aScannedBssidOfASeededShopSetsThatShop() {
		// Only the second BSSID belongs to a seeded shop, which must resolve to S002. The first is
		// unknown and must be skipped.
		scanned("00:11:22:33:44:55", "a4:56:02:11:33:01");
		Robolectric.buildActivity(StartUpActivity.class).setup();
		StandIn.await(() -> AppApplication.getInstance().getShop() != null);
		assertEquals("S002", AppApplication.getInstance().getShop().getShopCode());
		// Once a shop is found, isNeedLocate is expected to be false.
		assertFalse(AppApplication.getInstance().isNeedLocate());
	}

	@Test
	public void noKnownBssidSetsNoShop() {
		scanned("00:11:22:33:44:55", "00:11:22:33:44:66");
		Robolectric.buildActivity(StartUpActivity.class).setup();
		// settle lets any lookup finish before the assertion, since waiting for a shop here would
		// never end.
		StandIn.settle();
		assertNull(AppApplication.getInstance().getShop());
	}

	@Test
	public void theFirstRunOpensTheGuideWhoseLastPageLeadsToMain() {
		scanned();
		StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// Advances the main looper three seconds so the delayed start of the next screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent guide = shadowOf(start).getNextStartedActivity();
		assertEquals(DisplayActivity.class.getName(), guide.getComponent().getClassName());
		// The guide path writes false to isFirstIn. The default true passed here is what a missing
		// key would read.
		assertFalse((boolean) PreferenceStore.getValue("isFirstIn", true));

		// The guide is built from the very intent StartUpActivity sent.
		DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, guide).setup().get();
		ViewPager pager = display.findViewById(R.id.vp_tv_wall);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the last of the three pages (index 2) without animation, then idles the looper
		// so the page is in place before its start button is clicked.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		display.findViewById(R.id.tv_banner_start).performClick();
		Intent main = shadowOf(display).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The guide finishes itself on leaving for MainActivity.
		assertTrue(display.isFinishing());
	}

	@Test
	public void aLaterRunGoesStraightToMain() {
		scanned();
		// Presets the flag that the first run would clear.
		PreferenceStore.putValue("isFirstIn", false);
		StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
