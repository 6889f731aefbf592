/*
 * Shows one product's details, fetched by the id passed in the launching intent, and lets the user
 * pick a quantity, buy now, add to the cart or toggle a follow. onCreate reads the stored username
 * and password first, because every request built afterwards can carry the username and a
 * DES-encrypted token derived from both. httpPost fills the text views, the stock flag and the
 * image list from the server reply, then builds the indicator dots and the endless auto-scrolling
 * image pager. The dots and the pager share count, index and posterImage. A single loading dialog
 * is shown before requests and dismissed in their callbacks through loading and complete.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.AppManager;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.ShopEntity;
import com.elriza.entity.Url;
import com.dyr.custom.CustomDialog;
import com.fjl.widget.AutoScrollViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.NowbuyActivity;
import com.cyredex.DayangShop.PictureTextDetailsActivity;
import com.cyredex.DayangShop.ProductEvaluationActivity;
import com.cyredex.DayangShop.PromptActivity;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.TaxExplainActivity;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable view itself through onClick, dispatching on view id.
 */
public class ProductDetailsActivity extends Activity implements View.OnClickListener {
	/** 商品 */
	// 价格、原价、名称、商品编号、品牌
	private TextView price, marketPrice, name, productsn, brandname;

	private AutoScrollViewPager mPosterPager;
	private LinearLayout pointsLayout;
	private Context context;
	private LoadingDialog progressDialog = null;
	private BitmapUtils bitmapUtils = null;
	/**
	 * Last selected pager position, kept as the raw virtual position rather than reduced;
	 * initPoints uses index % count to pick the highlighted dot.
	 */
	private int index = 0;
	private List<String> posterImage = null;
	private List<ImageView> points = null;
	/**
	 * Starts at 3 but is replaced by the number of images once details load; the adapter and the
	 * dots both use it as the modulus that maps virtual pages to real images.
	 */
	private int count = 3;
	/**
	 * Auto-scroll delay in milliseconds, passed to setInterval.
	 */
	private int interval = 3000;
	private ArrayList<ShopEntity> list;

	private String id;
	private ImageView collect_product_details, detailsBack;
	private TextView pictures_text_details, product_evaluation, prompt;
	private RelativeLayout relative_product_evaluation, relative_prompt,
			relative_pictures_details;
	private Button decrease_product;
	private EditText editText;
	private Button add_product, details_nowbuy, addShopcar;
	private String warehousetype;
	private String isFreeShipping;
	private TextView warehousename, warehousecustoms;
	private String tariffPrice;
	/**
	 * Only the exact value "true" enables buy-now, so this stays "" (treated as out of stock)
	 * until details load, and also when the request fails.
	 */
	private String arrive = "";// 判断有货无货
	private TextView details_infoo, details_iszhiyou, details_tax, details_xingtax,
			details_isbaoshui, details_isbaoyou, details_isarrive;
	private LinearLayout details_tax_linear,details_xingtax_linear;// 行邮税、关税
	AppManager appManager;
	private TextView details_locationcity,details_tax_explain;
	private Button baidudingwei;
	private String taxes = "";
	private String added = "";
	private String info = "";// 标签
	private String reviewCount = "";// 评论数量
	/**
	 * Filled by preferences(); an empty username means logged out and gates buy-now, add-to-cart
	 * and whether httpPost sends credentials.
	 */
	private String username = "", pwd = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_details);
		// Must run before httpPost so the credentials are known when the request is built.
		preferences();

		Intent intent = getIntent();
		// The product id sent in every request and forwarded to the picture-text and review
		// screens.
		id = intent.getStringExtra("Details_key");
		initView();
		// init must precede httpPost because the response callback uses points and bitmapUtils,
		// which init creates.
		init();
		httpPost();
		// Registering here lets the go-to-cart action in alertShopCar close this screen together
		// with the others via finishAllActivitys.
		appManager = AppManager.getAppManager();
		appManager.addActivity(this);
	}

	private void initView() {
		detailsBack = (ImageView) findViewById(R.id.details_back);
		detailsBack.setOnClickListener(this);
		marketPrice = (TextView) findViewById(R.id.details_marketPrice);
		price = (TextView) findViewById(R.id.details_price);
		name = (TextView) findViewById(R.id.details_name);
		productsn = (TextView) findViewById(R.id.details_productsn);
		brandname = (TextView) findViewById(R.id.details_brandname);
		warehousename = (TextView) findViewById(R.id.details_warehousename);
		warehousecustoms = (TextView) findViewById(R.id.details_warehousecustoms);
		// setFlags replaces the paint's whole flag set with this single flag rather than adding to
		// it.
		marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		warehousename.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		warehousecustoms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		editText = (EditText) findViewById(R.id.pro_edit);
		pictures_text_details = (TextView) findViewById(R.id.pictures_text_details);
		decrease_product = (Button) findViewById(R.id.decrease_product);
		add_product = (Button) findViewById(R.id.add_product);
		product_evaluation = (TextView) findViewById(R.id.product_evaluation);
		prompt = (TextView) findViewById(R.id.prompttttt);
		collect_product_details = (ImageView) findViewById(R.id.collect_product_details);
		collect_product_details.setOnClickListener(this);
		decrease_product.setOnClickListener(this);
		add_product.setOnClickListener(this);
		prompt.setOnClickListener(this);
		// 轮播
		mPosterPager = (AutoScrollViewPager) findViewById(R.id.poster_pager_details);
		pointsLayout = (LinearLayout) findViewById(R.id.pointsss);
		relative_product_evaluation = (RelativeLayout) findViewById(R.id.relative_product_evaluation);
		relative_product_evaluation.setOnClickListener(this);
		relative_prompt = (RelativeLayout) findViewById(R.id.relative_prompttttt);
		relative_prompt.setOnClickListener(this);
		relative_pictures_details = (RelativeLayout) findViewById(R.id.relative_pictures_details);
		relative_pictures_details.setOnClickListener(this);

		details_nowbuy = (Button) findViewById(R.id.details_nowbuy);
		details_nowbuy.setOnClickListener(this);
		addShopcar = (Button) findViewById(R.id.addShopcar);
		addShopcar.setOnClickListener(this);

		details_infoo = (TextView) findViewById(R.id.details_infoo);
		details_tax_linear = (LinearLayout) findViewById(R.id.details_tax_linear);
		details_xingtax_linear = (LinearLayout) findViewById(R.id.details_xingtax_linear);
		details_xingtax = (TextView) findViewById(R.id.details_xingtax);
		details_tax = (TextView) findViewById(R.id.details_tax);
		details_isbaoshui = (TextView) findViewById(R.id.details_isbaoshui);
		details_isbaoyou = (TextView) findViewById(R.id.details_isbaoyou);
		details_isarrive = (TextView) findViewById(R.id.details_isarrive);
		details_tax_explain = (TextView) findViewById(R.id.details_tax_explain);
		details_tax_explain.setOnClickListener(this);
		details_iszhiyou = (TextView) findViewById(R.id.details_iszhiyou);
		details_locationcity = (TextView) findViewById(R.id.details_locationcity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_back:
			finish();
			break;
		case R.id.details_tax_explain: // 行邮税、关税说明
			Intent taxIntent = new Intent(this, TaxExplainActivity.class);
			startActivity(taxIntent);
			break;
		case R.id.collect_product_details: // 收藏商品
			// The selected state only changes inside the server callbacks, so after
			// deleteCollectPost is sent the second check still sees true and does not fire; each
			// tap sends exactly one request.
			if (collect_product_details.isSelected()) {
				deleteCollectPost();
			}
			if (!collect_product_details.isSelected()) {
				collectPost();
			}
			break;
		case R.id.decrease_product: // 减
			// An emptied field counts as 0 and the result is clamped to at least 1: "" gives 0-1 =
			// -1, so "1"; "3" gives "2".
			if (editText.getText().toString().trim().equals("")) editText.setText("0"); // 清空的数量按0算
			int decreased = Integer.parseInt(editText.getText().toString().trim())-1;
			if (decreased<= 0) {
				editText.setText("1");
			} else {
				editText.setText("" + decreased);
			}
			break;
		case R.id.add_product: // 加
			if (editText.getText().toString().trim().equals("")) editText.setText("0"); // 清空的数量按0算
			// No upper bound on increments: "" becomes "1", "4" becomes "5".
			int amount = Integer.parseInt(editText.getText().toString().trim())+1;
			editText.setText("" + amount);
			break;
		case R.id.relative_pictures_details: // 图文详情
			Intent intent = new Intent(this, PictureTextDetailsActivity.class);
			intent.putExtra("merchandise_id", id);
			startActivity(intent);
			break;
		case R.id.relative_product_evaluation: // 商品评价
			Intent evaluationIntent = new Intent(this, ProductEvaluationActivity.class);
			evaluationIntent.putExtra("merchandise_id", id);
			startActivity(evaluationIntent);
			break;
		case R.id.relative_prompttttt: // 温馨提示
			Intent promptIntent = new Intent(this, PromptActivity.class);
			startActivity(promptIntent);
			break;
		case R.id.details_nowbuy: // 立即购买
			// Empty or non-positive quantities become "1" before the login and stock checks, so
			// the quantity passed on is at least 1.
			String quantityText = editText.getText().toString().trim();
			if (!quantityText.equals("")) {
				int quantity = Integer.parseInt(quantityText);
				if (quantity <= 0) {
					editText.setText("1");
				}
			} else {
				editText.setText("1");
			}
			// Login is checked before stock, so a logged-out user sees the login prompt even for
			// an out-of-stock item.
			if (username.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			} else {
				if (arrive.equals("true")) {
					Intent buyIntent = new Intent(this, NowbuyActivity.class);
					buyIntent.putExtra("productid", id);
					// Read back from the field after the normalisation above and passed as a
					// string.
					buyIntent.putExtra("quantity", editText.getText().toString()
							+ "");
					startActivity(buyIntent);
				} else {
					Toast.makeText(this, "很抱歉，该商品暂时无货", Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.addShopcar: // 加入购物车
			// Unlike buy-now, the quantity is not normalised here; addShopcar sends the field's
			// content as it stands.
			if (username.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			} else {
				addShopcar();
			}

			break;

		default:
			break;
		}
	}

	/** 取消关注 */
	private void deleteCollectPost() {
		// Sends the same username, token and id as collectPost, but to the delete action. The
		// token is username + "&" + the 32-character MD5 of the password, encrypted by DESUtil
		// with "LoginKey".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id", id);
		} catch (Exception e1) {

			// If building the token throws, the trace is printed and the request still goes out
			// with whatever parameters were added before the failure.
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/center!delete.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("取消关注商品" + arg0.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							// These follow responses carry their outcome in "message": "success"
							// clears the icon's selection, and any other text is shown as the
							// toast.
							String status = jsonObject.getString("message")
									.trim();
							if (status.equals("success")) {
								// This callback is the only place that unselects the icon, which
								// the toggle in onClick relies on.
								collect_product_details.setSelected(false);
								Toast.makeText(ProductDetailsActivity.this,
										"取消关注成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ProductDetailsActivity.this,
										status + "", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/** 关注商品 */
	private void collectPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id", id);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/center!add.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("关注商品" + arg0.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("message")
									.trim();
							if (status.equals("success")) {
								// Marks the product as followed, so the next tap on the icon
								// routes to deleteCollectPost.
								collect_product_details.setSelected(true);
								Toast.makeText(ProductDetailsActivity.this,
										"关注商品成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ProductDetailsActivity.this,
										status + "", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/** 传商品id 进行请求 */
	private void httpPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The id is always sent; credentials are added only when logged in, and the reply's
		// "collection" field then drives the follow icon.
		params.addBodyParameter("id", id);
		// Both callbacks call complete, so the dialog opened here is always dismissed once the
		// request ends.
		loading();
		if (!username.equals("")) {
			try {
				System.out.println("传了用户名");
				params.addBodyParameter("username", username);
				params.addBodyParameter("token", DESUtil.encrypt(username + "&"
						+ MD5String32.string2MD5(pwd), "LoginKey"));
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/product!view.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsActivity.this,
								"请先检查网络连接", Toast.LENGTH_SHORT).show();

						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// onDestroy nulls mPosterPager, so a reply that arrives after the screen
						// has closed returns here without touching any views.
						if (mPosterPager == null) return; // 页面已关闭(onDestroy)

						System.out.println("商品详情=====" + arg0.result);
						// The dialog is dismissed before parsing, so a JSON error does not leave
						// the spinner on screen.
						complete();
						list = new ArrayList<ShopEntity>();
						JSONObject root;
						try {
							root = new JSONObject(arg0.result);
							// On "success", "message" holds an object containing the product;
							// otherwise "message" is an error string shown as a toast.
							String status = root.getString("status")
									.trim();
							if (status.equals("success")) {
								JSONObject jsonObject = root
										.getJSONObject("message");

								// product is read as a string and parsed into its own JSONObject,
								// which works whether the server sends it as text or as a nested
								// object.
								JSONObject product = new JSONObject(jsonObject
										.getString("product"));

								name.setText(product.getString("name"));
								price.setText("￥" + product.getString("price"));
								marketPrice.setText("￥"
										+ product.getString("marketPrice"));
								productsn
										.setText(product.getString("productsn"));
								brandname.setText(product
										.getString("brandname"));
								warehousename.setText(product
										.getString("warehousename"));
								warehousecustoms.setText(product
										.getString("warehousecustoms"));
								tariffPrice = product.getString("taiffprice");
								arrive = product.getString("arrive").trim();
								info = product.getString("info").trim();
								reviewCount = product.getString("bbssize");// 评论数量
								warehousetype = product
										.getString("warehousetype").trim();
								isFreeShipping = product.getString(
										"isFreeShipping").trim();

								pictures_text_details.setText(" "
										+ product.getString("brandname"));
								product_evaluation.setText(" " + reviewCount + "人已评");

								// Shown only when non-empty and not the literal text "null", which
								// is what getString returns for a JSON null.
								if (!info.equals("") && !info.equals("null")) {
									details_infoo.setVisibility(View.VISIBLE);
									details_infoo.setText(info);
								}
								// The two warehouse types hide opposite rows: bonded shows the
								// per-piece tariff and hides the postal-tax row, while direct mail
								// hides the tariff row; any other value leaves both rows as laid
								// out.
								if (warehousetype.equals("保税")) {
									details_isbaoshui.setVisibility(View.VISIBLE);
									details_tax.setText("￥" + tariffPrice + "/件");
									details_xingtax_linear.setVisibility(View.GONE);
								}
								if (warehousetype.equals("直邮")) {
									details_iszhiyou
											.setVisibility(View.VISIBLE);
									details_tax_linear.setVisibility(View.GONE);
								}
								if (isFreeShipping.equals("true")) {
									details_isbaoyou.setVisibility(View.VISIBLE);
								}
								if (arrive.equals("true")) {
									details_isarrive.setText("有货");
								} else {
									details_isarrive.setText("无货");
								}

								// If no city is stored, the lookup returns null and the view shows
								// nothing.
								SharedPreferences preferences=getSharedPreferences("location", Context.MODE_PRIVATE);
								String  locationcity= preferences.getString("locationcity", null);
								details_locationcity.setText(locationcity);
								// 商品图片
								posterImage = new LinkedList<String>();
								JSONArray array = product.getJSONArray("image");
								for (int i = 0; i < array.length(); i++) {
									String imageUrl = array.getString(i);
									posterImage.add(imageUrl);
								}
								// An empty image array gives 0, which the adapter turns into zero
								// pages and initPoints into no dots.
								count = posterImage.size();
								String collection = product.getString("collection").trim();
								// Only the exact text "true" selects the icon; it is never cleared
								// here, so otherwise the layout's initial state stands.
								if (collection.equals("true")) {// 是否收藏
									collect_product_details.setSelected(true);
								}
								
								
								// Dots must exist before the pager starts firing onPageSelected,
								// which indexes into points.
								initPoints();
								initPoster();

							} else {
								String err = root.getString("message")
										.trim();
								Toast.makeText(ProductDetailsActivity.this,
										err + "", Toast.LENGTH_SHORT).show();

							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**添加购物车*/
	private void addShopcar() {
		// Posts the quantity as typed, quickbuy "false" and an empty extid to the cart action; the
		// loading dialog opened inside the try is dismissed by either callback.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id", id);
			params.addBodyParameter("quantity", editText.getText() + "");
			params.addBodyParameter("quickbuy", "false");
			params.addBodyParameter("extid", "");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/cart_item!add.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("呵呵呵呵呵额呵额额呵呵呵呵" + arg0.result);
						complete();
						try {
							JSONObject json = new JSONObject(arg0.result);
							String status = json.getString("status");
							if (status.equals("success")) {
								Intent intent = new Intent();
								intent.setAction("RefreshCar");
								// On success, a "RefreshCar" broadcast is sent through the
								// application context and then the confirmation dialog opens; on
								// any other status the server's message is shown instead.
								getApplication().sendBroadcast(intent);
								alertShopCar();
							} else {
								String message = json.getString("message");
								Toast.makeText(ProductDetailsActivity.this,
										message + "", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}
	
	/**弹出提示*/
	private void alertShopCar() {
		// "继续购物" only dismisses the dialog. "去购物车" sends a "test_test" broadcast and finishes
		// every activity AppManager tracks, including this one.
		CustomDialog.Builder builder = new CustomDialog.Builder(ProductDetailsActivity.this);
		builder.setMessage("已放入购物车！");
		builder.setPositiveButton("继续购物", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("去购物车", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent cartTabIntent = new Intent("test_test");
				sendBroadcast(cartTabIntent);
				appManager.finishAllActivitys();				
			}
		});

		builder.create().show();

	}

	private void init() {
		// Processes xUtils annotations on this activity; points starts empty and is filled by
		// initPoints.
		ViewUtils.inject(this);
		context = this;
		points = new LinkedList<ImageView>();
		// Image loading caches under the app's cache directory, with the two 1024 arguments passed
		// to the constructor as given.
		bitmapUtils = new BitmapUtils(context, context.getCacheDir().getPath(),
				1024, 1024);
	}

	/**
	 * Adds one dot per image, with 8px side margins and 15px top and bottom margins (setMargins
	 * takes pixels); all dots share one LayoutParams object.
	 */
	private void initPoints() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.setMargins(8, 15, 8, 15);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(context);
			// With index 0 the first dot is highlighted; the loop body never runs when count is 0,
			// so no modulo by zero occurs.
			if (i == index % count) {
				point.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				point.setBackgroundResource(R.drawable.feature_point);
			}
			point.setLayoutParams(lp);
			points.add(point);
			pointsLayout.addView(point);
		}
	}

	private void initPoster() {
		mPosterPager.setAdapter(new PosterPagerAdapter());
		// Starting deep inside the huge virtual range lets the user swipe backwards as well; for
		// example, 4 images give item 2000, and 2000 % 4 = 0 shows the first image.
		mPosterPager.setCurrentItem(count * 500);
		mPosterPager.setInterval(interval);
		mPosterPager.setOnPageChangeListener(new PosterPageChange());
		mPosterPager
				.setSlideBorderMode(1);
		mPosterPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch down pauses auto-scroll and move or up restart it; returning false lets
				// the pager still handle the swipe itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosterPager.stopAutoScroll();
					break;
				case MotionEvent.ACTION_UP:
					mPosterPager.startAutoScroll();
					break;
				case MotionEvent.ACTION_MOVE:
					mPosterPager.startAutoScroll();
					break;
				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Returns the metrics of the given activity's default display, filled into a new
	 * DisplayMetrics.
	 */
	public DisplayMetrics getScreen(Activity activity) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scrolling runs only while the screen is visible, since onPause stops it; on the first
		// resume the pager may not have an adapter yet.
		mPosterPager.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPosterPager.stopAutoScroll();
	}

	class PosterPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make the carousel effectively endless, with positions mapped
			// to images by position % count; returning 0 when there are no images also keeps that
			// modulo from dividing by zero.
			if (count == 0) return 0; // 没有图片时不建页
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			// Maps the virtual page to a real image: for example, page 2001 with 4 images shows
			// image 1.
			bitmapUtils.display(imageView,
					posterImage.get(position % count));

			((ViewPager) container).addView(imageView);
			// The listener receives the real image index, but its onClick only stops
			// auto-scrolling.
			imageView.setOnClickListener(new PosterClickListener(position
					% count));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}

	class PosterClickListener implements View.OnClickListener {
		private int position;
		public PosterClickListener(int position) {
			super();
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			mPosterPager.stopAutoScroll();
		}
	}

	class PosterPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every dot and then highlights position % count, while index keeps the raw
			// virtual position.
			index = position;
			for (int i = 0; i < count; i++) {
				points.get(i).setBackgroundResource(R.drawable.feature_point);
			}
			points.get(position % count).setBackgroundResource(
					R.drawable.feature_point_cur);

		}

	}

	/** 获取SharedPreferences */
	private void preferences() {
		// Reads the stored user; an empty username is what the rest of the class treats as logged
		// out.
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pager's views and nulls the field; the details callback checks for this null
		// before updating any views.
		mPosterPager.removeAllViews();
		mPosterPager = null;
		
	}

	/** 加载框 */
	private void loading() {
		// Reuses an existing dialog; because complete nulls the field, the next call creates a
		// fresh one. Touching outside the dialog cannot dismiss it.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
