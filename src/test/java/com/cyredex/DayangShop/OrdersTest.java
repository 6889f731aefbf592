/*
 * Drives the order screens against the in-process shop server. Each test seeds orders with
 * order(), which builds a Shop.Order from the server's products and moves it forward through
 * markPaid, markShipped and markCompleted. It then opens a screen and compares what the lists
 * show, flattened by rows(), with the strings row() builds from the server's copy of the same
 * order. Screen content arrives asynchronously, so every read goes through a waitFor poll: rows()
 * waits for an adapter, details() for the details list, payScreen() for the order number.
 * AlipayDomestic.answerPaid is static state that a test may set; it is cleared after every test.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.alipay.sdk.pay.AlipayDomestic;
import com.elriza.adapter.OrderInfoExpandableAdapter;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.OrderInfo;
import com.elriza.orderform.OrderFragmentActivity;
import com.elriza.orderform.OrderformActivity;
import com.elriza.personalcenter.PersonalcenterActivity;
import com.elriza.tab.GerenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.Shop;

/** Orders: the lists by state (both screens), details, paying from a list or the details, the paid broadcast. */
public class OrdersTest extends ShopTest {
	/**
	 * Indexed by pager page: entry 0 is the unpaid page's list and entry 3 the completed page's,
	 * in the same order as the personal centre's four order buttons.
	 */
	private static final int[] FRAGMENT_LISTS = { R.id.orderfragemnt_unfinished_ListView,
			R.id.orderfragment_unshipped_ListView, R.id.orderfragment_paid_ListView, R.id.orderfragment_complete_ListView };

	@Before
	public void member() {
		// order() always sets buyer01 as the owner, so this login is what makes the seeded orders
		// belong to the signed-in member.
		loggedIn("buyer01", "secret1");
	}

	@After
	public void unpaid() {
		// answerPaid is static, so without this reset one test's paid answer would carry into
		// every later test in the same run.
		AlipayDomestic.answerPaid = false;
	}

	@Test
	public void personalCentreButtonsOpenTheListOfTheirState() {
		// older is created first and gets a smaller n, and with it an earlier createDate. The
		// expected unpaid page therefore lists the newer order first, which checks that the list
		// runs newest first.
		String older = order(0, "1013"), unpaid = order(0, "1001", "1002");
		String unshipped = order(1, "1003"), shipped = order(2, "1004"), completed = order(3, "1006");
		List<List<String>> expected = Arrays.asList(Arrays.asList(row(unpaid, "[去支付]"), row(older, "[去支付]")),
				Collections.singletonList(row(unshipped, "未处理")), Collections.singletonList(row(shipped, "已处理")),
				Collections.singletonList(row(completed, "已完成")));
		PersonalcenterActivity centre = start(PersonalcenterActivity.class, null);
		int[] buttons = { R.id.personalcenter_waitPay, R.id.personalcenter_waitShippedd, R.id.personalcenter_waitReceive,
				R.id.personalcenter_waitDelivery };
		// For each page, the centre's button at the same index must open OrderFragmentActivity
		// with the pager already on that page, showing only that state's orders.
		for (int page = 0; page < 4; page++) {
			centre.findViewById(buttons[page]).performClick();
			OrderFragmentActivity orders = start(OrderFragmentActivity.class, started(centre));
			assertEquals(page, ((ViewPager) orders.findViewById(R.id.order_viewpager)).getCurrentItem());
			assertEquals(expected.get(page), rows(orders, FRAGMENT_LISTS[page]));
		}
	}

	@Test
	public void gerenOpensTheOlderTabbedScreenWithItsFourLists() {
		String unpaid = order(0, "1001"), unshipped = order(1, "1003"), shipped = order(2, "1004"), completed = order(3, "1006");
		GerenActivity geren = start(GerenActivity.class, null);
		geren.findViewById(R.id.geren_note).performClick();
		OrderformActivity form = start(OrderformActivity.class, started(geren));
		TabHost host = form.getTabHost();
		assertEquals(0, host.getCurrentTab());
		int[] lists = { R.id.order_unfinished_ListView, R.id.order_unshipped_ListView, R.id.order_paid_ListView,
				R.id.order_complete_ListView };
		List<String> expected = Arrays.asList(row(unpaid, "[去支付]"), row(unshipped, "未处理"), row(shipped, "已处理"),
				row(completed, "已完成"));
		List<Activity> tabs = new ArrayList<Activity>();
		for (int i = 0; i < 4; i++) {
			// The tabs are tagged tab1 to tab4. The intent for each is read from the host's spec,
			// and the activity it names is started directly, as its tab would show it.
			Intent tab = shadowOf(shadowOf(host).getSpecByTag("tab" + (i + 1))).getContentAsIntent();
			tabs.add(startTab(tab));
			assertEquals(Collections.singletonList(expected.get(i)), rows(tabs.get(i), lists[i]));
		}
		form.findViewById(R.id.back_orderform).performClick();
		// The back button must finish the tab activities as well. The first and last tabs are
		// polled because the finishing may come through a broadcast rather than happen inside
		// performClick.
		waitFor(() -> tabs.get(0).isFinishing() && tabs.get(3).isFinishing());
	}

	@Test
	public void aRowOpensTheDetailsOfItsOrder() {
		String id = order(0, "1001", "1002");
		OrderFragmentActivity orders = start(OrderFragmentActivity.class, new Intent().putExtra("type", "aa"));
		// Called only for its waiting: it returns once the list has its adapter and every group is
		// expanded, so the click below hits a loaded list.
		rows(orders, R.id.orderfragemnt_unfinished_ListView);
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.orderfragemnt_unfinished_ListView);
		// Group 0 is expanded, so flat positions run group 0 at 0, child 0 at 1 and child 1 at 2.
		// The click therefore lands on the second product row of the only order.
		int secondProduct = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, true, null, list), secondProduct, 0);
		Intent details = started(orders);
		assertEquals(id, details.getStringExtra("orderId"));

		OrderDetailsActivity screen = start(OrderDetailsActivity.class, details);
		// The details list holds a header, one view per product and a footer, so two products give
		// a count of 4.
		ListAdapter shown = details(screen);
		View header = shown.getView(0, null, null), footer = shown.getView(shown.getCount() - 1, null, null);
		Shop.Order o = server.shop.order(id);
		assertEquals("订单编号 : " + o.sn, text(header, R.id.order_details_ordersn));
		// 387.00 is the sum of the two line prices: 198.00 for product 1001, as the pay screen
		// shows for a one-product order, plus 189.00 for 1002. order() sets the total equal to
		// that sum.
		assertEquals("待付款 未处理 ￥387.00", text(header, R.id.order_details__paystate) + " "
				+ text(header, R.id.order_details__orderstate) + " " + text(footer, R.id.order_details_total));
		// The pay block in the header shows while the order is unpaid. The next test checks that
		// it is gone once the order is paid.
		assertEquals(View.VISIBLE, header.findViewById(R.id.order_details_relative).getVisibility());
		assertEquals(4, shown.getCount());
		// Position 0 is the header, so position 2 is the second product, 1002, the one the row
		// click above chose.
		View product = shown.getView(2, null, null);
		assertEquals(o.lines.get(1).name + " x1 ￥189.00", text(product, R.id.tv_gv_item_Name) + " "
				+ text(product, R.id.order_details_productnumber) + " " + text(product, R.id.tv_gv_item_price));
		assertEquals("张三 上海 浦东新区 顺丰", text(footer, R.id.order_details_shipName) + " " + text(footer, R.id.order_details_shipAddress)
				+ " " + text(footer, R.id.order_details_deliveryTypeName));
	}

	@Test
	public void aPaidOrdersDetailsOfferNoPayment() {
		String id = order(2, "1004");
		// State 2 means paid and shipped, so the header reads paid and processed and hides its pay
		// block.
		View header = details(start(OrderDetailsActivity.class, new Intent().putExtra("orderId", id))).getView(0, null, null);
		assertEquals("已付款 已处理", text(header, R.id.order_details__paystate) + " " + text(header, R.id.order_details__orderstate));
		assertEquals(View.GONE, header.findViewById(R.id.order_details_relative).getVisibility());
	}

	@Test
	public void payFromTheListOrTheDetailsAnswersUnpaid() {
		String id = order(0, "1001");
		OrderFragmentActivity orders = start(OrderFragmentActivity.class, new Intent().putExtra("type", "aa"));
		rows(orders, R.id.orderfragemnt_unfinished_ListView);
		// This order has one product, so the last row of group 0 is also its only row, and its
		// status view is the pay link.
		payLink(orders, R.id.orderfragemnt_unfinished_ListView).performClick();
		Intent pay = started(orders);
		assertEquals(id, pay.getStringExtra("orderId"));

		OrderPayConfirmActivity confirm = payScreen(pay);
		// The amount is product 1001's price, since order() makes the total equal to the sum of
		// the line prices.
		assertEquals("订单总金额:￥198.00", text(confirm, R.id.ordersn_order_pay_amountPayable));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.relative_pay_alipay).getVisibility());
		confirm.findViewById(R.id.confirm_pay_button).performClick();
		// answerPaid is false here, so the gateway answers unpaid. The screen shows the
		// unfinished-payment toast and the server keeps the order unpaid.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("unpaid", Shop.state(server.shop.order(id)));

		OrderDetailsActivity details = start(OrderDetailsActivity.class, new Intent().putExtra("orderId", id));
		// The pay link in the details header starts the same pay screen with the same orderId
		// extra as the list's link.
		details(details).getView(0, null, null).findViewById(R.id.order_details_goPay).performClick();
		assertEquals(id, started(details).getStringExtra("orderId"));
	}

	@Test
	public void payingAnOrderPaidMeanwhileShowsTheServersAnswer() {
		String id = order(0, "1001");
		// The order is paid on the server before the pay screen opens. Its own query must then get
		// the refusal toast and hide the Alipay choice.
		server.shop.markPaid(id);
		OrderPayConfirmActivity confirm = start(OrderPayConfirmActivity.class, new Intent().putExtra("orderId", id));
		waitForToast("该订单已支付");
		assertEquals(View.GONE, confirm.findViewById(R.id.relative_pay_alipay).getVisibility());
	}

	@Test
	public void thePaidBroadcastRefreshesTheListsThatHearIt() {
		final String id = order(0, "1001"), other = order(0, "1002"), shipped = order(2, "1004");
		ActivityController<OrderFragmentActivity> screen = Robolectric.buildActivity(OrderFragmentActivity.class,
				new Intent().putExtra("type", "aa")).setup();
		final OrderFragmentActivity orders = screen.get();
		// Built with no intent and outside any TabHost, like an older tab screen that is still
		// alive.
		ActivityController<OrderUnfinishedActivity> oldScreen = Robolectric.buildActivity(OrderUnfinishedActivity.class).setup();
		final Activity oldUnpaid = oldScreen.get();
		final Activity oldUnshipped = startTab(new Intent(orders, OrderUnshippedActivity.class));
		// other was created after id, so it comes first in the unpaid lists, which run newest
		// first.
		List<String> unpaid = Arrays.asList(row(other, "[去支付]"), row(id, "[去支付]")), none = Collections.emptyList();
		assertEquals(Arrays.asList(unpaid, unpaid, none, none), Arrays.asList(rows(orders, R.id.orderfragemnt_unfinished_ListView),
				rows(oldUnpaid, R.id.order_unfinished_ListView), rows(orders, R.id.orderfragment_unshipped_ListView),
				rows(oldUnshipped, R.id.order_unshipped_ListView)));
		assertEquals(View.VISIBLE, orders.findViewById(R.id.orderfragmentUnshipped_visibi).getVisibility());

		// a first try answers unpaid and the member comes back to the list, then pays
		screen.pause();
		oldScreen.pause();
		payScreen(new Intent().putExtra("orderId", id)).findViewById(R.id.confirm_pay_button).performClick();
		screen.resume();
		oldScreen.resume();
		OrderPayConfirmActivity confirm = payScreen(new Intent().putExtra("orderId", id));
		// The server is marked paid before the click, so when the screen learns from answerPaid
		// that payment succeeded, the lists it refreshes already read the order as paid.
		server.shop.markPaid(id); // the gateway's callback to the server
		AlipayDomestic.answerPaid = true;
		confirm.findViewById(R.id.confirm_pay_button).performClick();
		// The poll cannot end sooner than half a second, even once both unshipped lists have a
		// row. This gives a late or repeated refresh time to land before the exact-content
		// assertions.
		final long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled && rows(orders, R.id.orderfragment_unshipped_ListView).size() > 0
				&& rows(oldUnshipped, R.id.order_unshipped_ListView).size() > 0);
		// id moves from the unpaid pages to the unshipped ones, while other stays unpaid in both
		// the new and the older screen.
		List<String> paid = Collections.singletonList(row(id, "未处理")), left = Collections.singletonList(row(other, "[去支付]"));
		assertEquals(Arrays.asList(left, left, paid, paid), Arrays.asList(rows(orders, R.id.orderfragemnt_unfinished_ListView),
				rows(oldUnpaid, R.id.order_unfinished_ListView), rows(orders, R.id.orderfragment_unshipped_ListView),
				rows(oldUnshipped, R.id.order_unshipped_ListView)));
		// Both unshipped lists now have a row, so each hides its empty-list hint.
		assertEquals(View.GONE, orders.findViewById(R.id.orderfragmentUnshipped_visibi).getVisibility());
		assertEquals(View.GONE, oldUnshipped.findViewById(R.id.orderUnshipped_visibi).getVisibility());
		// a payment leaves the to-receive list as it was (it hears no broadcast): the shipped order, once
		assertEquals(Collections.singletonList(row(shipped, "已处理")), rows(orders, R.id.orderfragment_paid_ListView));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void confirmingOnATurnedPayScreenWhoseOrderIsNotLoadedPaysNothing() {
		final String id = order(0, "1001");
		final ActivityController<OrderPayConfirmActivity> pay = Robolectric.buildActivity(OrderPayConfirmActivity.class,
				new Intent().putExtra("orderId", id)).setup();
		// The Alipay box is ticked only once the first screen has loaded the order, so the server
		// is changed after that point.
		waitFor(() -> ((CheckBox) pay.get().findViewById(R.id.pay_alipay)).isChecked());
		server.shop.markPaid(id); // paid meanwhile on another device
		pay.recreate(); // the phone is turned: the new screen keeps the tick and asks the server again
		waitForToast("该订单已支付");
		// The rebuilt screen keeps the tick from its saved state, even though its fresh query has
		// refused the order.
		assertTrue(((CheckBox) pay.get().findViewById(R.id.pay_alipay)).isChecked());
		pay.get().findViewById(R.id.confirm_pay_button).performClick();
		// Clicking confirm yields no new toast from a gateway result; the latest toast is still
		// the server's refusal.
		assertEquals("该订单已支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsComingBackSeveralTimesHearThePaidBroadcastOnce() {
		order(0, "1001");
		List<ActivityController<? extends Activity>> screens = Arrays.asList(
				Robolectric.buildActivity(OrderFragmentActivity.class, new Intent().putExtra("type", "aa")).setup(),
				Robolectric.buildActivity(OrderUnfinishedActivity.class).setup(),
				Robolectric.buildActivity(OrderUnshippedActivity.class).setup(),
				Robolectric.buildActivity(OrderPaidActivity.class).setup());
		// Waits for the unpaid page's first answer, so that receivers registered on load are
		// counted below.
		rows(screens.get(0).get(), R.id.orderfragemnt_unfinished_ListView);
		Intent paid = new Intent("paycomplete_refur");
		// Counted once before the pause and resume rounds. The assertion after the loop requires
		// the same number, so a resume must never register a second receiver.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid).size();
		for (int i = 0; i < 3; i++) { // back from the pay screen, three times
			for (ActivityController<? extends Activity> screen : screens) {
				screen.pause().resume();
			}
		}
		assertEquals(5, listening); // the unpaid and unshipped pages and the three older screens
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid).size());
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("backorderform")).size());
	}

	@Test
	public void pagesThePagerRebuildsShowEachOrderOnce() {
		String shipped = order(2, "1004"), completed = order(3, "1006");
		OrderFragmentActivity orders = start(OrderFragmentActivity.class, new Intent().putExtra("type", "dd"));
		rows(orders, R.id.orderfragment_paid_ListView);
		rows(orders, R.id.orderfragment_complete_ListView);
		ViewPager pager = (ViewPager) orders.findViewById(R.id.order_viewpager);
		PagerAdapter pages = pager.getAdapter();
		// Pages 2 and 3 lie outside the pager's reach from the start page, so each is created,
		// destroyed and created again. A page must not add its orders a second time to a list that
		// already has them.
		for (int page = 2; page < 4; page++) { // as the pager does with a page that leaves its reach and comes back
			pages.startUpdate(pager);
			pages.destroyItem(pager, page, pages.instantiateItem(pager, page));
			pages.finishUpdate(pager);
			pages.startUpdate(pager);
			pages.instantiateItem(pager, page);
			pages.finishUpdate(pager);
		}
		assertEquals(Collections.singletonList(row(shipped, "已处理")), rows(orders, R.id.orderfragment_paid_ListView));
		assertEquals(Collections.singletonList(row(completed, "已完成")), rows(orders, R.id.orderfragment_complete_ListView));
	}

	@Test
	public void leavingTheOrdersBeforeTheirAnswersAndLosingTheConnectionIsNoCrash() {
		ActivityController<OrderFragmentActivity> screen;
		// While this lock is held the server holds back its answers. The screen is therefore
		// created, torn down and cut off before any answer can reach it.
		synchronized (server.shop) { // the server holds its answers back
			screen = Robolectric.buildActivity(OrderFragmentActivity.class, new Intent().putExtra("type", "aa")).setup();
			screen.pause().stop().destroy(); // the member leaves
			server.stop(); // and the connection drops
		}
		final long settled = System.currentTimeMillis() + 1500;
		// Gives the four failed page requests time to be delivered to the destroyed screen. The
		// test passes only if none of them throws.
		waitFor(() -> System.currentTimeMillis() > settled); // the four failures come in
		assertTrue(screen.get().isDestroyed());
	}

	@Test
	public void aRecycledStatusRowKeepsNoPayLinkOfTheOrderItShowedBefore() {
		// The adapter is driven directly, without a list. Group 0 is unpaid, group 1 paid and
		// group 2 refunded, and each group has one product.
		List<OrderInfo> orders = Arrays.asList(orderInfo("o1", "unpaid"), orderInfo("o2", "paid"), orderInfo("o3", "refunded"));
		Map<String, List<MerchandiseInfo>> products = new HashMap<String, List<MerchandiseInfo>>();
		for (OrderInfo o : orders) {
			MerchandiseInfo m = new MerchandiseInfo();
			m.setNameMerchandise("奶粉");
			m.setImageMerchandise("");
			m.setNumberMerchandise("1");
			products.put(o.getOrderid(), Collections.singletonList(m));
		}
		// Each entry of the products map must be keyed by its order's id, since that is what ties
		// a group to its children.
		OrderInfoExpandableAdapter adapter = new OrderInfoExpandableAdapter(orders, products, RuntimeEnvironment.getApplication());
		final List<Integer> paid = new ArrayList<Integer>();
		// Every pay-link click reports a value into paid, so an empty list afterwards proves the
		// recycled row had no live link.
		adapter.setGoPayInterface(paid::add);
		View row = adapter.getChildView(0, 0, true, null, null);
		// Passing group 0's row as convertView mimics the list reusing it. The paid order must
		// rebind the text and the click, not keep the unpaid row's link.
		View recycled = adapter.getChildView(1, 0, true, row, null); // the list hands the row back for the paid order
		assertEquals("未处理", text(recycled, R.id.order_child_paymentStatus));
		recycled.findViewById(R.id.order_child_paymentStatus).performClick();
		assertEquals(Collections.emptyList(), paid);
		// A fresh row of the unpaid order, which shows the pay label, is recycled for the refunded
		// order. That order has no status text of its own, so the field must end up empty.
		View refunded = adapter.getChildView(2, 0, true, adapter.getChildView(0, 0, true, null, null), null);
		assertEquals("", text(refunded, R.id.order_child_paymentStatus)); // no stale [去支付] on a refunded order
	}

	// ---------------------------------------------------------------- helpers

	private static OrderInfo orderInfo(String id, String paymentStatus) {
		OrderInfo o = new OrderInfo();
		o.setOrderid(id);
		o.setOrderSn("2024050100" + id);
		o.setPaymentStatus(paymentStatus);
		o.setOrderStatus("unprocessed");
		o.setTotalAmount("198.00");
		return o;
	}

	/** An order of the member in the server's state: 0 unpaid, 1 paid (unshipped), 2 shipped, 3 completed. */
	private String order(int state, String... productIds) {
		// n is one past the current count, so the first order of a test is o91 and the third is
		// o93. The sn and createDate use the same n.
		Shop.Order o = new Shop.Order();
		int n = server.shop.orders.size() + 1;
		o.id = "o9" + n;
		o.sn = "2024050100" + n;
		o.username = "buyer01";
		o.createDate = "2024-05-01 10:0" + n + ":00";
		// Each id must name a product in server.shop.products, or p is null and reading its name
		// throws. Every line is given a quantity of 1.
		for (String productId : productIds) {
			Shop.Product p = server.shop.products.get(productId);
			Shop.Line l = new Shop.Line();
			l.productId = productId;
			l.name = p.name;
			l.image = "";
			l.brandname = "";
			l.price = p.price;
			l.quantity = 1;
			o.lines.add(l);
			o.goods += p.price;
		}
		// No shipping fee is added: for products 1001 and 1002, goods and total are both 387.00.
		o.total = o.goods;
		o.deliveryName = "顺丰";
		o.shipName = "张三";
		o.shipMobile = "13800000000";
		o.shipAddress = "上海 浦东新区";
		server.shop.orders.add(o);
		// The steps are cumulative, so state 3 runs markPaid, markShipped and markCompleted in
		// that order.
		if (state > 0) {
			server.shop.markPaid(o.id);
		}
		if (state > 1) {
			server.shop.markShipped(o.id);
		}
		if (state > 2) {
			server.shop.markCompleted(o.id);
		}
		return o.id;
	}

	/** How a list row of this order reads: its number, its products, the total and the status. */
	private String row(String id, String status) {
		Shop.Order o = server.shop.order(id);
		StringBuilder row = new StringBuilder("编号 : " + o.sn);
		for (Shop.Line l : o.lines) {
			row.append(' ').append(l.name);
		}
		// Locale.ROOT keeps the decimal point a dot whatever the default locale is, so 387.0
		// formats as 387.00 before the status label.
		return row.append(String.format(Locale.ROOT, " %.2f元 ", o.total)).append(status).toString();
	}

	/** The rows an order list shows once its answer is in (its adapter's views, groups expanded). */
	private static List<String> rows(final Activity screen, int listId) {
		final ExpandableListView list = (ExpandableListView) screen.findViewById(listId);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The screens expand every order group once loaded. A collapsed group fails here
			// rather than giving a misleading row.
			assertTrue(list.isGroupExpanded(g));
			StringBuilder row = new StringBuilder(text(adapter.getGroupView(g, true, null, list), R.id.order_group_orderSn));
			View child = null;
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Only the last child is told it is last. The total and status are read from it
				// below, as the list shows them under an order's final product.
				child = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
				row.append(' ').append(text(child, R.id.order_child_productname));
			}
			rows.add(row.append(' ').append(text(child, R.id.order_child_total)).append(' ')
					.append(text(child, R.id.order_child_paymentStatus)).toString());
		}
		return rows;
	}

	/** The status link of the first order's last row. */
	private static View payLink(Activity screen, int listId) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(listId);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Builds a fresh view of the first order's last product row and returns its status view.
		// It assumes the list already has an adapter, so callers run rows() first.
		return adapter.getChildView(0, adapter.getChildrenCount(0) - 1, true, null, list).findViewById(R.id.order_child_paymentStatus);
	}

	/** The details list (header, products, footer) once order!view has answered. */
	private static ListAdapter details(Activity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.order_details_listview);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private static OrderPayConfirmActivity payScreen(Intent pay) {
		final OrderPayConfirmActivity confirm = start(OrderPayConfirmActivity.class, pay);
		// The label starts with a fixed prefix and grows only once the server's order number has
		// been filled in, so a longer text means the order has loaded.
		waitFor(() -> text(confirm, R.id.ordersn_order_pay_confirm).length() > "订单号:".length());
		return confirm;
	}

	/** A tab's activity started as the tab host would. */
	private static Activity startTab(Intent tab) {
		try {
			// The class is resolved from the intent's component name. A name that cannot be loaded
			// turns into an AssertionError, so the test fails instead of passing a checked
			// exception on.
			return start(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
