/*
 * Tests HomeFragment inside MainActivity: what it loads at start (token renewal, banners,
 * recommended activities, badges, the new-coupon dialog) and how it settles the current shop from
 * a cached shop and the device's location. Helpers set the preconditions before StandIn.main()
 * opens the activity. cachedShop writes a shop into AppApplication, gps sets location permissions,
 * provider state and the last fix through Robolectric shadows, and near picks a point beside a
 * seeded shop. Assertions compare the screen with StandIn.SERVER's State and with the token kept
 * in PreferenceStore. Most checks wait with StandIn.await, because the screen fills in after its
 * requests return.
 */
package com.zenbetec.maixiaopu.fragment;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static com.zenbetec.maixiaopu.StandIn.awaitToast;

/** The home page and locating the shop by GPS, from the home tab MainActivity opens on. */
public class HomeFragmentTest extends AgainstStandIn {

	static State st() {
		return StandIn.SERVER.state();
	}

	/**
	 * Reads the saved token with an empty-string default, so an absent token compares as empty
	 * instead of null.
	 */
	static String token() {
		return (String) PreferenceStore.getValue("token", "");
	}

	/**
	 * Searches every dialog shown so far, not only the latest, since the home page can raise more
	 * than one; returns the first still showing that holds this view, or null.
	 */
	static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
		return null;
	}

	/** The shop the start left cached, as the seed has it. */
	static void cachedShop(String code, boolean needLocate) {
		// Copies only the code and name from the server's seed shop into a Shop bean; needLocate
		// tells the home page whether to check that shop against a location fix.
		State.Shop s = st().shop(code);
		Shop shop = new Shop();
		shop.setShopCode(s.shopCode);
		shop.setShopName(s.shopName);
		AppApplication.getInstance().setShop(shop);
		AppApplication.getInstance().setNeedLocate(needLocate);
	}

	/** The badge of the message icon that the home tab puts in the toolbar. */
	static TextView messageBadge(MainActivity main) {
		// Walks the toolbar's children and skips the coupon view, which also holds a tv_red_point;
		// the first other child that has one is taken as the message icon.
		for (int i = 0; i < main.toolbar.getChildCount(); i++) {
			View v = main.toolbar.getChildAt(i);
			if (v != main.couponView && v.findViewById(R.id.tv_red_point) != null) return v.findViewById(R.id.tv_red_point);
		}
		return null;
	}

	static RecyclerView recommended(MainActivity main) {
		return main.findViewById(R.id.rv_recommend);
	}

	/** The user's finger, put on the laid-out list at this height, pulls it down past its header and lets go. */
	static void pullDown(View v, int y) {
		// Gesture: a down at y, then three moves 20 ms apart to y+30, y+34 and y+690, then an up
		// at t+100 ms at y+690. All events are at x=50 and share down time t, so the list is
		// pulled 690 px in all.
		long t = SystemClock.uptimeMillis();
		int[] ys = {y, y + 30, y + 34, y + 690};
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
	}

	/** The device's location: providers on or off, and the fix they last had (null = none yet). */
	static void gps(boolean on, double[] latLng) {
		// Grants both location permissions first so the app's permission check passes, then turns
		// the GPS and network providers on or off together.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		// Only a GPS-provider fix is set, stamped with the current wall-clock time; with null the
		// providers have no last location at all.
		if (latLng != null) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(latLng[0]);
			l.setLongitude(latLng[1]);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		}
	}

	/**
	 * 0.001 degrees of latitude north of the shop, about 111 m, so the fix is close to the shop
	 * but not on its exact point.
	 */
	static double[] near(String code) {
		State.Shop s = st().shop(code);
		return new double[]{s.lat + 0.001, s.lng};
	}

	@Test
	public void theHomePageRenewsTheTokenAndShowsBannersActivitiesForTheLevelBadgesAndNewCoupons() {
		// Growth 2500 is expected to give level "03", which is what adds the gold-level activity
		// to the list.
		State.User u = StandIn.login("13900030001");
		u.growth = 2500;
		// The login token is saved before main opens, so the renewal shows up as a change.
		String old = token();
		cachedShop("S001", false);
		MainActivity main = StandIn.main();
		// Waits for the coupon dialog, a filled recommended list and a coupon badge of 2 together,
		// whatever order they arrive in.
		StandIn.await(() -> dialogWith(R.id.rv_dialog_coupon) != null && recommended(main) != null
				&& recommended(main).getAdapter().getItemCount() > 0 && "2".contentEquals(main.redPointView.getText()));

		assertNotEquals(old, token());
		// The server must map the renewed token back to the same user.
		assertEquals(u, st().byToken(token()));
		assertEquals("03", AppApplication.getInstance().getCurrentUser().getLevel());
		ViewPager banners = main.findViewById(R.id.vp_tv_wall);
		assertEquals(st().banners.size(), banners.getAdapter().getCount());
		// all-shop, S001-only and gold-level activities
		assertEquals(3, recommended(main).getAdapter().getItemCount());
		// The message badge gets a wait of its own, since it can still be empty when the coupon
		// badge reads 2.
		StandIn.await(() -> "3".contentEquals(messageBadge(main).getText()));
		assertEquals(View.VISIBLE, messageBadge(main).getVisibility());
		assertEquals(View.VISIBLE, main.redPointView.getVisibility());
		// with both badges up, 领券 and 消息 keep their own width, side by side
		View message = (View) messageBadge(main).getParent();
		// Widths exist only after layout, so the message icon must be measured before positions
		// are compared.
		StandIn.await(() -> message.getWidth() > 0);
		// The coupon view must end left of both the location view and the message icon, so neither
		// overlaps it.
		assertTrue(main.couponView.getRight() <= main.locationView.getLeft() && main.couponView.getRight() <= message.getLeft());
		RecyclerView coupons = dialogWith(R.id.rv_dialog_coupon).findViewById(R.id.rv_dialog_coupon);
		// The dialog lists the same 2 new coupons the badge counts, and showing it clears the
		// application's new-coupon flag.
		assertEquals(2, coupons.getAdapter().getItemCount());
		assertFalse(AppApplication.getInstance().isShowNewCoupon());
	}

	@Test
	public void anUnknownTokenIsClearedWithAskingToLogInAgain() {
		// A token the server does not know: on start the app should clear it from PreferenceStore
		// and show the re-login toast.
		PreferenceStore.putValue("token", "0123456789abcdef");
		StandIn.main();
		StandIn.await(() -> token().isEmpty());
		awaitToast("请重新登录");
	}

	@Test
	public void withNoShopAPendingMemberIdStillLoadsTheHomeAndAShopCodeHandedLaterIsKept() {
		StandIn.login("13900030003");
		// A member id set before the home page loads is used and then emptied, even with no shop.
		AppApplication.getInstance().setMemId("77");
		MainActivity main = StandIn.main();
		// With no shop one activity is listed; once S001 is located, the refresh raises the count
		// to 2.
		StandIn.await(() -> recommended(main) != null && recommended(main).getAdapter().getItemCount() == 1);
		assertEquals("", AppApplication.getInstance().getMemId());
		// a shop located since then (as the face location after a login) reaches the home through refreshHomeFragment
		StandIn.locatedIn("S001");
		main.refreshHomeFragment();
		StandIn.await(() -> recommended(main).getAdapter().getItemCount() == 2);
	}

	@Test
	public void pullingToRefreshWithNoShopAsksToScanTheShop() {
		StandIn.login("13900030002");
		MainActivity main = StandIn.main();
		// This login leaves no cached shop, which is the case under test.
		assertNull(AppApplication.getInstance().getShop());
		// Clears earlier toasts so awaitToast can match only the one caused by the pull.
		ShadowToast.reset();
		View list = main.findViewById(R.id.prv_home);
		// The pull point is measured from the banners, so the list must have a height and the
		// banner pager its full adapter first.
		StandIn.await(() -> list.getHeight() > 0 && main.findViewById(R.id.vp_tv_wall) != null
				&& ((ViewPager) main.findViewById(R.id.vp_tv_wall)).getAdapter().getCount() == st().banners.size());
		// the finger goes on the list below the banners: while they turn a page (every 4 s) they take a drag for themselves
		View banners = main.findViewById(R.id.vp_tv_wall);
		// Converts the banners' window position into the list's coordinates: the pull starts at
		// the banners' top relative to the list, plus their height, plus 10 px, just below them.
		int[] at = new int[2], bannersAt = new int[2];
		list.getLocationInWindow(at);
		banners.getLocationInWindow(bannersAt);
		pullDown(list, bannersAt[1] - at[1] + banners.getHeight() + 10);
		awaitToast("请扫码定位门店");
	}

	@Test
	public void aGpsFixAtTheCachedShopKeepsIt() {
		// The fix is 0.001° from S002 and S002 is cached with needLocate, so the home page should
		// confirm the shop and keep it.
		gps(true, near("S002"));
		cachedShop("S002", true);
		MainActivity main = StandIn.main();
		StandIn.await(() -> recommended(main) != null && recommended(main).getAdapter().getItemCount() > 0);
		assertEquals("S002", AppApplication.getInstance().getShop().getShopCode());
		assertEquals(st().shop("S002").shopName, main.shopNameView.getText().toString());
		// No toast at all means the scan request never came up.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Opens home with S002 cached and the fix at that point: the shop is dropped and the user asked to scan. */
	static void fixLeadsToScan(double[] fix) {
		// Location and cached shop are both set before main() so the home page checks them on its
		// first start.
		gps(true, fix);
		cachedShop("S002", true);
		MainActivity main = StandIn.main();
		// the toast ("请扫码定位门店") shares RepeatingToast's one toast with later messages: the label stays
		StandIn.await(() -> AppApplication.getInstance().getShop() == null
				&& "扫码定位门店".equals(main.shopNameView.getText().toString()));
	}

	@Test
	public void aGpsFixAtAnotherShopAsksToScan() {
		fixLeadsToScan(near("S001"));
	}

	@Test
	public void aGpsFixNearNoShopAsksToScan() {
		// A fix that is by no seeded shop.
		fixLeadsToScan(new double[]{22.0, 113.0});
	}

	@Test
	public void withLocationOffItOffersTheSettingsAndAsksToScan() {
		// Providers off and no fix: the toast and the loss of the shop are checked right after
		// main() with no wait, so they must happen during start.
		gps(false, null);
		cachedShop("S002", true);
		MainActivity main = StandIn.main();
		assertEquals("请扫码定位门店", ShadowToast.getTextOfLatestToast());
		assertNull(AppApplication.getInstance().getShop());
		// tv_pos on the dialog offering location settings must open the system's location source
		// settings screen.
		Dialog d = dialogWith(R.id.tv_pos);
		d.findViewById(R.id.tv_pos).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}

	@Test
	public void noFixWithinTwoSecondsIsATimeOut() {
		// Providers on but no fix ever arrives, so the home page must give up, show the failure
		// toast, drop the shop and set the scan label.
		gps(true, null);
		cachedShop("S002", true);
		MainActivity main = StandIn.main();
		awaitToast("定位失败,请扫码定位门店");
		assertNull(AppApplication.getInstance().getShop());
		assertEquals("扫码定位门店", main.shopNameView.getText().toString());
	}
}
