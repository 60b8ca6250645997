/*
 * Tests the person tab and the balance and growth history lists it opens, seeding balance changes
 * and growth straight into the StandIn server's state. mainWith from MemberFragmentTest gives the
 * activity for a phone and a number that the tests read as starting growth (1700 shows as
 * 成长值：1700). openList taps the person tab and then a row, and returns the inner list once the
 * loading view is gone. The text overloads read a TextView under a root view, the shown fragment
 * or a dialog. The failure tests use SERVER.fail and heal to check that spinners and loading end.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.FormatUtils;

import org.junit.Test;

import standin.server.State;

import static com.zenbetec.maixiaopu.StandIn.locatedIn;
import static com.zenbetec.maixiaopu.fragment.MemberFragmentTest.mainWith;
import static com.zenbetec.maixiaopu.fragment.MemberFragmentTest.row;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person centre, balance history, growth history. */
public class PersonFragmentTest extends AgainstStandIn {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of this view on the screen in fl_container (the toolbar has views with the same ids). */
	static String text(MainActivity main, int id) {
		// Throws if the shown fragment has no view yet, so callers wait for it first.
		return ((TextView) shown(main).getView().findViewById(id)).getText().toString();
	}

	static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Opens the person tab and then the row with this id, and waits for its list's first reply. */
	static RecyclerView openList(MainActivity main, int rowId, int listId) {
		main.findViewById(R.id.ll_person).performClick();
		StandIn.await(() -> main.findViewById(rowId) != null);
		main.findViewById(rowId).performClick();
		// rl_pb_form being GONE is taken to mean that the list's first reply, ok or failed, has
		// been handled.
		StandIn.await(() -> main.findViewById(listId) != null && main.findViewById(R.id.rl_pb_form).getVisibility() == View.GONE);
		return ((PullToRefreshRecyclerView) main.findViewById(listId)).getRefreshableView();
	}

	@Test
	public void personTabShowsNameGrowthBarBalanceAndMaiXiang() {
		MainActivity main = mainWith("13900002801", 1700);
		State.User u = StandIn.SERVER.state().userByPhone("13900002801");
		StandIn.SERVER.state().balanceChange(u, 88.5, "充值");
		locatedIn("S001");
		main.findViewById(R.id.ll_person).performClick();
		// All three texts only take these forms once loaded, so the asserts below can't read
		// defaults.
		StandIn.await(() -> shown(main) instanceof PersonFragment && main.findViewById(R.id.tv_discount) != null && text(main, R.id.tv_discount).startsWith("开通麦享会员")
				&& text(main, R.id.tv_balance).endsWith("元") && text(main, R.id.tv_distance_growth_value).startsWith("累积"));

		assertEquals("麦粉2801", text(main, R.id.tv_nick_name));
		assertEquals("成长值：1700", text(main, R.id.tv_current_growth_value));
		// At 1700 the next level is at 2000.
		assertEquals("累积成长值2000会员升级", text(main, R.id.tv_distance_growth_value));
		// Compares the resource the drawable was made from, not its pixels.
		assertEquals(R.mipmap.ic_yinpai, shadowOf(((ImageView) main.findViewById(R.id.iv_member_grade)).getDrawable()).getCreatedFromResId());
		assertEquals("88.5元", text(main, R.id.tv_balance));
		assertEquals("开通麦享会员，购物9.5折", text(main, R.id.tv_discount));
		// (1700 - 500) of (2000 - 500): the bar grows to 80% of the track
		View bar = main.findViewById(R.id.tv_growth_progress);
		// The track is the screen width less four 12dp margins, each rounded to pixels as (int)(dp
		// × density + 0.5). At density 1 and 320 px wide it is 272, so the bar should be about
		// 218.
		float track = main.getResources().getDisplayMetrics().widthPixels - 4 * (int) (12 * main.getResources().getDisplayMetrics().density + 0.5f);
		// 2 px of slack for rounding in the layout.
		StandIn.await(() -> Math.abs(0.8f * track - bar.getLayoutParams().width) < 2f);
	}

	@Test
	public void balanceHistoryPagesEveryRecordedChange() {
		MainActivity main = mainWith("13900003101", 0);
		State st = StandIn.SERVER.state();
		State.User u = st.userByPhone("13900003101");
		st.balanceChange(u, 100, "充值");
		// Twelve changes in all: 100 in, then 11 debits of 1.5, leaving 100 − 16.5 = 83.5.
		for (int i = 0; i < 11; i++) st.balanceChange(u, -1.5, "购物消费");
		// The time of entry 0 of the user's log, which the newest row's date must match.
		long paid = st.balanceLogs.get(u.id).get(0).time;

		RecyclerView list = openList(main, R.id.rl_balance_info, R.id.prv_balance_info);
		// Ten of the twelve changes: the first page.
		assertEquals(10, list.getAdapter().getItemCount());
		View newest = row(list, 0);
		assertEquals("购物消费", text(newest, R.id.tv_balance_reason));
		assertEquals("-¥1.5", text(newest, R.id.tv_balance_change));
		assertEquals("余额83.5元", text(newest, R.id.tv_balance));
		assertEquals(FormatUtils.formatDate(paid), text(newest, R.id.tv_date));

		BalanceInfoFragment f = (BalanceInfoFragment) shown(main);
		PullToRefreshRecyclerView pull = main.findViewById(R.id.prv_balance_info);
		// a pull released at the end spins and asks for the next page: failed, it stops and the next pull asks again
		StandIn.SERVER.fail("app/get_balance_info", 500);
		// Starts the spinner so that the wait can see the failed reply end it.
		pull.setRefreshing(false);
		f.onPullUpToRefresh(pull);
		StandIn.await(() -> !pull.isRefreshing());
		// From here requests to this path succeed, so the next pull can load the page.
		StandIn.SERVER.heal();
		f.onPullUpToRefresh(pull);
		// The second page adds the last two entries.
		StandIn.await(() -> list.getAdapter().getItemCount() == 12);
		View oldest = row(list, 11);
		assertEquals("充值", text(oldest, R.id.tv_balance_reason));
		assertEquals("+¥100", text(oldest, R.id.tv_balance_change));
		// The oldest row is the 100 credit, with the balance it left.
		assertEquals("余额100元", text(oldest, R.id.tv_balance));
	}

	@Test
	public void growthHistoryListsEachGain() {
		MainActivity main = mainWith("13900003201", 30);
		State st = StandIn.SERVER.state();
		// Added after the 30 from mainWith, so it heads the list, above the row 购物获得.
		st.addGrowth(st.userByPhone("13900003201"), 5, "阅读文章");

		RecyclerView list = openList(main, R.id.rl_growth_value, R.id.prv_growth_info);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("成长值+5", text(row(list, 0), R.id.tv_growth_value));
		assertEquals("阅读文章", text(row(list, 0), R.id.tv_growth_reason));
		assertEquals("成长值+30", text(row(list, 1), R.id.tv_growth_value));
		assertEquals("购物获得", text(row(list, 1), R.id.tv_growth_reason));
		// The empty view stays hidden while there are rows.
		assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());
	}

	@Test
	public void aFailedGrowthHistoryEndsItsLoadingAndADroppedPullEndsItsSpinner() {
		MainActivity main = mainWith("13900003203", 30);
		StandIn.SERVER.fail("app/get_growth_info", 500);
		// With the first load failing, openList still returns only because the failure hides
		// rl_pb_form.
		openList(main, R.id.rl_growth_value, R.id.prv_growth_info);
		PullToRefreshRecyclerView pull = main.findViewById(R.id.prv_growth_info);
		// The path now fails with code 0 instead of 500, and the pull must still end its spinner.
		StandIn.SERVER.fail("app/get_growth_info", 0);
		pull.setRefreshing(false);
		((GrowthInfoFragment) shown(main)).onPullDownToRefresh(pull);
		StandIn.await(() -> !pull.isRefreshing());
	}

	@Test
	public void anEmptyGrowthHistoryLeadsBackToTheMainPage() {
		MainActivity main = mainWith("13900003202", 0);
		openList(main, R.id.rl_growth_value, R.id.prv_growth_info);
		StandIn.await(() -> main.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tv_todo).performClick();
		StandIn.await(() -> shown(main) instanceof HomeFragment);
		// Back home, the home tab icon is also marked selected.
		assertTrue(main.findViewById(R.id.iv_home).isSelected());
	}
}
