/*
 * Tests the order list, order detail and rating screens by seeding orders straight into the
 * StandIn server's state and then tapping through MainActivity. order() fills a user's S003 cart
 * and turns it into an order through OrderApi, the way the server does. openOrders() then opens
 * the orders tab before the tab, row and openEvaluate helpers read its views. st is set before
 * each test, but main is set only by openOrders, so list(), shown() and row() need openOrders to
 * have run first. Each test logs in its own phone number, so the orders it seeds stay apart from
 * those of the other tests.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.OrderApi;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.zenbetec.maixiaopu.StandIn.await;

/** My orders (tabs, paging, empty list), order detail, rating fresh food. */
public class OrderManagerFragmentTest extends AgainstStandIn {

	/**
	 * Product codes the server's catalogue knows. The asserts expect SANDWICH as 火腿三明治 at ¥ 9.9,
	 * WATER as 矿泉水, and one WATER alone to cost ¥1.8.
	 */
	static final String WATER = "6901234500011", SANDWICH = "6901234500042", RICE_BALL = "6901234500059";
	/**
	 * Reset before each test from the server, and shared by order() and the asserts.
	 */
	State st;
	/**
	 * Null until openOrders runs.
	 */
	MainActivity main;

	@Before
	public void arrange() {
		st = StandIn.SERVER.state();
	}

	/** An order of shop S003 as the server keeps it: the goods go through the cart, status 0 unpaid or 2 paid. */
	State.Order order(State.User u, int status, String... gbks) {
		for (String gbk : gbks) {
			// A repeated code finds the line made on its first visit and only bumps num. SANDWICH,
			// WATER, WATER gives a line of 1 and a line of 2.
			State.Line l = st.cart(u.id, "S003").computeIfAbsent(gbk, k -> new State.Line());
			l.gbk = gbk;
			l.num++;
		}
		State.Order o = OrderApi.pending(st, u, "S003");
		o.status = status;
		// Set for unpaid orders too; the status alone tells paid from unpaid.
		o.paidAt = st.now();
		// Growth for a paid order is its price cut to an int, so 11.7 gives 11. An unpaid order
		// gets 0. Callers may overwrite it on the returned order.
		o.empirical = status == 2 ? (int) o.price : 0;
		return o;
	}

	Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	PullToRefreshRecyclerView list() {
		return main.findViewById(R.id.prv_orders);
	}

	/** The rows the list holds, once they are laid out. */
	int rows() {
		RecyclerView rv = list().getRefreshableView();
		// Gives -1 while a layout or adapter update is pending, so a wait on rows() == n can't
		// pass on a stale count. getItemCount counts every item, not only those laid out.
		return rv.isLayoutRequested() || rv.hasPendingAdapterUpdates() ? -1 : rv.getAdapter().getItemCount();
	}

	/** The orders tab with its first page loaded. */
	void openOrders() {
		main = StandIn.main();
		main.findViewById(R.id.ll_order).performClick();
		// The tests take rl_pb_form no longer being visible to mean that the first page's reply
		// has been handled.
		await(() -> list() != null && main.findViewById(R.id.rl_pb_form).getVisibility() != View.VISIBLE);
	}

	/** Taps a tab and waits until it lists n rows. */
	void tab(int id, int n) {
		main.findViewById(id).performClick();
		// A child must also be laid out, since row() reads children rather than adapter items.
		await(() -> rows() == n && list().getRefreshableView().getChildCount() > 0);
	}

	View row(int i) {
		return list().getRefreshableView().getChildAt(i);
	}

	@Test
	public void theTabsListPendingDoneAndAllOrdersTenAPage() {
		State.User u = StandIn.login("13900000211");
		// Twelve paid orders of WATER and SANDWICH, each with growth 10 except i == 10. With
		// newest first, that one is row 1, below the row-0 order that had growth.
		for (int i = 0; i < 12; i++) order(u, 2, WATER, SANDWICH).empirical = i == 10 ? 0 : 10;
		// One unpaid order, so the list holds 13 in all.
		State.Order pending = order(u, 0, WATER);
		openOrders();
		// All tab: 13 orders give a first page of ten.
		await(() -> rows() == 10);
		// BOTH allows a pull up while more pages remain.
		assertEquals(PullToRefreshBase.Mode.BOTH, list().getMode());
		tab(R.id.rb_wait_payment, 1);
		assertEquals("订单编号:" + pending.orderCode, text(row(0), R.id.tv_order_code));
		assertEquals("共1件", text(row(0), R.id.tv_order_good_num));
		assertEquals("¥1.8", text(row(0), R.id.tv_order_price));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_wait_pay).getVisibility());
		// A single unpaid order fits on one page, so only the pull from the top stays.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list().getMode());
		tab(R.id.rb_complete, 10);
		assertEquals("已完成", text(row(0), R.id.tv_order_state));
		assertEquals("成长值+10", text(row(0), R.id.tv_order_grade));
		// an order that brought no growth shows none, on a row that showed another's
		assertEquals(View.GONE, row(1).findViewById(R.id.tv_order_grade).getVisibility());
		// pulling up loads the second page, the last one
		OrderManagerFragment orders = (OrderManagerFragment) shown();
		orders.onPullUpToRefresh(list());
		// The second page adds the last 2 of the 12 completed orders, after which the pull up is
		// switched off again.
		await(() -> rows() == 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list().getMode());
		// Switching to All starts again from its first page of ten.
		tab(R.id.rb_all, 10);
	}

	@Test
	public void aFailedPullEndsItsSpinner() {
		StandIn.login("13900000216");
		openOrders();
		StandIn.SERVER.fail("app/get_app_order_list", 500);
		list().setRefreshing(false);
		((OrderManagerFragment) shown()).onPullDownToRefresh(list());
		// The 500 reply must still stop the spinner that setRefreshing started.
		await(() -> !list().isRefreshing());
	}

	@Test
	public void anEmptyListOffersTheWayBackHome() {
		StandIn.login("13900000212");
		openOrders();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
		// tv_todo in the empty view leads back to the home screen.
		main.findViewById(R.id.tv_todo).performClick();
		await(() -> shown() instanceof HomeFragment);
	}

	@Test
	public void aRowOpensTheOrderDetailWithItsGoods() {
		State.User u = StandIn.login("13900000213");
		State.Order o = order(u, 2, SANDWICH, WATER, WATER);
		openOrders();
		await(() -> list().getRefreshableView().getChildCount() == 1);
		// This finds the row's own view with the id fl_container, not the activity's container of
		// that id.
		row(0).findViewById(R.id.fl_container).performClick();
		await(() -> shown() instanceof OrderDetailFragment);
		RecyclerView goods = main.findViewById(R.id.rv_order_detail);
		// Three goods make two lines, since the two waters share one line.
		await(() -> goods.getAdapter() != null && goods.getChildCount() == 2);
		assertEquals(o.lines.get(0).name, text(goods.getChildAt(0), R.id.tv_good_name));
		assertEquals("¥ 9.9", text(goods.getChildAt(0), R.id.tv_good_price));
		// "x 1" for the sandwich here and "x 2" for the waters below come from num in order().
		assertEquals("x 1", text(goods.getChildAt(0), R.id.tv_goods_num));
		assertEquals("矿泉水", text(goods.getChildAt(1), R.id.tv_good_name));
		assertEquals("x 2", text(goods.getChildAt(1), R.id.tv_goods_num));
	}

	/** The row's "评价" opens the rating page with the order's fresh goods, the sandwich first. */
	RecyclerView openEvaluate(int freshGoods) {
		openOrders();
		await(() -> list().getRefreshableView().getChildCount() == 1);
		View rate = row(0).findViewById(R.id.tv_evaluate);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		await(() -> shown() instanceof EvaluateFragment && main.findViewById(R.id.rv_evaluate) != null
				&& ((RecyclerView) main.findViewById(R.id.rv_evaluate)).getChildCount() > 0);
		RecyclerView goods = main.findViewById(R.id.rv_evaluate);
		// With SANDWICH, RICE_BALL and WATER the callers expect 2 rows, so WATER gets no row to
		// rate.
		assertEquals(freshGoods, goods.getChildCount());
		assertEquals("火腿三明治", text(goods.getChildAt(0), R.id.tv_good_name));
		return goods;
	}

	@Test
	public void ratingFreshFoodStoresTheCommentOnItsOrderLine() {
		State.User u = StandIn.login("13900000214");
		State.Order o = order(u, 2, SANDWICH, RICE_BALL, WATER);
		RecyclerView goods = openEvaluate(2);
		// a row spans the list: both choices and the comment box show
		assertEquals(goods.getWidth(), goods.getChildAt(0).getWidth());
		goods.getChildAt(0).findViewById(R.id.tv_great).performClick();
		((TextView) goods.getChildAt(0).findViewById(R.id.et_evaluate)).setText("面包很松软");
		// the rice ball is rated with no comment: only what has a comment is sent
		goods.getChildAt(1).findViewById(R.id.tv_negative).performClick();
		main.findViewById(R.id.tv_commit).performClick();
		await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("面包很松软", o.lines.get(0).comment);
		// tv_great is stored as level 1.
		assertEquals(Integer.valueOf(1), o.lines.get(0).level);
		// The rice ball, rated without a comment, keeps a null comment.
		assertNull(o.lines.get(1).comment);
		// A successful submit returns to the order list.
		await(() -> shown() instanceof OrderManagerFragment);
		openEvaluate(2);
		// Reopening a rated order shows btn_evaluated.
		await(() -> main.findViewById(R.id.btn_evaluated).getVisibility() == View.VISIBLE);
	}

	/** On a short screen the rating rows scroll: the first row's view comes back for a later line. */
	@Test
	@Config(qualifiers = "h320dp")
	public void aCommentTypedOnARecycledRowGoesToItsOwnLine() {
		State.User u = StandIn.login("13900000216");
		State.Order o = order(u, 2, SANDWICH, RICE_BALL, WATER, "6901234500028", "6901234500035", "6901234500066");
		// Every line gets the same dayDistribution, so that the rating list runs past the 320dp
		// screen, as the test expects.
		for (State.OrderLine l : o.lines) l.dayDistribution = 10;
		RecyclerView goods = openEvaluate(2);
		View first = goods.getChildAt(0);
		first.findViewById(R.id.tv_great).performClick();
		((TextView) first.findViewById(R.id.et_evaluate)).setText("面包很松软");
		// Scrolls 60 px on each poll until the first row's view is bound to a later line.
		await(() -> {
			goods.scrollBy(0, 60);
			return goods.getChildAdapterPosition(first) > 0;
		});
		// The position the recycled view now shows, used as the index into o.lines.
		int line = goods.getChildAdapterPosition(first);
		first.findViewById(R.id.tv_great).performClick();
		((TextView) first.findViewById(R.id.et_evaluate)).setText("酸奶很新鲜");
		main.findViewById(R.id.tv_commit).performClick();
		await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("面包很松软", o.lines.get(0).comment);
		assertEquals("酸奶很新鲜", o.lines.get(line).comment);
	}

	@Test
	public void aCommentUnderFourCharactersIsRefused() {
		State.User u = StandIn.login("13900000215");
		State.Order o = order(u, 2, SANDWICH);
		View item = openEvaluate(1).getChildAt(0);
		item.findViewById(R.id.tv_negative).performClick();
		((TextView) item.findViewById(R.id.et_evaluate)).setText("一般");
		main.findViewById(R.id.tv_commit).performClick();
		await(() -> "评论不能小于4个字".equals(ShadowToast.getTextOfLatestToast()));
		// Lets any reply still on its way arrive, so the null check can't pass before a late
		// write.
		StandIn.settle();
		assertNull(o.lines.get(0).comment);
	}
}
