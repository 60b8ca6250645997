package com.zenbetec.maixiaopu.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import standin.server.State;

import static com.zenbetec.maixiaopu.fragment.HomeFragmentTest.cachedShop;
import static com.zenbetec.maixiaopu.fragment.HomeFragmentTest.recommended;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static com.zenbetec.maixiaopu.fragment.HomeFragmentTest.st;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner article (its reading growth and share) and the activity detail, from the home tab. */
public class WebFragmentTest extends AgainstStandIn {

	static ShadowWebView web(MainActivity main) {
		return shadowOf((WebView) main.findViewById(R.id.web_view));
	}

	/**
	 * Finds the share button by its content description rather than by id; it gives null until the
	 * fragment has added the button, and the waits below poll for that.
	 */
	static ImageView shareButton(MainActivity main) {
		for (int i = 0; i < main.toolbar.getChildCount(); i++) {
			View v = main.toolbar.getChildAt(i);
			if (v instanceof ImageView && "分享".equals(String.valueOf(v.getContentDescription()))) return (ImageView) v;
		}
		return null;
	}

	/** What the served page passes to the app's addShareButton bridge when its script runs. */
	static String shareArgument(String url) throws IOException {
		String page;
		// The \A delimiter matches only at the start of input, so next() returns the whole page as
		// one token.
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			page = s.useDelimiter("\\A").next();
		}
		String call = "window.android.addShareButton(";
		// The argument runs from just after the call's opening parenthesis to the next ");}". Gson
		// reads it as a JSON string literal, so a page holding addShareButton("a\"b");} gives a"b
		// with its escape undone.
		int from = page.indexOf(call) + call.length();
		return new Gson().fromJson(page.substring(from, page.indexOf(");}", from)), String.class);
	}

	@Test
	public void aBannerOpensItsArticleWhichEarnsGrowthAndCanBeShared() throws Exception {
		State.User u = StandIn.login("13900110001");
		// The controller is kept, not just the activity, so the test can pause and resume the
		// screen at the end.
		ActivityController<MainActivity> screen = StandIn.mainScreen();
		MainActivity main = screen.get();
		StandIn.await(() -> main.findViewById(R.id.vp_tv_wall) != null
				&& ((ViewPager) main.findViewById(R.id.vp_tv_wall)).getChildCount() > 0);
		((ViewPager) main.findViewById(R.id.vp_tv_wall)).getChildAt(0).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment && main.findViewById(R.id.web_view) != null);

		String url = web(main).getLastLoadedUrl();
		State.Banner banner = null;
		// If no banner's URL matches the loaded one, banner stays null and the test fails at
		// banner.id below.
		for (State.Banner b : st().banners) if (b.url.equals(url)) banner = b;
		// Growth is read before the page-finished callback, so the assertion below sees exactly
		// the one point the read adds.
		int growth = u.growth;
		WebView view = main.findViewById(R.id.web_view);
		// The shadow WebView loads nothing, so the client's page-finished callback is fired by
		// hand to set off the read report.
		web(main).getWebViewClient().onPageFinished(view, url);
		String read = "1:" + banner.id;
		// read under the stand-in's lock: it marks the article read before it adds the growth
		StandIn.await(() -> {
			synchronized (st()) {
				return u.empiricalDone.contains(read);
			}
		});
		assertEquals(growth + 1, u.growth);

		State.Article article = st().articles.get(banner.id);
		((WebFragment.ShareInterface) web(main).getJavascriptInterface("android")).addShareButton(shareArgument(url));
		StandIn.await(() -> shareButton(main) != null);
		assertEquals(article.title, main.titleView.getText().toString());
		// Clearing the log makes the first ShareAction entry the one this click writes.
		ShadowLog.clear();
		shareButton(main).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.endsWith(" " + url));
		// the article paused and resumed (the phone's screen off and on) keeps its share button
		screen.pause().resume();
		assertNotNull(shareButton(main));
	}

	@Test
	public void aRecommendedActivityOpensItsDetail() {
		StandIn.login("13900120001");
		cachedShop("S001", false);
		MainActivity main = StandIn.main();
		StandIn.await(() -> recommended(main) != null && recommended(main).getChildCount() > 0);
		recommended(main).getChildAt(0).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment && main.findViewById(R.id.web_view) != null
				&& web(main).getLastLoadDataWithBaseURL() != null);
		// The detail arrives as data loaded with a base URL rather than as a URL load, so that
		// load's data is compared with the first activity's content.
		assertEquals(st().activities.get(0).content, web(main).getLastLoadDataWithBaseURL().data);
		assertEquals("活动详情", main.titleView.getText().toString());
	}
}
