/*
 * Tests the MaiXiang membership pages reached from the person tab: the detail page for members and
 * non-members, the savings breakdown dialog, the not-open page, and joining through
 * OpenMaiXiangFragment with shop choice, agreement and payment. Membership expiry and orders are
 * written straight into StandIn.SERVER's State before the screens load. Payments and membership
 * are read back afterwards to check what the app asked the server for. Helpers from
 * MemberFragmentTest and PersonFragmentTest open main with growth, find dialogs and rows, and read
 * text. order builds server-side orders, and waitReal lets real wall-clock time pass.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.NetConsts;
import com.zenbetec.maixiaopu.util.FormatUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;

import static com.zenbetec.maixiaopu.fragment.MemberFragmentTest.dialogWith;
import static com.zenbetec.maixiaopu.fragment.MemberFragmentTest.mainWith;
import static com.zenbetec.maixiaopu.fragment.MemberFragmentTest.row;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static com.zenbetec.maixiaopu.StandIn.locatedIn;
import static com.zenbetec.maixiaopu.fragment.PersonFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MaiXiang status and savings (and the not-open page), joining for a shop. */
public class MaiXiangFragmentTest extends AgainstStandIn {

	/** From the person tab's MaiXiang entry to the detail page, once it knows the membership state. */
	static void openDetail(MainActivity main) {
		main.findViewById(R.id.ll_person).performClick();
		StandIn.await(() -> shown(main) instanceof PersonFragment && main.findViewById(R.id.ll_maixiang_entry) != null);
		main.findViewById(R.id.ll_maixiang_entry).performClick();
		// The wait ends only when the privilege list has its 3 rows and one of the two page
		// states, not open or opened, is visible, so callers can assert on whichever applies.
		StandIn.await(() -> shown(main) instanceof MaiXiangDetailFragment && main.findViewById(R.id.rv_privilege) != null
				&& ((RecyclerView) main.findViewById(R.id.rv_privilege)).getAdapter().getItemCount() == 3
				&& (main.findViewById(R.id.rl_no_open).getVisibility() == View.VISIBLE || main.findViewById(R.id.ll_opened).getVisibility() == View.VISIBLE));
	}

	/**
	 * Adds an order for user u at shop S001 straight into the server's map, created at the
	 * server's now. The code joins "T", the current order count and the user id; the count grows
	 * with each put, so repeated calls for one user give new keys.
	 */
	static State.Order order(State.User u, int status, double price, double mxSaving, double couponPrice) {
		State st = StandIn.SERVER.state();
		State.Order o = new State.Order();
		o.orderCode = "T" + st.orders.size() + u.id;
		o.userId = u.id;
		o.shopCode = "S001";
		o.status = status;
		o.price = price;
		o.mxSaving = mxSaving;
		o.couponPrice = couponPrice;
		o.createDate = st.now();
		st.orders.put(o.orderCode, o);
		return o;
	}

	/**
	 * Reads System.currentTimeMillis instead of a scheduler clock, so the wait lets real time
	 * pass; await polls until the deadline is behind.
	 */
	static void waitReal(long ms) {
		long end = System.currentTimeMillis() + ms;
		StandIn.await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void aMembersPageShowsShopExpiryAndWhatItsPaidOrdersSaved() {
		MainActivity main = mainWith("13900004001", 0);
		State st = StandIn.SERVER.state();
		State.User u = st.userByPhone("13900004001");
		// Membership in S001 runs 30 days from the server's now, and the same value is formatted
		// on the detail page.
		long expiry = st.now() + 30 * State.DAY;
		u.maixiang.put("S001", expiry);
		// The expected totals count only the first two orders: prices 40 + 18.8 = 58.8, product
		// discounts 2.1 + 0.99 = 3.09, coupon 5, so 3.09 + 5 = 8.09 saved. The unpaid status-0
		// order and the order with no MaiXiang saving are left out.
		order(u, 2, 40, 2.1, 5);
		order(u, 2, 18.8, 0.99, 0);
		order(u, 0, 30, 1.5, 0);
		order(u, 2, 12, 0, 3);
		locatedIn("S001");
		main.findViewById(R.id.ll_person).performClick();
		// The person page must already show the 8.09 total before the detail page opens.
		StandIn.await(() -> shown(main) instanceof PersonFragment && "已累计节省8.09元".equals(text(main, R.id.tv_discount)));
		openDetail(main);
		// One child in ll_container and a filled user name mark the member data as loaded.
		StandIn.await(() -> ((ViewGroup) main.findViewById(R.id.ll_container)).getChildCount() == 1
				&& text(main, R.id.tv_user_name).length() > 0);

		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_opened).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_no_open).getVisibility());
		assertEquals("麦粉4001", text(main, R.id.tv_user_name));
		assertEquals("已累计节省8.09元", text(main, R.id.tv_tootle_save));
		// The expiry is formatted in GMT+8:00, so the expected string does not depend on the
		// machine's time zone.
		assertEquals(st.shop("S001").shopName + " " + FormatUtils.formatDate(expiry, "yyyy.MM.dd", "GMT+8:00") + " 到期", text(main, R.id.tv_maixiang_info));
		assertEquals("全场95折", text(row(main.findViewById(R.id.rv_privilege), 0), R.id.tv_name));

		main.findViewById(R.id.tv_tootle_save).performClick();
		// The dialog's consumption line fills in after its data loads, so its length is the signal
		// to wait for.
		StandIn.await(() -> dialogWith(R.id.rv_save) != null && text(dialogWith(R.id.rv_save), R.id.tv_consume_price).length() > 0);
		Dialog save = dialogWith(R.id.rv_save);
		assertEquals("已为你节省8.09元", text(save, R.id.tv_save_money_tootle));
		assertEquals("消费58.8元", text(save, R.id.tv_consume_price));
		RecyclerView parts = save.findViewById(R.id.rv_save);
		assertEquals("商品折扣金额", text(row(parts, 0), R.id.tv_name));
		assertEquals("3.09元", text(row(parts, 0), R.id.tv_price));
		assertEquals("优惠券优惠金额", text(row(parts, 1), R.id.tv_name));
		assertEquals("5.00元", text(row(parts, 1), R.id.tv_price));
	}

	@Test
	public void withoutTheMembershipThePagesOfferToJoin() {
		MainActivity main = mainWith("13900004002", 0);
		// This user has no membership, so with S002 located the detail page shows the not-open
		// state and its join button.
		locatedIn("S002");
		openDetail(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_open).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_opened).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_open).getVisibility());
		// The detail page reads "9.5" where the not-open page below writes "95"; each is checked
		// as it stands.
		StandIn.await(() -> "加入立享9.5折优惠".equals(text(main, R.id.tv_discount)));

		// Nothing in the app opens the not-open page: through its own show()
		MaiXiangNoOpenFragment.show(main);
		StandIn.await(() -> shown(main) instanceof MaiXiangNoOpenFragment && main.findViewById(R.id.rv_maixiang_privilege) != null
				&& ((RecyclerView) main.findViewById(R.id.rv_maixiang_privilege)).getAdapter() != null
				&& text(main, R.id.tv_discount).length() > 0);
		StandIn.await(() -> "加入立享95折优惠".equals(text(main, R.id.tv_discount)));
		assertEquals("专享优惠券", text(row(main.findViewById(R.id.rv_maixiang_privilege), 1), R.id.tv_name));
		main.findViewById(R.id.ll_open).performClick();
		StandIn.await(() -> shown(main) instanceof OpenMaiXiangFragment);
	}

	@Test
	public void joiningForAChosenShopOrdersTheFeeThatWeChatAndAlipayLeaveUnpaid() {
		// Growth 600 gives the silver grade shown on the join page.
		MainActivity main = mainWith("13900004101", 600);
		State st = StandIn.SERVER.state();
		State.User u = st.userByPhone("13900004101");
		locatedIn("S002");
		openDetail(main);
		main.findViewById(R.id.ll_open).performClick();
		StandIn.await(() -> shown(main) instanceof OpenMaiXiangFragment && main.findViewById(R.id.tv_price) != null
				&& text(main, R.id.tv_price).length() > 0);
		// The join page prices the year at 15.9, and the same amount must be on each payment the
		// server records.
		assertEquals("¥15.9/年", text(main, R.id.tv_price));
		assertEquals("白银会员", text(main, R.id.tv_member_grade));
		assertEquals(st.shop("S002").shopName, text(main, R.id.tv_shop_name));

		main.findViewById(R.id.rl_select_shop).performClick();
		// The shop list has two rows with the located S002 first; tapping row 1 picks S001 and
		// returns to the join page with its name and address.
		StandIn.await(() -> shown(main) instanceof MaiXiangSelectShopFragment && main.findViewById(R.id.rv_shop) != null
				&& ((RecyclerView) main.findViewById(R.id.rv_shop)).getAdapter().getItemCount() == 2);
		RecyclerView shops = main.findViewById(R.id.rv_shop);
		assertEquals(st.shop("S002").shopName, text(row(shops, 0), R.id.tv_shop_name));
		row(shops, 1).findViewById(R.id.ll_shop).performClick();
		StandIn.await(() -> shown(main) instanceof OpenMaiXiangFragment && st.shop("S001").shopName.equals(text(main, R.id.tv_shop_name)));
		assertEquals(st.shop("S001").address, text(main, R.id.tv_address));

		main.findViewById(R.id.tv_agreement).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment && shown(main).getView() != null);
		WebView web = shown(main).getView().findViewById(R.id.web_view);
		assertEquals(NetConsts.URL_MAIXIANG_AGREEMENT, shadowOf(web).getLastLoadedUrl());
		// Pops the web page off the back stack to return straight to the join page.
		main.getSupportFragmentManager().popBackStackImmediate();
		StandIn.await(() -> shown(main) instanceof OpenMaiXiangFragment && main.findViewById(R.id.rl_to_pay) != null);

		main.findViewById(R.id.rl_to_pay).performClick();
		// Paying asks for confirmation in a dialog naming the chosen shop; tv_pos confirms it.
		Dialog confirm = dialogWith(R.id.tv_shop_name);
		assertEquals(st.shop("S001").shopName, text(confirm, R.id.tv_shop_name));
		confirm.findViewById(R.id.tv_pos).performClick();
		// WeChat is the default pay type; without a WeChat client only the toast follows, but the
		// order is already on the server, as the payment count below shows.
		StandIn.await(() -> "请安装微信客户端最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Lets just over 3 s of real time pass before the second attempt.
		waitReal(3100);
		main.findViewById(R.id.rb_zhifubao).performClick();
		main.findViewById(R.id.rl_to_pay).performClick();
		dialogWith(R.id.tv_shop_name).findViewById(R.id.tv_pos).performClick();
		StandIn.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// Every payment of this user must be an unpaid (status 0) maixiang order for S001 at 15.9;
		// payType 1 counts WeChat, 2 Alipay, and exactly one of each is expected.
		int wx = 0, ali = 0;
		for (State.Payment p : st.payments.values()) {
			if (p.userId != u.id) continue;
			assertEquals("maixiang", p.kind);
			assertEquals("S001", p.shopCode);
			assertEquals(15.9, p.amount, 0.001);
			assertEquals(0, p.status);
			if (p.payType == 1) wx++;
			if (p.payType == 2) ali++;
		}
		assertEquals(1, wx);
		assertEquals(1, ali);
		// Neither unpaid order grants membership, and the join page stays on top.
		assertFalse(st.isMaixiang(u, "S001"));
		assertTrue(shown(main) instanceof OpenMaiXiangFragment);
	}

	@Test
	public void withNoShopChosenJoiningAsksForOne() {
		MainActivity main = mainWith("13900004102", 0);
		openDetail(main);
		StandIn.await(() -> "加入立享8.5折优惠".equals(text(main, R.id.tv_discount)));
		main.findViewById(R.id.ll_open).performClick();
		StandIn.await(() -> shown(main) instanceof OpenMaiXiangFragment && main.findViewById(R.id.rl_to_pay) != null);
		// With no shop located the join page shows the select-shop prompt, and paying stops at a
		// toast: no confirmation dialog and no payment for this user.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_select_shop).getVisibility());
		main.findViewById(R.id.rl_to_pay).performClick();
		StandIn.await(() -> "请选择要开通的门店".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, dialogWith(R.id.tv_shop_name));
		for (State.Payment p : StandIn.SERVER.state().payments.values())
			assertTrue(p.userId != StandIn.SERVER.state().userByPhone("13900004102").id);
	}
}
