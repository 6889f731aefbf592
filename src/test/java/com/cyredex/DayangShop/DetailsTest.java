/*
 * Exercises both product detail screens, reviews, favourites, the cart and buy-now against the
 * stub server, setting up members, orders and products in server.shop and reading the results back
 * from it. Helpers start a page and wait for product!view's answer, find views by their text to
 * tap dialog buttons, and read popups, web views, broadcasts and started activities through
 * Robolectric shadows. Some tests close pages while a request is held back and then send a probe
 * request, counting on requests being answered one after another, to check that a late answer or
 * failure causes no crash and leaves no receiver behind.
 */
package com.cyredex.DayangShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.Url;
import com.elriza.tab.ProductDetailsActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.server.Shop;

/** Product details, favourites, reviews, add to cart and buy now. */
public class DetailsTest extends ShopTest {

	/** The product page as a list opens it, once product!view has answered. */
	private static ProductDetailsTwoActivity details(String id) {
		// Starts the newer detail page with the product id as the extra "Details_key".
		final ProductDetailsTwoActivity page = start(ProductDetailsTwoActivity.class,
				new Intent().putExtra("Details_key", id));
		// The name is filled from the answer, so it marks that the page has loaded.
		waitFor(() -> !text(page, R.id.detailTwo_name).isEmpty());
		return page;
	}

	/** The view showing this text, under root (null if none). */
	private static View find(View root, String text) {
		// Matches the whole text exactly, depth-first in child order.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a dialog with this text, then taps its button. */
	private static void answerDialog(final String message, String button) {
		// The dialog is shown after an answer, so the latest one is awaited until it is showing
		// and holds the message.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && find(d.getWindow().getDecorView(), message) != null;
		});
		// The button is found by its label in the same dialog.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
	}

	private static View popup() {
		// Always the latest popup window, so after a new popup this returns that one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The HTML the web view was given, once the answer came. */
	private static String loadedHtml(Activity activity, int id) {
		final WebView web = (WebView) activity.findViewById(id);
		// The page hands over its HTML only after its answer came.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The activity this one starts next, once it has. */
	private static Intent waitStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		// The lambda keeps each result, so the Intent that ended the wait is returned without
		// calling started again.
		waitFor(() -> (next[0] = started(activity)) != null);
		return next[0];
	}

	/** The text of the first review listed, once the list holds this many. */
	private static String firstReview(Activity reviews, int count) {
		final ListView list = (ListView) reviews.findViewById(R.id.ProductEvaluation_listview);
		// Waits for the exact count, so a list still holding the old reviews is not read.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return text(list.getAdapter().getView(0, null, list), R.id.product_content);
	}

	/** An order of the product by the member, as checkout leaves it. */
	private void ordered(String name, String productId) {
		// The order is added straight to the server's data, with id "o" + productId (for example
		// "o1001") and one line of quantity 1.
		Shop.Order order = new Shop.Order();
		order.id = "o" + productId;
		order.username = name;
		Shop.Line line = new Shop.Line();
		line.productId = productId;
		line.quantity = 1;
		order.lines.add(line);
		server.shop.orders.add(order);
	}

	@Test
	public void viewShowsTheProduct() {
		ProductDetailsTwoActivity page = details("1001");
		assertEquals("198.00", text(page, R.id.detailTwo_price));
		assertEquals("爱他美 Pre段 婴儿配方奶粉 800g", text(page, R.id.detailTwo_name));
		assertEquals("有货", text(page, R.id.detailTwo_arrive));
		assertEquals("宁波保税仓", text(page, R.id.detailTwo_warehousename));
		assertEquals("爱他美", text(page, R.id.detailTwo_brandproduct_brand));
		// One child per product picture; productWithoutPicturesShowsOnBothPages clears the
		// pictures and expects none.
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.pointsssss)).getChildCount());
		// The product has two reviews in the seed.
		assertEquals("小伙伴们说(2)", text(page, R.id.details_comment_bbssize));
		ListView reviews = (ListView) page.findViewById(R.id.detailTwo_bbslist_listview);
		assertEquals("保税仓发货，放心。", text(reviews.getAdapter().getView(0, null, reviews), R.id.product_content));
	}

	@Test
	public void favouriteAndUnfavourite() {
		loggedIn("amy", "secret1");
		View star = details("1002").findViewById(R.id.collect_product_detailstwo);
		star.performClick();
		waitForToast("收藏商品成功");
		assertTrue(star.isSelected());
		// The server keeps the favourite ids as a list, here holding only 1002.
		assertEquals("[1002]", server.shop.members.get("amy").favourites.toString());
		// A newly opened page shows the star selected, so the state comes from the server and not
		// from the first page.
		assertTrue(details("1002").findViewById(R.id.collect_product_detailstwo).isSelected());
		// A second tap on the first page removes the favourite.
		star.performClick();
		waitForToast("取消收藏成功");
		assertFalse(star.isSelected());
		assertTrue(server.shop.members.get("amy").favourites.isEmpty());
	}

	@Test
	public void addToCart() {
		loggedIn("amy", "secret1");
		ProductDetailsTwoActivity page = details("1003");
		page.findViewById(R.id.details_addshpppingcar).performClick();
		answerDialog("已放入购物车！", "去购物车");
		Shop.CartItem line = server.shop.members.get("amy").cart.get(0);
		// One cart line for product 1003 with quantity 1.
		assertEquals("1003 1", line.productId + " " + line.quantity);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Two broadcasts are sent, in this order.
		assertEquals("RefreshCar test_test", sent.get(0).getAction() + " " + sent.get(1).getAction());
		// Choosing to go to the cart closes the detail page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void notLoggedInGoesToLoginThenAddsToCart() {
		ProductDetailsTwoActivity page = details("1003");
		page.findViewById(R.id.details_addshpppingcar).performClick();
		answerDialog("您还没登录呢！", "去登录");
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginRegisterActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for a result with request code 123.
		assertEquals(123, login.requestCode);
		loggedIn("amy", "secret1");
		// The member is logged in before the result arrives, so the next tap adds to the cart.
		shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		page.findViewById(R.id.details_addshpppingcar).performClick();
		answerDialog("已放入购物车！", "继续购物");
		assertEquals(1, server.shop.members.get("amy").cart.size());
	}

	@Test
	public void buyNowOpensCheckoutWithTheQuantity() {
		loggedIn("amy", "secret1");
		ProductDetailsTwoActivity page = details("1001");
		page.findViewById(R.id.detailsTwo_nowbuy).performClick();
		View popup = popup();
		// Plus raises the quantity from 1 to 2.
		popup.findViewById(R.id.productdetails_add).performClick();
		assertEquals("2", text(popup, R.id.productdetails_quantityyyy));
		// The tax shown scales with the quantity: 2 × ￥23.56 per item = ￥47.12.
		assertEquals("￥47.12", text(popup, R.id.productdetails_taiffprice));
		popup.findViewById(R.id.productdetails_confirmBuy).performClick();
		// Confirming opens NowbuyActivity, which is then started from that same Intent.
		Intent buy = started(page);
		assertEquals(NowbuyActivity.class.getName(), buy.getComponent().getClassName());
		final NowbuyActivity checkout = start(NowbuyActivity.class, buy);
		waitFor(() -> !text(checkout, R.id.nowbuy_product_number).isEmpty());
		assertEquals("2", text(checkout, R.id.nowbuy_product_number));
		// The price shown is the unit price, while the quantity stays 2.
		assertEquals("￥198.00", text(checkout, R.id.nowbuy_product_price));
	}

	@Test
	public void buyNowOutOfStockStaysOnThePage() {
		loggedIn("amy", "secret1");
		// Product 1005 is out of stock in the seed.
		ProductDetailsTwoActivity page = details("1005");
		page.findViewById(R.id.detailsTwo_nowbuy).performClick();
		popup().findViewById(R.id.productdetails_confirmBuy).performClick();
		waitForToast("很抱歉，该商品暂时无货");
		// No activity was started, so the page stays.
		assertEquals(null, started(page));
	}

	@Test
	public void taxPopupAndSameBrandProducts() {
		ProductDetailsTwoActivity page = details("1001");
		page.findViewById(R.id.detailTwo_tax_explainn).performClick();
		assertEquals("￥23.56", text(popup(), R.id.popwindowtax_tax));
		// The rate and per-item tax come from the product's data.
		assertEquals("本商品适用综合税率11.9%,每件税费￥23.56", text(popup(), R.id.popwindowtax_explanation));
		((View) find(page.findViewById(R.id.ll_gallery), "爱他美 1段 婴儿配方奶粉 800g").getParent()).performClick();
		// Tapping a product of the same brand opens its details with its id.
		Intent same = started(page);
		assertEquals(ProductDetailsTwoActivity.class.getName(), same.getComponent().getClassName());
		assertEquals("1002", same.getStringExtra("Details_key"));
		// The brand row opens the brand's list with variousId "b1" and infoo "brand".
		page.findViewById(R.id.brandproduct_relativeLayout).performClick();
		Intent brand = started(page);
		assertEquals(CommodityListsActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("b1 brand", brand.getStringExtra("variousId") + " " + brand.getStringExtra("infoo"));
	}

	@Test
	public void draggingUpShowsThePictureTextPage() {
		ProductDetailsTwoActivity page = details("1001");
		ScrollView first = (ScrollView) page.findViewById(R.id.custScrollView);
		// The first page must be scrolled to its bottom before an upward drag can move on to the
		// picture-text page.
		first.scrollTo(0, first.getChildAt(0).getHeight());
		View drag = page.findViewById(R.id.draglayoutt);
		long t = SystemClock.uptimeMillis();
		// The finger moves up 50 px, then 200 px more, and lifts 250 px above where it went down.
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 50, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 50, 0));
		assertTrue(loadedHtml(page, R.id.fragment3_webview).contains("爱他美 Pre段 婴儿配方奶粉 800g：海外直采"));
	}

	@Test
	public void readAndWriteAReview() {
		loggedIn("amy", "secret1");
		// An order of the product is needed before a review can be written.
		ordered("amy", "1001");
		ProductDetailsTwoActivity page = details("1001");
		page.findViewById(R.id.details_relativeLayout).performClick();
		Intent open = started(page);
		ProductEvaluationActivity reviews = start(ProductEvaluationActivity.class, open);
		// The two seeded reviews are listed first.
		assertEquals("保税仓发货，放心。", firstReview(reviews, 2));
		reviews.findViewById(R.id.button_product_evaluationn).performClick();
		SubmitEvaluationActivity submit = start(SubmitEvaluationActivity.class, waitStarted(reviews));
		RatingBar bar = (RatingBar) submit.findViewById(R.id.submit_evaluation_bbsSource);
		long t = SystemClock.uptimeMillis();
		// Touches at 70% of the bar's inner width, between its paddings; the test expects this to
		// give a rating of 4.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		((EditText) submit.findViewById(R.id.submit_evaluation_content)).setText("奶粉很好");
		submit.findViewById(R.id.button_submit_evaluation).performClick();
		waitForToast("评价成功");
		// The new review is the last one in the server's list.
		Shop.Review mine = server.shop.reviews.get(server.shop.reviews.size() - 1);
		assertEquals("1001 amy 4 奶粉很好", mine.productId + " " + mine.username + " " + mine.source + " " + mine.content);
		// Opening the reviews again shows three, the new one at the top.
		assertEquals("奶粉很好", firstReview(start(ProductEvaluationActivity.class, open), 3));
	}

	@Test
	public void reviewNeedsAnOrderAndARating() {
		loggedIn("amy", "secret1");
		// The reviews screen takes the product id as "merchandise_id"; the same Intent also opens
		// the review form below.
		Intent open = new Intent().putExtra("merchandise_id", "1002");
		ProductEvaluationActivity reviews = start(ProductEvaluationActivity.class, open);
		reviews.findViewById(R.id.button_product_evaluationn).performClick();
		// Without an order the write button only toasts and opens nothing.
		waitForToast("购买过该商品后才能评价");
		assertEquals(null, started(reviews));
		ordered("amy", "1002");
		// The form is started directly, with the order now in place.
		SubmitEvaluationActivity submit = start(SubmitEvaluationActivity.class, open);
		((EditText) submit.findViewById(R.id.submit_evaluation_content)).setText("还行");
		// Submitted with text but no rating.
		submit.findViewById(R.id.button_submit_evaluation).performClick();
		waitForToast("商品评分最小为1");
		// Still five reviews, so nothing was stored.
		assertEquals(5, server.shop.reviews.size());
	}

	@Test
	public void olderPageShowsTheProductAndAddsTheQuantityToCart() {
		loggedIn("amy", "secret1");
		// The older detail page takes the same "Details_key" extra.
		final ProductDetailsActivity page = start(ProductDetailsActivity.class, new Intent().putExtra("Details_key", "1004"));
		waitFor(() -> !text(page, R.id.details_name).isEmpty());
		assertEquals("￥99.00", text(page, R.id.details_price));
		assertEquals("有货", text(page, R.id.details_isarrive));
		assertEquals("￥11.78/件", text(page, R.id.details_tax));
		assertEquals("花王", text(page, R.id.details_brandname));
		assertEquals(" 1人已评", text(page, R.id.product_evaluation));
		// Two taps raise the quantity from 1 to 3, the quantity sent to the cart.
		page.findViewById(R.id.add_product).performClick();
		page.findViewById(R.id.add_product).performClick();
		page.findViewById(R.id.addShopcar).performClick();
		answerDialog("已放入购物车！", "继续购物");
		Shop.CartItem line = server.shop.members.get("amy").cart.get(0);
		assertEquals("1004 3", line.productId + " " + line.quantity);
	}

	@Test
	public void olderPageOpensPictureTextTaxRulesAndTips() {
		ProductDetailsActivity page = start(ProductDetailsActivity.class, new Intent().putExtra("Details_key", "1004"));
		page.findViewById(R.id.relative_pictures_details).performClick();
		// Each of these rows starts its own screen, which is then started from the Intent the page
		// gave.
		Activity pictures = start(PictureTextDetailsActivity.class, started(page));
		assertTrue(loadedHtml(pictures, R.id.webView).contains("花王 妙而舒 婴儿纸尿裤 M64片：海外直采"));
		page.findViewById(R.id.details_tax_explain).performClick();
		Activity tax = start(TaxExplainActivity.class, started(page));
		// The tax rules page loads HTML with this heading.
		assertTrue(loadedHtml(tax, R.id.webView).contains("<h3>税费说明</h3>"));
		page.findViewById(R.id.relative_prompttttt).performClick();
		Activity tips = start(PromptActivity.class, started(page));
		assertTrue(text(tips, R.id.aqqqqq).contains("百分百正品"));
	}

	@Test
	public void olderPageQuantityButtonsAfterTheFieldWasCleared() {
		ProductDetailsActivity page = start(ProductDetailsActivity.class, new Intent().putExtra("Details_key", "1004"));
		EditText quantity = (EditText) page.findViewById(R.id.pro_edit);
		// With the field emptied, both plus and minus set the quantity to 1.
		quantity.setText("");
		page.findViewById(R.id.add_product).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("");
		page.findViewById(R.id.decrease_product).performClick();
		assertEquals("1", quantity.getText().toString());
	}

	@Test
	public void productWithoutPicturesShowsOnBothPages() {
		// Every picture is removed from product 1004 before either page loads it.
		server.shop.products.get("1004").images.clear();
		ProductDetailsTwoActivity page = details("1004");
		assertEquals(0, ((LinearLayout) page.findViewById(R.id.pointsssss)).getChildCount());
		final ProductDetailsActivity older = start(ProductDetailsActivity.class, new Intent().putExtra("Details_key", "1004"));
		waitFor(() -> !text(older, R.id.details_name).isEmpty());
		assertEquals(0, ((LinearLayout) older.findViewById(R.id.pointsss)).getChildCount());
	}

	/** Waits until every request sent so far has been answered (the requests go one after another). */
	private static void allAnswered() {
		final boolean[] done = new boolean[1];
		// No parameters are sent: only the moment of the answer matters, not its content.
		new HttpUtils().send(HttpMethod.POST, Url.HTTP + "/app/product!view.action", new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> answer) {
				done[0] = true;
			}

			public void onFailure(HttpException error, String msg) {
				done[0] = true;
			}
		});
		// Any answer or failure ends the wait.
		waitFor(() -> done[0]);
	}

	@Test
	public void leavingBeforeTheProductAnswerCame() {
		Intent open = new Intent().putExtra("Details_key", "1001");
		synchronized (server.shop) { // the server answers once the pages are gone
			// Both pages are destroyed while the server is held back, so their answers arrive
			// after they are gone.
			Robolectric.buildActivity(ProductDetailsTwoActivity.class, open).setup().pause().stop().destroy();
			Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().pause().stop().destroy();
		}
		// The test passes when the late answers were handled without a crash.
		allAnswered();
	}

	@Test
	public void closedPageStopsListeningForItsProduct() throws Exception {
		// Reads the private receiver map of LocalBroadcastManager through reflection, as the class
		// offers no count of its receivers.
		Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		field.setAccessible(true);
		Map<?, ?> receivers = (Map<?, ?>) field.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
		// Taken before the page starts, so any receiver the page registers counts above it.
		int before = receivers.size();
		ActivityController<ProductDetailsTwoActivity> page = Robolectric.buildActivity(ProductDetailsTwoActivity.class,
				new Intent().putExtra("Details_key", "1001")).setup();
		waitFor(() -> !text(page.get(), R.id.detailTwo_name).isEmpty());
		page.pause().stop().destroy();
		// Back to the earlier size: the destroyed page left no receiver behind.
		assertEquals(before, receivers.size());
	}

	@Test
	public void buyNowQuantityWhenTheProductDidNotLoad() {
		loggedIn("amy", "secret1");
		// Every request the page sends fails.
		Url.HTTP = "http://127.0.0.1:1"; // no server there
		ProductDetailsTwoActivity page = start(ProductDetailsTwoActivity.class, new Intent().putExtra("Details_key", "1001"));
		// The page says the network failed instead of showing the product.
		waitForToast("请先检查网络连接");
		page.findViewById(R.id.detailsTwo_nowbuy).performClick();
		// The quantity buttons still count without the product's data: 1 to 2, then back to 1.
		popup().findViewById(R.id.productdetails_add).performClick();
		assertEquals("2", text(popup(), R.id.productdetails_quantityyyy));
		popup().findViewById(R.id.productdetails_decreaseee).performClick();
		assertEquals("1", text(popup(), R.id.productdetails_quantityyyy));
	}
}
