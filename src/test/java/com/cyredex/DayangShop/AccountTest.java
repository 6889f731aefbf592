/*
 * Drives the account screens under Robolectric against the shop held in server.shop. Each test
 * starts an activity, types into its fields and clicks its buttons. It then checks the toast
 * shown, the member records in server.shop.members, the user saved in the shared preferences and
 * the broadcasts the app sent. Refusals that the screen decides itself are read right after the
 * click, while answers from the server are awaited. The helpers read their state fresh on each
 * call, so they see whatever the screens wrote after the last click.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.elriza.cang.BindingActivity;
import com.elriza.cang.ChangePWActivity;
import com.elriza.cang.ForgetActivity;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.MyUser;
import com.elriza.login.LoginActivity;
import com.elriza.login.TabRegistActivity;
import com.elriza.personalcenter.PersonalcenterActivity;
import com.elriza.personalcenter.PersonalcenterSettingActivity;
import com.elriza.tab.GerenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import stubs.server.Shop;

/** Register, log in, passwords, phone binding, log out. */
public class AccountTest extends ShopTest {
	/**
	 * An 11-digit number that passes the screens' phone format check, unlike 12345678901 in
	 * registerByPhoneWithSmsCode. It keys the SMS code lookups and the binding.
	 */
	private static final String PHONE = "13800138000";

	/**
	 * Replaces the field's whole text. The cast throws ClassCastException if the id does not
	 * belong to an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Builds a new MySharedPreferences reader on every call, so each assertion sees the user the
	 * app saved last rather than a copy taken earlier.
	 */
	private static MyUser prefs() {
		return new MySharedPreferences(RuntimeEnvironment.getApplication()).getUser();
	}

	/**
	 * True if any broadcast with this action was sent since the test began. The recorded list is
	 * only scanned, never emptied, so one broadcast can satisfy several checks.
	 */
	private static boolean sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the button with this text in the dialog shown last. */
	private static void clickDialog(String label) {
		// findViewsWithText matches views whose text contains the label, ignoring case, and the
		// first match is clicked. With no match, get(0) throws IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The activity of a TabRegistActivity tab, started as the tab host would. */
	private static Activity registerTab(String tag) {
		// The tab host gives each tab an Intent rather than a running activity. So the content
		// Intent of the tab with this tag is read back, and the class it names is started with it.
		TabRegistActivity tabs = start(TabRegistActivity.class, new Intent());
		TabHost host = tabs.getTabHost();
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		try {
			// The component's class name is loaded reflectively. A missing class becomes an
			// AssertionError, so callers need no throws clause.
			return start(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void registerByUserName() {
		// tab1 holds the user-name form. Each invalid submission below is refused on the screen
		// before any request, in this order: account length, password length, letter first,
		// matching repeat.
		Activity reg = registerTab("tab1");
		click(reg, R.id.phone_regist_notarize);
		assertEquals("帐号长度必须大于4小于20", ShadowToast.getTextOfLatestToast());
		// newbuyer has 8 characters, which is inside the allowed range, so the next refusal is
		// about the password.
		type(reg, R.id.phone_regist_num, "newbuyer");
		// abc1 has 4 characters, and 4 itself is refused.
		type(reg, R.id.phone_regist_psw, "abc1");
		click(reg, R.id.phone_regist_notarize);
		assertEquals("密码长度必须大于4小于20", ShadowToast.getTextOfLatestToast());
		// Long enough, but it starts with a digit.
		type(reg, R.id.phone_regist_psw, "12345678");
		click(reg, R.id.phone_regist_notarize);
		assertEquals("密码应以英文开头！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_regist_psw, "abc12345");
		type(reg, R.id.phone_regist_ispsw, "abc12346");
		click(reg, R.id.phone_regist_notarize);
		assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// No member exists, so none of the refused submissions reached the server.
		assertTrue(server.shop.members.isEmpty());

		type(reg, R.id.phone_regist_ispsw, "abc12345");
		click(reg, R.id.phone_regist_notarize);
		waitForToast("注册成功,请登录");
		assertTrue(reg.isFinishing());
		assertEquals(Shop.md5("abc12345"), server.shop.members.get("newbuyer").passwordMd5);
		assertEquals("", prefs().getUser()); // registering does not log in

		Activity again = registerTab("tab1"); // the name is taken: the server's refusal is shown
		// The name is now taken, so this second attempt must stay on the screen and show the
		// server's message.
		registerNewbuyer(again);
		waitForToast("该用户名已被注册");
		assertFalse(again.isFinishing());
		assertFalse(ShadowToast.showedToast("注册失败")); // the server's own words only
	}

	/** Fills the registration form with a valid new member and submits it. */
	private void registerNewbuyer(Activity reg) {
		type(reg, R.id.phone_regist_num, "newbuyer");
		type(reg, R.id.phone_regist_psw, "abc12345");
		type(reg, R.id.phone_regist_ispsw, "abc12345");
		click(reg, R.id.phone_regist_notarize);
	}

	@Test
	public void registerSucceedsWhenTheServersSuccessCarriesNoMemberObject() {
		// Replaces the reply to member!reg with a success that carries only a message. The screen
		// must therefore finish on the success status alone.
		server.answer("member!reg", "{\"status\":\"success\",\"message\":\"注册成功\"}");
		Activity reg = registerTab("tab1");
		registerNewbuyer(reg);
		waitForToast("注册成功,请登录");
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerByPhoneWithSmsCode() {
		// tab0 is the phone form. Its send-code button checks that the number is present, then its
		// format, and only then asks the server for a code.
		Activity reg = registerTab("tab0");
		click(reg, R.id.phone_timeee);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_num, "12345678901");
		click(reg, R.id.phone_timeee);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_num, PHONE);
		click(reg, R.id.phone_timeee);
		waitForToast("验证码正在发送");
		// The code the shop issued for this number, kept for the correct attempt below.
		String code = server.shop.lastSmsCode(PHONE);

		click(reg, R.id.phone_notarize);
		assertEquals("密码不能不空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_pwd, "abc1");
		click(reg, R.id.phone_notarize);
		assertEquals("密码长度必须大于4小于20", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_pwd, "abc12345");
		type(reg, R.id.phone_ispwd, "abc1234");
		click(reg, R.id.phone_notarize);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_ispwd, "abc12345");
		// Picks a code that is sure to differ from the issued one: 111111 when the real code is
		// 000000, and 000000 otherwise.
		type(reg, R.id.phone_Mobilepwd, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.phone_notarize);
		waitForToast("验证码错误");
		// The wrong code left no member behind.
		assertTrue(server.shop.members.isEmpty());

		type(reg, R.id.phone_Mobilepwd, code);
		click(reg, R.id.phone_notarize);
		waitForToast("注册成功，请登录");
		assertTrue(reg.isFinishing());
		// A phone registration keys the member by the number itself.
		Shop.Member m = server.shop.members.get(PHONE);
		assertEquals(PHONE, m.mobile);
		assertEquals(Shop.md5("abc12345"), m.passwordMd5);
	}

	@Test
	public void logInToTheShop() {
		server.shop.addMember("buyer01", "abc12345");
		PersonalcenterActivity centre = start(PersonalcenterActivity.class, new Intent());
		click(centre, R.id.personalcenter_loginRegist);
		// The centre opens the login screen for a result. Its Intent is reused for every login
		// screen below, so each one behaves like the one the centre started.
		Intent toLogin = shadowOf(centre).getNextStartedActivityForResult().intent;

		// The first screen is clicked with both fields empty.
		click(start(LoginRegisterActivity.class, toLogin), R.id.loginregister_loginn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		LoginRegisterActivity wrong = start(LoginRegisterActivity.class, toLogin); // (a fresh screen: clicks within 1.5 s count once)
		type(wrong, R.id.loginregister_editText_username, "buyer01");
		type(wrong, R.id.loginregister_editText_pwd, "abc99999");
		click(wrong, R.id.loginregister_loginn);
		waitForToast("用户名或密码错误");
		assertFalse(wrong.isFinishing());
		// A refused login stores no user.
		assertEquals("", prefs().getUser());

		LoginRegisterActivity login = start(LoginRegisterActivity.class, toLogin);
		type(login, R.id.loginregister_editText_username, "buyer01");
		type(login, R.id.loginregister_editText_pwd, "abc12345");
		click(login, R.id.loginregister_loginn);
		waitForToast("登录成功");
		assertEquals("buyer01", prefs().getUser());
		assertEquals("abc12345", prefs().getPwd());
		// The stored id is the member's own. iscom stays false because this member's flag was not
		// set, unlike in logInToTheDistributionClient.
		assertEquals(server.shop.members.get("buyer01").id, prefs().getId());
		assertEquals("false", prefs().getIscom());
		// Login is announced with shop_login_car, the broadcast the cart tab reloads on. The
		// screen also hands RESULT_OK back to the centre before closing.
		assertTrue(sent("shop_login_car"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		waitFor(() -> text(centre, R.id.personalcenter_username).equals("buyer01")); // told by refurbishGeren
		assertEquals(View.VISIBLE, centre.findViewById(R.id.personalcenter_linlayout_alreadylogin).getVisibility());
	}

	/** Also shows that member!login takes the salted password and distribution!list the "LoginKey" token. */
	@Test
	public void logInToTheDistributionClient() {
		// Marks the member as a distribution account. The login stores this flag as the string
		// true.
		server.shop.addMember("fenxiao01", "abc12345").iscom = true;
		LoginActivity login = start(LoginActivity.class, new Intent());
		assertNull(ShadowToast.getTextOfLatestToast()); // nothing is asked before the click
		click(login, R.id.login_phone);
		assertEquals("请输入账户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_usernameEdt, "fenxiao01");
		click(login, R.id.login_phone);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// System.out is swapped for a buffer to catch what the app prints while logging in.
		// Autoflush makes each println reach printed at once.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			type(login, R.id.login_passwordEdt, "abc12345");
			click(login, R.id.login_phone);
			waitForToast("登录成功");
			// A successful login is not enough here: the test also waits for the marker the screen
			// prints together with the list reply.
			waitFor(() -> printed.toString().contains("我是验证登陆"));
		} finally {
			// Restored in finally, so a failed wait does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("用户名或密码错误")); // no empty login reached the server
		// The greedy (?s).* makes the pattern find the last marker and keep the text from the
		// start of its line up to the marker. For example, {"status":...}我是验证登陆 yields the JSON.
		// With no match the whole output is kept and shows up as the assertion message.
		String list = printed.toString().replaceAll("(?s).*\n([^\n]*)我是验证登陆.*", "$1"); // only printed by the screen
		assertTrue(list, list.startsWith("{\"status\":\"success\",\"message\":[{"));
		assertEquals("fenxiao01", prefs().getUser());
		assertEquals("true", prefs().getIscom());
		assertTrue(sent("login_triumph"));
		assertTrue(sent("mystore_id"));
		// The distribution login screen stays open after a successful login.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordBySmsCode() {
		// The mobile is set directly, so looking up a forgotten password by this number finds
		// buyer01.
		server.shop.addMember("buyer01", "abc12345").mobile = PHONE;
		ForgetActivity forget = start(ForgetActivity.class, new Intent());
		// A number bound to no member is refused by the server, so this toast is awaited rather
		// than read at once.
		type(forget, R.id.forget_phone, "13900139000");
		click(forget, R.id.forget_time);
		waitForToast("该手机号未绑定任何账号");
		type(forget, R.id.forget_phone, PHONE);
		click(forget, R.id.forget_time);
		waitForToast("验证码正在发送");
		// The code has been sent but the password fields are empty, so the screen refuses locally.
		click(forget, R.id.forget_confirm);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.forget_yanzhengma, server.shop.lastSmsCode(PHONE));
		type(forget, R.id.forget_password, "new12345");
		type(forget, R.id.forget_re_password, "new12345");
		click(forget, R.id.forget_confirm);
		waitForToast("修改成功");
		assertTrue(forget.isFinishing());
		assertEquals(Shop.md5("new12345"), server.shop.members.get("buyer01").passwordMd5);
	}

	@Test
	public void changePasswordLogsOut() {
		loggedIn("buyer01", "abc12345");
		// The personal centre is started first, so it is already running to hear quitloginn when
		// the change succeeds.
		PersonalcenterActivity centre = start(PersonalcenterActivity.class, new Intent());
		UpdatePwdActivity update = start(UpdatePwdActivity.class, new Intent());
		click(update, R.id.upconfirm_update);
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		type(update, R.id.update_oldpassword, "abc99999");
		// new1 has 4 characters. It is refused before the old password is ever checked against the
		// server.
		type(update, R.id.update_password, "new1");
		type(update, R.id.update_newpassword, "new1");
		click(update, R.id.upconfirm_update);
		assertEquals("密码长度必须大于4小于20", ShadowToast.getTextOfLatestToast());
		type(update, R.id.update_password, "new12345");
		type(update, R.id.update_newpassword, "new12345");
		click(update, R.id.upconfirm_update);
		// The old password is checked by the server, so its refusal arrives later than the local
		// checks do.
		waitForToast("原密码错误");

		type(update, R.id.update_oldpassword, "abc12345");
		click(update, R.id.upconfirm_update);
		waitForToast("修改成功,请重新登陆");
		assertTrue(update.isFinishing());
		assertEquals(Shop.md5("new12345"), server.shop.members.get("buyer01").passwordMd5);
		waitFor(() -> prefs().getUser().isEmpty()); // the personal centre hears quitloginn and logs out
		assertEquals(View.VISIBLE, centre.findViewById(R.id.personalcenter_linlayout_notlogin).getVisibility());
	}

	@Test
	public void changePasswordOnTheUnstartedScreen() {
		loggedIn("buyer01", "abc12345");
		// ChangePWActivity reuses the phone_regist_num ids for its new password field and its
		// repeat.
		ChangePWActivity change = start(ChangePWActivity.class, new Intent());
		type(change, R.id.chang_old, "abc12345");
		type(change, R.id.phone_regist_num, "new12345");
		type(change, R.id.phone_regist_num_pwd, "new12345");
		click(change, R.id.change_regist);
		waitForToast("密码修改成功，请重新登录");
		assertTrue(change.isFinishing());
		// This screen announces the change with over_triumph, and the server now holds the new
		// hash.
		assertTrue(sent("over_triumph"));
		assertEquals(Shop.md5("new12345"), server.shop.members.get("buyer01").passwordMd5);
	}

	@Test
	public void checkAndBindAPhone() {
		loggedIn("buyer01", "abc12345");
		// Another member already owns 13900139000, so asking for a code to that number is refused.
		server.shop.addMember("other01", "abc12345").mobile = "13900139000";
		BindingActivity bind = start(BindingActivity.class, new Intent());
		// The screen asks the server for the binding state when it starts, and shows 未绑定 while the
		// member has no number.
		waitFor(() -> text(bind, R.id.binding_isbinding).equals("未绑定"));
		type(bind, R.id.binding_phone, "13900139000");
		click(bind, R.id.binding_time);
		waitForToast("该手机号已被其他账号绑定");
		type(bind, R.id.binding_phone, PHONE);
		click(bind, R.id.binding_time);
		waitForToast("验证码正在发送");
		type(bind, R.id.binding_regist_num, server.shop.lastSmsCode(PHONE));
		click(bind, R.id.binding_regist);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());
		assertEquals(PHONE, server.shop.members.get("buyer01").mobile);

		// A fresh screen reads the binding back from the server and shows the bound number.
		BindingActivity again = start(BindingActivity.class, new Intent());
		waitFor(() -> text(again, R.id.binding_isbinding).equals(PHONE));
	}

	@Test
	public void logOutInTheSettings() {
		// Started before any login, the settings screen hides its logout entry.
		PersonalcenterSettingActivity guest = start(PersonalcenterSettingActivity.class, new Intent());
		assertEquals(View.GONE, guest.findViewById(R.id.setting_quitlogin).getVisibility());
		loggedIn("buyer01", "abc12345");
		PersonalcenterSettingActivity settings = start(PersonalcenterSettingActivity.class, new Intent());
		click(settings, R.id.setting_quitlogin);
		// Answering 否 closes the dialog and keeps the stored user.
		clickDialog("否");
		assertEquals("buyer01", prefs().getUser());
		click(settings, R.id.setting_quitlogin);
		clickDialog("是");
		assertEquals("", prefs().getUser());
		assertEquals("", prefs().getPwd());
		// Logging out clears the user and the password. It then tells the personal screen with
		// refurbishGeren and the tabs with esc_username_pwd.
		assertTrue(sent("refurbishGeren"));
		assertTrue(sent("esc_username_pwd"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logOutOnTheOldPersonalScreen() {
		loggedIn("buyer01", "abc12345");
		GerenActivity geren = start(GerenActivity.class, new Intent());
		// GerenActivity shows the stored user name once it has loaded, so the logout starts from a
		// logged-in screen.
		waitFor(() -> text(geren, R.id.geren_phone_text).equals("buyer01"));
		click(geren, R.id.geren_tuichu);
		clickDialog("是");
		assertEquals("", prefs().getUser());
		assertTrue(sent("esc_username_pwd"));
		assertTrue(geren.findViewById(R.id.login_phones).isShown()); // back to its login form
	}
}
