/*
 * Drives the recharge screen through MainActivity and checks both what it shows and the payment
 * records left in StandIn.SERVER's state. The recharge helper logs in, sets shop S001 and walks
 * from the person centre to the recharge screen. The other helpers then act on that screen: tile
 * finds a tier by its amount label, text reads a label, lastPayment reads the server directly, and
 * nextTap waits out the tap throttle before a repeated tap. Each test logs in with its own phone
 * number, and lastPayment filters by user id, so one test's payments never count in another.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import standin.server.State;

import static com.zenbetec.maixiaopu.StandIn.awaitToast;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Recharge (tiers, sustain, balance, bonus; WeChat/Alipay orders stay unpaid) and invoice details. */
public class RechargeFragmentTest extends AgainstStandIn {

	/** Opens the person centre's "recharge" in shop S001. */
	static MainActivity recharge(String phone) {
		// The login and the shop are both in place before the first tap, so every screen opened
		// below is loaded with them.
		StandIn.login(phone);
		MainActivity main = StandIn.main();
		StandIn.locatedIn("S001");
		main.findViewById(R.id.ll_person).performClick();
		// Fragment changes land asynchronously, so each tap is followed by a wait until the
		// expected fragment fills the container.
		StandIn.await(() -> shown(main) instanceof PersonFragment);
		main.findViewById(R.id.tv_recharge).performClick();
		StandIn.await(() -> shown(main) instanceof RechargeFragment);
		return main;
	}

	/**
	 * Polls until a row's amount label equals amount exactly, then returns that row's clickable
	 * frame. The rows are read again on every poll because the list fills only after the tiers
	 * reply arrives. If several rows match, the last one found is used.
	 */
	static View tile(MainActivity main, String amount) {
		// A one-element array lets the lambda hand back the row, since a lambda may only capture
		// effectively final locals.
		View[] found = new View[1];
		StandIn.await(() -> {
			RecyclerView rv = main.findViewById(R.id.rv_recharge);
			for (int i = 0; i < rv.getChildCount(); i++) {
				// contentEquals compares the label's CharSequence as is, so "100元" never matches
				// "1000元".
				if (amount.contentEquals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_recharge_amount)).getText())) found[0] = rv.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0].findViewById(R.id.fl_recharge);
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Walks every payment in server state and keeps the last one with this user's id, in the map's
	 * iteration order. It returns null when the user has none, which the limit test relies on to
	 * prove that no order was made.
	 */
	static State.Payment lastPayment(State.User user) {
		State.Payment last = null;
		for (State.Payment p : StandIn.SERVER.state().payments.values()) if (p.userId == user.id) last = p;
		return last;
	}

	/** SafeClickListener takes one tap per 3 s. */
	static void nextTap() {
		// 3100 ms is the 3 s throttle plus a 100 ms margin, counted on the wall clock.
		long end = System.currentTimeMillis() + 3100;
		StandIn.await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void aTierRechargeMakesAnUnpaidOrderWithTheSustainCouponsAndCreditsNothing() {
		MainActivity main = recharge("13900002901");
		State.User user = StandIn.SERVER.state().userByPhone("13900002901");
		// The activity banner is filled in from a reply, so the test waits for it to show before
		// reading its name.
		StandIn.await(() -> main.findViewById(R.id.rl_activity).getVisibility() == View.VISIBLE);
		assertEquals("科技园店充值满100元返满40减10优惠券", text(main, R.id.tv_activity_name));
		StandIn.await(() -> text(main, R.id.tv_my_balance).equals("0.00元"));
		// the tiers (124) say this is the first recharge: tiers only, no free amount
		StandIn.await(() -> main.findViewById(R.id.tv_first_recharge).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.et_recharge).getVisibility() == View.GONE);

		// Tapping the 100 tier shows 100 plus a 15 bonus, 115 in all, before any order exists.
		tile(main, "100元").performClick();
		StandIn.await(() -> text(main, R.id.tv_get_money).equals("到账金额：100 + 15 = 115元"));
		main.findViewById(R.id.tv_to_recharge).performClick();
		awaitToast("请安装微信客户端最新版本");
		// The first order uses the default pay option (payType 1) and carries the activity's
		// coupon C007 for the 100 tier.
		State.Payment wx = lastPayment(user);
		assertEquals(100, wx.amount, 0);
		assertEquals(1, wx.payType);
		assertEquals(Collections.singletonList("C007"), wx.coupons);

		// Without this wait, the second tap on the recharge button would fall inside the 3 s
		// throttle and be dropped.
		nextTap();
		main.findViewById(R.id.rb_zhifubao).performClick();
		tile(main, "50元").performClick();
		main.findViewById(R.id.tv_to_recharge).performClick();
		awaitToast("支付失败");
		State.Payment ali = lastPayment(user);
		assertEquals(50, ali.amount, 0);
		assertEquals(2, ali.payType);
		assertEquals(0, ali.coupons.size());
		// Both statuses are 0, so their sum of 0 shows that neither order is paid; no balance is
		// credited and C007 is never granted.
		assertEquals(0, wx.status + ali.status);
		assertEquals(0, user.balance, 0);
		assertEquals(0, StandIn.SERVER.state().couponsOf(user).stream().filter(c -> c.voucherId.equals("C007")).count());
	}

	@Test
	public void anAmountOverTheLimitIsClampedAndAnEmptyOrZeroOneIsRefused() {
		State.User user = StandIn.login("13900002902");
		// With an earlier recharge total on the user, the screen offers the free amount field,
		// which the test expects to start at 50.
		user.rechargedTotal = 50;
		MainActivity main = recharge("13900002902");
		EditText input = main.findViewById(R.id.et_recharge);
		StandIn.await(() -> input.getText().toString().equals("50"));
		assertEquals(View.VISIBLE, input.getVisibility());
		input.setText("0");
		main.findViewById(R.id.tv_to_recharge).performClick();
		awaitToast("请输入充值金额");
		// Typing alone triggers the limit check, with no tap: 1000000 is cut back to 100000 and a
		// toast is shown.
		input.setText("1000000");
		awaitToast("超过限额10万");
		assertEquals("100000", input.getText().toString());
		input.setText("");
		// The previous tap on the recharge button was within 3 s, so the test waits out the
		// throttle first.
		nextTap();
		main.findViewById(R.id.tv_to_recharge).performClick();
		awaitToast("请输入充值金额");
		// Drops the toasts shown so far, the earlier one with the same text among them, before the
		// "." case is checked.
		ShadowToast.reset();
		input.setText(".");
		nextTap();
		main.findViewById(R.id.tv_to_recharge).performClick();
		awaitToast("请输入充值金额");
		// Lets any outstanding reply arrive before the test checks that no payment was ever
		// recorded.
		StandIn.settle();
		assertNull(lastPayment(user));
	}

	@Test
	public void aWechatAnswerArrivingAfterTheRechargeScreenClosedIsLeftAlone() {
		MainActivity main = recharge("13900002903");
		// Closing the recharge screen first means the pay answer below arrives with no recharge
		// screen open.
		main.onBackPressed();
		StandIn.await(() -> shown(main) instanceof PersonFragment);
		PayResp paid = new PayResp(); // errCode 0: paid
		// The pay entry activity is built directly and handed the answer. The test passes as long
		// as handling it with the recharge screen gone throws nothing.
		Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);
		// Runs the remaining queued work so that a late failure happens inside this test.
		StandIn.settle();
	}

	/** Nothing in the app opens InvoiceFragment: it is shown through its own show(), over the recharge screen that takes its 1201 result. */
	@Test
	public void invoiceDetailsGoBackToTheRechargeScreenOnlyWhenComplete() {
		MainActivity main = recharge("13900003001");
		// The recharge instance is kept so the test can later prove that the same object, not a
		// new one, comes back.
		Fragment recharge = shown(main);
		InvoiceFragment.show(main);
		StandIn.await(() -> shown(main) instanceof InvoiceFragment);
		((EditText) main.findViewById(R.id.et_invoice_title)).setText("示例科技有限公司");
		((EditText) main.findViewById(R.id.et_construct_name)).setText("张三");
		// Title and name are filled but the mobile is not, so confirming is refused.
		main.findViewById(R.id.tv_cant_do).performClick();
		awaitToast("信息不完整");

		((EditText) main.findViewById(R.id.et_mobile)).setText("13900003001");
		// Opening the content picker and choosing tv_baihuo sets the invoice content read back
		// below.
		main.findViewById(R.id.rl_invoice_info).performClick();
		main.findViewById(R.id.tv_baihuo).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_can_do).getVisibility());
		main.findViewById(R.id.tv_can_do).performClick();
		StandIn.await(() -> shown(main) instanceof RechargeFragment);
		assertSame(recharge, shown(main));
		// Reflection reads the private fields in which the recharge screen stores the invoice
		// details it was handed.
		assertEquals("示例科技有限公司", ReflectionHelpers.getField(recharge, "invoiceTitle"));
		assertEquals("日用百货", ReflectionHelpers.getField(recharge, "invoiceContent"));
		assertEquals("张三", ReflectionHelpers.getField(recharge, "invoiceName"));
		assertEquals("13900003001", ReflectionHelpers.getField(recharge, "invoicePhone"));
	}
}
