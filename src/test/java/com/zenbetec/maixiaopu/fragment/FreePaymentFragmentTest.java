/*
 * Drives the password-free payment screen in MainActivity and checks both what it shows and what
 * it changes in the server's State.User records. freePayment logs in and walks from the person tab
 * to FreePaymentFragment, sw reads a switch by id and tapDialog presses a button on the latest
 * dialog. Fields set directly on the live user object before the screen opens, such as wxSigned,
 * are what the screen is expected to show. Asserts made later on that same object see what the
 * screen's requests changed. Steps wait with StandIn.await or settle before asserting, because the
 * screen updates only after its requests return.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;
import com.zenbetec.maixiaopu.view.PayPsdInputView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;

import static com.zenbetec.maixiaopu.StandIn.awaitToast;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password-free payment by WeChat, Alipay and the balance (setting the password on the way). */
public class FreePaymentFragmentTest extends AgainstStandIn {

	/**
	 * Logs the phone in, opens main, then taps person and the free-payment row, waiting after each
	 * tap until the shown fragment changes; the caller gets the activity with FreePaymentFragment
	 * on top.
	 */
	static MainActivity freePayment(String phone) {
		StandIn.login(phone);
		MainActivity main = StandIn.main();
		main.findViewById(R.id.ll_person).performClick();
		StandIn.await(() -> shown(main) instanceof PersonFragment);
		main.findViewById(R.id.rl_free_payment).performClick();
		StandIn.await(() -> shown(main) instanceof FreePaymentFragment);
		return main;
	}

	static Switch sw(MainActivity main, int id) {
		return main.findViewById(id);
	}

	/** Taps a button of the dialog shown last. */
	static void tapDialog(int id) {
		// Only the most recent dialog is looked at; the assertion fails at once if that dialog was
		// already dismissed, rather than clicking a view nobody can see.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	@Test
	public void withoutWechatOrAlipayNothingIsSignedAndASignedChannelIsCancelled() {
		// The returned user is the server's live record, so marking it WeChat-signed here makes
		// the switch come up checked once the screen loads.
		State.User user = StandIn.login("13900003501");
		user.wxSigned = true;
		MainActivity main = freePayment("13900003501");
		StandIn.await(() -> sw(main, R.id.sw_wx).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_open_wx).getVisibility());
		assertFalse(sw(main, R.id.sw_alipay).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_open_yue).getVisibility());

		// The Alipay tap is expected to end in the install toast alone: no activity started and
		// aliSigned still false.
		main.findViewById(R.id.fl_switch_alipay).performClick();
		awaitToast("请先安装支付宝");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(user.aliSigned);

		// Tapping a signed channel asks for confirmation first; tv_close on that dialog cancels
		// the signing on the server and turns the switch off.
		main.findViewById(R.id.fl_switch_wx).performClick();
		tapDialog(R.id.tv_close);
		awaitToast("解约成功");
		assertFalse(user.wxSigned);
		StandIn.await(() -> !sw(main, R.id.sw_wx).isChecked());

		// With WeChat now unsigned, a second tap is expected to change nothing; settle drains
		// pending work before the switch and the not-opened label are checked.
		main.findViewById(R.id.fl_switch_wx).performClick();
		StandIn.settle();
		assertFalse(user.wxSigned);
		assertFalse(sw(main, R.id.sw_wx).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_open_wx).getVisibility());
	}

	@Test
	public void theWechatNotOpenedLabelTappedFirstAsksToSignWechat() {
		MainActivity main = freePayment("13900003503");
		StandIn.settle();
		// Tapping the not-opened label must go down the WeChat signing path, so the
		// unsupported-method toast must never appear.
		main.findViewById(R.id.tv_no_open_wx).performClick();
		StandIn.settle();
		assertFalse(ShadowToast.showedToast("不支持的支付方式"));
	}

	@Test
	public void balanceFreePayWithoutAPasswordSetsOneBySmsThenSignsAndUnsigns() {
		MainActivity main = freePayment("13900003502");
		State.User user = StandIn.SERVER.state().userByPhone("13900003502");
		// Waits for the balance row's not-opened label so the tap lands on a loaded screen.
		StandIn.await(() -> main.findViewById(R.id.tv_no_open_yue).getVisibility() == View.VISIBLE);
		StandIn.settle();
		main.findViewById(R.id.fl_switch_yue).performClick();
		// With no balance password, the switch opens a prompt instead of signing; its text is read
		// straight after the click, with no wait.
		assertEquals("需先设置密码后才可开通", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		tapDialog(R.id.tv_pos);
		StandIn.await(() -> shown(main) instanceof BalancePwdSettingFirstFragment);
		main.findViewById(R.id.tv_send_msg).performClick();
		// The code typed in is the one the server recorded as last sent to this phone, so it is
		// the value the server will accept.
		StandIn.await(() -> StandIn.SERVER.lastSmsCode("13900003502") != null);
		((EditText) main.findViewById(R.id.et_cms)).setText(StandIn.SERVER.lastSmsCode("13900003502"));
		main.findViewById(R.id.tv_next).performClick();
		StandIn.await(() -> shown(main) instanceof BalancePwdSettingSecondFragment);
		((EditText) main.findViewById(R.id.et_pwd)).setText("135790");
		((EditText) main.findViewById(R.id.et_pwd_same)).setText("135790");
		// Confirming a matching pair both stores the password and signs balance free-pay, then
		// returns to FreePaymentFragment.
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("余额免密签约成功");
		assertEquals("135790", user.balancePwd);
		assertTrue(user.freePay);
		assertTrue(shown(main) instanceof FreePaymentFragment);
		StandIn.await(() -> sw(main, R.id.sw_yue).isChecked());

		main.findViewById(R.id.fl_switch_yue).performClick();
		tapDialog(R.id.tv_close);
		awaitToast("余额免密解约成功");
		assertFalse(user.freePay);
		StandIn.await(() -> !sw(main, R.id.sw_yue).isChecked());

		// Once a password exists, signing again asks for it in a PayPsdInputView dialog; setting
		// the full password there is enough to submit, with no button tap.
		main.findViewById(R.id.fl_switch_yue).performClick();
		((PayPsdInputView) ShadowDialog.getLatestDialog().findViewById(R.id.input_view)).setText("135790");
		awaitToast("余额免密签约成功");
		assertTrue(user.freePay);
	}
}
