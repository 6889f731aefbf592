/*
 * Checks the cart, checkout, buy-now and payment screens against the shop state in server.shop.
 * member seeds a logged-in buyer with cart lines, and address adds delivery addresses. Each test
 * then drives a screen and compares its shown totals with the orders, cart and stock the server
 * keeps. Screens load asynchronously, so values are awaited with waitText before they are read,
 * and rows come through row, which idles the main looper first. Product 1001 costs 198 and 1003
 * costs 168, so a cart of 2 × 1001 and 1 × 1003 totals 564.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.alipay.international.AlipayInternational;
import com.alipay.sdk.pay.AlipayDomestic;
import com.elriza.entity.MySharedPreferences;
import com.elriza.login.LoginActivity;
import com.elriza.orderform.OrderformActivity;
import com.elriza.tab.CarActivity;
import com.elriza.tab.TabHostActivity;

import org.junit.After;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Shop;

/** Cart, checkout from the cart and buy-now, the orders made, and paying them. */
public class CartCheckoutTest extends ShopTest {

	/** A logged-in member whose cart holds these products and quantities. */
	private Shop.Member member(Object... cart) {
		// Logs in as buyer. The arguments alternate a product id (String) and a quantity
		// (Integer), so ("1001", 2, "1003", 1) adds two lines, while an odd count or a wrong type
		// throws. With no arguments the member is logged in with an empty cart.
		loggedIn("buyer", "secret1");
		Shop.Member m = server.shop.members.get("buyer");
		for (int i = 0; i < cart.length; i += 2) {
			Shop.CartItem c = new Shop.CartItem();
			c.productId = (String) cart[i];
			c.quantity = (Integer) cart[i + 1];
			m.cart.add(c);
		}
		return m;
	}

	private static Shop.Address address(Shop.Member m, String id, String name, String areaPath) {
		Shop.Address a = new Shop.Address();
		a.id = id;
		a.name = name;
		a.mobile = "13800000000";
		a.areaPath = areaPath;
		a.address = "幸福路1号";
		// The first address added becomes the default, so the order screens open with it already
		// chosen.
		a.isDefault = m.addresses.isEmpty();
		m.addresses.add(a);
		return a;
	}

	/** Picks the address at this position on the AddressSelectActivity the screen started, and hands the result back. */
	private static void pickAddress(Activity screen, int position) {
		// Takes the Intent the screen started for a result, so the screen must have just opened
		// the address picker.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		AddressSelectActivity select = start(AddressSelectActivity.class, pick);
		ListView addresses = (ListView) select.findViewById(R.id.address_query);
		waitFor(() -> addresses.getAdapter() != null);
		// Clicking a row makes the picker set its result and finish. That result is then handed to
		// the screen by hand, as the system would hand it over.
		shadowOf(addresses).performItemClick(position);
		assertTrue(select.isFinishing());
		shadowOf(screen).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** The row the list shows for a group (child &lt; 0) or a child. */
	private static View row(ExpandableListView list, int group, int child) {
		// Idling first lets a pending adapter change lay out its rows.
		shadowOf(Looper.getMainLooper()).idle();
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		// getChildAt counts only the rows on screen, so the flat position is offset by the first
		// visible one. A row scrolled off screen comes back null.
		return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** The first view under root that shows this text, or null. */
	private static View find(View root, String text) {
		// Containment is case-insensitive, so a longer text that holds this one also matches.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Clicks the button with this text in the dialog shown last. */
	private static void clickDialog(String label) {
		// Throws NullPointerException when the latest dialog shows no such text.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
	}

	private static void waitText(final Activity activity, final int id, final String expected) {
		waitFor(() -> text(activity, id).equals(expected));
	}

	@Test
	public void cartShowsWarehouseGroupsAndTotal() {
		member("1001", 2, "1003", 1);
		CarActivity car = start(CarActivity.class, new Intent());
		// 2 × 198 for 1001 plus 168 for 1003 gives 564.
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		ExpandableListView list = (ExpandableListView) car.findViewById(R.id.exListView);
		// One group per warehouse: 1001 sits in the bonded warehouse and 1003 in the direct-mail
		// one.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("本店自营 (宁波保税仓)", text(row(list, 0, -1), R.id.tv_source_name));
		assertTrue(text(row(list, 0, 0), R.id.tv_proname).endsWith("Pre段 婴儿配方奶粉 800g"));
		assertEquals("2", text(row(list, 0, 0), R.id.tv_num));
		assertEquals("本店自营 (海外直邮仓)", text(row(list, 1, -1), R.id.tv_source_name));
	}

	@Test
	public void quantityAndDeleteChangeTheServersCart() {
		Shop.Member m = member("1001", 2, "1003", 1);
		CarActivity car = start(CarActivity.class, new Intent());
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		ExpandableListView list = (ExpandableListView) car.findViewById(R.id.exListView);
		// Adding one 1001 sends the new quantity to the server: 3 × 198 + 168 = 762.
		click(row(list, 0, 0), R.id.tv_add);
		waitText(car, R.id.ctv_total_price, "￥762.00元");
		assertEquals(3, m.cart.get(0).quantity);
		assertEquals("3", text(row(list, 0, 0), R.id.tv_num));
		click(row(list, 0, 0), R.id.tv_reduce);
		// Back to 2: 396 + 168 = 564.
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		assertEquals(2, m.cart.get(0).quantity);
		click(row(list, 1, 0), R.id.tv_reduce); // at 1 the quantity stays
		assertEquals("1", text(row(list, 1, 0), R.id.tv_num));

		// Deleting asks for confirmation. After 是, the server drops the 1003 line and the cart
		// reloads to 2 × 198 = 396 with one group.
		click(row(list, 1, 0), R.id.tv_delete);
		clickDialog("是");
		waitFor(() -> m.cart.size() == 1);
		ExpandableListView reloaded = (ExpandableListView) car.findViewById(R.id.exListView);
		waitText(car, R.id.ctv_total_price, "￥396.00元");
		assertEquals(1, reloaded.getExpandableListAdapter().getGroupCount());
		assertEquals("1001", m.cart.get(0).productId);
	}

	@Test
	public void ticksOfItemGroupAndAllFollowTheServer() {
		Shop.Member m = member("1001", 2, "1003", 1);
		CarActivity car = start(CarActivity.class, new Intent());
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		ExpandableListView list = (ExpandableListView) car.findViewById(R.id.exListView);
		CheckBox all = (CheckBox) car.findViewById(R.id.ccb_check_all);
		assertTrue(all.isChecked()); // the items come ticked, so do their groups and 全选
		click(row(list, 1, -1), R.id.determine_chekbox); // untick the direct-mail group
		// Only ticked items count, giving 2 × 198 = 396. The untick is also stored on the server's
		// cart item.
		waitText(car, R.id.ctv_total_price, "￥396.00元");
		assertFalse(m.cart.get(1).checked);
		assertFalse(all.isChecked());
		// Ticking 全选 ticks every item again, both on the server and in the rows.
		all.performClick();
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		assertTrue(m.cart.get(1).checked);
		assertTrue(((CheckBox) row(list, 1, 0).findViewById(R.id.check_box)).isChecked());
		click(row(list, 0, 0), R.id.check_box); // untick 1001
		// Only 1003 stays ticked, so the total is 168. The 1001 group loses its tick because its
		// only item is unticked.
		waitText(car, R.id.ctv_total_price, "￥168.00元");
		assertFalse(m.cart.get(0).checked);
		assertFalse(((CheckBox) row(list, 0, -1).findViewById(R.id.determine_chekbox)).isChecked());
	}

	@Test
	public void afterLoggingOutAndInTheCartShowsEachGroupOnce() {
		member("1001", 2, "1003", 1);
		start(TabHostActivity.class, new Intent()); // hands the login and logout broadcasts on to the cart
		CarActivity car = start(CarActivity.class, new Intent());
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		// Clearing the preferences before the broadcast leaves the same state a logout does.
		new MySharedPreferences(car).clearData();
		car.sendBroadcast(new Intent("esc_username_pwd")); // as the settings screen logs out
		// A logged-out cart shows the login button, so the wait ends once that view exists.
		waitFor(() -> car.findViewById(R.id.shop_car_login) != null);
		new MySharedPreferences(car, "buyer", "secret1", "false", "1").setUser();
		car.sendBroadcast(new Intent("shop_login_car")); // as the login screen tells the tabs
		// The login must rebuild the groups, not add to them, so exactly two remain.
		waitText(car, R.id.ctv_total_price, "￥564.00元");
		assertEquals(2, ((ExpandableListView) car.findViewById(R.id.exListView)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void afterTabSwitchesAndARefreshTheCartHearsEachBroadcastOnce() {
		member("1001", 1);
		// Keeping the controller lets the same CarActivity be paused and resumed.
		ActivityController<CarActivity> tab = Robolectric.buildActivity(CarActivity.class, new Intent()).setup();
		waitText(tab.get(), R.id.ctv_total_price, "￥198.00元");
		tab.pause().resume(); // the member looks at other tabs and comes back
		tab.pause().resume();
		tab.get().sendBroadcast(new Intent("RefreshCar")); // as an order saved from the cart does
		shadowOf(Looper.getMainLooper()).idle();
		waitText(tab.get(), R.id.ctv_total_price, "￥198.00元");
		// Each action must have exactly one receiver. Resuming or refreshing must therefore never
		// register the cart's receivers a second time.
		for (String action : new String[] { "RefreshCar", "car_esc_username_pwd", "shop_login_car_next" }) {
			assertEquals(action, 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size());
		}
	}

	@Test
	public void onlyTheBackKeyPressedTwiceClosesTheApp() {
		member("1001", 1);
		LoginActivity login = start(LoginActivity.class, new Intent()); // a screen the app closes when it is left
		CarActivity car = start(CarActivity.class, new Intent());
		// Keys other than back are ignored.
		car.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(login.isFinishing());
		// The first back press only prepares the exit. The second, which follows at once, closes
		// the app, including the login screen.
		car.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());
		car.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loggedOutCartLeadsToLoginAndCategories_emptyCartSaysSo() {
		// The cart's buttons switch tabs in this running TabHostActivity: its login button goes to
		// the personal tab, index 4, and its store button to the classify tab, index 1.
		TabHostActivity tabs = start(TabHostActivity.class, new Intent());
		TabHost host = tabs.getTabHost();
		CarActivity car = start(CarActivity.class, new Intent());
		car.findViewById(R.id.shop_car_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, host.getCurrentTab());
		car.findViewById(R.id.shop_car_store).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, host.getCurrentTab());

		// A member with an empty cart, logged in through the broadcast. The login button goes away
		// and the empty-cart message appears.
		member();
		car.sendBroadcast(new Intent("shop_login_car")); // as the login screen tells the tabs
		waitFor(() -> find(car.getWindow().getDecorView(), "购物车还是空的") != null);
		assertEquals(null, car.findViewById(R.id.shop_car_login));
	}

	@Test
	public void checkoutFromCartWithAnotherAddressAndMemo() {
		Shop.Member m = member("1001", 1, "1003", 1);
		address(m, "a1", "张三", "11,1101");
		address(m, "a2", "李四", "54,5401"); // each delivery costs 15 more
		WriteOrderActivity order = start(WriteOrderActivity.class, new Intent());
		waitText(order, R.id.write_totalpricerrrr, " ￥ 426.56 元"); // 198 + 23.56 tax + 12, 168 + 25
		assertEquals("张三", text(order, R.id.order_address_namee));
		ExpandableListView list = (ExpandableListView) order.findViewById(R.id.order_ListView);
		list.setSelectedChild(1, 0, true); // scroll down to the direct-mail warehouse
		((Spinner) row(list, 1, 0).findViewById(R.id.order_deliveryList_spinner)).setSelection(1); // 国际EMS
		waitText(order, R.id.write_totalpricerrrr, " ￥ 419.56 元");
		list.setSelection(0); // and back up to the address

		order.findViewById(R.id.headdddd).performClick();
		// Picking 李四 at position 1 puts each group back on its first carrier and adds 15 to each
		// delivery: 426.56 + 30 = 456.56.
		pickAddress(order, 1);
		assertEquals("李四", text(order, R.id.order_address_namee));
		waitText(order, R.id.write_totalpricerrrr, " ￥ 456.56 元"); // the first delivery again, Tibet's fees

		((EditText) order.findViewById(R.id.message_a)).setText("请尽快发货");
		// Saving makes one order per warehouse and empties the cart on the server.
		order.findViewById(R.id.writesave_payyyyyyy).performClick();
		waitFor(() -> order.isFinishing());
		assertEquals(2, server.shop.orders.size());
		Shop.Order bonded = server.shop.orders.get(0), direct = server.shop.orders.get(1);
		assertEquals("国际快递", direct.deliveryName); // as the screen shows after the address change
		// The two orders together keep the total the screen showed.
		assertEquals(456.56, bonded.total + direct.total, 0.01);
		assertEquals("请尽快发货", bonded.memo);
		assertEquals("李四", bonded.shipName);
		assertTrue(m.cart.isEmpty());
		// The confirmation screen receives both orders as a list under keyorderconfirm.
		Intent confirm = started(order);
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(2, ((List<?>) confirm.getSerializableExtra("keyorderconfirm")).size());
	}

	@Test
	public void buyNowWithAnotherAddressAndNoMemo() {
		Shop.Member m = member("1001", 1);
		address(m, "a1", "张三", "11,1101");
		address(m, "a2", "李四", "54,5401");
		// Buy-now reads the product id and the quantity from String extras.
		Intent intent = new Intent().putExtra("productid", "1003").putExtra("quantity", "2");
		NowbuyActivity buy = start(NowbuyActivity.class, intent);
		waitText(buy, R.id.nowbuy_totalpriceee, "￥361.0"); // 2 × 168 + 25
		assertEquals("张三", text(buy, R.id.nowbuy_address_name));
		((Spinner) buy.findViewById(R.id.nowbuy_deliveryList_spinner)).setSelection(1); // 国际EMS
		// 国际EMS: 336 + 18 = 354.
		waitText(buy, R.id.nowbuy_totalpriceee, "￥354.0");

		buy.findViewById(R.id.nowbuy_linear_add).performClick();
		// 李四's address: 336 + 25 + 15 = 376.
		pickAddress(buy, 1);
		waitText(buy, R.id.nowbuy_totalpriceee, "￥376.0"); // 国际快递 to Tibet
		buy.findViewById(R.id.nowsave_payyy).performClick();
		waitFor(() -> buy.isFinishing());
		Shop.Order o = server.shop.orders.get(0);
		assertEquals(376, o.total, 0.001);
		assertEquals("国际快递", o.deliveryName);
		assertEquals("", o.memo);
		assertEquals(2, o.lines.get(0).quantity);
		// The 2 bought come off the stock of 1003, leaving 18.
		assertEquals(18, server.shop.products.get("1003").stock);
		assertEquals(1, m.cart.size()); // the cart is not touched
		assertEquals(OrderConfirmActivity.class.getName(), started(buy).getComponent().getClassName());
	}

	@Test
	public void aWarehouseNoCarrierServesLeavesCheckoutAndBuyNowOpen() {
		Shop.Member m = member("1001", 1, "1003", 1);
		address(m, "a1", "张三", "11,1101");
		address(m, "a2", "李四", "54,5401");
		// With an empty deliveries array, the direct-mail warehouse has no carrier, and its 168
		// line carries no fee.
		server.shop.warehouses.get("w2").deliveries = new JSONArray(); // the direct-mail warehouse has no carrier
		WriteOrderActivity order = start(WriteOrderActivity.class, new Intent());
		waitText(order, R.id.write_totalpricerrrr, " ￥ 401.56 元"); // 198 + 23.56 tax + 12, 168 and no delivery
		order.findViewById(R.id.headdddd).performClick();
		pickAddress(order, 1);
		waitText(order, R.id.write_totalpricerrrr, " ￥ 416.56 元"); // Tibet's fee for the bonded warehouse only

		Intent intent = new Intent().putExtra("productid", "1003").putExtra("quantity", "1");
		NowbuyActivity buy = start(NowbuyActivity.class, intent);
		waitText(buy, R.id.nowbuy_totalpriceee, "￥168.0");
		// Buy-now of a product from that warehouse still loads, shows 168 alone and stays open.
		assertFalse(buy.isFinishing());
	}

	@Test
	public void withoutAnAddressNoOrderIsMade() {
		member("1001", 1);
		WriteOrderActivity order = start(WriteOrderActivity.class, new Intent());
		// 1001 alone: 198 + 23.56 + 12 = 233.56. The address line shows the prompt instead of a
		// name.
		waitText(order, R.id.write_totalpricerrrr, " ￥ 233.56 元");
		assertEquals("请选择收货地址", text(order, R.id.order_address_namee));
		order.findViewById(R.id.writesave_payyyyyyy).performClick();
		// Cart checkout refuses locally with a toast, before any request is sent.
		assertTrue(ShadowToast.showedToast("请选择收货地址"));

		Intent intent = new Intent().putExtra("productid", "1003").putExtra("quantity", "1");
		NowbuyActivity buy = start(NowbuyActivity.class, intent);
		// 1003 alone: 168 + 25 = 193.
		waitText(buy, R.id.nowbuy_totalpriceee, "￥193.0");
		buy.findViewById(R.id.nowsave_payyy).performClick(); // no check here: the server refuses
		// The server's refusal is the second toast. Waiting on the count tells it apart from the
		// first toast, which has the same text.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(server.shop.orders.isEmpty());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void ordersMadeAreListedWithTheirDetailsAndTheWayToPay() {
		Shop.Member m = member("1001", 1, "1003", 1);
		address(m, "a1", "张三", "11,1101");
		WriteOrderActivity order = start(WriteOrderActivity.class, new Intent());
		waitText(order, R.id.write_totalpricerrrr, " ￥ 426.56 元");
		order.findViewById(R.id.writesave_payyyyyyy).performClick();
		waitFor(() -> order.isFinishing());
		Intent made = started(order);

		OrderConfirmActivity confirm = start(OrderConfirmActivity.class, made);
		// The second row on screen is the direct-mail order, which totals 168 + 25 = 193.
		View second = ((ListView) confirm.findViewById(R.id.order_confirm_listview)).getChildAt(1);
		Shop.Order direct = server.shop.orders.get(1);
		assertEquals(direct.sn, text(second, R.id.orderConfirm_ordersn));
		assertEquals("本店自营(海外直邮仓)", text(second, R.id.orderConfirm_storename));
		assertEquals("￥193.00", text(second, R.id.orderConfirm_ordertotal));
		assertEquals("国际快递", text(second, R.id.orderConfirm_delicerytypename));
		second.findViewById(R.id.query_order_details).performClick();
		Intent details = started(confirm);
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(direct.id, details.getStringExtra("orderId"));
		// Opening the details closes the confirmation screen.
		assertTrue(confirm.isFinishing());

		// A fresh confirmation screen is used to test the pay button, which leads to the unpaid
		// order list with type 0.
		OrderConfirmActivity again = start(OrderConfirmActivity.class, made);
		again.findViewById(R.id.order_button_payy).performClick();
		Intent unpaid = started(again);
		assertEquals(OrderformActivity.class.getName(), unpaid.getComponent().getClassName());
		assertEquals("0", unpaid.getStringExtra("type"));
	}

	@Test
	public void paymentStaysUnpaidUntilTheGatewayAnswersPaid() {
		member();
		// An unpaid order of 193 for buyer, placed straight into the shop.
		Shop.Order o = new Shop.Order();
		o.id = "o1";
		o.sn = "202601011001";
		o.username = "buyer";
		o.createDate = "2026-01-01 10:00:00";
		o.total = 193;
		server.shop.orders.add(o);
		OrderUnfinishedActivity unpaid = start(OrderUnfinishedActivity.class, new Intent()); // waits for paycomplete_refur
		ExpandableListView orders = (ExpandableListView) unpaid.findViewById(R.id.order_unfinished_ListView);
		waitFor(() -> orders.getExpandableListAdapter() != null);
		assertEquals(1, orders.getExpandableListAdapter().getGroupCount());

		OrderPayConfirmActivity pay = start(OrderPayConfirmActivity.class, new Intent().putExtra("orderId", "o1"));
		waitText(pay, R.id.ordersn_order_pay_confirm, "订单号:202601011001");
		assertEquals("订单总金额:￥193.00", text(pay, R.id.ordersn_order_pay_amountPayable));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.relative_pay_alipay).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.relativepay_international_alipay).getVisibility());
		assertTrue(((CheckBox) pay.findViewById(R.id.pay_alipay)).isChecked());
		// The domestic gateway answers "not paid" by default, so the order stays unpaid and the
		// screen stays open.
		pay.findViewById(R.id.confirm_pay_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("1", AlipayDomestic.lastPaymentId); // 支付宝's id
		assertFalse(pay.isFinishing());
		assertEquals("unpaid", o.paymentStatus);

		// The two payment boxes exclude each other: ticking the international one unticks the
		// domestic one.
		pay.findViewById(R.id.pay_international_alipay).performClick();
		assertFalse(((CheckBox) pay.findViewById(R.id.pay_alipay)).isChecked());
		AlipayInternational.answerPaid = true;
		// Success needs both the gateway's paid answer and the shop marking the order. The screen
		// then finishes, and the unfinished list reloads empty and shows its empty view.
		server.shop.markPaid("o1"); // the gateway's call to the shop
		pay.findViewById(R.id.confirm_pay_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", AlipayInternational.lastPaymentId); // 支付宝国际's id, not the first listed one's
		assertTrue(pay.isFinishing());
		waitFor(() -> unpaid.findViewById(R.id.orderUnfinished_visibi).getVisibility() == View.VISIBLE);
		assertEquals(0, orders.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void alipayListedSecondPaysWithItsOwnId() throws Exception {
		member();
		Shop.Order o = new Shop.Order();
		o.id = "o1";
		o.sn = "202601011001";
		o.username = "buyer";
		o.total = 193;
		server.shop.orders.add(o);
		// Swapping entries 0 and 1 of the seed's payments array puts the international method
		// first, and the screen then ticks that first method.
		JSONArray payments = server.shop.seed.optJSONArray("payments"); // the server lists 支付宝国际 first
		Object first = payments.get(0);
		payments.put(0, payments.get(1)).put(1, first);
		OrderPayConfirmActivity pay = start(OrderPayConfirmActivity.class, new Intent().putExtra("orderId", "o1"));
		waitText(pay, R.id.ordersn_order_pay_confirm, "订单号:202601011001");
		assertTrue(((CheckBox) pay.findViewById(R.id.pay_international_alipay)).isChecked());
		pay.findViewById(R.id.pay_alipay).performClick();
		pay.findViewById(R.id.confirm_pay_button).performClick();
		// Each method pays with its own id, 1 for 支付宝, whatever its place in the list.
		assertEquals("1", AlipayDomestic.lastPaymentId);
	}

	@After
	public void answerUnpaidAgain() {
		AlipayDomestic.answerPaid = false;
		AlipayInternational.answerPaid = false;
		AlipayDomestic.lastPaymentId = null;
		AlipayInternational.lastPaymentId = null;
	}
}
