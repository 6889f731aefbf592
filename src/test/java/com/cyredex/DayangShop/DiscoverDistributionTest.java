/*
 * Robolectric tests that drive the shop app's discover feed, topic pages and distribution client
 * against an in-process server whose shop state (members, their iscom flag, storeProducts and
 * application fields) each test seeds and then inspects. A test starts a screen with the inherited
 * start helper, clicks views, and then either reads the Intent the click asked to start with
 * started, or waits with waitFor or waitForToast for an asynchronous server answer. Tab hosts
 * never launch their screens here: tab() reads a tab's content Intent and open() starts that
 * activity by class name. Login state shared across screens lives in MySharedPreferences, written
 * by distributor() and checked after login and logout.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.elriza.cang.BindingActivity;
import com.elriza.cang.SittingsActivity;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.fenxiao.AddcommodityActivity;
import com.elriza.fenxiao.FenxiaoActivity;
import com.elriza.fenxiao.FenxiaoShangActivity;
import com.elriza.fenxiao.FenxiaoTabActivity;
import com.elriza.fenxiao.MineFenxiaoActivity;
import com.elriza.fenxiao.MystoreActivity;
import com.elriza.fenxiao.ZuixinActivity;
import com.elriza.login.LoginActivity;
import com.elriza.tab.ProductDetailsActivity;
import com.elriza.tab.TabHostActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.Shop;

/** The discover feed, topics and the distribution (fenxiao) client against the server's replacement. */
public class DiscoverDistributionTest extends ShopTest {

	/** The tab's Intent, as the tab host would start it. */
	private static Intent tab(TabHost host, int i) {
		// Tabs are looked up by the tags "tab0", "tab1" and so on, so index i maps to tag "tab"+i;
		// the spec's content Intent is returned without starting anything.
		return shadowOf(shadowOf(host).getSpecByTag("tab" + i)).getContentAsIntent();
	}

	private static Callable<Boolean> filled(AdapterView<?> list, int count) {
		// A null adapter means data has not arrived yet, so it counts as not filled rather than
		// failing.
		return () -> list.getAdapter() != null && list.getAdapter().getCount() >= count;
	}

	/**
	 * The discover screen is the third tab, index 2. Each routes row holds the expected class, the
	 * extra's key, its value and, for list pages only, the "infoo" kind.
	 */
	@Test
	public void discoverFeedFromTheThirdTabRoutesEachEntry() {
		TabHostActivity shell = start(TabHostActivity.class, new Intent());
		Intent third = tab(shell.getTabHost(), 2);
		assertEquals(DiscoverActivity.class.getName(), third.getComponent().getClassName());
		DiscoverActivity discover = start(DiscoverActivity.class, third);
		ListView list = (ListView) discover.findViewById(R.id.listView_discover);
		waitFor(filled(list, 5));
		// seed: t1 subject, 1009 Products, b1 brand, 11 classcy, a1 area
		String[][] routes = { { SubjectActivityy.class.getName(), "subject_key", "t1" },
				{ ProductDetailsTwoActivity.class.getName(), "Details_key", "1009" },
				{ CommodityListsActivity.class.getName(), "variousId", "b1", "brand" },
				{ CommodityListsActivity.class.getName(), "variousId", "11", "classcy" },
				{ CommodityListsActivity.class.getName(), "variousId", "a1", "area" } };
		for (int i = 0; i < routes.length; i++) {
			// A fresh row view is built for position i and clicked with the position also used as
			// the id.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent next = started(discover);
			assertEquals(routes[i][0], next.getComponent().getClassName());
			assertEquals(routes[i][2], next.getStringExtra(routes[i][1]));
			// Only the three list-page routes carry a fourth element, so the subject and product
			// routes skip the "infoo" check.
			if (routes[i].length > 3) {
				assertEquals(routes[i][3], next.getStringExtra("infoo"));
			}
		}
	}

	@Test
	public void topicShowsItsPictureAndProductsAndOpensOne() {
		// The topic is chosen through "subject_key", the same extra the discover feed's subject
		// route sets.
		SubjectActivityy topic = start(SubjectActivityy.class, new Intent().putExtra("subject_key", "t2"));
		AdapterView<?> grid = (AdapterView<?>) topic.findViewById(R.id.subject_gridview);
		waitFor(filled(grid, 7));
		ImageView picture = (ImageView) topic.findViewById(R.id.item_subject_image); // the topic's picture, in the header
		// The header picture loads separately from the grid data, so it needs its own wait.
		waitFor(() -> picture.getDrawable() != null);
		Adapter cells = grid.getAdapter();
		// The last cell, at count-1, holds the seeded topic's final product, 1015, priced 75
		// against a market price of 95.
		int last = cells.getCount() - 1; // seed t2: 1003 ... 1015 (UCC 117 速溶咖啡 90条, 75 / 95)
		View cell = cells.getView(last, null, grid);
		assertEquals("UCC 117 速溶咖啡 90条", text(cell, R.id.tv_gv_item_Name));
		// Prices show with the ￥ sign and two decimals, so 75 reads "￥75.00" and 95 reads
		// "￥95.00".
		assertEquals("￥75.00", text(cell, R.id.tv_gv_item_price));
		assertEquals("￥95.00", text(cell, R.id.product_sketchy_marketPrice));
		grid.performItemClick(cell, last, cells.getItemId(last));
		Intent next = started(topic);
		assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
		// A topic cell opens ProductDetailsActivity, while the discover feed's product route opens
		// ProductDetailsTwoActivity; both pass the id as "Details_key".
		assertEquals("1015", next.getStringExtra("Details_key"));
	}

	/** A distributor on the server (iscom), logged in on the app as LoginActivity leaves it. */
	private void distributor(String name) {
		loggedIn(name, "secret1");
		// The member must already exist after loggedIn for this lookup to succeed, so the order of
		// these two calls matters.
		server.shop.members.get(name).iscom = true;
		// Writes the local user with iscom "true" and the server's member id, the state a
		// distributor's login leaves behind.
		new MySharedPreferences(RuntimeEnvironment.getApplication(), name, "secret1", "true", server.shop.members.get(name).id).setUser();
	}

	@Test
	public void distributionClientFromItsLauncherLogsIn() {
		// The query is limited to this app's package, so only its own launcher entries are
		// collected.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			entries.add(r.activityInfo.name);
		}
		assertTrue(entries.toString(), entries.contains(FenxiaoTabActivity.class.getName()));
		// A copy of the launcher Intent aimed at the client's class starts it as the launcher
		// would.
		FenxiaoTabActivity client = start(FenxiaoTabActivity.class, new Intent(launcher).setClassName(
				RuntimeEnvironment.getApplication(), FenxiaoTabActivity.class.getName()));
		Class<?>[] tabs = { FenxiaoActivity.class, AddcommodityActivity.class, MystoreActivity.class, MineFenxiaoActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i].getName(), tab(client.getTabHost(), i).getComponent().getClassName());
		}
		FenxiaoActivity home = start(FenxiaoActivity.class, tab(client.getTabHost(), 0));
		MineFenxiaoActivity mine = start(MineFenxiaoActivity.class, tab(client.getTabHost(), 3));
		// No account exists yet at this point, so the logged-out tile leads to the login screen.
		home.findViewById(R.id.fenxiao_mystore).performClick(); // logged out: every tile asks to log in
		Intent login = started(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// The account is created only now, flagged as a distributor on the server before the login
		// request.
		server.shop.addMember("fenxiao01", "secret1").iscom = true;
		LoginActivity screen = start(LoginActivity.class, login);
		((EditText) screen.findViewById(R.id.login_usernameEdt)).setText("fenxiao01");
		((EditText) screen.findViewById(R.id.login_passwordEdt)).setText("secret1");
		screen.findViewById(R.id.login_phone).performClick();
		waitForToast("登录成功");
		// Idling the main looper runs the work posted after the success toast: finishing the login
		// screen, switching tabs and updating the 我的 tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// After a successful login the client switches to tab 3, its 我的 tab.
		assertEquals(3, client.getTabHost().getCurrentTab());
		assertEquals("fenxiao01", text(mine, R.id.mine_username));
		// The distributor flag is stored as the string "true".
		assertEquals("true", new MySharedPreferences(home).getUser().getIscom());
		// Once logged in as a distributor, the tile with the two_ prefix is the one that opens the
		// store.
		home.findViewById(R.id.two_fenxiao_mystore).performClick(); // a distributor's tile opens the store
		assertEquals(MystoreActivity.class.getName(), started(home).getComponent().getClassName());
	}

	/** Opens the application form from the centre's 成为分销商 tile, as a member with a bound phone. */
	private FenxiaoShangActivity applicationForm(String name) {
		loggedIn(name, "secret1");
		// The bound phone is set on the server before the form starts, because the form fetches it
		// when it opens.
		server.shop.members.get(name).mobile = "13800000001";
		FenxiaoActivity home = start(FenxiaoActivity.class, new Intent());
		home.findViewById(R.id.two_fenxiao_fenxiao).performClick();
		FenxiaoShangActivity form = start(FenxiaoShangActivity.class, started(home));
		// The wait also proves the form's fetch has finished before any field is filled.
		waitFor(() -> text(form, R.id.fxs_phone).equals("13800000001")); // the bound phone, prefilled
		return form;
	}

	@Test
	public void applyingAsACompanyWithBankDetailsMakesADistributor() {
		FenxiaoShangActivity form = applicationForm("shang");
		// Choosing the company option changes the label of the id field.
		form.findViewById(R.id.qiye).performClick();
		assertEquals("企业证号：", text(form, R.id.fxs_idorcompany));
		// fields and values are parallel arrays: values[i] is typed into fields[i].
		int[] fields = { R.id.fxs_name, R.id.fxs_idcard, R.id.fxs_fxsphone, R.id.fxs_owner, R.id.fxs_bank, R.id.fxs_idbank };
		String[] values = { "王小明", "91310000X", "021-5555", "王小明", "招商银行", "6225880000000001" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.fxs_button).performClick();
		waitForToast("申请成功，您已成为分销商");
		assertTrue(form.isFinishing());
		Shop.Member m = server.shop.members.get("shang");
		assertTrue(m.iscom);
		// The company choice reaches the server as rank "1".
		assertEquals("1", m.application.get("rank"));
		// The mobile sent is the prefilled bound phone, not the typed fxs_fxsphone value.
		assertEquals("13800000001", m.application.get("mobile"));
		assertEquals("6225880000000001", m.application.get("bankCard"));
		assertEquals("招商银行", m.application.get("bankName"));
	}

	@Test
	public void applicationNeedsABoundPhoneAndEveryField() {
		FenxiaoShangActivity form = applicationForm("shang");
		// Only the prefilled phone is set, so every other required field is empty.
		form.findViewById(R.id.fxs_button).performClick(); // nothing filled in but the phone
		waitForToast("请填写完整的申请信息");
		// A refused form stays open and the server's flag stays false.
		assertTrue(!form.isFinishing() && !server.shop.members.get("shang").iscom);

		// An empty mobile counts as no bound phone.
		server.shop.members.get("shang").mobile = "";
		FenxiaoShangActivity unbound = start(FenxiaoShangActivity.class, new Intent());
		// Without a bound phone the form closes itself and starts the binding screen instead.
		waitFor(() -> unbound.isFinishing());
		assertEquals(BindingActivity.class.getName(), started(unbound).getComponent().getClassName());
	}

	/** The rows of a pull-to-refresh list once the answer is shown (position 0 is the stand-in's label row). */
	private static ListView rows(Activity screen, int id) {
		// The refreshable view is the ListView inside the pull-to-refresh widget.
		ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
		// More than one row is required because row 0 is always there; a second row means the
		// answer has arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	private static View row(ListView list, int i) {
		// Data row i lives at adapter position i+1, so row(list, 0) is the first product.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Starts the screen an Intent names, as the tab host or the system would. */
	private static Activity open(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Starts each tab's screen of a sorted-list TabActivity and checks the product in its first row. */
	private static void firstRows(TabActivity tabs, int[] lists, int nameId) throws Exception {
		// Expected first product for each sort, in tab order; the same names hold for the browsing
		// list and the own store.
		String[] first = { "澳佳宝 深海鱼油 400粒", "花王 妙而舒 婴儿纸尿裤 M64片", "明治 杏仁巧克力 5盒装", "资生堂 红腰子精华 50ml" };
		for (int i = 0; i < 4; i++) { // newest (dateAsc), sales, favourites (keepnumAsc), commission
			// Each tab's screen is started fresh through open, then waited on through rows before
			// its first data row is read.
			assertEquals(first[i], text(row(rows(open(tab(tabs.getTabHost(), i)), lists[i]), 0), nameId));
		}
	}

	@Test
	public void browsingDistributableProductsBySortsAndPuttingOneOnTheStore() throws Exception {
		distributor("fenxiao01");
		FenxiaoActivity home = start(FenxiaoActivity.class, new Intent());
		home.findViewById(R.id.two_fenxiao_addcommodity).performClick();
		// The cast is needed because open returns a plain Activity.
		AddcommodityActivity products = (AddcommodityActivity) open(started(home));
		firstRows(products, new int[] { R.id.add_listview, R.id.xiaoliang_listview, R.id.cang_listview, R.id.list_commission }, R.id.name);
		// Tab 3 is opened again, giving a new instance whose rows are checked and clicked.
		ListView list = rows(open(tab(products.getTabHost(), 3)), R.id.list_commission);
		View first = row(list, 0);
		// Row price and commission show as plain two-decimal numbers with no currency sign.
		assertEquals("520.00", text(first, R.id.price));
		assertEquals("52.00", text(first, R.id.commission));
		assertEquals("上架", text(first, R.id.isshelves));
		first.findViewById(R.id.isshelves).performClick();
		waitForToast("上架成功");
		// Building the row again reflects the adapter's updated state, now showing it as already
		// put on.
		assertEquals("已上架", text(row(list, 0), R.id.isshelves));
		// 1006 is the first row in the commission sort, so it is the only product added.
		assertEquals(Arrays.asList("1006"), server.shop.members.get("fenxiao01").storeProducts);
	}

	@Test
	public void putOnTwiceOrByANonDistributorIsRefused() throws Exception {
		distributor("fenxiao01");
		// This list is loaded before the server changes, so its rows no longer match the server.
		ListView stale = rows(start(ZuixinActivity.class, new Intent()), R.id.add_listview);
		server.shop.members.get("fenxiao01").storeProducts.add("1011"); // put on meanwhile from another list
		row(stale, 0).findViewById(R.id.isshelves).performClick();
		// The server refuses the duplicate; the store keeps its single entry and the row's label
		// is left unchanged.
		waitForToast("该商品已上架");
		assertEquals(Arrays.asList("1011"), server.shop.members.get("fenxiao01").storeProducts);
		assertEquals("上架", text(row(stale, 0), R.id.isshelves));

		// Only the server's flag is cleared; the local prefs still say "true", so this refusal
		// comes from the server.
		server.shop.members.get("fenxiao01").iscom = false;
		// Row 1 is a different product, so the duplicate rule cannot be what refuses it.
		row(stale, 1).findViewById(R.id.isshelves).performClick();
		waitForToast("您还不是分销商");
		assertEquals(Arrays.asList("1011"), server.shop.members.get("fenxiao01").storeProducts);
	}

	/** The distributor's store on the server: one product first in each of the four sorts. */
	private void store(String name) {
		distributor(name);
		// Four products, each first in one of the four sorts, so every tab has a known first row.
		server.shop.members.get(name).storeProducts.addAll(Arrays.asList("1004", "1006", "1011", "1014"));
	}

	@Test
	public void ownStoreBySortsAndTakingAProductOff() throws Exception {
		store("fenxiao01");
		MystoreActivity mine = start(MystoreActivity.class, new Intent());
		firstRows(mine, new int[] { R.id.myzuixin_listview, R.id.my_xiaoliang, R.id.my_shoucang, R.id.my_yongjin }, R.id.my_name);
		Activity newest = open(tab(mine.getTabHost(), 0));
		ListView list = rows(newest, R.id.myzuixin_listview);
		// Subtracting the extra row at position 0 leaves the four store products.
		assertEquals(4, list.getAdapter().getCount() - 1);
		// 1011 is first in the newest sort.
		row(list, 0).findViewById(R.id.my_isshelves).performClick(); // 1011
		waitForToast("下架成功,请刷新");
		assertEquals(Arrays.asList("1004", "1006", "1014"), server.shop.members.get("fenxiao01").storeProducts);
		// The row stays until the list is refetched, so a pull down triggers the refresh.
		pullDown((PullToRefreshListView) newest.findViewById(R.id.myzuixin_listview));
		// 4 here is the extra row plus the three products left.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// With 1011 gone, the next product in newest order moves to the top.
		assertEquals("花王 妙而舒 婴儿纸尿裤 M64片", text(row(list, 0), R.id.my_name));
	}

	@Test
	public void ownStoreTabsShowNoRowsOnceEveryProductIsTakenOff() throws Exception {
		distributor("fenxiao01");
		List<String> store = server.shop.members.get("fenxiao01").storeProducts;
		MystoreActivity mine = start(MystoreActivity.class, new Intent());
		int[] lists = { R.id.myzuixin_listview, R.id.my_xiaoliang, R.id.my_shoucang, R.id.my_yongjin };
		for (int i = 0; i < 4; i++) {
			// One product per tab gives the list a data row, which rows() needs before it returns.
			store.add("1011");
			Activity tab = open(tab(mine.getTabHost(), i));
			ListView list = rows(tab, lists[i]);
			// The store is emptied behind the loaded list, before the refresh.
			store.clear(); // the last product taken off
			pullDown((PullToRefreshListView) tab.findViewById(lists[i]));
			// An empty store refreshes to a count of 1, the row at position 0 alone.
			waitFor(() -> list.getAdapter().getCount() == 1); // the pull label alone
		}
	}

	/** A pull down on the list, as the stand-in reads the drag; the screens refetch two seconds later. */
	private static void pullDown(PullToRefreshListView view) {
		// All three events share this down time, forming one gesture.
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y coordinate: down at y 10, then move and up at y 400, a
		// drag of 390 pixels at x 50.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			view.onTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// Advancing the clock two seconds lets the screens' delayed refetch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The text a share hands to Android's share chooser. */
	private static String shared(Activity from) {
		Intent chooser = started(from);
		// A share goes through Android's chooser, which wraps the share Intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharingOnesStoreAndAProductHandsTheirLinks() throws Exception {
		store("fenxiao01");
		String id = server.shop.members.get("fenxiao01").id;
		MystoreActivity mine = start(MystoreActivity.class, new Intent());
		mine.findViewById(R.id.mystore_fenxiang).performClick();
		// endsWith allows text ahead of the link; the member id appears both as the store id and
		// as appmid.
		assertTrue(shared(mine).endsWith(Url.HTTP + "/wap/weistore.action?id=" + id + "&appmid=" + id));
		Activity newest = open(tab(mine.getTabHost(), 0));
		row(rows(newest, R.id.myzuixin_listview), 0).findViewById(R.id.my_share_store).performClick();
		// A product link is built from the DY prefix, the product id 1011 and the sharer's id as
		// appmid.
		assertTrue(shared(newest).endsWith("/m/products/DY1011.html?appmid=" + id));
	}

	@Test
	public void distributionCentreOpensOrdersFundsAndSubDistributors() throws Exception {
		distributor("fenxiao01"); // seed: funds, two sub-distributors, two orders
		FenxiaoActivity home = start(FenxiaoActivity.class, new Intent());
		home.findViewById(R.id.two_fenxiao_money).performClick();
		Activity money = open(started(home));
		// The total arrives asynchronously, so the other amounts are read only after it shows.
		waitFor(() -> text(money, R.id.money_total).equals("¥520.50"));
		// 520.50 total less 200.00 already taken out gives 320.50.
		assertEquals("我的余额：¥320.50", text(money, R.id.balance)); // total less what was taken out
		assertEquals("可提取现金：¥300.00", text(money, R.id.cancash));
		assertEquals("已领取金额：¥200.00", text(money, R.id.hascash));

		home.findViewById(R.id.two_fenxiao_manage).performClick();
		ListView orders = (ListView) open(started(home)).findViewById(R.id.distribution_listview);
		waitFor(filled(orders, 2));
		// Order rows show the product name followed by ×quantity in text1.
		assertEquals("花王 妙而舒 婴儿纸尿裤 M64片 ×1", text(orders.getAdapter().getView(0, null, orders), android.R.id.text1));

		MineFenxiaoActivity me = start(MineFenxiaoActivity.class, new Intent());
		me.findViewById(R.id.mine_nextyong).performClick();
		ListView next = (ListView) open(started(me)).findViewById(R.id.distribution_listview);
		waitFor(filled(next, 2));
		// Position 1 is the second seeded sub-distributor.
		View lili = next.getAdapter().getView(1, null, next);
		assertEquals("lili", text(lili, android.R.id.text1));
		// startsWith allows more text after the commission amount.
		assertTrue(text(lili, android.R.id.text2).startsWith("佣金：¥12.00"));
		me.findViewById(R.id.mine_sitting).performClick();
		assertEquals(SittingsActivity.class.getName(), started(me).getComponent().getClassName());
	}

	@Test
	public void aNonDistributorIsSentToApplyAndRefusedFunds() throws Exception {
		loggedIn("member1", "secret1");
		FenxiaoActivity home = start(FenxiaoActivity.class, new Intent());
		// Every distributor-only tile sends a non-distributor to the application form.
		for (int tile : new int[] { R.id.two_fenxiao_mystore, R.id.two_fenxiao_manage, R.id.two_fenxiao_money, R.id.two_fenxiao_next }) {
			home.findViewById(tile).performClick();
			assertEquals(FenxiaoShangActivity.class.getName(), started(home).getComponent().getClassName());
		}
		MineFenxiaoActivity me = start(MineFenxiaoActivity.class, new Intent());
		me.findViewById(R.id.mine_tixian).performClick(); // opens the funds unchecked: the server refuses
		Activity money = open(started(me));
		waitForToast("您还不是分销商");
		// With the refusal, the total keeps its layout value.
		assertEquals("¥0.00", text(money, R.id.money_total)); // the layout's placeholder
	}

	/** The client as its launcher opens it, logged in as a distributor, with its home and 我的 tabs. */
	private Activity[] client() throws Exception {
		distributor("fenxiao01");
		FenxiaoTabActivity client = start(FenxiaoTabActivity.class, new Intent());
		// Tab 3 is selected first so that loggedOut can see the switch back to tab 0.
		client.getTabHost().setCurrentTab(3);
		// Index 0 is the tab host, 1 its home screen and 2 its 我的 screen; loggedOut relies on this
		// order.
		return new Activity[] { client, open(tab(client.getTabHost(), 0)), open(tab(client.getTabHost(), 3)) };
	}

	private static void loggedOut(Activity[] client) {
		// Runs the posted logout work before the screens are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((TabActivity) client[0]).getTabHost().getCurrentTab());
		// The view only the logged-out tiles carry is present again.
		assertTrue(client[1].findViewById(R.id.fenxiao_islogin) != null); // the logged-out tiles again
		assertEquals("未登录", text(client[2], R.id.mine_username));
		// Logging out leaves an empty user name in the local prefs.
		assertEquals("", new MySharedPreferences(client[0]).getUser().getUser());
	}

	@Test
	public void settingsLogsOutOfTheDistributionClient() throws Exception {
		Activity[] client = client();
		client[2].findViewById(R.id.mine_sitting).performClick();
		Activity settings = open(started(client[2]));
		// sit_isover is the logout control on the settings screen.
		settings.findViewById(R.id.sit_isover).performClick();
		loggedOut(client);
	}

	@Test
	public void changingThePasswordFromSettingsLogsOut() throws Exception {
		Activity[] client = client();
		// Settings is started directly here, not through the 我的 tab as in the test above.
		Activity settings = start(SittingsActivity.class, new Intent());
		settings.findViewById(R.id.sit_password).performClick();
		Activity change = open(started(settings));
		((EditText) change.findViewById(R.id.chang_old)).setText("secret1");
		((EditText) change.findViewById(R.id.phone_regist_num)).setText("secret22");
		((EditText) change.findViewById(R.id.phone_regist_num_pwd)).setText("secret22");
		change.findViewById(R.id.change_regist).performClick();
		waitForToast("密码修改成功，请重新登录");
		// The server keeps only the MD5 of the new password, compared through Shop.md5.
		assertEquals(Shop.md5("secret22"), server.shop.members.get("fenxiao01").passwordMd5);
		// A successful change leaves the client in the same logged-out state as an explicit
		// logout.
		loggedOut(client);
	}
}
