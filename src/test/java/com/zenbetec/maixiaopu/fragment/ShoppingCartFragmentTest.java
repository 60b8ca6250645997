/*
 * Opens the cart page over MainActivity and checks selecting, changing quantities, deleting and
 * settling against the cart map in StandIn.SERVER's state. It also checks a reply that holds no
 * cart. The row helper waits for the list to have enough rows before returning one, and text reads
 * a TextView of main, which each test sets. An After method settles after every test.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

import standin.server.State;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart page. Nothing in the app opens it, so it is opened through its own show(). */
public class ShoppingCartFragmentTest extends AgainstStandIn {

	static final String WATER = "6901234500011", SANDWICH = "6901234500042";
	MainActivity main;

	/** Lets replies still on their way arrive in this test: delivered during the next test's start, they would toast without an app. */
	@After
	public void drain() {
		StandIn.settle();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the list has more than n children, then returns child n.
	 */
	View row(int n) {
		RecyclerView list = main.findViewById(R.id.rv_shoppingcart);
		StandIn.await(() -> list.getChildCount() > n);
		return list.getChildAt(n);
	}

	@Test
	public void linesAreSelectedOneByOneOrAllChangedInQuantityAndSettled() {
		State.User u = StandIn.login("13900139201");
		Map<String, State.Line> cart = StandIn.SERVER.state().cart(u.id, "S003");
		// The cart is cleared first, so exactly two lines of one each give 结算(2).
		cart.clear();
		for (String gbk : new String[]{WATER, SANDWICH}) {
			State.Line l = new State.Line();
			l.gbk = gbk;
			l.num = 1;
			cart.put(gbk, l);
		}
		StandIn.locatedIn("S003");
		main = StandIn.main();
		ShoppingCartFragment.show(main);
		StandIn.await(() -> main.findViewById(R.id.cb_check_all) != null && "结算(2)".equals(text(R.id.tv_settlement)));
		assertTrue(((CheckBox) main.findViewById(R.id.cb_check_all)).isChecked());

		// Unticking the water row sets its server line to unselected, drops the count to 1 and
		// unticks the select-all box.
		row(0).findViewById(R.id.cb_select).performClick();
		StandIn.await(() -> "结算(1)".equals(text(R.id.tv_settlement)));
		assertFalse(cart.get(WATER).selected);
		assertFalse(((CheckBox) main.findViewById(R.id.cb_check_all)).isChecked());
		assertFalse(((CheckBox) row(0).findViewById(R.id.cb_select)).isChecked());

		main.findViewById(R.id.cb_check_all).performClick();
		StandIn.await(() -> "结算(2)".equals(text(R.id.tv_settlement)));
		assertTrue(cart.get(WATER).selected && cart.get(SANDWICH).selected);

		// Adding one sandwich makes 3 items, shown as a total of ¥19.6.
		row(1).findViewById(R.id.iv_add).performClick();
		StandIn.await(() -> "结算(3)".equals(text(R.id.tv_settlement)) && "¥19.6".equals(text(R.id.tv_tootle_discount_price)));
		// Reducing a line of one asks for confirmation; confirming removes water from the server
		// cart.
		row(0).findViewById(R.id.iv_min).performClick();
		Codes.dialog("确定删除该商品吗？").findViewById(R.id.tv_pos).performClick();
		StandIn.await(() -> "结算(2)".equals(text(R.id.tv_settlement)));
		assertFalse(cart.containsKey(WATER));

		main.findViewById(R.id.tv_settlement).performClick();
		StandIn.await(() -> StandIn.shown(main) instanceof SettlementFragment);
	}

	@Test
	public void aCartReplyWithoutACartLeavesNothingToSettle() {
		// no one is logged in: the server answers 请先登录, with no cart
		StandIn.locatedIn("S003");
		main = StandIn.main();
		ShoppingCartFragment.show(main);
		StandIn.await(() -> main.findViewById(R.id.tv_cant_settlement) != null
				&& main.findViewById(R.id.tv_cant_settlement).getVisibility() == View.VISIBLE);
	}
}
