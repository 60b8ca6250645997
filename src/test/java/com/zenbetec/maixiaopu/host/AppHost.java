package com.zenbetec.maixiaopu.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend stand-in on this machine's default address (NetConsts' default setting), launches
 * StartUpActivity under Robolectric as a device would, follows the start to the first screen it opens, prints what that
 * screen shows and saves its screenshot under target/screens. A first run opens the welcome guide, whose last page's
 * button leads on to MainActivity, which is shown the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	public static void main(String[] args) throws Exception {
		StandInServer server = StandInServer.start(8090);
		Result result = JUnitCore.runClasses(AppHost.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// With the choreographer paused and a 16 ms frame delay, frames run only as the idle calls
		// below advance the looper's clock.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// the device's Wi-Fi is on and its scan sees no network
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// An empty scan list means the start sees Wi-Fi switched on with no networks around.
		shadowOf(wifi).setScanResults(new ArrayList<>());
		Activity screen = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		for (int hop = 0; hop < 3; hop++) {
			// Four seconds of looper time let timed posts run before the next started activity is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The class is loaded by the name in the intent, and the intent itself is passed so
			// its extras reach the new screen.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			show(screen);
			View start = screen.findViewById(R.id.tv_banner_start);
			// Only a screen holding the start view leads on; any other screen ends the walk after
			// it is shown.
			if (start == null) {
				break;
			}
			start.performClick();
		}
	}

	private static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + texts);
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named by the activity's simple name, so a later run overwrites the same
		// file.
		File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not visible is skipped together with its whole subtree, so hidden pages
		// add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
