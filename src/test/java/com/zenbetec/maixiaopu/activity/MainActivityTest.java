/*
 * Drives MainActivity under Robolectric against the StandIn server. Each test clicks a bottom-bar
 * view, then waits with StandIn.await until the fragment reported by StandIn.shown has the
 * expected type. When logged out, every tab but home leaves HomeFragment in place and starts
 * LoginActivity for a result. When logged in, each tab shows its own fragment, and the scan tab
 * chooses OpenDoorFragment or CaptureFragment by whether the application holds a shop. Two more
 * tests check that popping a screen lets its request threads end, and that a second Back exits the
 * process.
 */
package com.zenbetec.maixiaopu.activity;

import android.support.v4.app.Fragment;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.fragment.CaptureFragment;
import com.zenbetec.maixiaopu.fragment.HomeFragment;
import com.zenbetec.maixiaopu.fragment.MemberFragment;
import com.zenbetec.maixiaopu.fragment.OpenDoorFragment;
import com.zenbetec.maixiaopu.fragment.OrderManagerFragment;
import com.zenbetec.maixiaopu.fragment.PersonFragment;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.zenbetec.maixiaopu.StandIn.shown;

/** The frame: the five tabs as MainActivity routes them, logged out and logged in, and the double Back. */
public class MainActivityTest extends AgainstStandIn {

	/**
	 * Clicks the view and waits until the shown fragment is an instance of expected. Passing
	 * HomeFragment.class for a tab that should not switch makes the condition hold at once, so
	 * callers check the side effect themselves.
	 */
	static void tap(MainActivity main, int tab, Class<? extends Fragment> expected) {
		main.findViewById(tab).performClick();
		StandIn.await(() -> expected.isInstance(shown(main)));
	}

	@Test
	public void loggedOutTheOtherTabsAskForLoginAndHomeStays() {
		MainActivity main = StandIn.main();
		assertTrue(shown(main) instanceof HomeFragment);
		for (int tab : new int[]{R.id.ll_member, R.id.ll_order, R.id.ll_person, R.id.iv_scan}) {
			tap(main, tab, HomeFragment.class);
			// Reading the next started activity consumes it, so each pass of the loop checks the
			// request that its own click made.
			ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(MainActivity.REQUEST_LOGIN_TAB, login.requestCode);
			// The home tab stays marked selected, since the tab that asked for login never took
			// over.
			assertTrue(main.findViewById(R.id.iv_home).isSelected());
		}
	}

	@Test
	public void loggedInEachTabShowsItsFragment() {
		StandIn.login("13700137001");
		MainActivity main = StandIn.main();
		tap(main, R.id.ll_member, MemberFragment.class);
		tap(main, R.id.ll_order, OrderManagerFragment.class);
		tap(main, R.id.ll_person, PersonFragment.class);
		tap(main, R.id.ll_home, HomeFragment.class);
		// With no shop in AppApplication the scan tab opens OpenDoorFragment. Once a shop with a
		// code is set, the same tab opens CaptureFragment.
		AppApplication.getInstance().setShop(null);
		tap(main, R.id.iv_scan, OpenDoorFragment.class);
		Shop shop = new Shop();
		shop.setShopCode("S001");
		AppApplication.getInstance().setShop(shop);
		tap(main, R.id.iv_scan, CaptureFragment.class);
		// When logged in, none of the tab clicks started another activity, such as the login
		// screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aClosedScreenLeavesNoRequestThreadsRunning() {
		StandIn.login("13700137002");
		MainActivity main = StandIn.main();
		// The request-thread count before the coupon screen opens. Leaving that screen must not
		// raise it for good.
		long before = LoginActivityTest.requestThreads();
		main.couponView.performClick();
		StandIn.await(() -> !(shown(main) instanceof HomeFragment));
		main.getSupportFragmentManager().popBackStack();
		// After popping back to home, the count must fall to at most the starting value.
		StandIn.await(() -> shown(main) instanceof HomeFragment && LoginActivityTest.requestThreads() <= before);
	}

	@Test
	public void aSecondBackWithinTwoSecondsLeavesTheApp() {
		MainActivity main = StandIn.main();
		// Keeps the current security manager so the finally block can restore it for later tests.
		SecurityManager before = System.getSecurityManager();
		// A manager whose checkExit throws turns System.exit into a SecurityException carrying the
		// status, so the test JVM survives. checkPermission is overridden to allow everything
		// else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			// The first Back only shows the exit toast and leaves the activity running.
			assertEquals(main.getString(R.string.text_exit_app), ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				main.onBackPressed();
				fail("the second Back did not leave the app");
			} catch (SecurityException exit) {
				// The second Back within two seconds calls System.exit(0), seen here as the
				// message "exit 0".
				assertEquals("exit 0", exit.getMessage());
			}
		} finally {
			System.setSecurityManager(before);
		}
	}
}
