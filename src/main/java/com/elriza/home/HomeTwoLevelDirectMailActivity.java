/*
 * Shows a pull-to-refresh product list with a four-slot promotional header above it. The header
 * data and the first product page come from two separate POST requests started together by init(),
 * and their callbacks run in either order. The header is attached and the adapter is built only
 * when the header reply arrives; product replies arriving before that are only appended to
 * homeTwoList. Pulling down clears both lists and repeats both requests in refresh mode. Pulling
 * up requests the page after the one the server last reported. Clicks on the header slots and list
 * rows open detail or listing activities, using the ids kept in headerList and homeTwoList.
 */
package com.elriza.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.HomeListviewAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.CommodityListsActivity;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.SubjectActivityy;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both request paths add the same optional username and token pair, built from the stored login
 * read in onCreate; the token is the DES encryption of the username, "&" and the 32-character MD5
 * of the password.
 */
public class HomeTwoLevelDirectMailActivity extends Activity {
	/**
	 * Outer pull-to-refresh widget; its inner ListView is kept separately in listView for header
	 * handling.
	 */
	private PullToRefreshListView directMail_listView;// 直邮
	/**
	 * Created lazily by loading() and set back to null by complete(), so each loading() after a
	 * complete() builds a new dialog.
	 */
	private LoadingDialog progressDialog = null;
	/**
	 * Last page number reported by the server, kept as text; postPullUp parses it and asks for the
	 * next page, and a pull-down resets it to "0".
	 */
	private String pagenumber = "0";// 页码

	/**
	 * An empty username means no login is stored, and the requests then omit both token and
	 * username.
	 */
	private String username = "";
	private String pwd = "";
	private String infoType = "S03";// 类型

	/**
	 * Backing list shared with the adapter; index 0 always holds the placeholder row that
	 * postBelow inserts, and each product page is appended after it.
	 */
	private List<MerchandiseInfo> homeTwoList = new ArrayList<MerchandiseInfo>();
	/**
	 * Null until the first header reply succeeds; afterwards it holds the four header slots in
	 * order: banner, recommend, hot, special.
	 */
	private List<MerchandiseInfo> headerList = null;
	/**
	 * Filled in onCreate before initView runs, because initView sizes the banner from the width.
	 */
	int screenwidth;// 屏幕宽
	int screenheight;// 屏幕高
	private ListView listView;// listview对象
	private HomeListviewAdapter homelistadapter;// listadapter
	private BitmapUtils bitmapUtils;// 图片处理
	/**
	 * 1 means the first load, where a header reply attaches the header and builds the adapter; 2
	 * means a pull-down refresh, where the reply rebinds the header and ends the refresh
	 * indicator.
	 */
	private int refreshMode = 1;// 刷新标示

	// 头部部分控件
	private View headerView;// 头部
	private ImageView headerImage;// 头部图片
	private TextView recommend_text;// 推荐
	private ImageView recommend_image;
	private TextView hotText;// 热销
	private ImageView hotImage;
	private TextView specialText;// 精选
	private ImageView specialImage;// 精选

	private LinearLayout recommend_linearlayout;// 推荐LinearLayout
	private LinearLayout hot_linearlayout;// 热销LinearLayout
	private LinearLayout special_linearlayout;// 精选LinearLayout

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the screen size is needed by initView, the stored login must be read
		// before init() builds tokens, and the views must exist before any callback touches them.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_two_level_direct_mail);
		initScreenWidthHeight();
		preferences();
		initView();
		init();

	}

	/**
	 * @param 获取屏幕宽度高度方法
	 */
	private void initScreenWidthHeight() {
		WindowManager manager = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Reads the pixel size of the default display into the width and height fields.
		manager.getDefaultDisplay().getMetrics(outMetrics);
		screenwidth = outMetrics.widthPixels;
		screenheight = outMetrics.heightPixels;
	}

	/**
	 * @param 加载网络数据方法
	 */
	private void init() {
		// Both calls return at once; the two replies may come back in either order.
		homeTwoPost();// 首页二级界面直邮上半部网络连接方法
		postBelow();// 首页二级界面直邮下半部网络连接方法
	}

	/**
	 * @param 首页二级界面直邮上半部网络连接方法
	 */
	private void homeTwoPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams paramsRequest = new RequestParams();
		try {
			// The header request always sends the type held in infoType, and it adds the login
			// fields only when a username is stored.
			paramsRequest.addBodyParameter("type", infoType);
			if (!username.equals("")) {
				String token = DESUtil.encrypt(username + "&"
						+ MD5String32.string2MD5(pwd), "LoginKey");
				paramsRequest.addBodyParameter("token", token);
				paramsRequest.addBodyParameter("username", username);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 上半部接口方法
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/first!type.action",
				paramsRequest, new RequestCallBack<String>() {

					// A network failure only reports the error and stops the pull indicator;
					// headerList keeps whatever it held before.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(HomeTwoLevelDirectMailActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
						directMail_listView.onRefreshComplete();
					}

					// Parses the header reply; each element of message becomes one
					// MerchandiseInfo, with text as the target id, info as the target type or
					// label, and image as the picture address.
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("首页二级页面直邮===" + arg0.result);
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							if (json.getString("status").trim()
									.equals("success")) {
								JSONArray headerArray = json
										.getJSONArray("message");
								// A new list replaces the old one, so header slot clicks always
								// read the latest reply.
								headerList = new ArrayList<MerchandiseInfo>();
								for (int i = 0; i < headerArray.length(); i++) {
									JSONObject headerObject = headerArray
											.getJSONObject(i);
									MerchandiseInfo mi = new MerchandiseInfo();
									mi.setHometext(headerObject
											.getString("text"));// 商品ID
									mi.setInfo(headerObject.getString("info"));
									mi.setImageMerchandise(headerObject
											.getString("image"));
									headerList.add(mi);
								}
								// On the first load the header is bound and the adapter is created
								// here, which also shows any product page already gathered in
								// homeTwoList.
								if (refreshMode == 1) {
									initAdapter();// 初始化头部adapter
								}
								if (refreshMode == 2) {
									refreshAdapter();// 初始化头部adapter
									// On a refresh the indicator is closed one second later
									// through the handler's message 100, not right away.
									handler.sendEmptyMessageDelayed(100, 1000);
								}
							} else {
								// A non-success status shows the server's message text as a toast.
								Toast.makeText(
										HomeTwoLevelDirectMailActivity.this,
										"" + json.getString("message"), Toast.LENGTH_SHORT).show();
								directMail_listView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							directMail_listView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * @param 首页二级界面下半部网络连接方法
	 */
	private void postBelow() {
		// Inserts a placeholder row with fixed fields ahead of the product rows; a pull-down
		// clears the list, so each fresh load adds exactly one.
		MerchandiseInfo headingItem = new MerchandiseInfo();
		headingItem.setPriceMerchandise("22");
		headingItem.setNameMerchandise("");
		headingItem.setImageMerchandise("");
		headingItem.setCollection("");
		homeTwoList.add(headingItem);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams paramsRequest = new RequestParams();

		try {
			// Shows the blocking dialog before the request, and every reply path closes it through
			// complete().
			loading();
			if (!username.equals("")) {
				String token = DESUtil.encrypt(username + "&"
						+ MD5String32.string2MD5(pwd), "LoginKey");
				paramsRequest.addBodyParameter("token", token);
				paramsRequest.addBodyParameter("username", username);

			}
			// The first page is always requested as page 1 of type S03, sorted by hotAsc.
			paramsRequest.addBodyParameter("type", "S03");
			paramsRequest.addBodyParameter("orderType", "hotAsc");

			paramsRequest.addBodyParameter("pageNumber", "1");

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 下半部接口方法
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
				paramsRequest, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(HomeTwoLevelDirectMailActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("二级直邮下半部===" + arg0.result);
						// The dialog closes before parsing, so a parse error cannot leave it open.
						complete();

						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							if (json.getString("status").trim()
									.equals("success")) {
								JSONArray jsonArray = json
										.getJSONArray("message");
								// The last array element is not a product but carries the page
								// number, so the loop stops one short; an array of three elements
								// gives two products. An empty array skips the loop, and the page
								// lookup at index -1 then throws the JSONException caught below.
								for (int i = 0; i < jsonArray.length() - 1; i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									MerchandiseInfo info = new MerchandiseInfo();
									info.setIdMerchandise(object.getString("id"));
									info.setPriceMerchandise(object
											.getString("price"));// 价格
									info.setNameMerchandise(object
											.getString("name"));// 名字
									info.setImageMerchandise(object
											.getString("image"));// 图片
									info.setBbsize(object.getString("bbsize"));
									info.setCollection(object
											.getString("collection"));
									info.setWarehousetype(object
											.getString("warehousetype"));
									info.setHits(object.getString("hits"));
									homeTwoList.add(info);
								}
								// 最后一项为页码
								JSONObject object = jsonArray
										.getJSONObject(jsonArray.length() - 1);
								// Stored for postPullUp, which requests this value plus one.
								pagenumber = object.getString("pagenumber");
								// A null adapter means the header has not arrived yet; the rows
								// already added show once initAdapter runs.
								if (homelistadapter != null) {// 头部未到时适配器尚未建立，头部到后连同本页一起显示
									homelistadapter.notifyDataSetChanged();
								}
							} else {
								String err = json.getString("message").trim();
								Toast.makeText(
										HomeTwoLevelDirectMailActivity.this,
										"" + err, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * @param 上拉加载方法
	 */
	private void postPullUp() {
		// The next page follows the last one reported; for example, a stored "1" requests page 2,
		// and after a pull-down reset to "0" the request asks for page 1.
		int page = Integer.parseInt(pagenumber.trim()) + 1;
		System.out.println("加载页码==" + page);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams paramsRequest = new RequestParams();

		try {
			// Uses the same dialog and login fields as postBelow, with the computed page in place
			// of the fixed page 1.
			loading();
			if (!username.equals("")) {
				String token = DESUtil.encrypt(username + "&"
						+ MD5String32.string2MD5(pwd), "LoginKey");
				paramsRequest.addBodyParameter("token", token);
				paramsRequest.addBodyParameter("username", username);

			}
			paramsRequest.addBodyParameter("orderType", "hotAsc");

			paramsRequest.addBodyParameter("type", "S03");
			paramsRequest.addBodyParameter("pageNumber", page + "");

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 下半部接口方法
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
				paramsRequest, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(HomeTwoLevelDirectMailActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
						directMail_listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("上拉加载===" + arg0.result + "");
						complete();
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							if (json.getString("status").trim()
									.equals("success")) {
								JSONArray jsonArray = json
										.getJSONArray("message");
								// More than one element means at least one product besides the
								// trailing page-number object; a lone element means the server has
								// no more products.
								if (jsonArray.length() > 1) {
									for (int i = 0; i < jsonArray.length() - 1; i++) {
										JSONObject object = jsonArray
												.getJSONObject(i);
										MerchandiseInfo info = new MerchandiseInfo();
										info.setIdMerchandise(object
												.getString("id"));
										info.setPriceMerchandise(object
												.getString("price"));// 价格
										info.setNameMerchandise(object
												.getString("name"));// 名字
										info.setImageMerchandise(object
												.getString("image"));// 图片
										info.setBbsize(object
												.getString("bbsize"));
										info.setCollection(object
												.getString("collection"));
										info.setWarehousetype(object
												.getString("warehousetype"));
										info.setHits(object
												.getString("hits"));
										homeTwoList.add(info);
									}
									JSONObject object = jsonArray
											.getJSONObject(jsonArray.length() - 1);
									// The page number moves forward only when products came back,
									// so an empty page asks for the same next page again on the
									// following pull.
									pagenumber = object.getString("pagenumber");
									if (homelistadapter != null) {// 头部未曾加载成功时适配器尚未建立
										homelistadapter.notifyDataSetChanged();
									}
									// Closes the pull-up indicator and confirms that the load
									// succeeded.
									directMail_listView.onRefreshComplete();
									Toast.makeText(
											HomeTwoLevelDirectMailActivity.this,
											"加载成功", Toast.LENGTH_SHORT).show();
								} else {
									// Only the page marker came back, so the user is told
									// everything is loaded and the stored page is left as it was.
									Toast.makeText(
											HomeTwoLevelDirectMailActivity.this,
											"已全部加载完毕", Toast.LENGTH_SHORT)
											.show();
									directMail_listView.onRefreshComplete();
								}
							} else {
								String err = json.getString("message").trim();
								Toast.makeText(
										HomeTwoLevelDirectMailActivity.this,
										"" + err, Toast.LENGTH_SHORT).show();
								directMail_listView.onRefreshComplete();

							}
						} catch (JSONException e) {

							e.printStackTrace();
							directMail_listView.onRefreshComplete();
						}

					}
				});

	}

	/**
	 * @param 初始化头部adapter
	 */
	private void initAdapter() {
		// initData must run first because it fills the header views from headerList before the
		// header is attached.
		initData();
		homelistadapter = new HomeListviewAdapter(homeTwoList,
				HomeTwoLevelDirectMailActivity.this);
		// The header goes on the inner ListView, so it precedes the adapter rows; initAdapter
		// therefore runs at most once, guarded by the null adapter checks in refreshAdapter.
		listView.addHeaderView(headerView);
		// The adapter is set through the pull-to-refresh wrapper, which passes it to the inner
		// ListView.
		directMail_listView.setAdapter(homelistadapter);

	}

	/**
	 * @param 下拉刷新方法
	 */
	private void refreshAdapter() {
		// If the first header reply failed, a later refresh is the first success, so it takes the
		// full first-load path, including attaching the header.
		if (homelistadapter == null) {// 首次头部请求失败，适配器尚未建立
			initAdapter();
			return;
		}
		// Otherwise only the header views are rebound, and the list is told the rows may have
		// changed.
		initData();
		homelistadapter.notifyDataSetChanged();
	}

	/**
	 * @param 初始化控件
	 */
	private void initView() {
		// One BitmapUtils instance loads every header image from its address.
		bitmapUtils = new BitmapUtils(HomeTwoLevelDirectMailActivity.this);
		directMail_listView = (PullToRefreshListView) findViewById(R.id.home_twoLevel_DirectMai_listView);
		// The inner ListView is the one that receives the header view.
		listView = directMail_listView.getRefreshableView();
		// Inflated without a parent; it stays detached until initAdapter adds it to the list.
		headerView = getLayoutInflater().inflate(
				R.layout.item_home_twolevel_direct_mail_head, null);
		headerImage = (ImageView) headerView
				.findViewById(R.id.twoLevel_directMail_head_image);
		ViewGroup.LayoutParams para;
		para = headerImage.getLayoutParams();
		// The banner keeps a 25:13 width-to-height ratio at full screen width; with integer
		// division a 1080-pixel-wide screen gives a height of 14040 / 25 = 561.
		para.height = screenwidth * 13 / 25;
		para.width = screenwidth;
		headerImage.setLayoutParams(para);

		recommend_text = (TextView) headerView
				.findViewById(R.id.twoLevel_directMail_recommend_text);
		recommend_image = (ImageView) headerView
				.findViewById(R.id.twoLevel_directMail_recommend_image);

		hotText = (TextView) headerView
				.findViewById(R.id.twoLevel_directMail_hotText);
		hotImage = (ImageView) headerView
				.findViewById(R.id.twoLevel_directMail_hotImage);
		specialText = (TextView) headerView
				.findViewById(R.id.twoLevel_directMail_specialText);
		specialImage = (ImageView) headerView
				.findViewById(R.id.twoLevel_directMail_specialImage);

		recommend_linearlayout = (LinearLayout) headerView
				.findViewById(R.id.recommend_linearlayout);
		hot_linearlayout = (LinearLayout) headerView
				.findViewById(R.id.hot_linearlayout);
		special_linearlayout = (LinearLayout) headerView
				.findViewById(R.id.special_linearlayout);
		// Listeners are set here, after every header view has been found, because they reference
		// those views.
		initListener();// 执行监听

	}

	/**
	 * @param 初始化监听
	 */
	private void initListener() {
		// 刷新监听
		directMail_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down starts a full reload; pull-ups are handled by postPullUp.
						System.out.println("下拉刷新");
						// headerList is still null if no header reply has ever succeeded.
						if (headerList != null) {// 头部未曾加载成功时为 null
							headerList.clear();
						}
						// Emptying homeTwoList lets postBelow insert a fresh placeholder and page
						// 1 without duplicating rows.
						homeTwoList.clear();
						// Switches the header callback to the refresh path, so the header is not
						// attached a second time.
						refreshMode = 2;
						// Both requests start here; their callbacks run later, so the lines below
						// take effect before any reply.
						init();
						// The adapter shares homeTwoList, so it must be told the list is now empty
						// before the list draws again.
						if (homelistadapter != null) {// 列表数据已清空，告知列表
							homelistadapter.notifyDataSetChanged();
						}
						// Resets paging; the page-1 reply will set the real value.
						pagenumber = "0";
					}

					// 上拉刷新
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						System.out.println("上拉");
						postPullUp();
					}
				});
		// PullToRefreshListView 模式
		directMail_listView.setMode(PullToRefreshBase.Mode.BOTH);

		// 列表项点击
		directMail_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions below 3 are ignored. Position p opens the product at homeTwoList index
				// p - 2; for example, position 3 maps to index 1, the first product after the
				// placeholder.
				if (position >= 3) {
					Intent intent = new Intent(
							HomeTwoLevelDirectMailActivity.this,
							ProductDetailsTwoActivity.class);
					// The product id is trimmed and passed under Details_key.
					intent.putExtra("Details_key", (homeTwoList
							.get(position - 2).getIdMerchandise().trim()));
					startActivity(intent);
				}

			}
		});
		// 图片点击监听
		headerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list means a refresh cleared the header and its reply has not
				// repopulated it, so the click does nothing.
				if (headerList.isEmpty()) {// 下拉刷新失败后头部数据已清空
					return;
				}
				// Slot 0 is the banner; its info selects what the click opens and its text is the
				// id passed along.
				String targetType = headerList.get(0).getInfo().trim();
				String targetId = headerList.get(0).getHometext().trim();
				System.out.println("点击大图");
				// The type strings are compared exactly and are case-sensitive; a type that
				// matches none of them makes the click do nothing.
				if (targetType.equals("Products")) {
					Intent intent = new Intent(
							HomeTwoLevelDirectMailActivity.this,
							ProductDetailsTwoActivity.class);
					intent.putExtra("Details_key", targetId + "");
					startActivity(intent);
				}
				if (targetType.equals("subject")) {
					Intent intent = new Intent(
							HomeTwoLevelDirectMailActivity.this,
							SubjectActivityy.class);
					intent.putExtra("subject_key", targetId + "");
					startActivity(intent);
				}
				// For draw only a toast is shown and no activity starts.
				if (targetType.equals("draw")) {
					Toast.makeText(HomeTwoLevelDirectMailActivity.this,
							"抽奖页面", Toast.LENGTH_SHORT).show();
				}
				// area, brand and classcy all open the same listing activity, passing the id as
				// variousId and the type name as infoo.
				if (targetType.equals("area")) {

					Intent intent = new Intent(
							HomeTwoLevelDirectMailActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "area");
					intent.putExtras(bundle);
					startActivity(intent);

				}
				if (targetType.equals("brand")) {

					Intent intent = new Intent(
							HomeTwoLevelDirectMailActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "brand");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if (targetType.equals("classcy")) {

					Intent intent = new Intent(
							HomeTwoLevelDirectMailActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "classcy");
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		// 推荐图片点击监听
		recommend_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (headerList.isEmpty()) {// 下拉刷新失败后头部数据已清空
					return;
				}
				// Slot 1 is the recommend tile; its text is sent as a product id.
				String targetId = headerList.get(1).getHometext().trim();
				Intent intent = new Intent(
						HomeTwoLevelDirectMailActivity.this,
						ProductDetailsTwoActivity.class);
				intent.putExtra("Details_key", targetId + "");
				startActivity(intent);
			}
		});
		hot_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (headerList.isEmpty()) {// 下拉刷新失败后头部数据已清空
					return;
				}
				// Slot 2 is the hot tile and opens a product detail in the same way.
				String targetId = headerList.get(2).getHometext().trim();
				Intent intent = new Intent(
						HomeTwoLevelDirectMailActivity.this,
						ProductDetailsTwoActivity.class);
				intent.putExtra("Details_key", targetId + "");
				startActivity(intent);
			}
		});
		special_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (headerList.isEmpty()) {// 下拉刷新失败后头部数据已清空
					return;
				}
				// Slot 3 is the special tile and opens a product detail in the same way.
				String targetId = headerList.get(3).getHometext().trim();
				Intent intent = new Intent(
						HomeTwoLevelDirectMailActivity.this,
						ProductDetailsTwoActivity.class);
				intent.putExtra("Details_key", targetId + "");
				startActivity(intent);
			}
		});

	}

	/**
	 * @param 初始化填充数据方法
	 */
	private void initData() {
		// Expects at least four header entries, at indexes 0 to 3: image only for the banner, and
		// image plus label for each of the three tiles.
		bitmapUtils.display(headerImage, headerList.get(0).getImageMerchandise()
				.trim());// 图片1

		bitmapUtils.display(recommend_image, headerList.get(1)
				.getImageMerchandise().trim());// 图片2
		// Labels are converted to half-width through ToDBC before display.
		recommend_text.setText(ToDBC(headerList.get(1).getInfo().trim()));/* 推荐 */

		hotText.setText(ToDBC(headerList.get(2).getInfo().trim()));/* 热销 */
		bitmapUtils.display(hotImage, headerList.get(2).getImageMerchandise()
				.trim());// 图片3

		specialText.setText(ToDBC(headerList.get(3).getInfo().trim()));/* 精选 */
		bitmapUtils.display(specialImage, headerList.get(3)
				.getImageMerchandise().trim());// 图片4

	}

	/**
	 * 获取帐号登录信息
	 */
	private void preferences() {
		// Reads the stored login once in onCreate; a later login change is not seen until the
		// activity is created again.
		MySharedPreferences preferences = new MySharedPreferences(
				HomeTwoLevelDirectMailActivity.this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();

	}

	/**
	 * Overrides dispatchMessage, not handleMessage, so messages are handled here directly; only
	 * message 100 has an effect, and it closes the pull indicator after a refresh.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				directMail_listView.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * @param dialog加载
	 */
	private void loading() {
		// Reuses a dialog that is still open. Otherwise a new one is built, because complete()
		// discards the old one.
		if (progressDialog == null) {
			progressDialog = LoadingDialog
					.createDialog(HomeTwoLevelDirectMailActivity.this);
		}
		// Touches outside the dialog do not close it, so it stays up until a reply arrives.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * @param dialog的销毁方法
	 */
	private void complete() {
		// Safe to call twice: the null check makes a second call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/***
	 * 全角字符转半角
	 */
	public static String ToDBC(String input) {
		// Works on a copy of the characters and returns a new string; the input must not be null.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width (ideographic) space, and it becomes an ordinary space, 32.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281 to 65374 move down by 65248 to ASCII 33 to 126; for example,
			// a full-width '!' (65281) becomes 33, '!'. Anything else is left as it is.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
