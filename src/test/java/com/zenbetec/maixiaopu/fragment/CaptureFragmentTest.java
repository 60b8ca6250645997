/*
 * Exercises CaptureFragment on the scan tab once a shop is known. scanTab logs in, fills the
 * server cart for shop S003 directly in State, marks the shop located, opens the tab, and waits
 * until the cart counter shows the number of goods given. Codes.show then holds a drawn barcode or
 * QR code before the camera. Tests read the server cart map, the counter and price texts, the cart
 * sheet's RecyclerView rows, and the confirm dialogs that Codes.dialog finds by their text. TP
 * codes pay from the user's balance after a confirming dialog, and scanning goes on after a
 * refused payment.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scanning goods into the cart, the cart sheet, paying a "TP" code, on the scan tab. */
public class CaptureFragmentTest extends AgainstStandIn {

	/**
	 * Two thirteen-digit barcodes the server knows and prices; Codes.show draws them as EAN-13.
	 */
	static final String WATER = "6901234500011", SANDWICH = "6901234500042";
	State st;
	MainActivity main;
	/**
	 * The cart map in server state for the current user and S003. Assertions read what the server
	 * holds without a request, and removals show up in it.
	 */
	Map<String, State.Line> cart;

	@Before
	public void arrange() {
		// Server state is taken per test so that scanTab and the assertions share it.
		st = StandIn.SERVER.state();
	}

	/** Lets replies still on their way arrive in this test: delivered during the next test's start, they would toast without an app. */
	@After
	public void drain() {
		StandIn.settle();
	}

	/** A logged-in user whose shop S003 was found at start (as a Wi-Fi match leaves it), with these goods in the cart there, on the scan tab. */
	State.User scanTab(String phone, String... goods) {
		State.User u = StandIn.login(phone);
		// Clears the cart first so earlier content for this user and shop cannot change the
		// counts.
		cart = st.cart(u.id, "S003");
		cart.clear();
		for (String gbk : goods) {
			State.Line l = new State.Line();
			l.gbk = gbk;
			l.num = 1;
			cart.put(gbk, l);
		}
		// Sets the located shop before the activity starts, as a Wi-Fi match would.
		StandIn.locatedIn("S003");
		main = StandIn.main();
		main.findViewById(R.id.iv_scan).performClick();
		StandIn.await(() -> StandIn.shown(main) instanceof CaptureFragment);
		// Waiting for the counter to show the goods count ensures the cart has loaded before any
		// scan.
		StandIn.await(() -> String.valueOf(goods.length).equals(text(R.id.tv_cart_goods_num)));
		return u;
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	int num(String gbk) {
		State.Line l = cart.get(gbk);
		// A good not in the cart counts as 0 rather than throwing.
		return l == null ? 0 : l.num;
	}

	/** The n-th row of the cart sheet. */
	View row(int n) {
		RecyclerView list = main.findViewById(R.id.rv_shoppingcart);
		// Waits until the list holds more than n children, because rows appear only after the
		// sheet opens and binds them.
		StandIn.await(() -> list.getChildCount() > n);
		return list.getChildAt(n);
	}

	/** Waits until the sheet's n-th row shows this good and quantity. */
	void awaitRow(int n, String name, String num) {
		// Re-fetches the row on each poll, since the list may rebind or replace it.
		StandIn.await(() -> name.equals(((TextView) row(n).findViewById(R.id.tv_good_name)).getText().toString())
				&& num.equals(((TextView) row(n).findViewById(R.id.tv_good_num)).getText().toString()));
	}

	@Test
	public void scannedAndTypedBarcodesAddOneEachAtTheServersPrices() {
		scanTab("13900139101", SANDWICH);
		// Scanning water adds a second distinct good, so the counter goes from 1 to 2.
		Codes.show(WATER);
		StandIn.await(() -> "2".equals(text(R.id.tv_cart_goods_num)));
		assertEquals(1, num(WATER));

		// Typing the same barcode into the input panel adds one more water, so the counter reads 3
		// and water's quantity reads 2. Both totals come from the server's prices for two waters
		// and one sandwich.
		main.findViewById(R.id.ll_input).performClick();
		((EditText) main.findViewById(R.id.et_input_code)).setText(WATER);
		main.findViewById(R.id.tv_input_commit).performClick();
		StandIn.await(() -> "3".equals(text(R.id.tv_cart_goods_num)));
		assertEquals(2, num(WATER));
		assertEquals("¥ 12.5", text(R.id.tv_tootle_discount_price));
		assertEquals("¥ 13.9", text(R.id.tv_tootle_price));
	}

	@Test
	public void aScannedGoodFliesToTheCartAndLeavesNothingOverTheScreen() {
		scanTab("13900139107");
		// Counting the decor view's children before the scan catches any view that the fly-to-cart
		// animation adds and leaves behind.
		ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
		int views = decor.getChildCount();
		Codes.show(WATER);
		StandIn.await(() -> "1".equals(text(R.id.tv_cart_goods_num)));
		// settle lets the animation end before the counts are compared.
		StandIn.settle();
		assertEquals(views, decor.getChildCount());
	}

	@Test
	public void unknownBarcodesAndOtherCodesAddNothing() {
		scanTab("13900139102", SANDWICH);
		// A well-formed EAN-13 unknown to the server gets the unknown-goods toast. A URL drawn as
		// a QR code is refused as not a goods barcode.
		Codes.show("6901234599992");
		StandIn.awaitToast("商品不存在");
		Codes.show("https://www.examplemart.example/shop?id=1");
		StandIn.awaitToast("此码非商品码，请扫商品条码");
		StandIn.settle();
		// Neither scan touched the cart: it still has one line and the counter reads 1.
		assertEquals(1, cart.size());
		assertEquals("1", text(R.id.tv_cart_goods_num));
	}

	@Test
	public void anEmptyCartCannotBeOpenedOrSettled() {
		scanTab("13900139103");
		main.findViewById(R.id.iv_shoppingcart).performClick();
		StandIn.awaitToast("请添加商品");
		// Resets toasts so the second awaitToast cannot match the first one.
		ShadowToast.reset();
		main.findViewById(R.id.tv_settlement).performClick();
		StandIn.awaitToast("请添加商品");
		assertTrue(StandIn.shown(main) instanceof CaptureFragment);
		// The cannot-settle marker stays visible on an empty cart.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cant_settlement).getVisibility());
	}

	@Test
	public void theCartSheetChangesQuantitiesAsksBeforeRemovingAndClears() {
		scanTab("13900139104", WATER, SANDWICH);
		main.findViewById(R.id.iv_shoppingcart).performClick();
		// Row 0 shows water, as awaitRow confirms.
		row(0).findViewById(R.id.iv_add).performClick();
		awaitRow(0, "矿泉水", "2");
		assertEquals(2, num(WATER));
		assertEquals("3", text(R.id.tv_cart_goods_num));
		row(0).findViewById(R.id.iv_min).performClick();
		awaitRow(0, "矿泉水", "1");
		assertEquals(1, num(WATER));

		// Lowering a quantity of 1 asks in a dialog first. Confirming with tv_pos deletes the
		// line, and the sandwich moves up to row 0.
		row(0).findViewById(R.id.iv_min).performClick();
		Codes.dialog("确定删除矿泉水吗？").findViewById(R.id.tv_pos).performClick();
		awaitRow(0, "火腿三明治", "1");
		assertFalse(cart.containsKey(WATER));
		assertEquals("1", text(R.id.tv_cart_goods_num));

		main.findViewById(R.id.tv_clear).performClick();
		// Clearing empties the server cart and closes the sheet, whose list then leaves the view
		// tree.
		StandIn.await(() -> cart.isEmpty() && main.findViewById(R.id.rv_shoppingcart) == null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cant_settlement).getVisibility());
	}

	@Test
	public void aTpCodeIsPaidFromTheBalanceAfterConfirming() {
		State.User u = scanTab("13900139105");
		// Sets a balance of 20 on the server record before the scan. The code is charged 15.0,
		// leaving 5.
		u.balance = 20;
		Codes.show("TP20240001");
		Codes.dialog("确定支付15.0元吗？").findViewById(R.id.tv_pos).performClick();
		Codes.dialog("支付成功15.0元");
		assertEquals(5, u.balance, 0.001);
	}

	@Test
	public void aTpCodeBeyondTheBalanceIsRefused() {
		State.User u = scanTab("13900139106");
		u.balance = 20;
		Codes.show("TP20240002");
		// This code asks 36.8, more than the balance of 20, so confirming brings the
		// insufficient-balance toast and nothing is charged.
		Codes.dialog("确定支付36.8元吗？").findViewById(R.id.tv_pos).performClick();
		StandIn.awaitToast("余额不足");
		assertEquals(20, u.balance, 0.001);
		// scanning goes on: the next code is read and paid
		Codes.show("TP20240001");
		Codes.dialog("确定支付15.0元吗？").findViewById(R.id.tv_pos).performClick();
		Codes.dialog("支付成功15.0元");
		assertEquals(5, u.balance, 0.001);
	}

	@Test
	public void aTpCodeScannedOnceTheShopIsLostPaysNothing() {
		State.User u = scanTab("13900139108");
		u.balance = 20;
		// the home page's location check found no shop meanwhile, and cleared it so
		main.updateShop(null);
		Codes.show("TP20240001");
		// settle gives any payment request time to run, so an unchanged balance means none was
		// made.
		StandIn.settle();
		assertEquals(20, u.balance, 0.001);
	}
}
