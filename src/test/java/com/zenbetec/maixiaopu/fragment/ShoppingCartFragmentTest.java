package com.zenbetec.maixiaopu.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.server.State;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17: the cart page. Nothing in the app opens it, so it is opened through its own show(). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Codes.ToastWithView.class)
public class ShoppingCartFragmentTest {

	static final String WATER = "6901234500011", SANDWICH = "6901234500042";
	MainActivity main;

	@BeforeClass
	public static void backend() {
		StandIn.start();
	}

	@Before
	public void fresh() {
		StandIn.fresh();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	View row(int n) {
		RecyclerView list = main.findViewById(R.id.rv_shoppingcart);
		Codes.await(() -> list.getChildCount() > n);
		return list.getChildAt(n);
	}

	@Test
	public void linesAreSelectedOneByOneOrAllChangedInQuantityAndSettled() {
		State.User u = StandIn.login("13900139201");
		Map<String, State.Line> cart = StandIn.SERVER.state().cart(u.id, "S003");
		cart.clear();
		for (String gbk : new String[]{WATER, SANDWICH}) {
			State.Line l = new State.Line();
			l.gbk = gbk;
			l.num = 1;
			cart.put(gbk, l);
		}
		Shop shop = new Shop();
		shop.setShopCode("S003");
		AppApplication.getInstance().setShop(shop);
		main = StandIn.main();
		ShoppingCartFragment.show(main);
		Codes.await(() -> main.findViewById(R.id.cb_check_all) != null && "结算(2)".equals(text(R.id.tv_settlement)));
		assertTrue(((CheckBox) main.findViewById(R.id.cb_check_all)).isChecked());

		row(0).findViewById(R.id.cb_select).performClick();
		Codes.await(() -> "结算(1)".equals(text(R.id.tv_settlement)));
		assertFalse(cart.get(WATER).selected);
		assertFalse(((CheckBox) main.findViewById(R.id.cb_check_all)).isChecked());
		assertFalse(((CheckBox) row(0).findViewById(R.id.cb_select)).isChecked());

		main.findViewById(R.id.cb_check_all).performClick();
		Codes.await(() -> "结算(2)".equals(text(R.id.tv_settlement)));
		assertTrue(cart.get(WATER).selected && cart.get(SANDWICH).selected);

		row(1).findViewById(R.id.iv_add).performClick();
		Codes.await(() -> "结算(3)".equals(text(R.id.tv_settlement)) && "¥19.6".equals(text(R.id.tv_tootle_discount_price)));
		row(0).findViewById(R.id.iv_min).performClick();
		Codes.dialog("确定删除该商品吗？").findViewById(R.id.tv_pos).performClick();
		Codes.await(() -> "结算(2)".equals(text(R.id.tv_settlement)));
		assertFalse(cart.containsKey(WATER));

		main.findViewById(R.id.tv_settlement).performClick();
		Codes.await(() -> Codes.shown(main) instanceof SettlementFragment);
	}
}
