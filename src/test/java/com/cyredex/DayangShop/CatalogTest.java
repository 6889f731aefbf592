/*
 * Drives the shop's category and product-list screens under Robolectric against the stub server,
 * whose seed data fixes the ids, names and orders expected here. Each test starts a screen, waits
 * for its asynchronous answer, then reads what its lists and grids show through shown and
 * firstText, comparing with product names looked up by id in server.shop. CommodityListsActivity
 * holds four sort tabs; tab and tabController turn a tab's content Intent into a newly built and
 * set-up activity, so a test drives that activity directly. Pull gestures are made by drag, and
 * pullUp waits for the toast that ends a page load.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.Url;
import com.elriza.tab.AllCommodityActivity;
import com.elriza.tab.ClassifyActivity;
import com.elriza.tab.FenLeiActivity;
import com.elriza.tab.HuodongActivity;
import com.elriza.tab.ThreeClassifyActivity;
import com.elriza.tab.ThreeGradeActivity;
import com.elriza.tab.ThreePopularityActivity;
import com.elriza.tab.ThreePriceActivity;
import com.elriza.tab.TimeClassActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Categories and product lists: the category tab, CommodityListsActivity with its four sorted tabs, the other list screens. */
public class CatalogTest extends ShopTest {
	/**
	 * The host's four sort buttons, where index i belongs to tab i; the tests expect a tap on the
	 * button of the tab already shown to flip that tab's order.
	 */
	private static final int[] RADIOS = { R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4 };
	/** Page 1 of all products by date, ascending (seed dates). */
	private static final String[] ALL_BY_DATE = { "1011", "1009", "1010", "1004", "1001", "1002" };

	/** Top categories without the last (其他), the subcategories of the one picked; a subcategory or a search opens its list. */
	@Test
	public void browsesCategoriesAndSubcategories() {
		// The category screen asks the server for its data at start, so nothing can be read until
		// waitFor has seen it arrive.
		ClassifyActivity a = start(ClassifyActivity.class, new Intent());
		ListView left = (ListView) a.findViewById(R.id.left_listView);
		GridView right = (GridView) a.findViewById(R.id.right_gridview);
		// The right grid fills only once the subcategories of the first category have come.
		waitFor(() -> right.getCount() > 0);
		assertEquals(Arrays.asList("母婴用品", "美妆个护", "营养保健", "食品饮料"), shown(left));
		// With nothing picked yet, the right grid shows the subcategories of the first category on
		// the left.
		assertEquals(Arrays.asList("奶粉", "纸尿裤"), shown(right));

		// The screen sets a new adapter when subcategories arrive, so a changed reference is the
		// sign that the answer for the new pick came; waiting on the count alone could pass on the
		// old list.
		Object before = right.getAdapter();
		// Position 2 is the third category on the left.
		left.performItemClick(null, 2, 2);
		waitFor(() -> right.getAdapter() != before);
		assertEquals(Arrays.asList("维生素", "鱼油"), shown(right));
		right.performItemClick(null, 1, 1);
		// A subcategory opens CommodityListsActivity with its id as variousId and "classcy" as
		// infoo; assertList takes variousId before infoo.
		assertList(started(a), "1302", "classcy");

		EditText search = (EditText) a.findViewById(R.id.classify_searchh);
		// The spaces around the keyword are trimmed before it is sent, and the field is emptied
		// afterwards.
		search.setText(" Swisse ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertList(started(a), "Swisse", "keyword");
		assertEquals("", search.getText().toString());
	}

	/** Each caller's Bundle filters the list; the title is the server's list name; back closes the tabs too. */
	@Test
	public void listsTheProductsOfEachCallersFilter() {
		// Arguments are infoo, variousId, the title expected, then the product ids expected on the
		// time tab in their order.
		showsList("brand", "b1", "爱他美", "1001", "1002");
		showsList("area", "a4", "韩国", "1007");
		showsList("classcy", "13", "营养保健", "1011", "1009", "1010", "1012");
		showsList("keyword", "swisse", "swisse", "1009", "1010");
		showsList("propertyName", "isHot", "热卖商品", "1011", "1009", "1004", "1001", "1015", "1003");
		// Sixteen products exist, so only page 1 (six of them) shows here.
		CommodityListsActivity host = showsList("all", "all", "全部商品", ALL_BY_DATE);

		// The time tab is built before back is tapped so that its finishing can be checked too.
		Activity time = tab(host, 0);
		host.findViewById(R.id.back_linear_commodity_lists).performClick();
		// Runs the work the back tap posted before the finishing state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.isFinishing());
		assertTrue(time.isFinishing());
	}

	/** Each tab shows the server's ascending order; a tap that switches tabs keeps it, a tap on the tab shown flips it. */
	@Test
	public void sortsEachTabAscendingThenDescending() {
		// Category 11 holds five products, so each tab fits on one page.
		CommodityListsActivity host = lists("classcy", "11");
		// One row per tab, in the order of RADIOS: date, price, hits, score, each ascending.
		String[][] ascending = { { "1004", "1001", "1002", "1003", "1005" }, { "1004", "1005", "1003", "1002", "1001" },
				{ "1005", "1003", "1002", "1001", "1004" }, { "1005", "1003", "1002", "1001", "1004" } };
		// An arrow is selected while its tab shows the descending order.
		int[] arrows = { R.id.yyyy_time, R.id.yyyy_price, R.id.yyyy_popularity, R.id.yyyy_grade };
		for (int i = 0; i < 4; i++) {
			Activity tab = tab(host, i);
			List<String> ascendingNames = names(ascending[i]);
			waitFor(() -> grid(tab).getAdapter() != null);
			assertEquals(ascendingNames, shown(grid(tab)));
			// Tab 0 is shown from the start; for the other tabs the first tap only switches to
			// them and must keep the ascending order, so the arrow stays unselected.
			if (i > 0) {
				host.findViewById(RADIOS[i]).performClick();
				assertEquals(i, host.getTabHost().getCurrentTab());
				assertFalse(host.findViewById(arrows[i]).isSelected());
			}
			// The flip sends a new request; the adapter changing marks its answer.
			Object before = grid(tab).getAdapter();
			host.findViewById(RADIOS[i]).performClick();
			assertTrue(host.findViewById(arrows[i]).isSelected());
			waitFor(() -> grid(tab).getAdapter() != before);
			// names builds a new list, so reversing it in place leaves the expected rows untouched
			// for the next loop.
			Collections.reverse(ascendingNames);
			assertEquals(ascendingNames, shown(grid(tab)));
		}
	}

	/** On each tab a pull up adds the next page in the same order, until all are loaded; a pull down reloads page 1. */
	@Test
	public void pagesAndRefreshesEachTab() {
		// All sixteen products in pages of six: 6, then 12, then 16.
		CommodityListsActivity host = lists("all", "all");
		for (int i = 0; i < 4; i++) {
			Activity tab = tab(host, i);
			PullToRefreshBase<?> pull = (PullToRefreshBase<?>) grid(tab).getParent();
			// Page 1 holds six products before any pull.
			waitFor(() -> grid(tab).getCount() == 6);
			List<String> order = new ArrayList<String>(Arrays.asList(allIn(i)));
			// Pull one adds products 7–12 in the same order: 12 shown.
			pullUp(pull, "加载成功");
			assertEquals(names(order.subList(0, 12).toArray(new String[0])), shown(grid(tab)));
			// Pull two adds the last four: 16 shown, the whole of allIn(i).
			pullUp(pull, "加载成功");
			assertEquals(names(order.toArray(new String[0])), shown(grid(tab)));
			// Pull three finds no page left and says so; the count stays 16 and the pull does not
			// stay refreshing.
			pullUp(pull, "商品已全部加载完毕");
			assertEquals(16, grid(tab).getCount());
			assertFalse(pull.isRefreshing());

			// A positive distance pulls down, which reloads page 1 only.
			drag(pull, 1000);
			waitFor(() -> grid(tab).getCount() == 6);
			assertEquals(names(order.subList(0, 6).toArray(new String[0])), shown(grid(tab)));
			// Advances the main looper's clock by a second so any delayed end of the refresh has
			// run before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(pull.isRefreshing());
		}
	}

	/** A tap on a product of any tab opens the details of that product. */
	@Test
	public void aTapOpensTheDetailsOfTheProductShown() {
		CommodityListsActivity host = lists("all", "all");
		for (int i = 0; i < 4; i++) {
			Activity tab = tab(host, i);
			GridView grid = grid(tab);
			waitFor(() -> grid.getCount() == 6);
			// Position 3 is the fourth product of the tab's own order, so the id expected is
			// allIn(i)[3], different on each tab.
			grid.performItemClick(null, 3, 3);
			Intent details = started(tab);
			assertEquals(ProductDetailsTwoActivity.class.getName(), details.getComponent().getClassName());
			assertEquals(allIn(i)[3], details.getStringExtra("Details_key"));
		}
	}

	/** An empty result: the time tab swaps in its empty layout and brings the grid back on the next sort; the others show an empty grid. */
	@Test
	public void meetsAnEmptyResult() {
		// No product's name holds this keyword, so every tab gets an empty answer.
		CommodityListsActivity host = lists("keyword", "洗衣球");
		// The title is set from the answer, so it marks that the answer came.
		waitFor(() -> text(host, R.id.commodity_listname).equals("洗衣球"));
		Activity time = tab(host, 0);
		// On an empty answer the time tab replaces its content, so its grid leaves the view tree.
		waitFor(() -> time.findViewById(R.id.time_gridview) == null);
		// The empty layout is the content view's first child, and its first child is the text
		// shown.
		TextView empty = (TextView) ((ViewGroup) ((ViewGroup) time.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("暂无相关商品", empty.getText().toString());
		for (int i = 1; i < 4; i++) {
			Activity tab = tab(host, i);
			waitFor(() -> grid(tab).getAdapter() != null);
			assertEquals(0, grid(tab).getCount());
		}

		// Renaming product 1016 makes the keyword match it, so the next request returns it alone.
		server.shop.products.get("1016").name = "花王 洗衣球 18颗";
		// The time tab is the one shown, so this tap re-sorts it and sends a new request.
		host.findViewById(R.id.rb_tab1).performClick();
		// The grid must come back into the tree and receive its adapter before its rows are read.
		waitFor(() -> time.findViewById(R.id.time_gridview) != null && grid(time).getAdapter() != null);
		assertEquals(names("1016"), shown(grid(time)));
	}

	/** Without the server every list says so and closes its loading dialog; a pull up then ends without a page to follow. */
	@Test
	public void saysSoWhenTheServerIsDown() {
		// Stopped before anything starts, so every request of the host and of each tab fails.
		server.stop();
		CommodityListsActivity host = lists("all", "all");
		waitForToast("网络连接失败");
		for (int i = 0; i < 4; i++) {
			// Resets so each tab's own toast is awaited, not the one already shown.
			ShadowToast.reset();
			Activity tab = tab(host, i);
			waitForToast("网络连接失败");
			// The latest dialog is the loading dialog of the tab just built; a failure must close
			// it.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			PullToRefreshBase<?> pull = (PullToRefreshBase<?>) grid(tab).getParent();
			// A pull up with nothing loaded is checked right after the gesture: it must not be
			// left refreshing.
			drag(pull, -1000);
			assertFalse(pull.isRefreshing());
		}
	}

	/** A tab paused and resumed (a product opened and closed): one tap on it still flips its order once, and a pull up goes on in that order. */
	@Test
	public void aTabResumedFlipsItsOrderOncePerTap() {
		CommodityListsActivity host = lists("all", "all");
		for (int i = 0; i < 4; i++) {
			// The controller is kept so the tab can be paused and resumed.
			ActivityController<? extends Activity> controller = tabController(host, i);
			Activity tab = controller.get();
			waitFor(() -> grid(tab).getCount() == 6);
			// The lifecycle a tab goes through when a product is opened and then closed.
			controller.pause().resume();
			// For tabs other than 0 the first tap only switches to them, so they are switched
			// first and the next tap is a tap on the tab shown.
			if (i > 0) {
				host.findViewById(RADIOS[i]).performClick();
			}
			Object before = grid(tab).getAdapter();
			// Exactly one flip is expected: the rows must come in descending order, not flipped
			// back.
			host.findViewById(RADIOS[i]).performClick();
			waitFor(() -> grid(tab).getAdapter() != before);
			// The next page follows the descending order, so the first 12 of the reversed order
			// are shown.
			pullUp((PullToRefreshBase<?>) grid(tab).getParent(), "加载成功");
			List<String> descending = names(allIn(i));
			Collections.reverse(descending);
			assertEquals(descending.subList(0, 12), shown(grid(tab)));
		}
	}

	/** A server whose only top category is the last one (其他, which both category screens hide): they show none and stay up. */
	@Test
	public void theCategoryScreensMeetOnlyTheHiddenCategory() {
		JSONArray categories = server.shop.seed.optJSONArray("categories");
		// Removing the first element until one is left keeps only the last category; the seed is
		// changed before the screens ask for it.
		while (categories.length() > 1) {
			categories.remove(0);
		}
		ClassifyActivity a = start(ClassifyActivity.class, new Intent());
		ListView left = (ListView) a.findViewById(R.id.left_listView);
		// An adapter set, even an empty one, shows that the answer came and was handled without
		// closing the screen.
		waitFor(() -> left.getAdapter() != null);
		assertEquals(0, left.getCount());
		assertEquals(0, ((GridView) a.findViewById(R.id.right_gridview)).getCount());

		HuodongActivity h = start(HuodongActivity.class, new Intent());
		ViewPager pager = (ViewPager) h.findViewById(R.id.goods_pager);
		// The pager's adapter likewise marks that the categories answer arrived.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(0, ((LinearLayout) h.findViewById(R.id.tools)).getChildCount());
		assertEquals(0, pager.getAdapter().getCount());
	}

	/** A category picked in the pager, then the screen closed before its subcategories come and the request fails: the failure is dropped. */
	@Test
	public void aCategoryPageLeftBeforeItsAnswerDropsTheFailure() {
		// Built through a controller so the screen can be destroyed while its request is still
		// open.
		ActivityController<HuodongActivity> controller = Robolectric.buildActivity(HuodongActivity.class, new Intent()).setup();
		LinearLayout tools = (LinearLayout) controller.get().findViewById(R.id.tools);
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.goods_pager);
		// Waits until the first page has loaded, so the only request left open is the one sent by
		// the pick below.
		waitFor(() -> page(pager, "母婴用品") != null && page(pager, "母婴用品").getAdapter() != null);
		// Resets so a toast found later can only come from the failure that is meant to be
		// dropped.
		ShadowToast.reset();
		synchronized (server.shop) { // the server answers nothing until the screen is gone
			// The fourth category tab selects the fourth page, whose subcategories are then
			// requested.
			tools.getChildAt(3).performClick();
			assertTrue(page(pager, "食品饮料") != null);
			// Destroyed, and the server stopped, while the lock still holds back any answer, so
			// the page's request fails only after the screen is gone.
			controller.pause().stop().destroy();
			server.stop();
		}
		// A one-element array lets the anonymous callback set the flag the wait reads.
		final boolean[] answered = { false };
		// A probe request sent after the page's; its callback firing means the page's request has
		// been answered too.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!classfy.action", null,
				new RequestCallBack<String>() { // requests go one after another: this one answers after the page's
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						answered[0] = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						answered[0] = true;
					}
				});
		waitFor(() -> answered[0]);
		// The failure of the destroyed screen must not have shown its network toast.
		assertFalse(ShadowToast.showedToast("请检查网络"));
	}

	/** The brand index lists brand!all's brands A–Z, the letter shown over the first of each group. */
	@Test
	public void brandIndexGroupsBrandsByLetter() {
		FenLeiActivity a = start(FenLeiActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.classify_list);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			// The letter is shown only on the first row of its group; the other rows hide it.
			boolean head = row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE;
			// A head row gives "A 爱他美"; the next brand in the same group gives just "澳佳宝".
			rows.add((head ? text(row, R.id.catalog) + " " : "") + text(row, R.id.title));
		}
		assertEquals(Arrays.asList("A 爱他美", "澳佳宝", "H 花王", "M 明治", "S Swisse", "U UCC", "X 雪花秀", "Z 资生堂"), rows);
		assertTrue(a.findViewById(R.id.sidrbar).getVisibility() == View.VISIBLE);
	}

	/** The category pager names the categories on the left; each page shows its subcategories. */
	@Test
	public void categoryPagerShowsSubcategoriesOfThePagePicked() {
		HuodongActivity a = start(HuodongActivity.class, new Intent());
		LinearLayout tools = (LinearLayout) a.findViewById(R.id.tools);
		// The category tabs are added only once the answer came; four of them are expected.
		waitFor(() -> tools.getChildCount() == 4);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			names.add(text(tools.getChildAt(i), R.id.text));
		}
		assertEquals(Arrays.asList("母婴用品", "美妆个护", "营养保健", "食品饮料"), names);
		ViewPager pager = (ViewPager) a.findViewById(R.id.goods_pager);
		waitFor(() -> page(pager, "母婴用品") != null && page(pager, "母婴用品").getAdapter() != null);
		assertEquals(Arrays.asList("奶粉", "纸尿裤"), shown(page(pager, "母婴用品")));

		// Tapping the third category tab moves the pager to page 2.
		tools.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The picked tab's text takes this colour.
		assertEquals(0xffff5d5e, ((TextView) tools.getChildAt(2).findViewById(R.id.text)).getCurrentTextColor());
		// The page is created and filled only after the move, so it is awaited before reading.
		waitFor(() -> page(pager, "营养保健") != null && page(pager, "营养保健").getAdapter() != null);
		assertEquals(Arrays.asList("维生素", "鱼油"), shown(page(pager, "营养保健")));
	}

	/** The third-level screen hands its id to its four tabs; the time tab shows product!threeclassfy's products. */
	@Test
	public void thirdLevelTabsShowTheProductsOfTheirCategory() {
		// The category id is passed as the extra "MyclassifyThree".
		ThreeClassifyActivity a = start(ThreeClassifyActivity.class, new Intent().putExtra("MyclassifyThree", "13"));
		Class<?>[] classes = { TimeClassActivity.class, ThreePriceActivity.class, ThreePopularityActivity.class,
				ThreeGradeActivity.class };
		Activity[] tabs = new Activity[4];
		for (int i = 0; i < 4; i++) {
			// This screen's tab tags count from "tab0", while CommodityListsActivity's start at
			// "tab1" (see tabController).
			Intent content = shadowOf(shadowOf(a.getTabHost()).getSpecByTag("tab" + i)).getContentAsIntent();
			assertEquals(classes[i].getName(), content.getComponent().getClassName());
			assertEquals("13", content.getStringExtra("myCifyfore_id"));
			// Each tab is built from its own content Intent, as the tab host would.
			tabs[i] = start(classes[i].asSubclass(Activity.class), content);
		}
		waitFor(() -> grid(tabs[0]).getAdapter() != null);
		// The time tab's grid fills from product!threeclassfy for category 13.
		assertEquals(names("1012", "1010", "1009", "1011"), shown(grid(tabs[0])));
	}

	/** All products, as product!list answers without parameters. */
	@Test
	public void allProductsShowsTheServersFirstPage() {
		AllCommodityActivity a = start(AllCommodityActivity.class, new Intent());
		waitFor(() -> grid(a).getAdapter() != null);
		// The answer's first page, in the order the server gives it without parameters.
		assertEquals(names("1016", "1014", "1013", "1008", "1007", "1006"), shown(grid(a)));
	}

	/** CommodityListsActivity started with the Bundle its callers send. */
	private static CommodityListsActivity lists(String infoo, String variousId) {
		// The same extras that the callers of CommodityListsActivity put into its Bundle.
		Bundle bundle = new Bundle();
		bundle.putString("variousId", variousId);
		bundle.putString("infoo", infoo);
		return start(CommodityListsActivity.class, new Intent().putExtras(bundle));
	}

	private CommodityListsActivity showsList(String infoo, String variousId, String title, String... ids) {
		CommodityListsActivity host = lists(infoo, variousId);
		Activity time = tab(host, 0);
		// The title starts as "商品列表" and changes when the answer comes; the grid also needs its
		// adapter before its rows can be compared.
		waitFor(() -> !text(host, R.id.commodity_listname).equals("商品列表") && grid(time).getAdapter() != null);
		assertEquals(title, text(host, R.id.commodity_listname));
		assertEquals(names(ids), shown(grid(time)));
		return host;
	}

	/** Starts the content Intent of tab i, as the tab host would. */
	private static Activity tab(TabActivity host, int i) {
		// Every call builds a new tab activity.
		return tabController(host, i).get();
	}

	private static ActivityController<? extends Activity> tabController(TabActivity host, int i) {
		// CommodityListsActivity tags its tabs "tab1" to "tab4", hence i + 1 for a zero-based i.
		Intent content = shadowOf(shadowOf(host.getTabHost()).getSpecByTag("tab" + (i + 1))).getContentAsIntent();
		try {
			// The class named by the content Intent is loaded and built with that Intent, then set
			// up through its lifecycle to resumed.
			return Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class),
					content).setup();
		} catch (ClassNotFoundException e) {
			// A tab naming a class that cannot be loaded fails the test.
			throw new AssertionError(e);
		}
	}

	/** All products in the order of tab i: date, price, hits, score, ascending (seed values). */
	private static String[] allIn(int i) {
		// Sixteen ids per tab; page 1 is the first six, and the descending orders are these rows
		// reversed.
		return new String[][] {
				{ "1011", "1009", "1010", "1004", "1001", "1002", "1015", "1003", "1005", "1012", "1006", "1007", "1008",
						"1013", "1014", "1016" },
				{ "1016", "1013", "1015", "1014", "1004", "1005", "1011", "1012", "1009", "1010", "1003", "1002", "1001",
						"1008", "1007", "1006" },
				{ "1016", "1008", "1005", "1014", "1012", "1003", "1015", "1002", "1007", "1010", "1009", "1001", "1011",
						"1006", "1013", "1004" },
				{ "1016", "1014", "1008", "1012", "1005", "1010", "1015", "1003", "1009", "1013", "1002", "1007", "1011",
						"1001", "1006", "1004" } }[i];
	}

	/**
	 * Checks that the Intent opens CommodityListsActivity with these two extras.
	 */
	private static void assertList(Intent intent, String variousId, String infoo) {
		assertEquals(CommodityListsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(variousId, intent.getExtras().getString("variousId"));
		assertEquals(infoo, intent.getExtras().getString("infoo"));
	}

	/**
	 * Names are read from the server's current data, so a rename made by a test is picked up; an
	 * unknown id fails with a NullPointerException.
	 */
	private List<String> names(String... ids) {
		List<String> names = new ArrayList<String>();
		for (String id : ids) {
			names.add(server.shop.products.get(id).name);
		}
		return names;
	}

	/** The first text of each row the list or grid shows. */
	private static List<String> shown(AdapterView<?> view) {
		List<String> texts = new ArrayList<String>();
		// A missing view or adapter gives an empty list, so a grid removed from the tree reads as
		// showing nothing.
		for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			texts.add(firstText(view.getAdapter().getView(i, null, view)));
		}
		return texts;
	}

	/**
	 * Depth-first in child order: the first TextView met decides, even when its text is empty;
	 * null only when no TextView lies under v.
	 */
	private static String firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String text = firstText(((ViewGroup) v).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/**
	 * The first GridView under the window's decor view, or null when the tab's layout has none.
	 */
	private static GridView grid(Activity a) {
		return find(a.getWindow().getDecorView(), GridView.class);
	}

	/**
	 * Depth-first search for the first view of this type, v itself included.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The grid of the pager's page that shows this category name. */
	private static GridView page(ViewPager pager, String name) {
		// Only pages the pager has created as children are searched, so a page not created yet
		// gives null; callers wait for it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView top = (TextView) pager.getChildAt(i).findViewById(R.id.toptype);
			if (top != null && top.getText().toString().equals(name)) {
				return find(pager.getChildAt(i), GridView.class);
			}
		}
		return null;
	}

	/** Pulls up until the tab says the toast. */
	private static void pullUp(PullToRefreshBase<?> pull, String toast) {
		// Resets so a toast from an earlier pull cannot end the wait.
		ShadowToast.reset();
		// A negative distance drags upward, which pulls the list up from its end.
		drag(pull, -1000);
		waitForToast(toast);
	}

	/** Scrolls the list to its start (dy > 0) or end, then a finger drags it that far. */
	private static void drag(PullToRefreshBase<?> view, float dy) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		// Selecting the first or last row puts the list at the edge the pull needs.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		// Lets the selection be laid out before the touch starts.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the middle of the view.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter each, 10 ms apart: for dy = -1000 the finger goes to y - 250, y
		// - 500, y - 750 and y - 1000.
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
		}
		// Lifts the finger at the full distance, 50 ms after it went down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
