/*
 * Robolectric tests of the login flow against the backend server that StandIn starts; the tests
 * read that server's users, tokens, SMS codes, coupons and shops directly. Most tests reach
 * LoginActivity as a logged-out user would: they tap the person tab in MainActivity, build the
 * requested activity from the captured intent, and later hand its result back to MainActivity.
 * Volley replies on its own threads, so each check that depends on a reply goes through
 * StandIn.await or awaitToast, which pump the main looper until the condition holds. settle gives
 * replies time to arrive when nothing observable changes.
 */
package com.zenbetec.maixiaopu.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbetec.maixiaopu.StandIn.awaitToast;

/** The login screen as a logged-out tab opens it, one-key login, the agreement, the promoter scan, the new-member coupons. */
public class LoginActivityTest extends AgainstStandIn {
	/**
	 * The server's live state. Tests look users up and resolve tokens in it to confirm what the
	 * app did.
	 */
	private final State state = StandIn.SERVER.state();
	private MainActivity main;
	private ActivityController<MainActivity> mainScreen;
	/**
	 * The request MainActivity made for the login screen; backToMain answers it with the login
	 * screen's result.
	 */
	private ShadowActivity.IntentForResult asked;

	/** Lets replies still on their way arrive in this test: a token renewal delivered in the next test would log it in. */
	@After
	public void drain() {
		StandIn.settle();
	}

	/** A logged-out user taps the person tab: MainActivity asks for the login screen. */
	private LoginActivity loginFromTab() {
		mainScreen = StandIn.mainScreen();
		main = mainScreen.get();
		// StandIn.fresh has cleared the token, so this tap makes MainActivity start the login
		// screen for a result.
		main.findViewById(R.id.ll_person).performClick();
		asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_LOGIN_TAB, asked.requestCode);
		// Robolectric does not start the activity itself. Building it from the captured intent
		// gives the login screen exactly the extras MainActivity sent.
		return Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
	}

	/** The login screen has closed: its result goes back to MainActivity. */
	private void backToMain(LoginActivity login) {
		assertTrue(login.isFinishing());
		// receiveResult calls MainActivity's onActivityResult with the captured request code, as
		// the system does when the login screen finishes.
		shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/**
	 * Setting the text fires the screen's text watchers, which is how a four-character code starts
	 * a login without a button tap.
	 */
	private static void type(LoginActivity login, int field, String text) {
		((EditText) login.findViewById(field)).setText(text);
	}

	/** Asks for a code and types the one the server sent: four characters log in at once. */
	private void smsLogin(LoginActivity login, String phone) {
		type(login, R.id.et_phone, phone);
		login.findViewById(R.id.tv_send_msg).performClick();
		// The toast appears only after the server replies to the code request, so lastSmsCode has
		// the code by then.
		awaitToast("验证码已经发到手机");
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_time_countdown).getVisibility());
		type(login, R.id.et_message_code, StandIn.SERVER.lastSmsCode(phone));
		// Finishing is the screen's sign that the login reply succeeded.
		StandIn.await(login::isFinishing);
	}

	private static String token() {
		// An empty string means no one is logged in.
		return (String) PreferenceStore.getValue("token", "");
	}

	/** The coupon dialog of the given kind that is showing, by its link text. */
	private static Dialog couponDialog(String link) {
		// The shown-dialog list can hold dialogs that are no longer showing, hence the isShowing
		// check. The coupon dialog kinds share tv_receive_coupon and differ only in its text.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.tv_receive_coupon);
			if (d.isShowing() && t != null && link.equals(t.getText().toString())) return d;
		}
		return null;
	}

	@Test
	public void anSmsCodeLogsInAndMainRefreshes() {
		// The user is looked up before login; assertSame below then proves the login reused an
		// existing record instead of registering a new one.
		State.User user = state.userByPhone("13800138000");
		LoginActivity login = loginFromTab();
		smsLogin(login, "13800138000");
		String token = token();
		assertSame(user, state.byToken(token));
		backToMain(login);
		// After returning, MainActivity renews the token. The new token must differ from the old
		// one and still resolve to the same user.
		StandIn.await(() -> !token.equals(token()));
		assertSame(user, state.byToken(token()));
		StandIn.settle();
		// An existing member gets no new-member coupon dialog.
		assertNull(couponDialog("点击去我的优惠券查看"));
	}

	@Test
	public void aWrongCodeShowsTheServersAnswer() {
		LoginActivity login = loginFromTab();
		type(login, R.id.et_phone, "13700137011");
		login.findViewById(R.id.tv_send_msg).performClick();
		awaitToast("验证码已经发到手机");
		// Whichever of "0000" and "1111" differs from the code that was sent gets typed, so the
		// code is certainly wrong.
		type(login, R.id.et_message_code, "0000".equals(StandIn.SERVER.lastSmsCode("13700137011")) ? "1111" : "0000");
		awaitToast("验证码错误");
		assertFalse(login.isFinishing());
		// the minute over, 获取验证码 is back in place of the countdown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_send_msg).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tv_time_countdown).getVisibility());
		// The failed attempt leaves no token stored and registers no user for that phone.
		assertEquals("", token());
		assertNull(state.userByPhone("13700137011"));
	}

	@Test
	public void theAppsOwnChecksShowTheirMessageAndSendNothing() {
		// Built directly rather than from the tab, since only checks inside the login screen are
		// exercised.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_send_msg).performClick();
		awaitToast("手机号不能为空");
		type(login, R.id.et_phone, "1370137");
		login.findViewById(R.id.tv_can_login).performClick();
		awaitToast("手机号长度不正确");
		// An 11-digit number that the app's format check rejects; typing a four-character code
		// triggers the attempt that shows the message.
		type(login, R.id.et_phone, "23700137012");
		type(login, R.id.et_message_code, "1234");
		awaitToast("请输入有效的电话号码");
		// No request was started, so the loading overlay stays hidden.
		assertEquals(View.GONE, login.findViewById(R.id.rl_pb_form_transparent).getVisibility());

		// Each case starts from a new screen, so text typed in an earlier case does not carry
		// over.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, "13700137012");
		login.findViewById(R.id.tv_can_login).performClick();
		awaitToast("验证码不能为空");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, "13700137012");
		type(login, R.id.et_message_code, "1234567");
		login.findViewById(R.id.tv_can_login).performClick();
		awaitToast("验证码长度不正确");
		assertEquals(View.GONE, login.findViewById(R.id.rl_pb_form_transparent).getVisibility());
		// settle gives any request the checks might have let through time to reach the server
		// before asserting that none did.
		StandIn.settle();
		assertNull(StandIn.SERVER.lastSmsCode("23700137012"));
		assertNull(state.userByPhone("13700137012"));
	}

	@Test
	public void aFailedCodeOrLoginRequestLeavesTheScreenUsable() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View loading = login.findViewById(R.id.rl_pb_form_transparent);
		// A failure on app/get_msm with 0 must surface as the network-failure toast; the later 500
		// on app/login shows the generic failure toast.
		StandIn.SERVER.fail("app/get_msm", 0);
		type(login, R.id.et_phone, "13700137013");
		login.findViewById(R.id.tv_send_msg).performClick();
		awaitToast("网络连接失败，请检查网络设置");
		assertEquals(View.GONE, loading.getVisibility());
		// The send button is enabled again, so the user can retry.
		assertTrue(login.findViewById(R.id.tv_send_msg).isEnabled());
		StandIn.SERVER.fail("app/login", 500);
		type(login, R.id.et_message_code, "1234");
		awaitToast("请求失败");
		assertEquals(View.GONE, loading.getVisibility());
	}

	static long requestThreads() {
		// Counts live Volley NetworkDispatcher threads in the whole JVM; a request queue that was
		// never stopped shows up as extra threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void aClosedScreenLeavesNoRequestThreadsRunning() {
		long before = requestThreads();
		// Destroying the screen must stop its queue. await allows the dispatcher threads a moment
		// to exit.
		Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
		StandIn.await(() -> requestThreads() <= before);
	}

	@Test
	public void oneKeyLoginLogsTheSimsNumberIn() {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Permissions are granted so the screen may read the SIM. With this operator code the
		// one-key button stays hidden.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(phone).setSimOperator("46001");
		LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, other.findViewById(R.id.tv_one_key_login).getVisibility());

		shadowOf(phone).setSimOperator("46000");
		// With this operator code the button is offered, but with no line number the one-key
		// attempt fails with a toast.
		LoginActivity noNumber = Robolectric.buildActivity(LoginActivity.class).setup().get();
		noNumber.findViewById(R.id.tv_one_key_login).performClick();
		awaitToast("一键认证失败  请正常登录");

		// Once the SIM reports a number, one-key login registers that number and stores its token.
		shadowOf(phone).setLine1Number("13700137021");
		LoginActivity login = loginFromTab();
		View button = login.findViewById(R.id.tv_one_key_login);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		StandIn.await(login::isFinishing);
		assertSame(state.userByPhone("13700137021"), state.byToken(token()));
		backToMain(login);
		// A newly registered user gets the new-member coupon dialog after returning to
		// MainActivity.
		StandIn.await(() -> couponDialog("点击去我的优惠券查看") != null);
	}

	@Test
	public void theAgreementOpensTheServersPage() throws Exception {
		LoginActivity login = loginFromTab();
		login.findViewById(R.id.tv_scan_agreement).performClick();
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = web.findViewById(R.id.wv_web);
		String url = shadowOf(view).getLastLoadedUrl();
		// The agreement is the server's page with id=4 under NetConsts.SERVER.
		assertEquals(NetConsts.SERVER + "nativeH5/news_onlyImg.html?id=4", url);
		// what the page's script hands to the "android" bridge sets the title
		String html;
		// The page is fetched with plain Java networking, and the call its script would make is
		// repeated by hand on the bridge.
		try (InputStream in = new URL(url).openStream()) {
			html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
		// The regex captures the JSON string literal passed to addShareButton, escaped characters
		// included, and Gson unquotes it. For addShareButton("x"), group 1 is the quoted "x" and
		// the bridge receives x.
		Matcher m = Pattern.compile("addShareButton\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
		assertTrue(m.find());
		((WebViewActivity.JsBridge) shadowOf(view).getJavascriptInterface("android")).addShareButton(new Gson().fromJson(m.group(1), String.class));
		// Idling runs anything the bridge call queued on the main looper before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_navi_title)).getText().toString());
	}

	/** Shows a printed QR code of the text to the scanner's camera. */
	private static void showCode(String text) throws WriterException {
		// The 300x300 matrix is turned into opaque black and white pixels, row by row, and the
		// bitmap goes to the scanner library's camera hook.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int[] px = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				px[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
		QRCodeView.showToCamera(Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888));
	}

	@Test
	public void thePromoterCodeSetsTheShopAndTheReferrerOfTheNextRegistration() throws Exception {
		LoginActivity login = loginFromTab();
		View entry = login.findViewById(R.id.tv_push_entry);
		// The entry's touch listener is set some time after setup, so the test waits until it
		// exists.
		StandIn.await(() -> shadowOf(entry).getOnTouchListener() != null);
		// A press with no release follows. Advancing 3100 ms of looper time with the finger still
		// down is enough for the entry to open the scan screen.
		entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		Intent scan = shadowOf(login).getNextStartedActivity();
		assertEquals(PushScanActivity.class.getName(), scan.getComponent().getClassName());
		PushScanActivity push = Robolectric.buildActivity(PushScanActivity.class, scan).setup().get();
		// The code's two name=value pairs set the shop and the member id, and reading it turns off
		// locating.
		showCode("shopCode=S003&Push_id=10001");
		StandIn.await(push::isFinishing);
		assertEquals("S003", AppApplication.getInstance().getShop().getShopCode());
		assertEquals("10001", AppApplication.getInstance().getMemId());
		assertFalse(AppApplication.getInstance().isNeedLocate());

		// MainActivity is paused while the login screen is in front, as on a device.
		mainScreen.pause();
		smsLogin(login, "13700137031");
		State.User user = state.userByPhone("13700137031");
		// The registration records the scanned promoter id as referrer and the scanned shop as the
		// user's last shop.
		assertEquals("10001", user.referrer);
		assertEquals("S003", user.lastShopCode);
		// back home, which loads the scanned shop: its replies leave the scanned shop named
		backToMain(login);
		mainScreen.resume();
		StandIn.settle();
		assertEquals(state.shop("S003").shopName, main.shopNameView.getText().toString());
	}

	@Test
	public void anyOtherCodeIsRefused() throws Exception {
		PushScanActivity push = Robolectric.buildActivity(PushScanActivity.class).setup().get();
		// A link of another form is refused even though it contains a shopCode, and it sets
		// neither a shop nor a member id.
		showCode("https://go.shop.example/door?shopCode=S001&souce=0");
		awaitToast("二维码错误");
		assertFalse(push.isFinishing());
		assertNull(AppApplication.getInstance().getShop());
		assertNull(AppApplication.getInstance().getMemId());
	}

	@Test
	public void thePromoterCodeIsReadByNameInAnyOrderAndOneWithoutItsSeparatorIsRefused() throws Exception {
		PushScanActivity push = Robolectric.buildActivity(PushScanActivity.class).setup().get();
		// Without the & the two pairs run together and the code is refused. The same screen then
		// accepts both pairs in reversed order.
		showCode("shopCode=S003Push_id=10001");
		awaitToast("二维码错误");
		showCode("Push_id=10002&shopCode=S002");
		StandIn.await(push::isFinishing);
		assertEquals("S002", AppApplication.getInstance().getShop().getShopCode());
		assertEquals("10002", AppApplication.getInstance().getMemId());
	}

	@Test
	public void aFirstLoginShowsTheNewMemberCouponsOnce() {
		LoginActivity login = loginFromTab();
		smsLogin(login, "13700137041");
		State.User user = state.userByPhone("13700137041");
		backToMain(login);
		StandIn.await(() -> couponDialog("点击去我的优惠券查看") != null);
		RecyclerView list = couponDialog("点击去我的优惠券查看").findViewById(R.id.rv_dialog_coupon);
		int granted = 0;
		// Counts the user's coupons in the newMember group. Exactly one must be granted, and the
		// dialog's list must show the same number.
		for (State.UserCoupon uc : state.couponsOf(user))
			if ("newMember".equals(state.coupons.get(uc.voucherId).group)) granted++;
		assertEquals(1, granted);
		assertEquals(granted, list.getAdapter().getItemCount());
	}
}
