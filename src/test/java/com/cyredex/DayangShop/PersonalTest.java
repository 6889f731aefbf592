/*
 * Tests the personal centre and the screens reached from it: sign-in, points, profile, favourites,
 * feedback, settings and the address book. lily() logs a member in and returns the server's own
 * Member record. Tests change that record to set up data and read it back to check what the app
 * saved. The helpers seed orders and addresses into the server, wait on asynchronous loads with
 * waitFor, and count broadcast receivers through hearing(). Those counts check that a screen
 * registers once however often it is resumed and unregisters when it is destroyed.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.elriza.cang.BindingActivity;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.AddressCity;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.login.LoginActivity;
import com.elriza.orderform.OrderFragmentActivity;
import com.elriza.personalcenter.AboutActivity;
import com.elriza.personalcenter.PersonalcenterActivity;
import com.elriza.personalcenter.PersonalcenterSettingActivity;
import com.elriza.tab.AddressManageActivity;
import com.elriza.tab.AddressUpdateActivity;
import com.elriza.tab.GerenziliaoActivity;
import com.elriza.tab.UploadingMessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.Shop;

/** Personal centre, sign-in, points, profile, favourites, feedback, coupon card, settings and addresses. */
public class PersonalTest extends ShopTest {

	/** A logged-in member "lily" (password abc123) as the server keeps her. */
	private Shop.Member lily() {
		// Logs in first, then hands back the server's live record, so later changes to points,
		// profile or favourites are what the server answers with.
		loggedIn("lily", "abc123");
		return server.shop.members.get("lily");
	}

	private Shop.Order order(String paymentStatus, String shippingStatus) {
		Shop.Order o = new Shop.Order();
		// Ids run o0, o1 and so on. Only the owner and the two statuses are set, which is all the
		// centre's badge counts read.
		o.id = "o" + server.shop.orders.size();
		o.username = "lily";
		o.paymentStatus = paymentStatus;
		o.shippingStatus = shippingStatus;
		server.shop.orders.add(o);
		return o;
	}

	private static Shop.Address address(Shop.Member m, String id, String name, String areaPath, boolean isDefault) {
		Shop.Address a = new Shop.Address();
		a.id = id;
		a.name = name;
		a.mobile = "13800000000";
		a.areaPath = areaPath;
		// The street text is the name followed by a fixed suffix, which the list and form
		// assertions later expect back verbatim.
		a.address = name + "路1号";
		a.idnumber = "";
		a.isDefault = isDefault;
		m.addresses.add(a);
		return a;
	}

	/** Waits until the list shows this many rows. */
	private static void waitForRows(final AdapterView<?> list, final int rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An adapter is required as well as the count, so waiting for 0 rows ends only
				// once the empty list has actually been loaded, not before any adapter exists.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/** A row as the list's own adapter builds it. */
	private static View row(ListView list, int position) {
		// convertView is null, so every call inflates a new row from the list's adapter instead of
		// reusing one.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the button with this label on the dialog shown last. */
	private static void clickDialogButton(String label) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// If no view on the latest dialog carries the label, get(0) throws and the test fails at
		// this point.
		found.get(0).performClick();
	}

	private static int drawableOf(ImageView view) {
		// Compares drawables by the resource id they were created from, so the asserts can name
		// R.drawable values directly.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void waitForFinish(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static PersonalcenterActivity centre() {
		final PersonalcenterActivity centre = start(PersonalcenterActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The username appears only after the member's data has come back from the server.
				// Logged-out tests start the centre directly instead.
				return text(centre, R.id.personalcenter_username).equals("lily");
			}
		});
		return centre;
	}

	@Test
	public void centreShowsRankAndOrderBadgesAndOpensEachOrderList() {
		// With 120 points the centre must show the rank asserted below. With 600 points the
		// account hub shows a different rank.
		lily().point = 120;
		order("unpaid", "unshipped");
		order("unpaid", "unshipped");
		order("paid", "unshipped");
		order("paid", "shipped");
		PersonalcenterActivity centre = centre();
		assertEquals("银牌会员", text(centre, R.id.personalcenter_grade));
		// Two unpaid orders give 2. The paid unshipped order and the paid shipped order each give
		// 1 on their own badge.
		assertEquals("2", text(centre, R.id.personalcenter_waitPay_quantity));
		assertEquals("1", text(centre, R.id.personalcenter_waitShippedd_quantity));
		assertEquals("1", text(centre, R.id.personalcenter_waitReceive_quantity));
		int[] buttons = { R.id.personalcenter_waitPay, R.id.personalcenter_waitShippedd, R.id.personalcenter_waitReceive,
				R.id.personalcenter_waitDelivery };
		// types[i] is the type extra that buttons[i] must send. OrdersTest opens the unpaid page
		// with aa and the completed page with dd.
		String[] types = { "aa", "bb", "cc", "dd" };
		for (int i = 0; i < buttons.length; i++) {
			centre.findViewById(buttons[i]).performClick();
			Intent list = started(centre);
			assertEquals(OrderFragmentActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(types[i], list.getStringExtra("type"));
		}
	}

	@Test
	public void centreLoggedOutAsksToLogInForMemberJobs() {
		PersonalcenterActivity centre = start(PersonalcenterActivity.class, new Intent());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.personalcenter_linlayout_notlogin).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.personalcenter_linlayout_alreadylogin).getVisibility());
		for (int id : new int[] { R.id.personalcenter_waitPay, R.id.personalcenter_qiandao, R.id.personalcenter_collect,
				R.id.personalcenter_integrate, R.id.personalcenter_gerenzilaioo, R.id.personalcenter_feedback }) {
			// Cleared on every pass, so the toast checked below must come from this click, and
			// started(centre) being null shows nothing was launched.
			ShadowToast.reset();
			centre.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertNull(started(centre));
		}
	}

	/** How many registered receivers hear this action. */
	private static int hearing(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	@Test
	public void centreHearsLogoutWhilePausedOnceHoweverOftenResumedAndLetsGoWhenDestroyed() {
		lily();
		ActivityController<PersonalcenterActivity> screen = Robolectric.buildActivity(PersonalcenterActivity.class).setup();
		// Five lifecycle steps end paused. The counts of one show that receivers are registered
		// once, not once per resume, and that they stay registered while paused.
		screen.pause().resume().pause().resume().pause(); // e.g. the password screen on top
		assertEquals(1, hearing("quitloginn"));
		assertEquals(1, hearing("refurbishGeren"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("quitloginn"));
		// Runs the main looper so that the sent broadcast is delivered before the stored user is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", new MySharedPreferences(screen.get()).getUser().getUser());
		screen.stop().destroy();
		// After destroy neither action has any receiver left.
		assertEquals(0, hearing("quitloginn") + hearing("refurbishGeren"));
	}

	@Test
	public void centreLeavesOnlyOnASecondBackPressNotOnOtherKeys() {
		PersonalcenterActivity centre = start(PersonalcenterActivity.class, new Intent());
		Activity other = start(LoginActivity.class, new Intent()); // kept by AppManager
		// A key other than back must not start the exit, so the other activity keeps running.
		centre.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(other.isFinishing());
		// The main looper's clock is moved four seconds on before the back presses, so the pair
		// that follows is checked on its own.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(other.isFinishing());
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	@Test
	public void signInOnceADay() {
		Shop.Member lily = lily();
		PersonalcenterActivity centre = centre();
		ImageView sign = (ImageView) centre.findViewById(R.id.personalcenter_qiandao);
		assertEquals(R.drawable.qiandao, drawableOf(sign));
		sign.performClick();
		// The first click goes to the server. The toast waited for confirms its answer, and the
		// record's points go from 0 to 5.
		waitForToast("签到成功，获得5积分");
		assertEquals(5, lily.point);
		assertEquals(R.drawable.qiandaoyi, drawableOf(sign));
		sign.performClick();
		assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
		// The next visit shows the day as signed and refuses again.
		centre = centre();
		sign = (ImageView) centre.findViewById(R.id.personalcenter_qiandao);
		assertEquals(R.drawable.qiandaoyi, drawableOf(sign));
		ShadowToast.reset();
		sign.performClick();
		assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
		assertEquals(5, lily.point);
	}

	@Test
	public void pointsShowTheMembersPoints() {
		lily().point = 35;
		PersonalcenterActivity centre = centre();
		centre.findViewById(R.id.personalcenter_integrate).performClick();
		final IntegrateActivity points = start(IntegrateActivity.class, started(centre));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(points, R.id.integrate_jifentextview).equals("我的积分: 35");
			}
		});
	}

	@Test
	public void accountHubShowsTheMemberAndOpensItsScreens() {
		lily().point = 600;
		PersonalcenterActivity centre = centre();
		centre.findViewById(R.id.personalcenter_gerenzilaioo).performClick();
		final GerenziliaoActivity hub = start(GerenziliaoActivity.class, started(centre));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(hub, R.id.add_myname).equals("lily");
			}
		});
		assertEquals("金牌会员", text(hub, R.id.add_myvip));
		hub.findViewById(R.id.shop_geren).performClick();
		assertEquals(UploadingMessageActivity.class.getName(), started(hub).getComponent().getClassName());
		hub.findViewById(R.id.uupdate_pwd).performClick();
		assertEquals(UpdatePwdActivity.class.getName(), started(hub).getComponent().getClassName());
		hub.findViewById(R.id.shop_binding_phone).performClick();
		// The member has no bound mobile, so the hub shows a toast and then opens the binding
		// screen.
		waitForToast("未绑定手机号,请绑定");
		assertEquals(BindingActivity.class.getName(), started(hub).getComponent().getClassName());
		hub.findViewById(R.id.shop_address).performClick();
		assertEquals(AddressManageActivity.class.getName(), started(hub).getComponent().getClassName());
		// By the end of these clicks the hub is finishing.
		assertTrue(hub.isFinishing());
	}

	/** Also shows that the profile view's token is one the server accepts. */
	@Test
	public void profileViewShowsTheProfileAndOpensTheEditor() {
		Shop.Member lily = lily();
		lily.profile.put("nickname", "莉莉");
		lily.profile.put("realname", "王莉");
		lily.profile.put("email", "lily@example.com");
		lily.profile.put("mobile", "13900000000");
		lily.profile.put("age", "30");
		lily.profile.put("sex", "女");
		final UploadingMessageActivity view = start(UploadingMessageActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(view, R.id.up_idnumber).equals("lily");
			}
		});
		assertEquals("莉莉", text(view, R.id.up_nickname));
		assertEquals("王莉", text(view, R.id.up_myname));
		assertEquals("lily@example.com", text(view, R.id.up_mailbox));
		assertEquals("13900000000", text(view, R.id.up_phone));
		assertEquals("30", text(view, R.id.up_arg));
		assertEquals("女", text(view, R.id.up_sex));
		// The member's profile has no address yet, so the view shows the placeholder.
		assertEquals("--", text(view, R.id.up_address));
		view.findViewById(R.id.editor_data_button).performClick();
		assertEquals(EditorDataActivity.class.getName(), started(view).getComponent().getClassName());
		// The editor's broadcast after a save reloads the view.
		lily.profile.put("address", "北京市东城区");
		// The same action the editor sends after a save; the view must reload from the server and
		// pick up the new address.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RefreshUploadg"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(view, R.id.up_address).equals("北京市东城区");
			}
		});
		// Without an age the view must still fill in every field, so a missing key must not stop
		// the phone from being shown.
		lily.profile.remove("age"); // a member registered by phone sets no age
		final UploadingMessageActivity noAge = start(UploadingMessageActivity.class, new Intent());
		waitFor(() -> text(noAge, R.id.up_idnumber).equals("lily"));
		assertEquals("13900000000", text(noAge, R.id.up_phone));
	}

	@Test
	public void profileEditSavesOrShowsTheServersRefusal() {
		Shop.Member lily = lily();
		lily.profile.put("nickname", "莉莉");
		lily.profile.put("sex", "女");
		final EditorDataActivity edit = start(EditorDataActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.editordata_nickname).equals("莉莉");
			}
		});
		assertEquals("lily", text(edit, R.id.editordata_username));
		// The stored sex selects the matching radio button when the editor loads.
		assertTrue(((RadioButton) edit.findViewById(R.id.editordata_girl)).isChecked());
		((EditText) edit.findViewById(R.id.editordata_nickname)).setText("小莉");
		((EditText) edit.findViewById(R.id.editordata_email)).setText("lily.example.com");
		edit.findViewById(R.id.editordata_boy).performClick();
		edit.findViewById(R.id.editor_data_button).performClick();
		// The malformed email is refused: the editor stays open and the server's nickname is
		// unchanged.
		waitForToast("邮箱格式不正确");
		assertFalse(edit.isFinishing());
		assertEquals("莉莉", lily.profile.get("nickname"));
		((EditText) edit.findViewById(R.id.editordata_email)).setText("lily@example.com");
		edit.findViewById(R.id.editor_data_button).performClick();
		waitForToast("提交个人资料成功");
		assertTrue(edit.isFinishing());
		assertEquals("小莉", lily.profile.get("nickname"));
		assertEquals("lily@example.com", lily.profile.get("email"));
		assertEquals("男", lily.profile.get("sex"));
		// After a successful save the editor's last broadcast asks the profile view to reload.
		assertEquals("RefreshUploadg", lastBroadcast().getAction());
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Reads the newest broadcast the application has sent. With none sent, get(-1) throws.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void favouritesListOpenAndRemove() {
		Shop.Member lily = lily();
		lily.favourites.add("1003");
		server.shop.products.get("1003").keep = 1;
		PersonalcenterActivity centre = centre();
		centre.findViewById(R.id.personalcenter_collect).performClick();
		CollectionActivity favourites = start(CollectionActivity.class, started(centre));
		ListView list = (ListView) favourites.findViewById(R.id.listview_collection);
		waitForRows(list, 1);
		assertEquals(server.shop.products.get("1003").name, text(row(list, 0), R.id.collection_name));
		// A row click opens the product details for that product, passing its id as Details_key.
		list.performItemClick(row(list, 0), 0, 0);
		Intent details = started(favourites);
		assertEquals(ProductDetailsTwoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1003", details.getStringExtra("Details_key"));
		row(list, 0).findViewById(R.id.collection_delete).performClick();
		// Removal needs confirming in a dialog. The server's favourites must then be empty, the
		// list's count 0 and the empty hint visible.
		clickDialogButton("是");
		waitForToast("取消关注成功");
		assertTrue(lily.favourites.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.collection_visibi).getVisibility());
	}

	@Test
	public void feedbackIsSavedWithItsKindAndAnEmptyTextIsRefused() {
		lily();
		PersonalcenterActivity centre = centre();
		centre.findViewById(R.id.personalcenter_feedback).performClick();
		final FeedbackActivity feedback = start(FeedbackActivity.class, started(centre));
		feedback.findViewById(R.id.submit_feedback).performClick();
		// An empty text is refused locally, before any suggestion reaches the server.
		waitForToast("请输入反馈内容");
		assertTrue(server.shop.suggestions.isEmpty());
		Spinner kinds = (Spinner) feedback.findViewById(R.id.feedback_spinner);
		// The spinner's entries come from the R.array.spfeedback array resource.
		assertEquals(feedback.getResources().getStringArray(R.array.spfeedback).length, kinds.getAdapter().getCount());
		// The selected position is what reaches the server as the type, so position 2 is saved as
		// "2".
		kinds.setSelection(2);
		((EditText) feedback.findViewById(R.id.feedback_opinion)).setText("希望多上新品");
		((EditText) feedback.findViewById(R.id.feedback_mobile)).setText("13900000000");
		feedback.findViewById(R.id.submit_feedback).performClick();
		// The alert dialog appears only after the server's answer, so the saved suggestion can be
		// checked once it shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(1, server.shop.suggestions.size());
		assertEquals("2", server.shop.suggestions.get(0).get("type"));
		assertEquals("希望多上新品", server.shop.suggestions.get(0).get("content"));
		assertEquals("13900000000", server.shop.suggestions.get(0).get("mobile"));
		assertEquals("lily", server.shop.suggestions.get(0).get("username"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的意见已成功反馈。", shadowOf(done).getTitle().toString());
		// Confirming the dialog finishes the feedback screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish(feedback);
	}

	@Test
	public void couponCardSettingsAboutAndGuessYouLikeNeedNoLogin() {
		PersonalcenterActivity centre = start(PersonalcenterActivity.class, new Intent());
		centre.findViewById(R.id.personalcenter_preferentialCard).performClick();
		PreferentialCardActivity card = start(PreferentialCardActivity.class, started(centre));
		card.findViewById(R.id.preferentialCard_activation).performClick();
		assertEquals("暂不能用", ShadowToast.getTextOfLatestToast());

		centre.findViewById(R.id.personalcenter_setting).performClick();
		PersonalcenterSettingActivity settings = start(PersonalcenterSettingActivity.class, started(centre));
		// With no one logged in, the settings screen hides its logout entry.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_quitlogin).getVisibility());
		settings.findViewById(R.id.re_layout_about).performClick();
		AboutActivity about = start(AboutActivity.class, started(settings));
		assertTrue(text(about, R.id.about_version_code).startsWith("版本号：V"));

		centre.findViewById(R.id.personalcenter_guessLove).performClick();
		Intent guess = started(centre);
		assertEquals(CommodityListsActivity.class.getName(), guess.getComponent().getClassName());
		final CommodityListsActivity lists = start(CommodityListsActivity.class, guess);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(lists, R.id.commodity_listname).equals("热卖商品");
			}
		});
		// The first tab's intent is taken from the tab host spec tagged tab1, and its activity is
		// started directly.
		Intent firstTab = shadowOf(shadowOf(lists.getTabHost()).getSpecByTag("tab1")).getContentAsIntent();
		CommodityListsTimeActivity hot = start(CommodityListsTimeActivity.class, firstTab);
		final AdapterView<?> grid = ((PullToRefreshGridView) hot
				.findViewById(R.id.time_gridview)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertTrue(grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every product in the hot grid must be marked isHot on the server. The assertion
			// message is the product id.
			String id = ((MerchandiseInfo) grid.getAdapter().getItem(i)).getIdMerchandise();
			assertTrue(id, server.shop.products.get(id).isHot);
		}
	}

	@Test
	public void logoutFromSettingsLeavesTheCentreLoggedOut() {
		lily();
		PersonalcenterActivity centre = centre();
		centre.findViewById(R.id.personalcenter_setting).performClick();
		PersonalcenterSettingActivity settings = start(PersonalcenterSettingActivity.class, started(centre));
		settings.findViewById(R.id.setting_quitlogin).performClick();
		clickDialogButton("是");
		// The confirmed logout finishes settings and clears the stored user at once. The centre
		// switches to its logged-out layout only after the looper runs, which suggests it learns
		// of the logout by broadcast.
		assertTrue(settings.isFinishing());
		assertEquals("", new MySharedPreferences(settings).getUser().getUser());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.personalcenter_linlayout_notlogin).getVisibility());
	}

	@Test
	public void accountHubClosesOnLogoutWhilePausedAndLetsGoWhenDestroyed() {
		lily();
		ActivityController<GerenziliaoActivity> hub = Robolectric.buildActivity(GerenziliaoActivity.class).setup();
		// Ends paused, as under the password screen. The hub must still hear logout then, exactly
		// once, and finish.
		hub.pause().resume().pause().resume().pause(); // the password screen on top
		assertEquals(1, hearing("quitloginn"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("quitloginn"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.get().isFinishing());
		hub.stop().destroy();
		assertEquals(0, hearing("quitloginn"));
	}

	@Test
	public void profileViewReloadsOnceAfterAnEditWhilePausedAndLetsGoWhenDestroyed() {
		Shop.Member lily = lily();
		final ActivityController<UploadingMessageActivity> view = Robolectric.buildActivity(UploadingMessageActivity.class).setup();
		view.pause().resume().pause().resume().pause(); // the editor on top
		// A single receiver, however often the view was resumed.
		assertEquals(1, hearing("RefreshUploadg"));
		lily.profile.put("address", "北京市东城区");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RefreshUploadg"));
		waitFor(() -> text(view.get(), R.id.up_address).equals("北京市东城区"));
		view.stop().destroy();
		assertEquals(0, hearing("RefreshUploadg"));
	}

	/**
	 * Reaches the address book the way a member does, through the centre and the account hub, and
	 * waits until the list shows the given number of rows.
	 */
	private AddressManageActivity addressBook(int rows) {
		PersonalcenterActivity centre = centre();
		centre.findViewById(R.id.personalcenter_gerenzilaioo).performClick();
		GerenziliaoActivity hub = start(GerenziliaoActivity.class, started(centre));
		hub.findViewById(R.id.shop_address).performClick();
		AddressManageActivity book = start(AddressManageActivity.class, started(hub));
		waitForRows((ListView) book.findViewById(R.id.address_query), rows);
		return book;
	}

	@Test
	public void addressBookListsTheAddresses() {
		Shop.Member lily = lily();
		// Only the second address is the default. The area path sets the province and city text
		// that precedes the street in each row's details.
		address(lily, "a1", "王莉", "11,1101", false);
		address(lily, "a2", "李明", "44,4403", true);
		ListView list = (ListView) addressBook(2).findViewById(R.id.address_query);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("王莉", text(first, R.id.address_name));
		assertEquals("13800000000", text(first, R.id.address_mobile));
		assertEquals("北京市 东城区王莉路1号", text(first, R.id.address_details));
		// A row that is not the default leaves the default label empty.
		assertEquals("", text(first, R.id.address_isDefault));
		assertEquals("广东省 深圳市李明路1号", text(second, R.id.address_details));
		assertEquals("默认地址", text(second, R.id.address_isDefault));
	}

	@Test
	public void addAddressWithProvinceAndCityPickers() {
		Shop.Member lily = lily();
		AddressManageActivity book = addressBook(0);
		assertEquals(View.VISIBLE, book.findViewById(R.id.lin_address_manage_nono).getVisibility());
		book.findViewById(R.id.address_btn).performClick();
		IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		// The book starts the form for a result with request code 1000, and later reloads when
		// that result is handed back.
		assertEquals(1000, add.requestCode);
		UserAddressActivity form = start(UserAddressActivity.class, add.intent);
		Spinner provinces = (Spinner) form.findViewById(R.id.province_spinner);
		final Spinner cities = (Spinner) form.findViewById(R.id.city_spinner);
		// Five provinces load. Choosing position 2 loads its own cities, whose first value is
		// checked to know the city list has been replaced, and city position 1 is what is saved as
		// 44,4403.
		waitForRows(provinces, 5);
		provinces.setSelection(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cities.getAdapter() != null
						&& ((AddressCity) cities.getAdapter().getItem(0)).getCityValue().equals("44,4401");
			}
		});
		cities.setSelection(1);
		((EditText) form.findViewById(R.id.address_name)).setText("李明");
		((EditText) form.findViewById(R.id.address_mobile)).setText("13700000000");
		((EditText) form.findViewById(R.id.display_edit)).setText("深南大道1号");
		form.findViewById(R.id.user_address_default_yes).performClick();
		form.findViewById(R.id.user_address_submit).performClick();
		waitForFinish(form);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(1, lily.addresses.size());
		Shop.Address saved = lily.addresses.get(0);
		assertEquals("李明", saved.name);
		assertEquals("13700000000", saved.mobile);
		assertEquals("44,4403", saved.areaPath);
		assertEquals("深南大道1号", saved.address);
		assertTrue(saved.isDefault);
		// Handing RESULT_OK back to the book makes it reload, and the new address then shows with
		// its area names.
		shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
		ListView list = (ListView) book.findViewById(R.id.address_query);
		waitForRows(list, 1);
		assertEquals("广东省 深圳市深南大道1号", text(row(list, 0), R.id.address_details));
	}

	@Test
	public void addressSelectionHidesItsNoAddressHintOnceAnAddressIsAdded() {
		Shop.Member lily = lily();
		AddressSelectActivity select = start(AddressSelectActivity.class, new Intent());
		ListView list = (ListView) select.findViewById(R.id.address_query);
		waitForRows(list, 0);
		assertEquals(View.VISIBLE, select.findViewById(R.id.address_select_too).getVisibility());
		select.findViewById(R.id.address_btn).performClick();
		IntentForResult add = shadowOf(select).getNextStartedActivityForResult();
		// The address is put on the server directly, as the form would save it, before the result
		// is delivered.
		address(lily, "a1", "王莉", "11,1101", true); // as the form saves it
		shadowOf(select).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
		waitForRows(list, 1);
		assertEquals(View.GONE, select.findViewById(R.id.address_select_too).getVisibility());
	}

	@Test
	public void editAddressKeepsItsCityAndSavesTheChanges() {
		Shop.Member lily = lily();
		// The form must preselect this stored area on both spinners and keep it when only the name
		// and street are changed.
		Shop.Address home = address(lily, "a1", "王莉", "31,3115", true);
		AddressManageActivity book = addressBook(1);
		row((ListView) book.findViewById(R.id.address_query), 0).findViewById(R.id.address_editor).performClick();
		IntentForResult edit = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(1002, edit.requestCode);
		assertEquals("a1", edit.intent.getStringExtra("idd"));
		final AddressUpdateActivity form = start(AddressUpdateActivity.class, edit.intent);
		final Spinner provinces = (Spinner) form.findViewById(R.id.address_update_province_spinner);
		final Spinner cities = (Spinner) form.findViewById(R.id.address_update_city_spinner);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the city is taken once the province's own city list has come too
				return cities.getSelectedItemPosition() == 1 && ReflectionHelpers.getField(form, "cityId") != null;
			}
		});
		assertEquals(1, provinces.getSelectedItemPosition());
		assertEquals("王莉", text(form, R.id.address_update_name));
		assertEquals("王莉路1号", text(form, R.id.address_update_display));
		((EditText) form.findViewById(R.id.address_update_name)).setText("王小莉");
		((EditText) form.findViewById(R.id.address_update_display)).setText("世纪大道8号");
		form.findViewById(R.id.address_update_default_yes).performClick();
		form.findViewById(R.id.update_address_submit).performClick();
		waitForFinish(form);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("王小莉", home.name);
		assertEquals("世纪大道8号", home.address);
		// The area was never touched, so it is saved back exactly as it was.
		assertEquals("31,3115", home.areaPath);
	}

	@Test
	public void deleteAddressRemovesItFromServerAndList() {
		Shop.Member lily = lily();
		address(lily, "a1", "王莉", "11,1101", true);
		address(lily, "a2", "李明", "44,4403", false);
		AddressManageActivity book = addressBook(2);
		ListView list = (ListView) book.findViewById(R.id.address_query);
		row(list, 0).findViewById(R.id.address_delete).performClick();
		// The delete is confirmed in a dialog. The server then holds only a2, and the list reloads
		// to a single row.
		clickDialogButton("是");
		waitForToast("删除成功");
		assertEquals(1, lily.addresses.size());
		assertEquals("a2", lily.addresses.get(0).id);
		waitForRows(list, 1);
		assertEquals("李明", text(row(list, 0), R.id.address_name));
	}

	@Test
	public void selectAddressForAnOrderHandsItBack() {
		Shop.Member lily = lily();
		address(lily, "a1", "王莉", "11,1101", true);
		address(lily, "a2", "李明", "44,4403", false);
		AddressSelectActivity select = start(AddressSelectActivity.class, new Intent());
		ListView list = (ListView) select.findViewById(R.id.address_query);
		waitForRows(list, 2);
		// Choosing the second address finishes the screen with result code 1008 and hands the
		// address back in the bundle extra bundlee.
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(1008, shadowOf(select).getResultCode());
		Bundle chosen = shadowOf(select).getResultIntent().getBundleExtra("bundlee");
		assertEquals("a2", chosen.getString("aid"));
		assertEquals("李明", chosen.getString("aname"));
		assertEquals("13800000000", chosen.getString("amobile"));
		// The area name holds the province and city names only, without the street, which has its
		// own key.
		assertEquals("广东省 深圳市", chosen.getString("aareaName"));
		assertEquals("李明路1号", chosen.getString("aaddress"));
		assertEquals("44,4403", chosen.getString("areaPath"));
	}
}
