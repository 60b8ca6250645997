package com.zenbetec.maixiaopu.fragment;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shop's QR code opens the door or sets the shop. */
public class OpenDoorFragmentTest extends AgainstStandIn {

	/** Lets replies still on their way arrive in this test: delivered during the next test's start, they would toast without an app. */
	@After
	public void drain() {
		StandIn.settle();
	}

	/** The home tile ll_open_door opens the scanner. */
	static MainActivity openDoorFromHome() {
		MainActivity main = StandIn.main();
		StandIn.await(() -> main.findViewById(R.id.ll_open_door) != null);
		main.findViewById(R.id.ll_open_door).performClick();
		StandIn.await(() -> StandIn.shown(main) instanceof OpenDoorFragment);
		return main;
	}

	@Test
	public void theDoorCodeOpensTheDoorAndSetsTheShop() {
		State.User user = StandIn.login("13900139001");
		int doors = StandIn.SERVER.state().doorLog.size();
		MainActivity main = openDoorFromHome();
		Codes.show("https://go.shop.example/door?shopCode=s002&souce=0");
		// "开门成功" shows only when the door's reply comes before the shop's, which returns home and drops it
		StandIn.await(() -> StandIn.SERVER.state().doorLog.size() > doors && StandIn.shown(main) instanceof HomeFragment
				&& AppApplication.getInstance().getShop() != null && "S002".equals(AppApplication.getInstance().getShop().getShopCode()));
		assertEquals(doors + 1, StandIn.SERVER.state().doorLog.size());
		assertTrue(StandIn.SERVER.state().doorLog.get(doors).startsWith("S002 " + user.id));
	}

	@Test
	public void aShopCodeTheServerLacksDoesNotOpen() {
		StandIn.login("13900139002");
		int doors = StandIn.SERVER.state().doorLog.size();
		MainActivity main = openDoorFromHome();
		Codes.show("https://go.shop.example/door?shopCode=s999&souce=0");
		// the door and shop replies race: whichever comes first is told and returns home, which drops the other
		StandIn.await(() -> StandIn.shown(main) instanceof HomeFragment
				&& (ShadowToast.showedToast("开门失败,请重试") || ShadowToast.showedToast("没有获取到门店信息")));
		assertEquals(doors, StandIn.SERVER.state().doorLog.size());
	}

	@Test
	public void theShelfCodeSetsTheShopAndOtherCodesAreRefused() {
		StandIn.login("13900139003");
		MainActivity main = StandIn.main();
		main.findViewById(R.id.iv_scan).performClick();
		StandIn.await(() -> StandIn.shown(main) instanceof OpenDoorFragment);
		Codes.show("https://go.shop.example/goods");
		StandIn.awaitToast("请先扫描货架上的二维码再扫商品");
		Codes.show("https://go.shop.example/shelf?shopCode=s001");
		StandIn.await(() -> AppApplication.getInstance().getShop() != null
				&& "S001".equals(AppApplication.getInstance().getShop().getShopCode()));
		StandIn.await(() -> StandIn.shown(main) instanceof HomeFragment);
	}
}
