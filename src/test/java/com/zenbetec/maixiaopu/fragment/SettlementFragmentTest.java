package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.OrderApi;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 settlement, J19 paying, J20 order complete, J23 paying a pending order. */
@RunWith(RobolectricTestRunner.class)
public class SettlementFragmentTest {

	static final String WATER = "6901234500011", SANDWICH = "6901234500042";
	State st;
	MainActivity main;

	@BeforeClass
	public static void backend() {
		StandIn.start();
	}

	@Before
	public void fresh() {
		StandIn.fresh();
		st = StandIn.SERVER.state();
	}

	/** A user whose cart in shop S003 holds 2 water and 1 sandwich: 13.9 listed, 12.5 at member prices. */
	State.User shopper(String phone, double balance) {
		State.User u = StandIn.login(phone);
		u.balance = balance;
		st.cart(u.id, "S003").clear();
		for (String gbk : new String[]{WATER, WATER, SANDWICH}) {
			State.Line l = st.cart(u.id, "S003").get(gbk);
			if (l == null) {
				l = new State.Line();
				l.gbk = gbk;
				st.cart(u.id, "S003").put(gbk, l);
			}
			l.num++;
		}
		Shop shop = new Shop();
		shop.setShopCode("S003");
		shop.setShopName(st.shop("S003").shopName);
		AppApplication.getInstance().setShop(shop);
		return u;
	}

	Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	String text(int id) {
		View v = main.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	/** StandIn.await with room for a busy machine: the first screen of a sandbox loads slowly. */
	static void await(BooleanSupplier done) {
		for (int i = 0; ; i++) {
			try {
				StandIn.await(done);
				return;
			} catch (AssertionError e) {
				if (i == 2) throw e;
			}
		}
	}

	void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From the scan tab's "结算" to the settlement page with its totals and balance shown. */
	void openSettlement() {
		main = StandIn.main();
		click(R.id.iv_scan);
		await(() -> "3".equals(text(R.id.tv_cart_goods_num)));
		click(R.id.tv_settlement);
		await(() -> shown() instanceof SettlementFragment && text(R.id.tv_pay_price).length() > 0
				&& text(R.id.tv_balance_little).contains("余额") && text(R.id.tv_coupon).length() > 0);
	}

	@Test
	public void settlementTotalsFollowTheChosenCouponAndAShortBalanceDisablesBalancePay() {
		State.User u = shopper("13900000181", 5);
		st.grant(u, st.coupons.get("C003"));
		openSettlement();
		assertEquals("共计:¥ 13.9", text(R.id.tv_tootle_price));
		assertEquals("- ¥1.4", text(R.id.tv_vip_discount_price));
		// the best usable coupon, C003 (满10减4), is applied
		assertEquals("- ¥4", text(R.id.tv_coupon));
		assertEquals("¥ 8.5", text(R.id.tv_pay_price));
		assertFalse(main.findViewById(R.id.rb_balance).isEnabled());
		assertEquals("(余额不足,剩余5元)", text(R.id.tv_balance_little));

		click(R.id.rl_select_coupon);
		await(() -> shown() instanceof SelectCouponFragment);
		RecyclerView list = ((PullToRefreshRecyclerView) main.findViewById(R.id.rv_my_coupon)).getRefreshableView();
		StandIn.settle();
		int newcomer = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv_coupon_type)).getText().toString().contains("新人")) newcomer = i;
		}
		list.getChildAt(newcomer).findViewById(R.id.cb_select).performClick();
		await(() -> shown() instanceof SettlementFragment && "¥ 9.5".equals(text(R.id.tv_pay_price)));
		assertEquals("- ¥3", text(R.id.tv_coupon));
	}

	/** Taps pay and waits for the order-complete page. */
	void payAndComplete() {
		click(R.id.tv_to_pay);
		await(() -> shown() instanceof OrderCompleteFragment && text(R.id.tv_order_code).length() > 0);
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void payingByBalanceCreatesThePaidOrderAndGrantsTheFirstOrderCoupon() {
		State.User u = shopper("13900000182", 50);
		openSettlement();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_balance)).isChecked());
		payAndComplete();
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
		assertEquals("9.5", text(R.id.tv_order_price));
		assertEquals("¥4.4", text(R.id.tv_discount_price));
		await(() -> main.findViewById(R.id.rl_open_free_pay).getVisibility() == View.VISIBLE);
		// 9 growth points lift the user to level 01: getLevelUpCoupon hands out C004 once
		await(() -> u.pendingLevelUp.isEmpty() && dialog() != null);
		assertTrue(st.couponsOf(u).stream().anyMatch(c -> c.voucherId.equals("C004")));
		click(R.id.tv_see_orders);
		await(() -> shown() instanceof OrderManagerFragment);
		OrderCompleteFragment.show(main, o.orderCode);
		await(() -> shown() instanceof OrderCompleteFragment && text(R.id.tv_order_code).length() > 0);
		StandIn.settle();
		click(R.id.tv_continue_buy);
		await(() -> shown() instanceof CaptureFragment);
	}

	@Test
	public void aWrongBalancePasswordPaysNothingAndTheRightOnePays() {
		State.User u = shopper("13900000184", 50);
		u.balancePwd = "123456";
		openSettlement();
		click(R.id.tv_to_pay);
		await(() -> dialog() != null && dialog().findViewById(R.id.input_view) != null);
		TextView pwd = dialog().findViewById(R.id.input_view);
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
		awaitToast("支付失败");
		await(() -> "待付款".equals(text(R.id.tv_order_status)));
		State.Order o = st.ordersOf(u).get(0);
		assertEquals(0, o.status);
		assertEquals(2, o.payType);
		assertEquals(50, u.balance, 0.001);
	}

	/** An unpaid order made age ms ago, opened from the orders tab's "待付款". */
	State.Order openPending(State.User u, long age) {
		State.Order o = OrderApi.pending(st, u, "S003");
		o.createDate = st.now() - age;
		main = StandIn.main();
		click(R.id.ll_order);
		await(() -> main.findViewById(R.id.prv_orders) != null);
		RecyclerView list = ((PullToRefreshRecyclerView) main.findViewById(R.id.prv_orders)).getRefreshableView();
		await(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.tv_wait_pay).performClick();
		await(() -> shown() instanceof SettlementFragment && text(R.id.tv_time_countdown).length() > 0
				&& text(R.id.tv_balance_little).contains("余额"));
		return o;
	}

	@Test
	public void aPendingOrderIsPaidByBalanceWithinItsWindow() {
		State.User u = shopper("13900000187", 50);
		State.Order o = openPending(u, 60_000);
		assertEquals(o.orderCode, text(R.id.tv_order_code));
		assertTrue(text(R.id.tv_time_countdown).startsWith("支付剩余时间 3:") || text(R.id.tv_time_countdown).startsWith("支付剩余时间 4:"));
		payAndComplete();
		assertEquals(2, o.status);
		assertEquals(4, o.payType);
		assertEquals(50 - o.price, u.balance, 0.001);
		assertEquals(1, st.ordersOf(u).size());
	}

	@Test
	public void aPendingOrderTimesOutWhenItsFiveMinutesRunOut() {
		State.User u = shopper("13900000188", 50);
		State.Order o = openPending(u, SettlementFragment.TIMEOUT_MILLIS - 20_000);
		assertTrue(text(R.id.tv_time_countdown).startsWith("支付剩余时间 0:"));
		for (int i = 0; i < 30 && !"订单已超时".equals(text(R.id.tv_time_countdown)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("订单已超时", text(R.id.tv_time_countdown));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cant_pay).getVisibility());
		assertEquals(50, u.balance, 0.001);
		assertEquals(0, o.status);
	}
}
