/*
 * Tests the coupon centre (ReceiveCouponFragment), its forthcoming list and rules page, and my
 * coupons (ReceiveCouponFragment2), with stock and grants changed straight in the StandIn server's
 * state. The centre is opened from the toolbar's couponView, from a dialog shown after login, from
 * the toolbar entry 我的优惠券, or from the person centre. row() finds a coupon by its name by polling
 * the laid-out children of the rv_receive_coupon list, which both screens and the forthcoming list
 * use. failedPull drives one failing pull, up or down, and heals the server afterwards. The test
 * that empties C005's stock restores it in finally.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static com.zenbetec.maixiaopu.StandIn.awaitToast;

/** The coupon centre (browse, receive, coming coupons, rules) and my coupons (share one). */
public class ReceiveCouponFragmentTest extends AgainstStandIn {

	static RecyclerView list(MainActivity main) {
		return ((PullToRefreshRecyclerView) main.findViewById(R.id.rv_receive_coupon)).getRefreshableView();
	}

	/** The list row whose coupon name is this, once the list shows it. */
	static View row(MainActivity main, String name) {
		// A one-element array, so the lambda can hand the found view out.
		View[] found = new View[1];
		StandIn.await(() -> {
			RecyclerView rv = list(main);
			// Only laid-out children are scanned, so a row scrolled away is not found and the wait
			// keeps polling. If two rows match, the last one wins.
			for (int i = 0; i < rv.getChildCount(); i++) {
				TextView type = rv.getChildAt(i).findViewById(R.id.tv_coupon_type);
				if (type != null && name.contentEquals(type.getText())) found[0] = rv.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	static MainActivity centre(String phone) {
		StandIn.login(phone);
		MainActivity main = StandIn.main();
		main.couponView.performClick();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment);
		return main;
	}

	@Test
	public void theToolbarCouponButtonOpensTheCentreWhereACouponIsTakenAndComingOnesAndRulesShow() {
		MainActivity main = centre("13900003301");
		State state = StandIn.SERVER.state();
		State.User user = state.userByPhone("13900003301");
		// Read before the take, so the drop of one below can be checked.
		int stock = state.coupons.get("C001").stock;
		row(main, "满20减5").findViewById(R.id.ib_receive).performClick();
		awaitToast("领券成功");
		// On success the take button gives way to the received mark.
		StandIn.await(() -> row(main, "满20减5").findViewById(R.id.ib_receive_suc).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(main, "满20减5").findViewById(R.id.ib_receive).getVisibility());
		assertTrue(state.couponsOf(user).stream().anyMatch(c -> c.voucherId.equals("C001")));
		assertEquals(stock - 1, state.coupons.get("C001").stock);
		assertEquals("此优惠券为通用券", ((TextView) row(main, "满20减5").findViewById(R.id.tv_coupon_info)).getText().toString());
		// A coupon limited to shops and goods lists each limit on its own line, the goods joined
		// by 、.
		assertEquals("此优惠券只适用指定门店：示例便利店·科技园店\n此优惠券只适用指定商品：火腿三明治、金枪鱼饭团、鲜榨橙汁",
				((TextView) row(main, "鲜食满15减3").findViewById(R.id.tv_coupon_info)).getText().toString());

		TextView forth = main.findViewById(R.id.tv_forth_num);
		// One coupon is coming, as the forthcoming list checked at the end shows.
		assertEquals("1张优惠券马上可以领取，先睹为快！", forth.getText().toString());
		// Brings position 2 into layout, where the test expects tv_agreement.
		list(main).scrollToPosition(2);
		StandIn.await(() -> main.findViewById(R.id.tv_agreement) != null);
		main.findViewById(R.id.tv_agreement).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment);
		StandIn.await(() -> main.findViewById(R.id.web_view) != null);
		// The rules page is loaded as a URL built on the server's base URL.
		assertEquals(StandIn.SERVER.baseUrl() + "nativeH5/news_onlyImg.html?id=5",
				shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());

		main.onBackPressed();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment);
		StandIn.await(() -> main.findViewById(R.id.rl_to_next).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rl_to_next).performClick();
		StandIn.await(() -> shown(main) instanceof ForthcomingCouponFragment);
		// row() works here because the forthcoming screen also uses the list id rv_receive_coupon.
		assertNotNull(row(main, "周末满50减10"));
	}

	@Test
	public void fromTheNoReceiveDialogASecondTakeOrOnePastTheStockGivesTheServersReason() {
		StandIn.login("13900003302");
		MainActivity main = StandIn.main();
		View[] receive = new View[1];
		StandIn.await(() -> {
			// Scans every dialog shown so far for one still showing that holds tv_receive_coupon.
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.tv_receive_coupon) != null) receive[0] = d.findViewById(R.id.tv_receive_coupon);
			return receive[0] != null;
		});
		receive[0].performClick();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment);
		State state = StandIn.SERVER.state();
		State.User user = state.userByPhone("13900003302");
		// Taken before the grant, so the click comes from the row as shown when the server hadn't
		// yet recorded it.
		View take = row(main, "满20减5").findViewById(R.id.ib_receive);
		// The grant happens on the server only, so the app still offers the take and the server
		// refuses it.
		state.grant(user, state.coupons.get("C001"));
		take.performClick();
		awaitToast("您已经领取过了");
		assertEquals(View.VISIBLE, row(main, "满20减5").findViewById(R.id.ib_receive).getVisibility());
		// The refusal leaves exactly the one granted copy.
		assertEquals(1, state.couponsOf(user).stream().filter(c -> c.voucherId.equals("C001")).count());

		State.Coupon fresh = state.coupons.get("C005");
		int stock = fresh.stock;
		// Zero stock makes the next take fail; finally puts the count back.
		fresh.stock = 0;
		try {
			row(main, "鲜食满15减3").findViewById(R.id.ib_receive).performClick();
			awaitToast("优惠券已领完");
			assertTrue(state.couponsOf(user).stream().noneMatch(c -> c.voucherId.equals("C005")));
			// pulled again, its row shows it ended, in grey
			((ReceiveCouponFragment) shown(main)).onPullDownToRefresh(null);
			StandIn.await(() -> row(main, "鲜食满15减3").findViewById(R.id.ib_receive_valid).getVisibility() == View.VISIBLE);
			// An ended coupon's value is drawn in gray_out_date.
			assertEquals(main.getResources().getColor(R.color.gray_out_date),
					((TextView) row(main, "鲜食满15减3").findViewById(R.id.tv_coupon_value)).getCurrentTextColor());
		} finally {
			fresh.stock = stock;
		}
	}

	/** A pull of the shown coupon list while the server answers its path with HTTP 500: its spinner ends with the reply. */
	static void failedPull(MainActivity main, String path, boolean up) {
		PullToRefreshRecyclerView pull = main.findViewById(R.id.rv_receive_coupon);
		// Both coupon screens handle pulls through OnRefreshListener2, so one helper serves up and
		// down.
		PullToRefreshBase.OnRefreshListener2 screen = (PullToRefreshBase.OnRefreshListener2) shown(main);
		StandIn.SERVER.fail(path, 500);
		pull.setRefreshing(false);
		if (up) screen.onPullUpToRefresh(pull); else screen.onPullDownToRefresh(pull);
		StandIn.await(() -> !pull.isRefreshing());
		// Heals so that later requests in the test succeed.
		StandIn.SERVER.heal();
	}

	@Test
	public void aFailedPullEndsItsSpinnerAndAFailedPageOfMyCouponsIsAskedForAgain() {
		State state = StandIn.SERVER.state();
		State.User user = StandIn.login("13900003404");
		// Twelve copies fill more than one page of ten.
		for (int i = 0; i < 12; i++) state.grant(user, state.coupons.get("C001"));
		MainActivity main = StandIn.main();
		main.couponView.performClick();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment);
		// Waits for the list to load before the failing pull.
		row(main, "鲜食满15减3");
		failedPull(main, "app/get_coupon_list", false);

		ArrayList<View> mine = new ArrayList<>();
		// Finds the toolbar view showing this text and clicks its parent, which takes the click.
		main.toolbar.findViewsWithText(mine, "我的优惠券", View.FIND_VIEWS_WITH_TEXT);
		((View) mine.get(0).getParent()).performClick();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment2 && list(main).getAdapter().getItemCount() == 10);
		// A failed pull up must not lose the page: the pull after it asks again.
		failedPull(main, "app/get_my_coupon_list", true);
		((ReceiveCouponFragment2) shown(main)).onPullUpToRefresh(main.findViewById(R.id.rv_receive_coupon));
		// Every coupon the server holds for the user is listed once the second page arrives.
		StandIn.await(() -> list(main).getAdapter().getItemCount() == state.couponsOf(user).size());
	}

	@Test
	public void myCouponsFromThePersonCentreListsThemAndASharedCouponAddsGrowth() {
		State state = StandIn.SERVER.state();
		State.User user = StandIn.login("13900003403");
		state.grant(user, state.coupons.get("C001"));
		MainActivity main = StandIn.main();
		// The person tab is opened only once the current user is known.
		StandIn.await(() -> AppApplication.getInstance().getCurrentUser() != null);
		main.findViewById(R.id.ll_person).performClick();
		StandIn.await(() -> shown(main) instanceof PersonFragment);
		main.findViewById(R.id.rl_my_coupon).performClick();
		StandIn.await(() -> shown(main) instanceof ReceiveCouponFragment2);
		// The share action is hidden on the row 新人无门槛3元.
		assertEquals(View.GONE, row(main, "新人无门槛3元").findViewById(R.id.tv_coupon_share).getVisibility());

		// Read before sharing, to check the gain of 2.
		int growth = user.growth;
		row(main, "满20减5").findViewById(R.id.tv_coupon_share).performClick();
		// read under the stand-in's lock: it adds the growth and its log in one reply
		StandIn.await(() -> {
			synchronized (state) {
				return state.growthLogs.containsKey(user.id);
			}
		});
		assertEquals("分享优惠券", state.growthLogs.get(user.id).get(0).note);
		assertEquals(growth + 2, user.growth);
		// The share is checked through the ShareAction log, whose first message must end with the
		// share page for C001 and this user.
		assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.endsWith("page/coupon_share.html?cid=C001&mid=" + user.id));
	}
}
