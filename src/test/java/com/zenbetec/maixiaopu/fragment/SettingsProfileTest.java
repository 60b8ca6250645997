/*
 * Checks the person centre and settings flows end to end: feedback, the about page, cache
 * clearing, logout, the balance-password row, the update dialog, the service call, sharing, the
 * partner page, nickname and gender edits, and privilege routes. The person and tap helpers
 * navigate through MainActivity and wait on the fragment in fl_container. The st helper reads
 * StandIn.SERVER's state, so assertions check what the server stored rather than only what the
 * screen shows. The get helper fetches the same URLs the WebView loaded, so page contents can be
 * compared with server data. The privilege test changes a shared link in server state and puts it
 * back in a finally block.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.LoginActivity;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static com.zenbetec.maixiaopu.StandIn.awaitToast;

/** Feedback, settings, service/share/partner, nickname and gender, marketing codes. */
public class SettingsProfileTest extends AgainstStandIn {

	/**
	 * Fetched again on every call, so each use sees the server's current state.
	 */
	static State st() {
		return StandIn.SERVER.state();
	}

	/** Taps the view and waits until a fragment of that class fills the container. */
	static <T extends Fragment> T tap(MainActivity main, int id, Class<T> c) {
		// The fragment is cast only after the wait confirms its class, so the returned fragment is
		// the one now filling the container.
		main.findViewById(id).performClick();
		StandIn.await(() -> c.isInstance(shown(main)));
		return c.cast(shown(main));
	}

	/** The logged-in user's person centre, with the shop S001 as the current one. */
	static MainActivity person(State.User u) {
		StandIn.locatedIn("S001");
		MainActivity main = StandIn.main();
		tap(main, R.id.ll_person, PersonFragment.class);
		// Waiting for the nickname ensures the user info reply has reached the screen before the
		// test goes on.
		StandIn.await(() -> u.nickName.equals(text(main, R.id.tv_nick_name)));
		return main;
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The dialog on screen that holds this view. */
	static Dialog dialogWith(int id) {
		// Returns the first dialog that is still showing and holds the view; isShowing skips
		// dialogs that were shown and then closed. Returns null when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null) return d;
		return null;
	}

	static String get(String url) throws IOException {
		// The "\\A" delimiter makes next() return the whole body as one token, and next() throws
		// if the body is empty. try-with-resources closes the stream.
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	static String lastUrl(MainActivity main) {
		// Reads the URL last loaded into the WebView from its shadow.
		return shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void feedbackFromThePersonCentreIsStoredWithoutSpaces() {
		State.User u = StandIn.login("13900420001");
		MainActivity main = person(u);
		tap(main, R.id.rl_feed_back, FeedbackFragment.class);
		((EditText) main.findViewById(R.id.et_feedback)).setText("门店 很 干净");
		// The counter includes spaces: the input is 7 characters, 2 of them spaces, while the
		// stored message has them removed.
		assertEquals("7/200", text(main, R.id.tv_text_num));
		main.findViewById(R.id.tv_commit).performClick();
		awaitToast("提交成功");
		// Feedback is appended, so the last entry is the one just sent.
		State.Feedback f = st().feedback.get(st().feedback.size() - 1);
		assertEquals(u.id, f.userId);
		assertEquals("门店很干净", f.message);
		assertEquals("S001", f.shopCode);
		StandIn.await(() -> shown(main) instanceof PersonFragment);
	}

	@Test
	public void anEmptyFeedbackIsRefused() {
		State.User u = StandIn.login("13900420002");
		MainActivity main = person(u);
		tap(main, R.id.rl_feed_back, FeedbackFragment.class);
		// The count is taken before the tap so that, after settling, an equal count proves nothing
		// was stored.
		int stored = st().feedback.size();
		main.findViewById(R.id.tv_commit).performClick();
		awaitToast("意见不能为空哦~");
		StandIn.settle();
		assertEquals(stored, st().feedback.size());
		assertTrue(shown(main) instanceof FeedbackFragment);
	}

	@Test
	public void settingsShowAboutClearTheCacheAndLogOut() throws IOException {
		State.User u = StandIn.login("13900430001");
		MainActivity main = person(u);
		File junk = new File(main.getCacheDir(), "junk.bin");
		try (FileOutputStream o = new FileOutputStream(junk)) {
			// 20000 zero bytes are enough to lift the cache size label into kB.
			o.write(new byte[20000]);
		}
		tap(main, R.id.rl_setting, SettingFragment.class);
		assertTrue(text(main, R.id.tv_cache).endsWith("kB"));
		// Lets the settings screen's replies arrive before the about row is tapped.
		StandIn.settle();

		tap(main, R.id.rl_about_us, WebFragment.class);
		StandIn.await(() -> main.findViewById(R.id.web_view) != null);
		// The about page is SERVER plus a fixed path with id 3; the same URL is fetched to check
		// its content.
		String about = NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=3";
		assertEquals(about, lastUrl(main));
		assertTrue(get(about).contains("关于我们"));
		// Popping the back stack returns to settings, which loads its rows again.
		main.getSupportFragmentManager().popBackStack();
		StandIn.await(() -> shown(main) instanceof SettingFragment && main.findViewById(R.id.tv_cache) != null);

		// back on settings, the balance-password row waits for its state (180) again
		StandIn.await(() -> shadowOf((View) main.findViewById(R.id.rl_balance_pwd_setting)).getOnClickListener() != shown(main));
		main.findViewById(R.id.rl_clear_cache).performClick();
		awaitToast("清理成功");
		// Clearing deletes the file from the cache dir and resets the label to the formatted size
		// of 0.
		assertFalse(junk.exists());
		assertEquals(Formatter.formatFileSize(main, 0), text(main, R.id.tv_cache));

		ShadowActivity sa = shadowOf(main);
		// Earlier started activities are cleared, so the next one read is the login screen started
		// by logout.
		sa.clearNextStartedActivities();
		main.findViewById(R.id.tv_out_login).performClick();
		// The token is cleared as soon as the button is tapped, before the toast appears.
		assertEquals("", PreferenceStore.getValue("token", ""));
		awaitToast("已退出登录");
		// Logout starts the login screen for a result with SettingFragment's request code, and the
		// app returns to home.
		ShadowActivity.IntentForResult login = sa.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(SettingFragment.REQUEST_CODE_LOGIN, login.requestCode);
		StandIn.await(() -> shown(main) instanceof HomeFragment);

		main.findViewById(R.id.ll_person).performClick();
		// Once logged out, the person tab starts the login screen with MainActivity's tab request
		// code instead of opening the person centre, and home stays shown.
		login = sa.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQUEST_LOGIN_TAB, login.requestCode);
		StandIn.settle();
		assertTrue(shown(main) instanceof HomeFragment);
	}

	@Test
	public void theBalancePasswordRowFollowsItsState() {
		State.User u = StandIn.login("13900430002");
		MainActivity main = person(u);
		tap(main, R.id.rl_setting, SettingFragment.class);
		// Settling lets the balance-password state arrive; with no password set, the row opens the
		// first setup screen.
		StandIn.settle();
		tap(main, R.id.rl_balance_pwd_setting, BalancePwdSettingFirstFragment.class);

		// Setting a password on the server before returning makes the row open the modify screen
		// once settings reload the state.
		u.balancePwd = "135790";
		main.getSupportFragmentManager().popBackStack();
		StandIn.await(() -> shown(main) instanceof SettingFragment);
		StandIn.settle();
		tap(main, R.id.rl_balance_pwd_setting, ModifyPwdFragment.class);
	}

	@Test
	public void theUpdateRowOffersTheNewerVersion() {
		State.User u = StandIn.login("13900430003");
		MainActivity main = person(u);
		tap(main, R.id.rl_setting, SettingFragment.class);
		main.findViewById(R.id.rl_check_update).performClick();
		// The update dialog is found by its version text view and must show the server's update
		// content.
		StandIn.await(() -> dialogWith(R.id.tv_version_info) != null);
		Dialog d = dialogWith(R.id.tv_version_info);
		assertEquals(st().appVersion.updateContent, ((TextView) d.findViewById(R.id.tv_version_info)).getText().toString());
	}

	@Test
	public void personCentreCallsServiceSharesTheAppAndOpensThePartnerPage() throws IOException {
		State.User u = StandIn.login("13900440001");
		MainActivity main = person(u);
		main.findViewById(R.id.tv_customer).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("客服电话400-0123-456", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		// Confirming dials the number with digits only, using ACTION_CALL, and closes the dialog.
		d.findViewById(R.id.tv_pos).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
		assertFalse(d.isShowing());

		// Clearing the log makes entry 0 of the share tag the message from this tap.
		ShadowLog.clear();
		main.findViewById(R.id.rl_share).performClick();
		// The share text ends with a space and the download URL, and that page must mention the
		// server's app version URL.
		assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.endsWith(" " + NetConsts.URL_APP_DOWNLOAD));
		assertTrue(get(NetConsts.URL_APP_DOWNLOAD).contains(st().appVersion.url));

		tap(main, R.id.rl_join, WebFragment.class);
		StandIn.await(() -> main.findViewById(R.id.web_view) != null);
		assertEquals(NetConsts.SERVER_PARTNER, lastUrl(main));
		// The partner page loaded from SERVER_PARTNER must contain the title the server holds for
		// it.
		assertTrue(get(NetConsts.SERVER_PARTNER).contains(st().pages.get("partner").title));
	}

	/** Nothing in the app opens these two screens: they open through their own show(). */
	@Test
	public void nicknameAndGenderAreSaved() {
		State.User u = StandIn.login("13900450001");
		MainActivity main = person(u);
		// The editor is opened with the current nickname, as the app would pass it.
		UpdateUserNameFragment.show(main, u.nickName);
		StandIn.await(() -> shown(main) instanceof UpdateUserNameFragment);
		((EditText) main.findViewById(R.id.et_update_name)).setText("小麦同学");
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("修改成功");
		assertEquals("小麦同学", u.nickName);
		StandIn.await(() -> shown(main) instanceof PersonFragment);

		// Opened with "1" as the current gender; choosing rb_women stores WOMAN on the server.
		UpdateSexFragment.show(main, "1");
		StandIn.await(() -> shown(main) instanceof UpdateSexFragment);
		main.findViewById(R.id.rb_women).performClick();
		main.findViewById(R.id.tv_confirm).performClick();
		StandIn.await(() -> shown(main) instanceof PersonFragment);
		assertEquals("WOMAN", u.sex);
	}

	@Test
	public void nicknameChecks() {
		State.User u = StandIn.login("13900450002");
		MainActivity main = person(u);
		String before = u.nickName;
		// Each pair is an input and the toast it must cause: blank, unchanged, 7 characters
		// against a limit of 6, and digits only.
		String[][] cases = {{"  ", "请输入昵称"}, {before, "昵称与原昵称相同"}, {"一二三四五六七", "昵称长度不能超过6个字符"}, {"123456", "昵称不能为纯数字"}};
		for (String[] c : cases) {
			// After a refused input the previous editor stays on screen, so the wait is for a new
			// fragment that has its view.
			Fragment last = shown(main);
			UpdateUserNameFragment.show(main, before);
			StandIn.await(() -> shown(main) != last && shown(main).getView() != null);
			// Views are looked up through the new fragment's view, because looking up from the
			// activity could find the older editor's fields first.
			View v = shown(main).getView();
			((EditText) v.findViewById(R.id.et_update_name)).setText(c[0]);
			v.findViewById(R.id.tv_confirm).performClick();
			awaitToast(c[1]);
		}
		StandIn.settle();
		// None of the refused inputs may change the stored nickname.
		assertEquals(before, u.nickName);
	}

	/** A member privilege that links (linkType 1) carries a marketing code: each code opens its feature. */
	@Test
	public void marketingCodesOfAPrivilegeOpenTheirFeature() {
		State.User u = StandIn.login("13900460001");
		// Growth is set to the start value of the level at index 1, so that level's privileges are
		// the ones shown.
		u.growth = st().levels.get(1).startValue;
		person(u);
		State.Right link1 = null;
		// Keeps the last privilege at that level that links with linkType 1. If none exists, right
		// stays null and the next line throws.
		for (State.Right x : st().levels.get(1).privileges) if (x.isLink == 1 && x.linkType == 1) link1 = x;
		// Copied into a final local so the lambdas below can capture it.
		State.Right right = link1;
		String link = right.linkUrl;
		Object[][] routes = {{"SMG_lingquanzhongxin", ReceiveCouponFragment.class}, {"SMG_renlianshibie", FaceFragment.class},
				{"SMG_saomagou", CaptureFragment.class}, {"SMG_chongzhi", RechargeFragment.class}};
		try {
			for (Object[] r : routes) {
				// Each route rewrites the server's linkUrl before the member tab opens, so the
				// tile carries that marketing code.
				right.linkUrl = (String) r[0];
				// A new main activity for each route gives every tap a fresh member tab.
				MainActivity main = StandIn.main();
				main.findViewById(R.id.ll_member).performClick();
				StandIn.await(() -> tile(main.getWindow().getDecorView(), right.name) != null);
				tile(main.getWindow().getDecorView(), right.name).performClick();
				StandIn.await(() -> ((Class<?>) r[1]).isInstance(shown(main)));
			}
			StandIn.settle();
		} finally {
			// Puts the original code back even when a route fails, so later reads of this
			// privilege see it unchanged.
			right.linkUrl = link;
		}
	}

	/** The privilege tile with this name that takes taps. */
	static View tile(View v, String name) {
		if (v.getId() == R.id.ll_right && v.hasOnClickListeners() && name.equals(((TextView) v.findViewById(R.id.tv_right_name)).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = tile(((ViewGroup) v).getChildAt(i), name);
				if (t != null) return t;
			}
		return null;
	}
}
