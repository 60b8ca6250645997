/*
 * Tests the member tab and the shake-to-show member card in MainActivity against StandIn's server.
 * mainWith logs in, waits for the home page to cache the current user, then adds growth on the
 * server, so the member tab loads the new level. ownedRights finds the level page whose rights are
 * unlocked, and row scrolls a list to a position, both by polling StandIn.await. The shake test
 * feeds accelerometer events through Robolectric's SensorManager shadow and reads the member code
 * back from the card's images with ZXing. It also logs out and in again to check that the card
 * follows the current user.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.util.PreferenceStore;
import com.zenbetec.maixiaopu.view.CustomPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbetec.maixiaopu.StandIn.shown;

/** Member levels, privilege links, the shake member code. */
public class MemberFragmentTest extends AgainstStandIn {

	/** Logs in, opens main until the home page has cached the user, then gives the user this much growth. */
	static MainActivity mainWith(String phone, int growth) {
		State.User u = StandIn.login(phone);
		MainActivity main = StandIn.main();
		// Growth is added only once the current user is cached, so the start sees the user before
		// the growth.
		StandIn.await(() -> AppApplication.getInstance().getCurrentUser() != null);
		StandIn.SERVER.state().addGrowth(u, growth, "购物获得");
		return main;
	}

	static Dialog dialogWith(int id) {
		// The same search as in HomeFragmentTest: the first dialog still showing that holds this
		// view, or null.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
		return null;
	}

	/** The rights list of the one page that the user's level owns, once its rows are laid out. */
	static RecyclerView ownedRights(MainActivity main) {
		// A one-slot array lets the lambda given to await store what it finds, since locals
		// captured by a lambda must be effectively final.
		RecyclerView[] found = new RecyclerView[1];
		StandIn.await(() -> {
			CustomPager pager = main.findViewById(R.id.vp_right);
			if (pager == null || pager.getAdapter() == null) return false;
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				RecyclerView rv = page.findViewById(R.id.rv_member_rights);
				// A page counts as owned when its tv_right_alpha is gone, and only once its list
				// has child views; if several match, the last in child order wins.
				if (page.findViewById(R.id.tv_right_alpha).getVisibility() == View.GONE && rv.getChildCount() > 0) found[0] = rv;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The row at this position, scrolled into view as the user would. */
	static View row(RecyclerView rv, int position) {
		// Scrolling first makes a holder exist for rows off screen; the wait covers the layout
		// pass that binds it.
		rv.scrollToPosition(position);
		StandIn.await(() -> rv.findViewHolderForAdapterPosition(position) != null);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void memberTabShowsTheLevelsWithTheUsersOwnCurrentAndTheLevelUp() {
		// Growth 600 should make silver the current level: the 4-level pager sits on index 1 and
		// the upgrade dialog names silver.
		MainActivity main = mainWith("13900002501", 600);
		main.findViewById(R.id.ll_member).performClick();
		RecyclerView rights = ownedRights(main);

		CustomPager levels = main.findViewById(R.id.vp_right);
		assertEquals(4, levels.getAdapter().getCount());
		assertEquals(1, levels.getCurrentItem());
		assertEquals(1, ((CustomPager) main.findViewById(R.id.vp_member)).getCurrentItem());
		assertEquals(4, rights.getAdapter().getItemCount());
		assertEquals("生日礼券", ((TextView) row(rights, 3).findViewById(R.id.tv_right_name)).getText().toString());
		assertEquals("麦粉2501", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		Dialog up = dialogWith(R.id.tv_content);
		assertEquals("恭喜您升级为白银会员", ((TextView) up.findViewById(R.id.tv_content)).getText().toString());

		ArrayList<View> help = new ArrayList<>();
		// The help icon is found by its content description, not by an id.
		main.toolbar.findViewsWithText(help, "会员介绍", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		help.get(0).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment && shown(main).getView() != null);
		WebView web = shown(main).getView().findViewById(R.id.web_view);
		assertEquals(NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void withAnExpiredSessionTheMemberTabEndsItsLoadingWithoutTheLevels() {
		MainActivity main = mainWith("13900002502", 0);
		// Replaces the token with one the server does not know after the home page has loaded, so
		// only the member tab's requests meet it.
		PreferenceStore.putValue("token", "0123456789abcdef");
		main.findViewById(R.id.ll_member).performClick();
		// The loading overlay must end hidden, with the level pager left without an adapter.
		StandIn.await(() -> shown(main) instanceof MemberFragment && shown(main).getView() != null
				&& shown(main).getView().findViewById(R.id.rl_pb_form).getVisibility() == View.GONE);
		assertNull(((CustomPager) main.findViewById(R.id.vp_right)).getAdapter());
	}

	@Test
	public void anOwnedPrivilegeOpensItsLinkInTheAppOrOnTheWeb() {
		MainActivity main = mainWith("13900002601", 600);
		main.findViewById(R.id.ll_member).performClick();
		RecyclerView rights = ownedRights(main);
		// Tapping row 3 must leave MemberFragment on top.
		row(rights, 3).performClick();
		StandIn.settle();
		assertTrue(shown(main) instanceof MemberFragment);

		row(rights, 1).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment && shown(main).getView() != null);
		WebView web = shown(main).getView().findViewById(R.id.web_view);
		// Row 1 opens a web page whose URL is built on the server's base URL.
		assertEquals(StandIn.SERVER.baseUrl() + "nativeH5/news_onlyImg.html?id=1", shadowOf(web).getLastLoadedUrl());

		main.getSupportFragmentManager().popBackStackImmediate();
		// The rights list is looked up again after the pop rather than reusing the earlier
		// reference; row 2 opens the coupon page in the app.
		row(ownedRights(main), 2).performClick();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment);
	}

	@Test
	public void shakingOnAMemberCardTabShowsTheMemberCode() throws Exception {
		// The accelerometer is added to the shadow sensor manager before main opens, so it is
		// there when the app registers its listener.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = mainWith("13900002701", 0);
		String barCode = AppApplication.getInstance().getCurrentUser().getBarCode();
		// The same shake check runs on the home and the person tab.
		for (int tab : new int[]{R.id.ll_home, R.id.ll_person}) {
			main.findViewById(tab).performClick();
			StandIn.settle();
			// A reading with x at 1 must show no card, while shake() sends x at 25; y is 9.8 in
			// both.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[]{1f, 9.8f, 3f}).build());
			assertEquals(null, dialogWith(R.id.iv_two_code));
			shake(sensors, accelerometer);
			Dialog card = dialogWith(R.id.iv_two_code);
			assertNotNull(card);
			assertEquals("麦粉2701", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
			// Both code images must decode to the user's bar code.
			assertEquals(barCode, decode(card.findViewById(R.id.iv_one_code)));
			assertEquals(barCode, decode(card.findViewById(R.id.iv_two_code)));
			card.findViewById(R.id.iv_cancel).performClick();
		}

		// after 退出登录 a shake shows no card; after the next login, the new user's
		SettingsProfileTest.tap(main, R.id.rl_setting, SettingFragment.class);
		StandIn.await(() -> shadowOf((View) main.findViewById(R.id.rl_balance_pwd_setting)).getOnClickListener() != shown(main));
		main.findViewById(R.id.tv_out_login).performClick();
		// Logging out starts the login activity for a result; its intent is kept so it can be
		// answered later.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		StandIn.await(() -> shown(main) instanceof HomeFragment);
		StandIn.settle();
		shake(sensors, accelerometer);
		StandIn.settle();
		// After logout a shake must show no card.
		assertNull(dialogWith(R.id.iv_two_code));
		// The second user is logged in on the server, then the login activity is answered with
		// RESULT_OK; the next shake must show that user's card.
		StandIn.login("13900002702");
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		StandIn.await(() -> AppApplication.getInstance().getCurrentUser() != null);
		shake(sensors, accelerometer);
		assertEquals("麦粉2702", ((TextView) dialogWith(R.id.iv_two_code).findViewById(R.id.tv_user_name)).getText().toString());
	}

	static void shake(SensorManager sensors, Sensor accelerometer) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{25f, 9.8f, 3f}).build());
	}

	static String decode(ImageView v) throws Exception {
		// Copies the bitmap's ARGB pixels into an array and hands them to ZXing's
		// MultiFormatReader through a HybridBinarizer; decode throws when no code is found,
		// failing the test.
		Bitmap bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
	}
}
