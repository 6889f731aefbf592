/*
 * Runs the launcher's tab host, and the screens reached from it, against the in-process server. It
 * checks tab indicators, tab switches driven by broadcasts, routing and paging of the home feed,
 * search, scanning, warehouse pages, the double back press, and the update offer and download. The
 * host never starts tab screens here: fromTab reads a tab spec's Intent and starts that activity
 * itself, and home() waits until the feed's adapter is set. Failure cases point Url.HTTP at a port
 * nothing listens on, or add paths to server.refused so that the server turns them down.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.Url;
import com.elriza.home.HomeActivity;
import com.elriza.home.HomeTableActivity;
import com.elriza.home.HomeTwoLevelBondedActivity;
import com.elriza.home.HomeTwoLevelDirectMailActivity;
import com.elriza.home.HomeTwoLevelTableActivity;
import com.elriza.personalcenter.PersonalcenterActivity;
import com.elriza.personalcenter.PersonalcenterSettingActivity;
import com.elriza.tab.CarActivity;
import com.elriza.tab.ClassifyActivity;
import com.elriza.tab.TabHostActivity;
import com.elriza.zxing.OrCodeScanCaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.update.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

/** Start, main tabs, home feed, search, scan, warehouse pages, double back and app update, run from the launcher. */
public class StartHomeTest extends ShopTest {
	/**
	 * The same application instance the activities run in; broadcasts, preferences, started
	 * services and the package manager are all read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchShowsFiveTabsKeepsTheCityAndSwitchesTabsOnBroadcast() {
		// The city is supplied as a system property only while the host is being created, and
		// finally clears it so later tests start without it.
		System.setProperty("baidu.location.city", "上海市");
		TabHostActivity host;
		try {
			host = start(TabHostActivity.class, new Intent());
		} finally {
			System.clearProperty("baidu.location.city");
		}
		String[] names = { "首页", "分类", "发现", "购物车", "个人中心" };
		int[] icons = { R.drawable.item_tabhost_home, R.drawable.item_tabhost_classification,
				R.drawable.item_tabhost_discover, R.drawable.item_tabhost_car, R.drawable.item_tabhost_geren };
		Class<?>[] screens = { HomeActivity.class, ClassifyActivity.class, DiscoverActivity.class, CarActivity.class,
				PersonalcenterActivity.class };
		TabHost tabs = tabs(host);
		// For each tag from tab0 to tab4, the indicator's label, the resource its icon was
		// inflated from and the class in its content Intent must match the arrays at the same
		// index.
		for (int i = 0; i < 5; i++) {
			View indicator = shadowOf(shadowOf(tabs).getSpecByTag("tab" + i)).getIndicatorAsView();
			assertEquals(names[i], text(indicator, R.id.item_tabhost_text));
			ImageView icon = (ImageView) indicator.findViewById(R.id.item_tabhost_img);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(screens[i].getName(), tabIntent(host, "tab" + i).getComponent().getClassName());
		}
		// Idling runs the posted work that stores the city before it is read back from the
		// "location" preferences.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市", app.getSharedPreferences("location", Context.MODE_PRIVATE).getString("locationcity", null));

		String[] broadcasts = { "classfytab", "Classify_Activity", "test_test", "car_tab_four_login", "esc_username_pwd" };
		// Each action is paired by index with the tab it must select; for example, the third
		// action must move the host from tab 0 to tab 3.
		int[] to = { 1, 1, 3, 4, 4 };
		for (int i = 0; i < broadcasts.length; i++) {
			// Going back to tab 0 first makes each check prove that the broadcast moved the host,
			// since tabs 1 and 4 are each a target twice.
			tabs.setCurrentTab(0);
			app.sendBroadcast(new Intent(broadcasts[i]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(broadcasts[i], to[i], tabs.getCurrentTab());
		}
		// Besides switching tabs, the host relays actions: this one is among the broadcasts sent
		// since launch, and shop_login_car is answered with its own reply broadcast.
		assertTrue(sent("car_esc_username_pwd"));
		app.sendBroadcast(new Intent("shop_login_car"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent("shop_login_car_next"));
	}

	@Test
	public void homeFeedShowsTheSeedAndEachTapRoutesAsTheCodeRoutesIt() {
		HomeActivity home = home();
		// Adapter position 3 of the home list is the category block; position 0 is the pull label
		// and positions 1 to 6 are the feed's header views.
		View categories = header(home, 3);
		assertEquals("母婴用品", text(categories, R.id.item_home_middle_classy_textone));
		assertEquals("食品饮料", text(categories, R.id.item_home_middle_classy_textfour));
		// assertStarted consumes the Intent, so each check sees only the start caused by the tap
		// just before it.
		header(home, 1).findViewById(R.id.item_home_head_image).performClick();
		assertStarted(home, ProductDetailsTwoActivity.class, "Details_key", "1001");
		// Position 1 is the second item of the inner list; the expected ids come from the server's
		// seed data.
		click((AdapterView<?>) header(home, 2).findViewById(R.id.listViewwwwwww), 1);
		assertStarted(home, ProductDetailsTwoActivity.class, "Details_key", "1006");
		categories.findViewById(R.id.item_home_middle_classy_imagetwo).performClick();
		assertStarted(home, CommodityListsActivity.class, "variousId", "12", "infoo", "classcy");
		click((AdapterView<?>) header(home, 4).findViewById(R.id.item_home_type_listvew), 1);
		assertStarted(home, HomeTwoLevelTableActivity.class, "type", "S02");
		header(home, 5).findViewById(R.id.item_home_middle_newonee).performClick();
		assertStarted(home, CommodityListsActivity.class, "variousId", "all", "infoo", "all");
		header(home, 5).findViewById(R.id.item_home_middle_newtwoo).performClick();
		assertStarted(home, CommodityListsActivity.class, "variousId", "isHot", "infoo", "propertyName");
		AdapterView<?> topics = (AdapterView<?>) header(home, 6).findViewById(R.id.item_home_pro_listvieww);
		// The topic list routes by row: row 0 opens a subject, row 1 a brand list and row 2 an
		// area list, each with its own id.
		click(topics, 0);
		assertStarted(home, SubjectActivityy.class, "subject_key", "t1");
		click(topics, 1);
		assertStarted(home, CommodityListsActivity.class, "variousId", "b3", "infoo", "brand");
		click(topics, 2);
		assertStarted(home, CommodityListsActivity.class, "variousId", "a3", "infoo", "area");
	}

	@Test
	public void pullingUpTheHomeListLoadsTheRecommendedProductsPageByPage() throws Exception {
		HomeActivity home = home();
		// The seeded feed holds the pull label, six header views and one heading row, so positions
		// 7 and 8 below are the heading row and the first product of the new page.
		int before = list(home, R.id.home_listView).getCount();
		pull(home, R.id.home_listView, true);
		waitForToast("加载成功");
		ListView list = list(home, R.id.home_listView);
		// One page grows the adapter by exactly six rows, for example from 8 to 14.
		assertEquals(before + 6, list.getCount());
		assertEquals("明治 雪吻巧克力 3盒装 ￥69.00", row(list, 8));
		click(list, 7); // the heading row before the products
		assertNull(started(home));
		click(list, 8);
		assertStarted(home, ProductDetailsTwoActivity.class, "Details_key", "1013");
		// A second pull finds no further page, so the toast reports that everything is loaded and
		// the count stays the same.
		pull(home, R.id.home_listView, true);
		waitForToast("已全部加载完毕");
		assertEquals(before + 6, list.getCount());
	}

	@Test
	public void searchFromHomeAndFromTheCategoryTabOpensTheListOfTheKeyword() {
		HomeActivity home = home();
		EditText search = (EditText) home.findViewById(R.id.home_head_editText);
		search.setText("资生堂");
		// onEditorAction with the search action runs the field's listener as the keyboard would,
		// and the field is emptied afterwards.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("", search.getText().toString());
		Intent intent = started(home);
		assertEquals("资生堂", intent.getStringExtra("variousId"));
		assertEquals("keyword", intent.getStringExtra("infoo"));
		// The Intent is replayed into a real list screen to check that the title it builds equals
		// the keyword.
		final CommodityListsActivity list = start(CommodityListsActivity.class, intent);
		waitFor(() -> text(list, R.id.commodity_listname).equals("资生堂"));

		ClassifyActivity classify = fromTab(launcher(), "tab1", ClassifyActivity.class);
		((EditText) classify.findViewById(R.id.classify_searchh)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		intent = started(classify);
		assertEquals(CommodityListsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("", intent.getStringExtra("variousId"));
		final CommodityListsActivity all = start(CommodityListsActivity.class, intent);
		waitFor(() -> text(all, R.id.commodity_listname).equals("全部商品"));
	}

	@Test
	public void aScannedCodeOpensItsProductOrTopicAndAnUnknownOneIsToldInAToast() {
		HomeActivity home = home();
		// The scanner's result is a product link; the number after DY in the file name becomes the
		// details key, so DY1006.html gives 1006.
		scan(home, home.findViewById(R.id.home_head_sao), server.url() + "/products/DY1006.html");
		// The details screen starts only after an answer from the background, so the test waits
		// until an Intent is queued.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertStarted(home, ProductDetailsTwoActivity.class, "Details_key", "1006");

		ClassifyActivity classify = fromTab(launcher(), "tab1", ClassifyActivity.class);
		// The subject code comes from the link's no parameter, so no=t2 opens subject t2.
		scan(classify, classify.findViewById(R.id.classify_iconn), "http://shop.example/act.action?no=t2");
		waitFor(() -> shadowOf(classify).peekNextStartedActivity() != null);
		assertStarted(classify, SubjectActivityy.class, "subject_key", "t2");

		// Text in neither link form ends in a toast and opens no screen.
		scan(home, home.findViewById(R.id.home_head_sao), "hello");
		waitForToast("无法识别的二维码");
	}

	@Test
	public void directMailPageShowsItsHeaderAndHotListAndATapOnTheHeaderOpensNoProduct() {
		// Type S03 opens the warehouse table on its first tab, index 0.
		HomeTwoLevelTableActivity table = warehouses("S03");
		assertEquals(0, tabs(table).getCurrentTab());
		final HomeTwoLevelDirectMailActivity page = fromTab(table, "tab1", HomeTwoLevelDirectMailActivity.class);
		int id = R.id.home_twoLevel_DirectMai_listView;
		// Count 2 covers the pull label and the page header, so more than 3 means at least the
		// heading row and one product are in.
		waitFor(() -> list(page, id).getCount() > 2 + 1);
		View head = header(page, id, 1);
		assertEquals("雪花秀 滋阴水乳套装", text(head, R.id.twoLevel_directMail_recommend_text));
		assertEquals("资生堂 心机彩妆 粉底液 30ml ￥210.00", row(list(page, id), 3));
		click(list(page, id), 3);
		assertStarted(page, ProductDetailsTwoActivity.class, "Details_key", "1008");
		click(list(page, id), 1);
		// The header position and the heading row both start nothing; only the header's own
		// children react to taps.
		click(list(page, id), 2); // the heading row before the products
		assertNull(started(page));
		head.findViewById(R.id.twoLevel_directMail_head_image).performClick();
		assertStarted(page, SubjectActivityy.class, "subject_key", "t2");
		head.findViewById(R.id.hot_linearlayout).performClick();
		assertStarted(page, ProductDetailsTwoActivity.class, "Details_key", "1003");
	}

	@Test
	public void bondedPageShowsItsHeaderAndPagesItsHotList() throws Exception {
		// Type S02 opens the table on index 1, and the two radio buttons switch between indices 0
		// and 1.
		HomeTwoLevelTableActivity table = warehouses("S02");
		assertEquals(1, tabs(table).getCurrentTab());
		table.findViewById(R.id.rb_tab2_directMail).performClick();
		assertEquals(0, tabs(table).getCurrentTab());
		table.findViewById(R.id.rb_tab3_bonded).performClick();
		assertEquals(1, tabs(table).getCurrentTab());
		final HomeTwoLevelBondedActivity page = fromTab(table, "tab2", HomeTwoLevelBondedActivity.class);
		int id = R.id.home_twoLevel_bonded_listView;
		// Nine positions: pull label, header, the stock-hint row at 2 and six products at 3 to 8.
		waitFor(() -> list(page, id).getCount() == 2 + 7);
		assertEquals("花王 洗衣凝珠 18颗 ￥59.00", row(list(page, id), 3));
		header(page, id, 1).findViewById(R.id.twoLevel_directMail_head_image).performClick();
		assertStarted(page, CommodityListsActivity.class, "variousId", "12", "infoo", "classcy");
		pull(page, id, true);
		waitForToast("加载成功");
		// The next page adds two products, at positions 9 and 10, so the last one is at position
		// 10.
		assertEquals(2 + 9, list(page, id).getCount());
		click(list(page, id), 2); // the stock-hint row before the products
		assertNull(started(page));
		click(list(page, id), 10);
		assertStarted(page, ProductDetailsTwoActivity.class, "Details_key", "1004");
	}

	@Test
	public void backTwiceLeavesFromEachOfTheFourTabsThatHaveIt() {
		TabHostActivity host = launcher();
		Class<?>[] screens = { HomeActivity.class, ClassifyActivity.class, CarActivity.class, PersonalcenterActivity.class };
		String[] tags = { "tab0", "tab1", "tab3", "tab4" };
		for (int i = 0; i < 4; i++) {
			// A list screen is opened first so the second back press can be seen to finish the
			// other open activities too, not only the tab screen.
			Activity open = start(CommodityListsActivity.class, new Intent().putExtra("variousId", "all").putExtra("infoo", "all"));
			Activity screen = fromTab(host, tags[i], screens[i].asSubclass(Activity.class));
			// The reset makes the toast check see only what the first press showed.
			ShadowToast.reset();
			back(screen);
			assertTrue(ShadowToast.showedToast("再按一次返回键退出"));
			assertFalse(screen.isFinishing() || open.isFinishing());
			back(screen);
			assertTrue(screens[i].getSimpleName(), screen.isFinishing() && open.isFinishing());
		}
	}

	@Test
	public void aNewerVersionAtStartOffersTheUpdateOnceADayAndDownloadsTheServersFile() throws Exception {
		// A higher version on the server makes the launcher's version check show the offer dialog.
		server.shop.appVersion = 2;
		launcher();
		waitFor(() -> button("立即更新") != null);
		// The offer is kept so the second launch can be shown to create no new dialog.
		Dialog offer = ShadowDialog.getLatestDialog();
		button("立即更新").performClick();
		assertFalse(offer.isShowing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(server.url() + "/files/update.apk", service.getStringExtra("upurl"));
		// The service is created and given a start command by hand. It downloads the server's file
		// and then starts an install Intent, which the test waits for.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("placeholder update package, version 2",
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		PrintStream out = System.out;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The second launch shows no dialog, so the only sign that its check has run is a line on
		// System.out; finally restores the stream even if the wait fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			launcher();
			waitFor(() -> log.toString("UTF-8").contains("oldhour=="));
		} finally {
			System.setOut(out);
		}
		// The dialog from the first launch is still the latest, so the second launch within the
		// day offered nothing.
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theSettingsScreenChecksForUpdatesAndTheUnstartedUpdateScreensWorkWhenStarted() throws Exception {
		PersonalcenterActivity personal = fromTab(launcher(), "tab4", PersonalcenterActivity.class);
		personal.findViewById(R.id.personalcenter_setting).performClick();
		final PersonalcenterSettingActivity settings = start(PersonalcenterSettingActivity.class, started(personal));
		settings.findViewById(R.id.re_layout_update_version).performClick();
		// With the server's version not higher, the check ends in a dialog that has this button
		// instead of the offer.
		waitFor(() -> button("确定") != null);

		server.shop.appVersion = 2;
		settings.findViewById(R.id.re_layout_update_version).performClick();
		waitFor(() -> button("立即更新") != null);
		button("立即更新").performClick();
		assertEquals(server.url() + "/files/update.apk", shadowOf(app).getNextStartedService().getStringExtra("upurl"));

		// Started directly with an empty Intent, this screen shows the offer itself and finishes
		// once its button has started the service.
		final GerenApkUpdateActivity geren = start(GerenApkUpdateActivity.class, new Intent());
		waitFor(() -> button("立即更新") != null);
		button("立即更新").performClick();
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(geren.isFinishing());

		HomeTableActivity table = start(HomeTableActivity.class, new Intent());
		assertEquals(HomeActivity.class.getName(), tabIntent(table, "tab1").getComponent().getClassName());
		for (Class<?> c : new Class<?>[] { HomeTableActivity.class, GerenApkUpdateActivity.class }) {
			// getActivityInfo throws for a component missing from the manifest, so both classes
			// are proved to be declared.
			assertEquals(c.getName(), app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0).name);
		}
	}

	@Test
	public void withNoServerAnswerTheLauncherAndHomeToastAndAPullDownLoadsTheFeedAgain() throws Exception {
		String live = Url.HTTP;
		try (ServerSocket free = new ServerSocket(0)) {
			// Binding to port 0 and closing the socket at once leaves a port that nothing listens
			// on, so requests fail with a connection error.
			Url.HTTP = "http://127.0.0.1:" + free.getLocalPort();
		}
		final HomeActivity home = fromTab(launcher(), "tab0", HomeActivity.class);
		waitForToast("网络连接失败");
		// The adapter stays unset when the feed never arrived.
		assertNull(list(home, R.id.home_listView).getAdapter());
		Url.HTTP = live;
		pull(home, R.id.home_listView, true); // a pull up first: its page has no list to go to yet
		// The pull up must still end its refresh state, even with no data to page.
		waitFor(() -> !refreshing(home, R.id.home_listView));
		pull(home, R.id.home_listView, false);
		waitFor(() -> list(home, R.id.home_listView).getAdapter() != null);
		assertEquals("母婴用品", text(header(home, 3), R.id.item_home_middle_classy_textone));
		// Pull label, six header views and the heading row: the full seeded feed after the pull
		// down.
		assertEquals(1 + 6 + 1, list(home, R.id.home_listView).getCount());
	}

	@Test
	public void aFailedPullDownLeavesTheFeedSafeToTapAndTheNextOneShowsItOnce() throws Exception {
		final HomeActivity home = home();
		ListView list = list(home, R.id.home_listView);
		int headers = list.getHeaderViewsCount(), rows = list.getCount();
		// The header views are taken before the failure, so the taps below show that views left
		// over from the old data start nothing.
		View categories = header(home, 3), latest = header(home, 2), types = header(home, 4), topics = header(home, 6);
		String live = Url.HTTP;
		try (ServerSocket free = new ServerSocket(0)) {
			Url.HTTP = "http://127.0.0.1:" + free.getLocalPort();
		}
		pull(home, R.id.home_listView, false);
		waitForToast("网络连接失败");
		categories.findViewById(R.id.item_home_middle_classy_imagetwo).performClick();
		click((AdapterView<?>) latest.findViewById(R.id.listViewwwwwww), 1);
		click((AdapterView<?>) types.findViewById(R.id.item_home_type_listvew), 1);
		click((AdapterView<?>) topics.findViewById(R.id.item_home_pro_listvieww), 1);
		assertNull(started(home));
		Url.HTTP = live;
		pull(home, R.id.home_listView, false);
		waitFor(() -> !refreshing(home, R.id.home_listView));
		// A later successful pull must not add the header views a second time or change the row
		// count.
		assertEquals(headers, list(home, R.id.home_listView).getHeaderViewsCount());
		assertEquals(rows, list(home, R.id.home_listView).getCount());
	}

	@Test
	public void warehousePagesWhoseHeaderIsRefusedKeepTheirListAndAPullDownLoadsBoth() throws Exception {
		String[] types = { "S02", "S03" }, tags = { "tab2", "tab1" };
		Class<?>[] screens = { HomeTwoLevelBondedActivity.class, HomeTwoLevelDirectMailActivity.class };
		int[] ids = { R.id.home_twoLevel_bonded_listView, R.id.home_twoLevel_DirectMai_listView };
		String[] thirdRows = { "花王 洗衣凝珠 18颗 ￥59.00", "资生堂 心机彩妆 粉底液 30ml ￥210.00" };
		for (int i = 0; i < 2; i++) {
			// Refusing the header's path lets the page's list still load, with a toast about the
			// refusal.
			server.refused.add("first!type");
			ShadowToast.reset();
			final Activity page = fromTab(warehouses(types[i]), tags[i], screens[i].asSubclass(Activity.class));
			final int id = ids[i];
			waitForToast("服务器繁忙");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list's answer, with no header yet
			pull(page, id, true); // the next page, still with no header
			waitFor(() -> !refreshing(page, id));
			// With refusals cleared, a pull down must fetch the header and the list together and
			// return to nine positions.
			server.refused.clear();
			pull(page, id, false);
			waitFor(() -> list(page, id).getAdapter() != null && list(page, id).getCount() == 2 + 7 && !refreshing(page, id));
			assertEquals(thirdRows[i], row(list(page, id), 3));
		}
	}

	@Test
	public void aRefusedAnswerEndsThePullOnTheHomeAndWarehouseLists() throws Exception {
		HomeActivity home = home();
		// A refused feed path must end the pull down with a toast and clear the refresh state.
		server.refused.add("first!firstv2");
		pull(home, R.id.home_listView, false);
		waitForToast("服务器繁忙");
		assertFalse(refreshing(home, R.id.home_listView));
		server.refused.clear();
		HomeTwoLevelTableActivity table = warehouses("S03");
		Activity[] pages = { fromTab(table, "tab1", HomeTwoLevelDirectMailActivity.class),
				fromTab(table, "tab2", HomeTwoLevelBondedActivity.class) };
		int[] ids = { R.id.home_twoLevel_DirectMai_listView, R.id.home_twoLevel_bonded_listView };
		waitFor(() -> list(pages[0], ids[0]).getCount() == 2 + 7 && list(pages[1], ids[1]).getCount() == 2 + 7);
		for (int i = 0; i < 2; i++) {
			final Activity page = pages[i];
			final int id = ids[i];
			// Index 0 pulls up with the list path refused; index 1 pulls down with the header path
			// refused.
			String[] paths = { "product!list", "first!type" };
			for (int kind = 0; kind < 2; kind++) {
				server.refused.add(paths[kind]);
				ShadowToast.reset();
				pull(page, id, kind == 0);
				waitForToast("服务器繁忙");
				assertFalse(page.getLocalClassName() + " " + paths[kind], refreshing(page, id));
				server.refused.clear();
			}
			waitFor(() -> list(page, id).getCount() == 2 + 7); // the pull-down's list is in before the next page's refusals
		}
	}

	@Test
	public void aFailedPullDownLeavesTheWarehousePagesHeaderAndRowsSafeToTap() throws Exception {
		HomeTwoLevelTableActivity table = warehouses("S03");
		Activity[] pages = { fromTab(table, "tab1", HomeTwoLevelDirectMailActivity.class),
				fromTab(table, "tab2", HomeTwoLevelBondedActivity.class) };
		int[] ids = { R.id.home_twoLevel_DirectMai_listView, R.id.home_twoLevel_bonded_listView };
		// Both pages must hold full lists before the failure, so that the drop to three positions
		// can be seen.
		waitFor(() -> list(pages[0], ids[0]).getCount() == 2 + 7 && list(pages[1], ids[1]).getCount() == 2 + 7);
		String live = Url.HTTP;
		for (int i = 0; i < 2; i++) {
			final Activity page = pages[i];
			final int id = ids[i];
			View head = header(page, id, 1);
			try (ServerSocket free = new ServerSocket(0)) {
				Url.HTTP = "http://127.0.0.1:" + free.getLocalPort();
			}
			ShadowToast.reset();
			pull(page, id, false);
			waitForToast("网络连接失败");
			Url.HTTP = live;
			assertEquals(2 + 1, list(page, id).getCount()); // the stock-hint row only: the products went with the data
			for (int view : new int[] { R.id.twoLevel_directMail_head_image, R.id.recommend_linearlayout,
					R.id.hot_linearlayout, R.id.special_linearlayout }) {
				// Each header child is tapped after the data is gone, and none of them may start a
				// screen.
				head.findViewById(view).performClick();
			}
			assertNull(started(page));
		}
	}

	// ------------------------------------------------------------------ helpers

	private static TabHostActivity launcher() {
		return start(TabHostActivity.class, new Intent());
	}

	private static TabHost tabs(Activity tabActivity) {
		// A tab activity holds its TabHost under the platform id android.R.id.tabhost.
		return (TabHost) tabActivity.findViewById(android.R.id.tabhost);
	}

	private static Intent tabIntent(Activity tabActivity, String tag) {
		return shadowOf(shadowOf(tabs(tabActivity)).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Starts the activity of a tab from the tab's Intent, as the tab host would. */
	private static <T extends Activity> T fromTab(Activity tabActivity, String tag, Class<T> type) {
		Intent intent = tabIntent(tabActivity, tag);
		// Fails early when a tab routes to another class than the caller expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static HomeActivity home() {
		final HomeActivity home = fromTab(launcher(), "tab0", HomeActivity.class);
		// Returns only after the first answer has set the adapter, so the header positions exist.
		waitFor(() -> list(home, R.id.home_listView).getAdapter() != null);
		return home;
	}

	/** The home feed's warehouse entry (its "type" list) opened and the page of that type started. */
	private HomeTwoLevelTableActivity warehouses(String type) {
		HomeActivity home = home();
		// Position 0 of the type list leads to S03 and position 1 to any other type; the assertion
		// checks which type the Intent carries.
		click((AdapterView<?>) header(home, 4).findViewById(R.id.item_home_type_listvew), type.equals("S03") ? 0 : 1);
		Intent intent = started(home);
		assertEquals(type, intent.getStringExtra("type"));
		return start(HomeTwoLevelTableActivity.class, intent);
	}

	@SuppressWarnings("unchecked")
	private static ListView list(Activity a, int id) {
		// The layout id finds the library's pull wrapper; the ListView inside it carries the
		// adapter and the header views.
		return ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
	}

	/** The view at a position of the home list (0 = the pull label, then the feed's header views, then the rows). */
	private static View header(HomeActivity home, int position) {
		return header(home, R.id.home_listView, position);
	}

	private static View header(Activity a, int id, int position) {
		ListView list = list(a, id);
		// Builds a view for the position from the adapter instead of finding the one on screen;
		// the tests tap its children and still see the activity react.
		return list.getAdapter().getView(position, null, list);
	}

	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Name and price joined by one space, as in the expected strings.
		return text(v, R.id.item_home_listview_name) + " " + text(v, R.id.item_home_listview_price);
	}

	private static void click(AdapterView<?> list, int position) {
		// The view is null and the id is the position; on a list with header views the position
		// counts those headers too.
		list.performItemClick(null, position, position);
	}

	/** A pull down or up past the list's end, as the drag would end: the refresh starts and the activity's listener is called. */
	private static void pull(Activity a, int id, boolean up) throws Exception {
		Method start = PullToRefreshBase.class.getDeclaredMethod("startRefresh", int.class);
		// startRefresh is private, so setAccessible is needed. An exception it throws reaches the
		// test wrapped in InvocationTargetException.
		start.setAccessible(true);
		start.invoke(a.findViewById(id), up ? 2 : 1); // END : START
	}

	@SuppressWarnings("unchecked")
	private static boolean refreshing(Activity a, int id) {
		return ((PullToRefreshBase<ListView>) a.findViewById(id)).isRefreshing();
	}

	/** Taps the scan button; the scanner answers the code it read as "result". */
	private static void scan(Activity screen, View button, String code) {
		button.performClick();
		// The scan button must ask the scanner activity for a result, and that request is the one
		// answered below.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(OrCodeScanCaptureActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(screen).getNextStartedActivity(); // the scanner's Intent; what the answer opens comes next
		// Delivers RESULT_OK, with the code under "result", to the screen's onActivityResult.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	private static void back(Activity screen) {
		// A whole press, down then up, as a hardware key sends it.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private boolean sent(String action) {
		// Searches every broadcast sent since the test began, not only the last one.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** The Intent the activity started last: its screen and its string extras (name, value, ...). */
	private static void assertStarted(Activity from, Class<?> type, String... extras) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Extras come as name and value pairs, and the name doubles as the assertion message; for
		// example, ("Details_key", "1001") checks getStringExtra("Details_key").
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	/** The button with this text in the dialog shown last, if that dialog is showing. */
	private static View button(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<View>();
		if (dialog != null && dialog.isShowing()) {
			dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		}
		// Null when no dialog is showing, when nothing matches, or when the first match is not a
		// Button; callers poll this in waitFor until a button appears.
		return found.isEmpty() || !(found.get(0) instanceof Button) ? null : found.get(0);
	}
}
