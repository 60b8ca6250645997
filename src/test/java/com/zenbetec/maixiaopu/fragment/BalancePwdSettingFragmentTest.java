/*
 * Walks the balance-password screens from Settings against the StandIn server. pwdRow logs in,
 * goes from the person tab to SettingFragment, and opens the balance-password row. For a user with
 * no password that row leads to BalancePwdSettingFirstFragment; for a user who has one it leads to
 * ModifyPwdFragment. Setting a password needs an SMS code, which the test reads back from the
 * server with lastSmsCode; the second fragment then takes the password twice. Each refusal is a
 * toast awaited by its text, and the tests end by checking the user's balancePwd in server state.
 */
package com.zenbetec.maixiaopu.fragment;

import android.widget.EditText;
import android.widget.TextView;

import com.zenbetec.maixiaopu.AgainstStandIn;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.StandIn;
import com.zenbetec.maixiaopu.activity.MainActivity;

import org.junit.Test;

import standin.server.State;

import static com.zenbetec.maixiaopu.fragment.RechargeFragmentTest.nextTap;
import static com.zenbetec.maixiaopu.StandIn.awaitToast;
import static com.zenbetec.maixiaopu.StandIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Setting the balance password by SMS, from Settings, and changing it. */
public class BalancePwdSettingFragmentTest extends AgainstStandIn {

	/** Settings' balance-password row, once its state (180) has arrived. */
	static MainActivity pwdRow(String phone, Class<?> opens) {
		// Login comes before StandIn.main so the activity starts logged in.
		StandIn.login(phone);
		MainActivity main = StandIn.main();
		main.findViewById(R.id.ll_person).performClick();
		StandIn.await(() -> shown(main) instanceof PersonFragment);
		main.findViewById(R.id.rl_setting).performClick();
		StandIn.await(() -> shown(main) instanceof SettingFragment);
		StandIn.settle();
		main.findViewById(R.id.rl_balance_pwd_setting).performClick();
		StandIn.await(() -> opens.isInstance(shown(main)));
		return main;
	}

	static void type(MainActivity main, int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	/**
	 * Clicks send, polls until the server has recorded a code for this phone, then returns that
	 * code as the user would read it.
	 */
	static String smsCode(MainActivity main, String phone) {
		main.findViewById(R.id.tv_send_msg).performClick();
		StandIn.await(() -> StandIn.SERVER.lastSmsCode(phone) != null);
		return StandIn.SERVER.lastSmsCode(phone);
	}

	@Test
	public void settingsSetsTheFirstPasswordWithTheSmsCode() {
		MainActivity main = pwdRow("13900003601", BalancePwdSettingFirstFragment.class);
		// Keeps the server's user record; its balancePwd is checked after the flow.
		State.User user = StandIn.SERVER.state().userByPhone("13900003601");
		// The notice masks the middle four digits of the phone number.
		StandIn.await(() -> ((TextView) main.findViewById(R.id.tv_notice)).getText().toString().equals("请输入139****3601收到的短信验证码"));
		type(main, R.id.et_cms, smsCode(main, "13900003601"));
		main.findViewById(R.id.tv_next).performClick();
		StandIn.await(() -> shown(main) instanceof BalancePwdSettingSecondFragment);
		type(main, R.id.et_pwd, "246810");
		type(main, R.id.et_pwd_same, "246810");
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("设置成功");
		StandIn.await(() -> shown(main) instanceof SettingFragment);
		// The server holds the password exactly as typed.
		assertEquals("246810", user.balancePwd);
	}

	@Test
	public void aMissingShortOrWrongCodeAndABadPasswordAreRefused() {
		MainActivity main = pwdRow("13900003602", BalancePwdSettingFirstFragment.class);
		State.User user = StandIn.SERVER.state().userByPhone("13900003602");
		main.findViewById(R.id.tv_next).performClick();
		awaitToast("请输入验证码");
		String code = smsCode(main, "13900003602");
		type(main, R.id.et_cms, "12");
		// nextTap from RechargeFragmentTest precedes each repeated tap on the same button.
		nextTap();
		main.findViewById(R.id.tv_next).performClick();
		// A two-digit code gets the malformed-code toast, which differs from the wrong-code toast
		// that follows.
		awaitToast("验证码输入有误");
		// Picks a four-digit code sure to differ from the one sent: 0000, or 1111 when 0000 is the
		// sent code.
		type(main, R.id.et_cms, code.equals("0000") ? "1111" : "0000");
		nextTap();
		main.findViewById(R.id.tv_next).performClick();
		awaitToast("验证码错误");
		// A wrong code keeps the first screen up.
		assertEquals(BalancePwdSettingFirstFragment.class, shown(main).getClass());

		type(main, R.id.et_cms, code);
		nextTap();
		main.findViewById(R.id.tv_next).performClick();
		StandIn.await(() -> shown(main) instanceof BalancePwdSettingSecondFragment);
		type(main, R.id.et_pwd, "24681");
		type(main, R.id.et_pwd_same, "24681");
		main.findViewById(R.id.tv_confirm).performClick();
		// Five digits fail the six-digit rule.
		awaitToast("请输入6位数字密码");
		type(main, R.id.et_pwd, "246810");
		type(main, R.id.et_pwd_same, "246811");
		nextTap();
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("密码输入不一致");
		// settle lets any request still under way finish, so the null check sees the final state:
		// no refused attempt stored a password.
		StandIn.settle();
		assertNull(user.balancePwd);
	}

	@Test
	public void settingsChangesThePasswordAfterTheOldOne() {
		// login returns the server's user record, so the old password is set on it before the
		// screen fetches its state.
		StandIn.login("13900003701").balancePwd = "246810";
		MainActivity main = pwdRow("13900003701", ModifyPwdFragment.class);
		type(main, R.id.et_pwd_old, "246810");
		type(main, R.id.et_pwd_new, "135790");
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("修改成功");
		StandIn.await(() -> shown(main) instanceof SettingFragment);
		// Reads the user back from server state to see the stored change.
		assertEquals("135790", StandIn.SERVER.state().userByPhone("13900003701").balancePwd);
	}

	@Test
	public void aMissingLongUnchangedOrShortPasswordOrAWrongOldOneIsRefused() {
		State.User user = StandIn.login("13900003702");
		user.balancePwd = "246810";
		MainActivity main = pwdRow("13900003702", ModifyPwdFragment.class);
		// Fields are refused in this order: old password missing, new missing, seven digits, then
		// new equal to old.
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("请输入旧密码");
		type(main, R.id.et_pwd_old, "246810");
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("请输入新密码");
		type(main, R.id.et_pwd_new, "1357901");
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("请输入6位数字密码");
		type(main, R.id.et_pwd_new, "246810");
		main.findViewById(R.id.tv_confirm).performClick();
		awaitToast("新密码与旧密码相同");
		// a short one is refused before the old password goes to the server
		type(main, R.id.et_pwd_new, "13579");
		main.findViewById(R.id.tv_confirm).performClick();
		StandIn.settle();
		// pwdCheckedAt staying 0 shows the server never checked the old password.
		assertEquals(0, user.pwdCheckedAt);
		type(main, R.id.et_pwd_old, "111111");
		type(main, R.id.et_pwd_new, "135790");
		main.findViewById(R.id.tv_confirm).performClick();
		// A wrong old password with a valid new one reaches the server and is refused there; the
		// stored password and the screen both stay.
		awaitToast("支付密码错误");
		assertEquals("246810", user.balancePwd);
		assertEquals(ModifyPwdFragment.class, shown(main).getClass());
	}
}
