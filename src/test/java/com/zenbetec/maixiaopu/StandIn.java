package com.zenbetec.maixiaopu;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.model.AppApplication;
import com.zenbetec.maixiaopu.model.bean.Shop;
import com.zenbetec.maixiaopu.util.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;
import standin.server.State;

/** Starts the backend stand-in once per Robolectric sandbox and points NetConsts at it before NetConsts loads. */
public final class StandIn {

	public static final StandInServer SERVER;

	static {
		try {
			SERVER = StandInServer.start(0);
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("maixiaopu.server", SERVER.baseUrl());
	}

	private StandIn() {
	}

	/** Called from each test class's @BeforeClass, so the address is set before the app first reads NetConsts. */
	public static StandInServer start() {
		return SERVER;
	}

	/**
	 * Forgets what an earlier test left in the app's preferences (PreferenceStore keeps them in a static) and the
	 * stand-in's failing paths, and draws frames only as the clock moves, at a device's 60 Hz: the tab fragments ask
	 * for a new layout on every frame.
	 */
	public static void fresh() {
		PreferenceStore.getEditor().clear().commit();
		SERVER.heal();
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	/** Logs the user with this phone in (registering a new one if needed), as the login screen leaves it: the token in the app's preferences. */
	public static State.User login(String phone) {
		State state = SERVER.state();
		State.User user = state.userByPhone(phone);
		if (user == null) {
			user = state.register(phone, "");
		}
		PreferenceStore.putValue("token", state.newToken(user));
		return user;
	}

	/** The shop the app located, as the start's Wi-Fi location leaves it: set, and no GPS check pending. */
	public static void locatedIn(String code) {
		State.Shop s = SERVER.state().shop(code);
		Shop shop = new Shop();
		shop.setShopCode(s.shopCode);
		shop.setShopName(s.shopName);
		shop.setAddress(s.address);
		AppApplication.getInstance().setShop(shop);
		AppApplication.getInstance().setNeedLocate(false);
	}

	/** Opens MainActivity as the start leads to it, and lets its first replies arrive. */
	public static MainActivity main() {
		return mainScreen().get();
	}

	/** main(), with the controller that takes the screen through its later lifecycle. */
	public static ActivityController<MainActivity> mainScreen() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return screen;
	}

	/** The screen MainActivity shows: the fragment in its container. */
	public static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	/** Waits for a toast with this text (a later reply may already have toasted over it). */
	public static void awaitToast(String text) {
		await(() -> ShadowToast.showedToast(text));
	}

	/**
	 * Gives Toast.makeText's toast the text view a device gives it (Robolectric's has none), which ToastHelper's custom
	 * toast adds its icon to. Every test has it, through robolectric.properties.
	 */
	@Implements(Toast.class)
	public static class ToastWithView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout layout = new LinearLayout(context);
			TextView view = new TextView(context);
			view.setText(text);
			layout.addView(view);
			toast.setView(layout);
			return toast;
		}
	}

	/** Runs the main looper for a while of real time, for replies that change nothing a test can wait for. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Runs the main looper, a frame at a time, until the condition holds: Volley answers on its own threads and delivers
	 * on the main looper.
	 */
	public static void await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in's reply");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
