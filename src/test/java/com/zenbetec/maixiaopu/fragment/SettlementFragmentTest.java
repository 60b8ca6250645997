/*
 * Covers the path from the cart to the settlement page, paying, the order-complete page, and
 * paying a pending order from the orders tab. The shopper helper seeds the server cart directly
 * with two water and one sandwich and sets the shop. The openSettlement helper then goes from the
 * scan tab to settlement and waits for the totals, balance and coupon labels; payAndComplete taps
 * pay and waits for an order code. The main field is set only by openSettlement or listPending,
 * and shown, text and click all read it, so one of those must run first. Assertions read st, which
 * is fetched again before each test.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.click.SafeClickListener;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.OrderApi;
import standin.server.State;

import static com.zenbetec.maixiaopu.StandIn.await;
import static com.zenbetec.maixiaopu.StandIn.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settlement, paying, order complete, paying a pending order. */
public class SettlementFragmentTest extends AgainstStandIn {

	/**
	 * Barcodes used both as cart keys and as line gbk values.
	 */
	static final String WATER = "6901234500011", SANDWICH = "6901234500042";
	State st;
	MainActivity main;

	@Before
	public void arrange() {
		st = StandIn.SERVER.state();
	}

	/** A user in shop S003 (or the given one) whose cart holds 2 water and 1 sandwich: 13.9 listed, 12.5 at member prices. */
	State.User shopper(String phone, double balance) {
		return shopper(phone, balance, "S003");
	}

	State.User shopper(String phone, double balance, String shopCode) {
		State.User u = StandIn.login(phone);
		u.balance = balance;
		// Water appears twice, so computeIfAbsent reuses its line and num reaches 2. Lines are
		// added on top of whatever the cart already holds.
		for (String gbk : new String[]{WATER, WATER, SANDWICH}) {
			State.Line l = st.cart(u.id, shopCode).computeIfAbsent(gbk, k -> new State.Line());
			l.gbk = gbk;
			l.num++;
		}
		// The shop is set after seeding, so the cart is in place when the app loads that shop.
		StandIn.locatedIn(shopCode);
		return u;
	}

	Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	String text(int id) {
		View v = main.findViewById(id);
		// Returns an empty string for a missing view or a non-TextView (null fails instanceof), so
		// await conditions can poll before the view exists.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	/** From the scan tab's "结算" to the settlement page with its totals and balance shown. */
	void openSettlement() {
		main = StandIn.main();
		click(R.id.iv_scan);
		// The count of 3 (2 water plus 1 sandwich) shows the seeded cart has loaded before settle
		// is tapped.
		await(() -> "3".equals(text(R.id.tv_cart_goods_num)));
		click(R.id.tv_settlement);
		await(() -> shown() instanceof SettlementFragment && text(R.id.tv_pay_price).length() > 0
				&& text(R.id.tv_balance_little).contains("余额") && text(R.id.tv_coupon).length() > 0);
	}

	@Test
	public void settlementTotalsFollowTheChosenCouponAndAShortBalanceDisablesBalancePay() {
		State.User u = shopper("13900000181", 5, "S001");
		// Both coupons are granted before the page opens, so they are part of its coupon choice.
		st.grant(u, st.coupons.get("C003"));
		st.grant(u, st.coupons.get("C001"));
		openSettlement();
		// S001 offers MaiXiang: 5% off 12.5 for members, which this user is not
		assertEquals("开通麦享会员再减¥ 0.63", text(R.id.tv_expect_save));
		assertEquals("共计:¥ 13.9", text(R.id.tv_tootle_price));
		assertEquals("- ¥1.4", text(R.id.tv_vip_discount_price));
		// the best usable coupon, C003 (满10减4), is applied
		assertEquals("- ¥4", text(R.id.tv_coupon));
		// 13.9 listed, minus 1.4 member discount, minus the 4 coupon, leaves 8.5.
		assertEquals("¥ 8.5", text(R.id.tv_pay_price));
		// A balance of 5 is less than 8.5, so balance pay is disabled.
		assertFalse(main.findViewById(R.id.rb_balance).isEnabled());
		assertEquals("(余额不足,剩余5元)", text(R.id.tv_balance_little));

		// the coupon row opens the picker once the coupon list (154) has arrived
		await(() -> couponsArrived());
		click(R.id.rl_select_coupon);
		await(() -> shown() instanceof SelectCouponFragment);
		RecyclerView list = ((PullToRefreshRecyclerView) main.findViewById(R.id.rv_my_coupon)).getRefreshableView();
		// Three rows are expected: the two coupons granted here and the no-threshold 3 coupon.
		await(() -> list.getChildCount() == 3);
		// C001 (满20减5) is out of reach of 12.5: getShoppingCartCoupon marks it unusable, so it can't be ticked
		assertEquals(View.GONE, coupon(list, "满20减5").getVisibility());
		// Ticking the 3 coupon returns to settlement with 12.5 − 3 = 9.5 to pay.
		coupon(list, "新人无门槛3元").performClick();
		await(() -> shown() instanceof SettlementFragment && "¥ 9.5".equals(text(R.id.tv_pay_price)));
		assertEquals("- ¥3", text(R.id.tv_coupon));
	}

	/** Nothing in the app opens the coupon picker through its own show(): over the settlement page, its choice goes back there. */
	@Test
	public void theCouponPickerShownOverTheSettlementReturnsNoCoupon() {
		shopper("13900000190", 50);
		openSettlement();
		// The default 9.5 is the member price of 12.5 less a 3 discount.
		assertEquals("¥ 9.5", text(R.id.tv_pay_price));
		SelectCouponFragment.show(main);
		await(() -> shown() instanceof SelectCouponFragment);
		// Choosing no coupon drops the discount, so the pay price returns to the full 12.5.
		click(R.id.cb_no_select);
		await(() -> shown() instanceof SettlementFragment && "¥ 12.5".equals(text(R.id.tv_pay_price)));
	}

	/**
	 * Reads the page's private coupons field; it is non-null once the coupon list reply has been
	 * stored. A reflection failure is turned into an AssertionError so the test fails instead of
	 * erroring.
	 */
	boolean couponsArrived() {
		try {
			java.lang.reflect.Field coupons = SettlementFragment.class.getDeclaredField("coupons");
			coupons.setAccessible(true);
			return coupons.get(shown()) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The tick box of the named coupon in the picker. */
	static View coupon(RecyclerView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_coupon_type)).getText().toString())) return row.findViewById(R.id.cb_select);
		}
		throw new AssertionError(name + " not listed");
	}

	/** Taps pay and waits for the order-complete page. */
	void payAndComplete() {
		click(R.id.tv_to_pay);
		await(() -> shown() instanceof OrderCompleteFragment && text(R.id.tv_order_code).length() > 0);
	}

	/**
	 * Only the latest dialog is checked, and it counts only while it is showing.
	 */
	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void payingByBalanceCreatesThePaidOrderAndGrantsTheFirstOrderCoupon() {
		State.User u = shopper("13900000182", 50);
		openSettlement();
		// The 50 balance covers 9.5, so balance pay starts checked.
		assertTrue(((RadioButton) main.findViewById(R.id.rb_balance)).isChecked());
		// a failed order-and-pay request gives the pay button back
		StandIn.SERVER.fail("app/order_and_pay_v1", 500);
		click(R.id.tv_to_pay);
		// The test waits for the pay button to be enabled again, which proves the failure released
		// it.
		await(() -> main.findViewById(R.id.tv_to_pay).isEnabled());
		StandIn.SERVER.heal();
		// The second tap must come after the click throttle interval, or it would be ignored.
		long tapAgain = System.currentTimeMillis() + SafeClickListener.CLICK_INTERVAL;
		await(() -> System.currentTimeMillis() > tapAgain);
		payAndComplete();
		// A balance payment leaves the order at status 2 with price 9.5 and the balance at 50 −
		// 9.5 = 40.5. It also empties the cart and marks the applied coupon as used.
		State.Order o = st.ordersOf(u).get(0);
		assertEquals(2, o.status);
		assertEquals(9.5, o.price, 0.001);
		assertEquals(40.5, u.balance, 0.001);
		assertTrue(st.cart(u.id, "S003").isEmpty());
		assertTrue(st.userCoupons.get(o.voucherMemberId).used);
		// getFirstOrderCoupon: the first paid order grants C003, shown in a popup
		assertEquals("C003", st.userCoupons.get(o.granted.get(0)).voucherId);
		await(() -> dialog() != null);
	}

	@Test
	public void orderCompleteShowsTheOrderOffersFreePayAndGrantsLevelUpCoupons() {
		State.User u = shopper("13900000183", 50);
		u.growth = 95;
		openSettlement();
		payAndComplete();
		State.Order o = st.ordersOf(u).get(0);
		assertEquals(o.orderCode, text(R.id.tv_order_code));
		// The discount is 13.9 − 9.5 = 4.4, made of 1.4 member discount and the 3 coupon.
		assertEquals("9.5", text(R.id.tv_order_price));
		assertEquals("¥4.4", text(R.id.tv_discount_price));
		await(() -> main.findViewById(R.id.rl_open_free_pay).getVisibility() == View.VISIBLE);
		// 9 growth points lift the user to level 01: getLevelUpCoupon hands out C004 once
		await(() -> u.pendingLevelUp.isEmpty() && dialog() != null);
		assertTrue(st.couponsOf(u).stream().anyMatch(c -> c.voucherId.equals("C004")));
		click(R.id.tv_see_orders);
		await(() -> shown() instanceof OrderManagerFragment);
		// The complete page is reopened by order code through its own show, and must load that
		// order again.
		OrderCompleteFragment.show(main, o.orderCode);
		await(() -> shown() instanceof OrderCompleteFragment && text(R.id.tv_order_code).length() > 0);
		StandIn.settle();
		click(R.id.tv_continue_buy);
		await(() -> shown() instanceof CaptureFragment);
	}

	@Test
	public void aWrongBalancePasswordPaysNothingAndTheRightOnePays() {
		State.User u = shopper("13900000184", 50);
		// With a balance password set on the server, paying asks for it in a dialog.
		u.balancePwd = "123456";
		openSettlement();
		click(R.id.tv_to_pay);
		await(() -> dialog() != null && dialog().findViewById(R.id.input_view) != null);
		TextView pwd = dialog().findViewById(R.id.input_view);
		// Entering six digits submits with no tap; a wrong one leaves no order and the balance
		// untouched.
		pwd.setText("654321");
		awaitToast("支付密码错误");
		assertTrue(st.ordersOf(u).isEmpty());
		assertEquals(50, u.balance, 0.001);
		pwd.setText("123456");
		await(() -> shown() instanceof OrderCompleteFragment);
		assertEquals(2, st.ordersOf(u).get(0).status);
		assertEquals(40.5, u.balance, 0.001);
	}

	@Test
	public void weChatWithoutItsAppLeavesTheOrderPending() {
		State.User u = shopper("13900000185", 50);
		openSettlement();
		click(R.id.rb_weixin);
		click(R.id.tv_to_pay);
		awaitToast("请安装微信客户端最新版本");
		// The order is created before the pay attempt, so the page shows it as unpaid, with status
		// 0 and payType 1.
		await(() -> "待付款".equals(text(R.id.tv_order_status)));
		State.Order o = st.ordersOf(u).get(0);
		assertEquals(0, o.status);
		assertEquals(1, o.payType);
		assertEquals(o.orderCode, text(R.id.tv_order_code));
		assertEquals(50, u.balance, 0.001);
	}

	@Test
	public void theAlipayStandInAnswersUnpaidAndTheOrderStaysUnpaid() {
		State.User u = shopper("13900000186", 50);
		openSettlement();
		click(R.id.rb_zhifubao);
		click(R.id.tv_to_pay);
		// This attempt records payType 2, and the order stays at status 0 with the balance
		// untouched.
		awaitToast("支付失败");
		await(() -> "待付款".equals(text(R.id.tv_order_status)));
		State.Order o = st.ordersOf(u).get(0);
		assertEquals(0, o.status);
		assertEquals(2, o.payType);
		assertEquals(50, u.balance, 0.001);
	}

	/** An unpaid order a minute old, listed on the orders tab. */
	State.Order listPending(State.User u) {
		State.Order o = OrderApi.pending(st, u, "S003");
		o.createDate = st.now() - 60_000;
		main = StandIn.main();
		click(R.id.ll_order);
		await(() -> main.findViewById(R.id.prv_orders) != null && orders().getChildCount() == 1);
		return o;
	}

	RecyclerView orders() {
		return ((PullToRefreshRecyclerView) main.findViewById(R.id.prv_orders)).getRefreshableView();
	}

	/** The row's "待付款" opens the order for paying. */
	void tapWaitPay() {
		orders().getChildAt(0).findViewById(R.id.tv_wait_pay).performClick();
		await(() -> shown() instanceof SettlementFragment && text(R.id.tv_time_countdown).length() > 0
				&& text(R.id.tv_balance_little).contains("余额"));
	}

	@Test
	public void aPendingOrderIsPaidByBalanceWithinItsWindow() {
		State.User u = shopper("13900000187", 50);
		State.Order o = listPending(u);
		// goods scanned since then wait in the cart: paying the order leaves them there
		State.Line l = new State.Line();
		l.gbk = WATER;
		l.num = 1;
		st.cart(u.id, "S003").put(WATER, l);
		tapWaitPay();
		assertEquals(o.orderCode, text(R.id.tv_order_code));
		assertTrue(text(R.id.tv_time_countdown).startsWith("支付剩余时间 "));
		payAndComplete();
		assertEquals(2, o.status);
		// Paying the pending order by balance records payType 4 and charges exactly its price.
		assertEquals(4, o.payType);
		assertEquals(50 - o.price, u.balance, 0.001);
		// No new order is made, and the water scanned later is still the one line in the cart.
		assertEquals(1, st.ordersOf(u).size());
		assertEquals(1, st.cart(u.id, "S003").size());
	}

	@Test
	public void aPendingOrderPaidMeanwhileIsReportedPaidAndNotChargedAgain() {
		State.User u = shopper("13900000189", 50);
		State.Order o = listPending(u);
		tapWaitPay();
		// The order is marked paid on the server after the page opened, so the pay tap finds it
		// already paid and reports success without charging.
		o.status = 2;
		payAndComplete();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(50, u.balance, 0.001);
	}

	@Test
	public void aPendingOrderOpenedAfterItsFiveMinutesHaveTimedOut() {
		State.User u = shopper("13900000188", 50);
		State.Order o = listPending(u);
		// Backdating one minute past TIMEOUT_MILLIS makes the page open as already timed out.
		o.createDate = st.now() - SettlementFragment.TIMEOUT_MILLIS - 60_000;
		tapWaitPay();
		assertEquals("订单已超时", text(R.id.tv_time_countdown));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cant_pay).getVisibility());
		// Tapping pay anyway charges nothing, and the order is left at status 3.
		click(R.id.tv_to_pay);
		StandIn.settle();
		assertEquals(50, u.balance, 0.001);
		assertEquals(3, o.status);
	}
}
