/*
 * Drives the message centre against the StandIn server through MainActivity and reads its views
 * with Robolectric shadows. The first test waits until the home badge counts every server message,
 * opens the centre by clicking the badge's parent, and checks the list order and read marks. It
 * then opens one message in a WebFragment and pops back twice to see the badge fall to zero. The
 * second test forces a failing pull, then counts margin calls after one global layout.
 */
package com.zenbetec.maixiaopu.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.Test;

import java.util.List;

import standin.server.State;

import static com.zenbetec.maixiaopu.fragment.HomeFragmentTest.messageBadge;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static com.zenbetec.maixiaopu.fragment.HomeFragmentTest.st;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre from the home toolbar's message icon. */
public class MessageCenterFragmentTest extends AgainstStandIn {

	@Test
	public void theMessageIconListsTheMessagesMarksThemReadAndOpensOne() {
		State.User u = StandIn.login("13900390001");
		List<State.Message> all = st().messages;
		MainActivity main = StandIn.main();
		// The badge must show the full count before the click, so the later "0" can only come from
		// visiting the centre. A badge view can exist before its count arrives, which is why the
		// text is waited on too.
		StandIn.await(() -> messageBadge(main) != null && String.valueOf(all.size()).contentEquals(messageBadge(main).getText()));

		((View) messageBadge(main).getParent()).performClick();
		StandIn.await(() -> shown(main) instanceof MessageCenterFragment && main.findViewById(R.id.prv_message) != null
				&& list(main).getChildCount() == all.size());
		assertEquals("消息中心", main.titleView.getText().toString());
		// The newest message is the last in the server list but is expected in row 0, so the list
		// runs newest first. With three messages, all.get(2) heads it.
		State.Message newest = all.get(all.size() - 1);
		assertEquals(newest.title, ((TextView) list(main).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// Opening the list alone marks every message read: nothing has been clicked yet.
		assertEquals(all.size(), u.readMessages.size());

		list(main).getChildAt(0).findViewById(R.id.ll_message_container).performClick();
		StandIn.await(() -> shown(main) instanceof WebFragment && main.findViewById(R.id.web_view) != null);
		// The detail goes in as data with a base URL, not as a URL, so the shadow's last
		// loadDataWithBaseURL call holds it.
		assertEquals(newest.content, shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
		assertEquals("消息详情", main.titleView.getText().toString());

		// Two pops: the first leaves the detail, the second leaves the centre.
		main.getSupportFragmentManager().popBackStack();
		main.getSupportFragmentManager().popBackStack();
		StandIn.await(() -> shown(main) instanceof HomeFragment && messageBadge(main) != null && "0".contentEquals(messageBadge(main).getText()));
		assertTrue(messageBadge(main).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aFailedPullEndsItsSpinnerAndTheScreensLeaveOneLayoutListenerBehind() {
		StandIn.login("13900390002");
		MainActivity main = StandIn.main();
		StandIn.await(() -> messageBadge(main) != null && messageBadge(main).getText().length() > 0);
		((View) messageBadge(main).getParent()).performClick();
		StandIn.await(() -> shown(main) instanceof MessageCenterFragment && main.findViewById(R.id.prv_message) != null
				&& list(main).getChildCount() > 0);
		PullToRefreshRecyclerView pull = main.findViewById(R.id.prv_message);
		// From here the server answers this path with HTTP 500.
		StandIn.SERVER.fail("app/get_messages", 500);
		// Puts the view into its refreshing state (the argument only skips scrolling the header),
		// so the wait below proves that the failed reply ended it.
		pull.setRefreshing(false);
		((MessageCenterFragment) shown(main)).onPullDownToRefresh(pull);
		StandIn.await(() -> !pull.isRefreshing());

		// back on the home tab, once more resumed, only its own listener sets the container's margin
		main.getSupportFragmentManager().popBackStack();
		// The check below counts listeners that act on the resumed home tab, so it must run after
		// resumption.
		StandIn.await(() -> shown(main) instanceof HomeFragment && shown(main).isResumed());
		int[] margins = {0};
		// A copy of the container's params whose setMargins counts its calls. The one-element
		// array lets the anonymous class update the count.
		main.container.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) main.container.getLayoutParams()) {
			@Override
			public void setMargins(int left, int top, int right, int bottom) {
				margins[0]++;
				super.setMargins(left, top, right, bottom);
			}
		});
		// One global layout calls each registered listener once.
		main.rootLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		// A listener still held by the centre or the detail screen would raise this above 1.
		assertEquals(1, margins[0]);
	}

	static RecyclerView list(MainActivity main) {
		// Callers wait for prv_message to exist before calling this, since a missing view would
		// fail the cast chain with a null.
		return ((PullToRefreshRecyclerView) main.findViewById(R.id.prv_message)).getRefreshableView();
	}
}
