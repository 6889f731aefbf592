/*
 * Builds a shop home screen as one pull-to-refresh list: several inflated header views (banner,
 * horizontal product strip, four category tiles, a common-types list, two recommendation images
 * and a topic list) followed by product rows. homePost fetches all header data in one POST, parses
 * it into the shared list and string fields, and then either builds the adapter and headers
 * (initAdapter) or refills them (refreshAdapter), as refreshMode decides. Pulling up calls
 * postPullUp, which appends one page of products to homeList and records the page in pagenumber.
 * Click listeners turn tapped items into Intents for detail, list or topic screens, and a scan
 * result is resolved by a separate POST. loading and complete share one progress dialog across all
 * requests.
 */
package com.elriza.home;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elriza.adapter.HomeHorizontallstViewAdapter;
import com.elriza.adapter.HomeListviewAdapter;
import com.elriza.adapter.HomeProListviewAdapter;
import com.elriza.adapter.HomeTypeListviewAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.AppManager;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.utils.MyListView;
import com.elriza.zxing.OrCodeScanCaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hlk.horizontallistview.view.HorizontalListView;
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
 * Extends ListActivity, yet the list actually shown is the PullToRefreshListView from
 * activity_home. Its inner ListView carries the header views and the product adapter. Header data
 * and product rows are held in the list and string fields below, and every successful home request
 * replaces them.
 */
public class HomeActivity extends ListActivity implements OnClickListener {

	private TextView home_head_saotext;
	private ImageView home_head_saoimage;
	private LinearLayout home_head_sao;
	private View home_head_grayLine;
	private EditText home_head_editText;// 搜索按钮
	/**
	 * Both are set once by initScreenWidthHeight, in pixels. screenwidth drives every size in
	 * initSetWidthHeight.
	 */
	int screenheight;// 屏幕高度
	int screenwidth;// 屏幕宽度
	private ImageView item_home_head_image;// 顶部滚动图片
	private BitmapUtils bitmapUtils;

	/**
	 * The pull-to-refresh wrapper. listView below is its inner ListView, which receives the header
	 * views, while the product adapter is set on this wrapper.
	 */
	private PullToRefreshListView home_listView;
	private ListView listView;
	private View bannerHeader;// listview加入headview
	private View middleTopView;// listview加入管理分类
	private View middleBottomView;// listview加入新上推荐
	private View horizontalHeader;
	private ImageView item_home_middle_good;
	// 管理分类图片和文字
	private ImageView item_home_middle_classy_imageone;
	private ImageView item_home_middle_classy_imagetwo;
	private ImageView item_home_middle_classy_imagethree;
	private ImageView item_home_middle_classy_imagefour;
	private TextView item_home_middle_classy_textone;
	private TextView item_home_middle_classy_texttwo;
	private TextView item_home_middle_classy_textthree;
	private TextView item_home_middle_classy_textfour;
	// 新上推荐图片
	private ImageView item_home_middle_newone;
	private ImageView item_home_middle_newtwo;
	// 横向滚动listview
	private HorizontalListView horizontalListView;
	// 推荐专题
	private View proview;
	private MyListView prolistview;
	private HomeProListviewAdapter proadapter;
	// 常用分类
	private View typeview;
	private MyListView typelistview;
	private HomeTypeListviewAdapter typeadapter;
	// ===============
	private LoadingDialog progressDialog = null;

	/**
	 * These five lists stay null until the first successful homePost. Each success replaces them
	 * with new ArrayLists, and a pull-down clears them first.
	 */
	private List<MerchandiseInfo> classyList;// 管理分类
	private List<MerchandiseInfo> newList;// 新上推荐
	private List<MerchandiseInfo> plistList;// 横向listview集合
	private List<MerchandiseInfo> proList;// 推荐专题
	private List<MerchandiseInfo> typeList;
	/**
	 * Created eagerly because the pull-down listener checks its size before any request has
	 * succeeded. Index 0 holds the placeholder entry added by initAdapter or refreshAdapter, and
	 * products from postPullUp follow it.
	 */
	private List<MerchandiseInfo> homeList = new ArrayList<MerchandiseInfo>();

	/**
	 * Filled in the pro loop, so after parsing they hold only the values of the last topic entry;
	 * each entry also goes into proList.
	 */
	private String protext = "";
	private String proimage = "";
	private String proinfo = "";
	private String good = "";
	/**
	 * rollpic is the banner image URL. rollPicListtext and rollPicListinfo are the banner's target
	 * id and target type, read by the banner click listener.
	 */
	private String rollpic = "";
	private String rollPicListtext = "";
	private String rollPicListinfo = "";

	/**
	 * Read from MySharedPreferences in onCreate and used only to build the token in postPullUp.
	 */
	private String pwd = "";
	private String username = "";
	/**
	 * Last page number reported by the server, kept as a string. postPullUp asks for this value
	 * plus one, and a pull-down resets it to 0 so paging restarts at page 1.
	 */
	private String pagenumber = "0";

	/**
	 * onFailure of homePost sets 3. A pull-down sets 2 unless the value is 3 and no adapter exists
	 * yet, so the next success builds the headers once instead of refreshing views that were never
	 * attached.
	 */
	private int refreshMode = 1;// 1:第一次加载获得数据 2:下拉刷新 3:首页数据请求失败后重新加载

	// ==结束刷新=====
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden directly, so handleMessage is never reached. Messages
			// 100 and 200 both end the pull-to-refresh animation. Senders post them with a delay:
			// 1000 ms after a successful pull-down refresh, and 3000 ms after a pull-up starts.
			switch (msg.what) {
			case 100:
				home_listView.onRefreshComplete();
				break;
			case 200:
				home_listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so it comes first. The screen is
		// measured before initView because initView sizes the header images from screenwidth. init
		// starts the network request only after every view and listener exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		preferences();
		initScreenWidthHeight();
		initView();
		init();
		// Starts the scan icon and search box in the selected state, the same state the scroll
		// listener applies while the banner is the topmost visible item.
		home_head_saoimage.setSelected(true);
		home_head_editText.setSelected(true);
	}

	/**
	 * Only reloads the home headers. The same call serves the first load and every pull-down, and
	 * refreshMode tells the callback which path to take.
	 */
	private void init() {

		homePost();

	}

	/**
	 * getUser() is called once per field, and the values feed the token built in postPullUp.
	 */
	private void preferences() {

		MySharedPreferences preferences = new MySharedPreferences(this);
		pwd = preferences.getUser().getPwd();

		username = preferences.getUser().getUser();

	}

	// ===================================================================
	// ====================== 第一次打开页面数据请求 =========================
	private void homePost() {
		System.out.println("00000000000");
		// Sends a POST with no parameters. The reply is expected as status plus message, where
		// message holds the keys classy, rollPicList, new, plist, pro, good and type. Any missing
		// key throws JSONException, which is caught below and only ends the refresh indicator.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The dialog is shown before sending, and both callbacks call complete, so it is
			// dismissed whatever the outcome.
			loading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("111111111");
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/first!firstv2.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Besides ending the indicator, sets refreshMode to 3 so that a later
						// pull-down can still build the headers if they were never created.
						Toast.makeText(HomeActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
						System.out.println("22222222222");
						home_listView.onRefreshComplete();
						refreshMode = 3;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("首页===" + arg0.result);
						complete();
						try {
							// Each array is read into a fresh list of MerchandiseInfo, and the
							// setters used differ per section. For example, classy fills id, text
							// and image, while type fills only info and image.
							JSONObject json = new JSONObject(arg0.result);
							String status = json.getString("status").trim();
							if (status.equals("success")) {
								JSONObject jsonObject = json
										.getJSONObject("message");
								JSONArray classyArray = jsonObject
										.getJSONArray("classy");// 管理分类
								// The banner is a single object rather than an array, so exactly
								// one banner image and one target are kept.
								JSONObject rollPicListObject = jsonObject
										.getJSONObject("rollPicList");// 滚动图片

								rollpic = rollPicListObject.getString("rollpic");
								rollPicListtext = rollPicListObject
										.getString("text");
								rollPicListinfo = rollPicListObject
										.getString("info");

								classyList = new ArrayList<MerchandiseInfo>();

								for (int i = 0; i < classyArray.length(); i++) {
									JSONObject classyObject = classyArray
											.getJSONObject(i);
									MerchandiseInfo mi = new MerchandiseInfo();
									mi.setIdMerchandise(classyObject
											.getString("id"));
									mi.setHometext(classyObject
											.getString("text"));
									mi.setImageMerchandise(classyObject
											.getString("image"));
									classyList.add(mi);
								}

								JSONArray newArray = jsonObject
										.getJSONArray("new");// 新上推荐
								newList = new ArrayList<MerchandiseInfo>();
								for (int i = 0; i < newArray.length(); i++) {
									JSONObject newObject = newArray
											.getJSONObject(i);
									MerchandiseInfo mi = new MerchandiseInfo();
									mi.setImageMerchandise(newObject
											.getString("image"));
									mi.setInfo(newObject.getString("info"));
									newList.add(mi);
								}

								JSONArray plistArray = jsonObject
										.getJSONArray("plist");// 横向listview集合
								plistList = new ArrayList<MerchandiseInfo>();
								// Horizontal strip entries keep only id and image; the id is what
								// the strip's click listener sends to the details screen.
								for (int i = 0; i < plistArray.length(); i++) {
									JSONObject plistObject = plistArray
											.getJSONObject(i);
									MerchandiseInfo mi = new MerchandiseInfo();
									mi.setIdMerchandise(plistObject
											.getString("id"));
									mi.setImageMerchandise(plistObject
											.getString("image"));

									plistList.add(mi);
								}

								JSONArray proArray = jsonObject
										.getJSONArray("pro");// 推荐专题
								proList = new ArrayList<MerchandiseInfo>();
								for (int i = 0; i < proArray.length(); i++) {
									JSONObject proObject = proArray
											.getJSONObject(i);
									MerchandiseInfo mi = new MerchandiseInfo();

									protext = proObject.getString("text");
									proimage = proObject.getString("image");
									proinfo = proObject.getString("info");
									mi.setHometext(protext);
									mi.setImageMerchandise(proimage);
									mi.setInfo(proinfo);
									proList.add(mi);
								}

								// good is a plain image URL string, displayed in the middle-top
								// header by initData.
								good = jsonObject.getString("good");

								typeList = new ArrayList<MerchandiseInfo>();
								JSONArray typeArray = jsonObject
										.getJSONArray("type");
								for (int i = 0; i < typeArray.length(); i++) {
									JSONObject typeObject = typeArray
											.getJSONObject(i);
									MerchandiseInfo mi = new MerchandiseInfo();
									mi.setInfo(typeObject.getString("info"));
									mi.setImageMerchandise(typeObject
											.getString("image"));
									typeList.add(mi);
								}

								// Exactly one branch runs. Mode 1 (first open) builds the adapter
								// and headers. Mode 2 (pull-down) rebinds them and ends the
								// indicator after 1000 ms. Mode 3 (retry with no adapter yet)
								// builds them like mode 1 and ends the indicator at once.
								// refreshMode is not reset here, so after a first success it stays
								// 1 until a pull-down sets 2.
								if (refreshMode == 1) {

									initAdapter();
								}
								if (refreshMode == 2) {

									refreshAdapter();
									handler.sendEmptyMessageDelayed(100, 1000);

								}

								if (refreshMode == 3) {
									System.out.println("3号刷新西iiiiiiiiii");
									initAdapter();
									home_listView.onRefreshComplete();
								}
							} else {
								// On a non-success status, the message field is read as plain
								// text. If it is absent, the JSONException path below still ends
								// the indicator.
								String err = json.getString("message").trim();
								Toast.makeText(HomeActivity.this,
										"" + err,
										Toast.LENGTH_SHORT).show();
								home_listView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							home_listView.onRefreshComplete();
						}
					}
				});

	}

	// ======================== 下拉适配器 ======================
	private void refreshAdapter() {
		// Reached only from the mode-2 branch, after the pull-down listener has emptied homeList.
		// It re-adds the placeholder at index 0 and rebinds header content without adding headers
		// again. Product rows reappear only when the user pulls up.
		MerchandiseInfo headingItem = new MerchandiseInfo();
		headingItem.setPriceMerchandise("22");
		headingItem.setNameMerchandise("");
		headingItem.setImageMerchandise("");
		headingItem.setCollection("");
		homeList.add(headingItem);
		initData();
		homelistadapter.notifyDataSetChanged();
	}

	// ======================= 适配器 ============================
	private HomeListviewAdapter homelistadapter;

	private void initAdapter() {
		// Runs once per activity. It adds the six header views and sets the adapter, so it must
		// not run once homelistadapter exists, or the headers would be added twice. The
		// placeholder is added before the adapter is created, which makes it homeList index 0.
		MerchandiseInfo headingItem = new MerchandiseInfo();
		headingItem.setPriceMerchandise("22");
		headingItem.setNameMerchandise("");
		headingItem.setImageMerchandise("");
		headingItem.setCollection("");
		homeList.add(headingItem);
		initData();

		homelistadapter = new HomeListviewAdapter(homeList, this);

		// Headers are added before setAdapter, and this order fixes their positions. With the
		// refresh header in front, they take positions 1 to 6, so homeList index 0 sits at
		// position 7.
		listView.addHeaderView(bannerHeader);

		listView.addHeaderView(horizontalHeader);
		listView.addHeaderView(middleTopView);
		listView.addHeaderView(typeview);
		listView.addHeaderView(middleBottomView);
		listView.addHeaderView(proview);
		home_listView.setAdapter(homelistadapter);
	}

	// 设置数据==================================================
	private void initData() {

		// Needs classyList with at least four entries and newList with at least two, since the
		// indexes are fixed. The three inner lists get fresh adapters on every call rather than
		// change notifications.
		bitmapUtils.display(item_home_head_image, rollpic);
		bitmapUtils.display(item_home_middle_good, good);// 热卖商品
		bitmapUtils.display(item_home_middle_classy_imageone, classyList.get(0)
				.getImageMerchandise());
		bitmapUtils.display(item_home_middle_classy_imagetwo, classyList.get(1)
				.getImageMerchandise());
		bitmapUtils.display(item_home_middle_classy_imagethree, classyList.get(
				2).getImageMerchandise());
		bitmapUtils.display(item_home_middle_classy_imagefour, classyList.get(3)
				.getImageMerchandise());

		item_home_middle_classy_textone.setText(classyList.get(0)
				.getHometext());
		item_home_middle_classy_texttwo.setText(classyList.get(1)
				.getHometext());
		item_home_middle_classy_textthree.setText(classyList.get(2)
				.getHometext());
		item_home_middle_classy_textfour
				.setText(classyList.get(3).getHometext());

		bitmapUtils.display(item_home_middle_newone, newList.get(0)
				.getImageMerchandise());
		bitmapUtils.display(item_home_middle_newtwo, newList.get(1)
				.getImageMerchandise());

		horizontalAdapter = new HomeHorizontallstViewAdapter(plistList,
				HomeActivity.this);
		horizontalListView.setAdapter(horizontalAdapter);

		proadapter = new HomeProListviewAdapter(proList, HomeActivity.this);
		prolistview.setAdapter(proadapter);

		typeadapter = new HomeTypeListviewAdapter(typeList, HomeActivity.this);
		typelistview.setAdapter(typeadapter);

	}

	// 初始化数控件据==================================================
	private HomeHorizontallstViewAdapter horizontalAdapter;
	private LinearLayout searchBar;

	private void initView() {
		searchBar = (LinearLayout) findViewById(R.id.hhqqee);
		searchBar.bringToFront();// 搜索框放到所有组件的最前面
		home_head_grayLine = findViewById(R.id.home_head_grayLine);// 扫描二维码线
		home_head_editText = (EditText) findViewById(R.id.home_head_editText);
		home_head_saotext = (TextView) findViewById(R.id.home_head_saotext);
		home_head_saoimage = (ImageView) findViewById(R.id.home_head_saoimage);
		home_head_sao = (LinearLayout) findViewById(R.id.home_head_sao);
		// Only the scan container uses this activity as its click listener; onClick switches on
		// its id.
		home_head_sao.setOnClickListener(this);

		bitmapUtils = new BitmapUtils(this);

		home_listView = (PullToRefreshListView) findViewById(R.id.home_listView);
		// Each header layout is inflated here but attached only later, in initAdapter. Their child
		// views are looked up now so that listeners and sizes can be set before any data arrives.
		listView = home_listView.getRefreshableView();

		bannerHeader = getLayoutInflater().inflate(R.layout.item_home_head,
				null);
		item_home_head_image = (ImageView) bannerHeader
				.findViewById(R.id.item_home_head_image);

		middleTopView = getLayoutInflater().inflate(
				R.layout.item_home_middle_top, null);
		item_home_middle_good = (ImageView) middleTopView
				.findViewById(R.id.item_home_middle_good);

		item_home_middle_classy_textone = (TextView) middleTopView
				.findViewById(R.id.item_home_middle_classy_textone);
		item_home_middle_classy_imageone = (ImageView) middleTopView
				.findViewById(R.id.item_home_middle_classy_imageone);

		item_home_middle_classy_texttwo = (TextView) middleTopView
				.findViewById(R.id.item_home_middle_classy_texttwo);
		item_home_middle_classy_imagetwo = (ImageView) middleTopView
				.findViewById(R.id.item_home_middle_classy_imagetwo);

		item_home_middle_classy_textthree = (TextView) middleTopView
				.findViewById(R.id.item_home_middle_classy_textthree);
		item_home_middle_classy_imagethree = (ImageView) middleTopView
				.findViewById(R.id.item_home_middle_classy_imagethree);

		item_home_middle_classy_textfour = (TextView) middleTopView
				.findViewById(R.id.item_home_middle_classy_textfour);
		item_home_middle_classy_imagefour = (ImageView) middleTopView
				.findViewById(R.id.item_home_middle_classy_imagefour);

		middleBottomView = getLayoutInflater().inflate(
				R.layout.item_home_middle_buttom, null);
		item_home_middle_newone = (ImageView) middleBottomView
				.findViewById(R.id.item_home_middle_newonee);
		item_home_middle_newtwo = (ImageView) middleBottomView
				.findViewById(R.id.item_home_middle_newtwoo);

		horizontalHeader = getLayoutInflater().inflate(
				R.layout.item_home_horizontallistview, null);
		horizontalListView = (HorizontalListView) horizontalHeader
				.findViewById(R.id.listViewwwwwww);

		proview = getLayoutInflater().inflate(
				R.layout.item_home_listview_pro, null);
		prolistview = (MyListView) proview
				.findViewById(R.id.item_home_pro_listvieww);

		typeview = getLayoutInflater().inflate(
				R.layout.item_home_listview_type, null);
		typelistview = (MyListView) typeview
				.findViewById(R.id.item_home_type_listvew);

		// initSetWidthHeight reads the layout params of the images found above, so it must run
		// after these lookups.
		initListener();
		initSetWidthHeight();
	}

	private void initSetWidthHeight() {
		// 头部滚动图片动态定义高度
		ViewGroup.LayoutParams para = item_home_head_image.getLayoutParams();
		// The banner keeps a 5:3 width-to-height ratio. On a 1080-pixel-wide screen it becomes
		// 1080 by 648.
		para.height = ((screenwidth * 3) / 5);
		para.width = screenwidth;
		item_home_head_image.setLayoutParams(para); // 更改生效

		// 中间图二
		int quarterWidth = screenwidth / 4;

		// Each category tile is a quarter of the screen wide and four thirds of that tall, for
		// example 270 by 360 on a 1080-pixel screen. Integer division truncates, so a width of
		// 1078 gives 269 by 358.
		ViewGroup.LayoutParams paramiddleone = item_home_middle_classy_imageone
				.getLayoutParams();
		paramiddleone.height = (quarterWidth * 4) / 3;
		paramiddleone.width = quarterWidth;
		item_home_middle_classy_imageone.setLayoutParams(paramiddleone);

		ViewGroup.LayoutParams paramiddletwo = item_home_middle_classy_imagetwo
				.getLayoutParams();
		paramiddletwo.height = (quarterWidth * 4) / 3;
		paramiddletwo.width = quarterWidth;
		item_home_middle_classy_imagetwo.setLayoutParams(paramiddletwo);

		ViewGroup.LayoutParams paramiddlethree = item_home_middle_classy_imagethree
				.getLayoutParams();
		paramiddlethree.height = (quarterWidth * 4) / 3;
		paramiddlethree.width = quarterWidth;
		item_home_middle_classy_imagethree.setLayoutParams(paramiddlethree);

		ViewGroup.LayoutParams paramiddlefour = item_home_middle_classy_imagefour
				.getLayoutParams();
		paramiddlefour.height = (quarterWidth * 4) / 3;
		paramiddlefour.width = quarterWidth;
		item_home_middle_classy_imagefour.setLayoutParams(paramiddlefour);

		// 中间图三
		int halfWidth = screenwidth / 2;
		// The two recommendation images each take half the width at a 10:7 ratio, for example 540
		// by 378 on a 1080-pixel screen.
		ViewGroup.LayoutParams paraone = item_home_middle_newone
				.getLayoutParams();
		paraone.height = (halfWidth * 7) / 10;
		paraone.width = halfWidth;
		item_home_middle_newone.setLayoutParams(paraone); // 更改生效

		ViewGroup.LayoutParams paratwo = item_home_middle_newtwo
				.getLayoutParams();
		paratwo.height = (halfWidth * 7) / 10;
		paratwo.width = halfWidth;
		item_home_middle_newtwo.setLayoutParams(paratwo); // 更改生效

	}

	private void initScreenWidthHeight() {
		// Uses the default display's metrics, so the values are in physical pixels, the same unit
		// written into the layout params.
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		screenwidth = outMetrics.widthPixels;
		screenheight = outMetrics.heightPixels;
	}

	// 事件监听==================================================
	private void initListener() {
		// 滚动图片监听
		item_home_head_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A banner whose target text is the literal string null does nothing when tapped.
				// Otherwise rollPicListinfo selects the destination and rollPicListtext is passed
				// as its id. Matching is case-sensitive, and an unmatched type does nothing.
				if (rollPicListtext.trim().equals("null")) {
					return;
				}
				// 滚动图片跳转
				String targetType = rollPicListinfo;// 1跳转产品
				String targetId = rollPicListtext;// 产品ID

				if (targetType.equals("Products")) {

					Intent intent = new Intent(HomeActivity.this,
							ProductDetailsTwoActivity.class);
					intent.putExtra("Details_key", targetId + "");
					startActivity(intent);
				}

				if (targetType.equals("subject")) {// 2跳转专题

					Intent intent = new Intent(HomeActivity.this,
							SubjectActivityy.class);
					intent.putExtra("subject_key", targetId + "");
					startActivity(intent);
				}

				if (targetType.equals("draw")) {// 抽奖页面 ====无
					Toast.makeText(HomeActivity.this, "抽奖页面", Toast.LENGTH_SHORT)
							.show();
				}

				// area, brand and classcy all open CommodityListsActivity with the id as variousId
				// and the type name itself as infoo. The topic list listener below repeats the
				// same mapping.
				if (targetType.equals("area")) {// 跳转产地
					Intent intent = new Intent(HomeActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "area");
					intent.putExtras(bundle);
					startActivity(intent);
				}

				if (targetType.equals("brand")) {// 品牌id
					Intent intent = new Intent(HomeActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "brand");
					intent.putExtras(bundle);
					startActivity(intent);
				}

				if (targetType.equals("classcy")) {// 跳转分类
					Intent intent = new Intent(HomeActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "classcy");
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});

		// 搜索框 编辑监听 ======================================
		home_head_editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only the search action starts a keyword query, passing the trimmed text as
				// variousId, and the box is cleared afterwards. Returning false lets the editor
				// run its default handling as well.
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {

					Intent intent = new Intent(HomeActivity.this,
							CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId",
							home_head_editText.getText().toString().trim());
					bundle.putString("infoo", "keyword");
					intent.putExtras(bundle);
					startActivity(intent);
					home_head_editText.setText("");

				}

				return false;

			}
		});

		// ==================================下拉刷新=====================================================================
		home_listView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Staying at 3 only while no adapter exists makes the success branch call
						// initAdapter. In every other case the refresh path is used, so the
						// headers are never added twice.
						if (refreshMode == 3 && homelistadapter == null) {
							refreshMode = 3;
							System.out.println("3号刷新");
						} else {
							refreshMode = 2;
						}
						// homeList is non-empty only after initAdapter or refreshAdapter has run,
						// and both run after all five lists were assigned, so these clears never
						// meet a null list.
						if (homeList.size() > 0) {
							homeList.clear();

							classyList.clear();

							newList.clear();

							plistList.clear();

							typeList.clear();

							proList.clear();

						}

						init();
						System.out.println("下拉刷新");
						// The request is asynchronous, so pagenumber is reset before the response
						// arrives. The next pull-up then requests page 1.
						pagenumber = "0";
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						System.out.println("上拉");
						// Ends the indicator after 3000 ms in any case. This covers the postPullUp
						// paths that do not call onRefreshComplete themselves, such as a
						// non-success status or a parse error.
						handler.sendEmptyMessageDelayed(100, 3000);
						postPullUp();

					}

				});
		// 设置两头上拉，下拉
		home_listView.setMode(Mode.BOTH);


		// ===============下拉listview滑动监听===========================

		home_listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {


			}
			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


				// With the refresh header at position 0, position 1 is the banner. While the
				// banner is topmost, the search bar is transparent with white text. Once it has
				// scrolled past (positions above 1), the bar turns white with dark text and shows
				// the gray line. At position 0 neither branch runs, so the last style stays.
				if (firstVisibleItem==1) {

					searchBar.setBackgroundColor(Color.TRANSPARENT);

					home_head_grayLine.setVisibility(View.GONE);


					home_head_saotext.setTextColor(Color.WHITE);

					home_head_editText.setHintTextColor(Color.WHITE);
					// View.setBackground needs API 16, which is why this method carries the NewApi
					// suppression.
					home_head_editText.setBackground(getResources().getDrawable(
							R.drawable.home_heard_serch));
					home_head_saoimage.setSelected(true);
					home_head_editText.setSelected(true);
				}
				if (firstVisibleItem > 1) {

					searchBar.setBackgroundColor(Color.WHITE);
					home_head_grayLine.setVisibility(View.VISIBLE);
					home_head_saotext.setTextColor(Color.BLACK);
					home_head_editText.setHintTextColor(getResources()
							.getColor(R.color.gray_line_color));
					home_head_editText.setBackground(getResources().getDrawable(
							R.drawable.home_heard_serch_two));
					home_head_saoimage.setSelected(false);
					home_head_editText.setSelected(false);
				}

			}
		});


		// ===============================================================
		home_listView.getRefreshableView().setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent ev) {

						switch (ev.getAction()) {

						case MotionEvent.ACTION_DOWN:
							// Distances are reset on each touch-down and then summed as absolute
							// steps, so a zigzag counts in full. Example: moves of (dx 5, dy 2)
							// then (dx 4, dy 3) give 9 against 5, and the listener returns false
							// instead of passing the event to v.onTouchEvent.
							yDistance = xDistance = 0f;
							xLast = ev.getX();
							yLast = ev.getY();
							break;

						case MotionEvent.ACTION_MOVE:

							final float curX = ev.getX();
							final float curY = ev.getY();

							xDistance += Math.abs(curX - xLast);
							yDistance += Math.abs(curY - yLast);
							xLast = curX;
							yLast = curY;

							// 横向滑动不交给列表处理
							if (xDistance > yDistance) {
								return false;
							}

						}

						// For down events and mostly vertical moves, the event goes to the list's
						// own onTouchEvent and its result is returned.
						return v.onTouchEvent(ev);
					}

				});

		// ============================横向列表点击========================================================

		horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the tapped position in the horizontal strip and indexes
						// plistList directly. The product id is sent as Details_key.
						if (plistList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								ProductDetailsTwoActivity.class);
						intent.putExtra("Details_key", plistList.get(arg2)
								.getIdMerchandise()
								+ "");
						startActivity(intent);
					}
				});

		// 中间四张商品描述图
		item_home_middle_classy_imageone
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (classyList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						// Each of the four tiles opens the category list for the classy entry with
						// the same index, 0 to 3, matching the image and text that initData set on
						// it.
						bundle.putString("variousId",
								classyList.get(0).getIdMerchandise() + "");
						bundle.putString("infoo", "classcy");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		item_home_middle_classy_imagetwo
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (classyList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("variousId",
								classyList.get(1).getIdMerchandise() + "");
						bundle.putString("infoo", "classcy");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		item_home_middle_classy_imagethree
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (classyList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("variousId",
								classyList.get(2).getIdMerchandise() + "");
						bundle.putString("infoo", "classcy");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		item_home_middle_classy_imagefour
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (classyList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("variousId",
								classyList.get(3).getIdMerchandise() + "");
						bundle.putString("infoo", "classcy");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		// 商品列表点击，前7项为刷新头和头部视图
		home_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						int position = arg2;

						// Position 7 maps to homeList index 0, the placeholder, so only positions
						// from 8 open a product. Position 8 opens homeList.get(1), the first
						// product appended by postPullUp.
						if (position >= 8) {
							Intent intent = new Intent(HomeActivity.this,
									ProductDetailsTwoActivity.class);
							intent.putExtra("Details_key", homeList.get(
									position - 7).getIdMerchandise().trim()
									+ "");
							startActivity(intent);
						}
					}
				});

		// 两个推荐图片点击监听
		// 新品
		item_home_middle_newone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,
						CommodityListsActivity.class);
				Bundle bundle = new Bundle();
				// Fixed queries: this image passes all for both keys, and the next one passes
				// isHot as variousId with propertyName as infoo.
				bundle.putString("variousId", "all");
				bundle.putString("infoo", "all");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// 精品
		item_home_middle_newtwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,
						CommodityListsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("variousId", "isHot");
				bundle.putString("infoo", "propertyName");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// 常用分类项监听====
		typelistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (typeList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								HomeTwoLevelTableActivity.class);
						Bundle bundle = new Bundle();
						// The tapped common type's info string is passed as type to
						// HomeTwoLevelTableActivity, which is in this package.
						bundle.putString("type", typeList.get(arg2).getInfo()
								+ "");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		// 推荐专题监听====
		prolistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						if (proList.isEmpty()) {// 下拉刷新失败后数据已清空
							return;
						}
						// Topics reuse the banner's routing, but here info holds the target type
						// and hometext holds the target id, taken from the text field parsed in
						// homePost.
						String targetType = proList.get(arg2).getInfo();
						String targetId = proList.get(arg2).getHometext();

						if (targetType.equals("Products")) {

							Intent intent = new Intent(HomeActivity.this,
									ProductDetailsTwoActivity.class);
							intent.putExtra("Details_key", targetId + "");
							startActivity(intent);
						}

						if (targetType.equals("subject")) {// 2跳转专题

							Intent intent = new Intent(HomeActivity.this,
									SubjectActivityy.class);
							intent.putExtra("subject_key", targetId + "");
							startActivity(intent);
						}

						if (targetType.equals("draw")) {// 抽奖页面 ====无
							Toast.makeText(HomeActivity.this, "抽奖页面",
									Toast.LENGTH_SHORT).show();
						}

						if (targetType.equals("area")) {// 跳转产地
							Intent intent = new Intent(HomeActivity.this,
									CommodityListsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("variousId", targetId + "");
							bundle.putString("infoo", "area");
							intent.putExtras(bundle);
							startActivity(intent);
						}

						if (targetType.equals("brand")) {// 品牌id
							Intent intent = new Intent(HomeActivity.this,
									CommodityListsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("variousId", targetId + "");
							bundle.putString("infoo", "brand");
							intent.putExtras(bundle);
							startActivity(intent);
						}

						if (targetType.equals("classcy")) {// 跳转分类
							Intent intent = new Intent(HomeActivity.this,
									CommodityListsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("variousId", targetId + "");
							bundle.putString("infoo", "classcy");
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}
				});
	}

	// 上拉加载
	private void postPullUp() {

		// The requested page is the last reported one plus one. Starting from 0 it asks for page
		// 1, and after the server reports pagenumber 3 it asks for 4.
		int page = Integer.parseInt(pagenumber.trim()) + 1;
		System.out.println("加载页码==" + page);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			// A token is sent only when a username is stored. It is the username and the MD5 of
			// the password joined by an ampersand, then encrypted by DESUtil with the key string
			// shown. Every request also filters on the isBest property.
			if (!username.equals("")) {
				params.addBodyParameter("token", DESUtil.encrypt(
						username + "&" + MD5String32.string2MD5(pwd),
						"LoginKey"));// 令牌
				params.addBodyParameter("username", username);// 用户名
			}

			params.addBodyParameter("propertyName", "isBest");
			params.addBodyParameter("pageNumber", page + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/product!list.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed page load leaves homeList and pagenumber unchanged, so the same
						// page is requested again next time.
						Toast.makeText(HomeActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
						home_listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						System.out.println("上拉加载===" + arg0.result);
						complete();
						// Products are appended only once initAdapter has created the adapter.
						// Before that, the reply is dropped and the indicator ends.
						if (homelistadapter == null) {// 首页数据未加载成功，尚无列表可加
							home_listView.onRefreshComplete();
							return;
						}
						try {
							JSONObject json = new JSONObject(arg0.result);
							String status = json.getString("status").trim();
							if (status.equals("success")) {
								JSONArray jsonArray = json
										.getJSONArray("message");

								// 最后一项为页码信息
								if (jsonArray.length() > 1) {
									for (int i = 0; i < jsonArray.length() - 1; i++) {
										JSONObject object = jsonArray
												.getJSONObject(i);
										MerchandiseInfo info = new MerchandiseInfo();
										info.setIdMerchandise(object
												.getString("id"));
										info.setPriceMerchandise(object
												.getString("price"));
										info.setNameMerchandise(object
												.getString("name"));
										info.setImageMerchandise(object
												.getString("image"));
										info.setHits(object.getString("hits"));
										info.setBbsize(object
												.getString("bbsize"));
										info.setCollection(object
												.getString("collection"));
										info.setWarehousetype(object
												.getString("warehousetype"));
										homeList.add(info);
									}

									JSONObject pageInfo = jsonArray
											.getJSONObject(jsonArray.length() - 1);

									// pagenumber moves forward only here, so an empty or failed
									// load repeats the same page.
									pagenumber = pageInfo
											.getString("pagenumber");

									// The adapter was created with homeList, and the rows above
									// were appended to that same list before this notification.
									homelistadapter.notifyDataSetChanged();
									home_listView.onRefreshComplete();
									Toast.makeText(HomeActivity.this, "加载成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(HomeActivity.this, "已全部加载完毕",
											Toast.LENGTH_SHORT).show();
									home_listView.onRefreshComplete();
								}
							} else {
								String err = json.getString("message").trim();
								Toast.makeText(HomeActivity.this, "" + err,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		// Only the scan area is routed here. FLAG_ACTIVITY_CLEAR_TOP closes activities above an
		// existing scanner instance in the task rather than stacking a second one. The reply comes
		// back through onActivityResult.
		switch (v.getId()) {
		case R.id.home_head_sao:
			Intent scanIntent = new Intent();
			scanIntent.setClass(this, OrCodeScanCaptureActivity.class);
			scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Request code matched in onActivityResult to recognise the scanner's reply.
	 */
	private static final int SCAN_REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_REQUEST_CODE:
			// Only an OK result is used. The scanned text is read from the result extra and sent
			// to the server for resolution.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				System.out.println("扫到的URL地址==" + bundle.getString("result"));
				scanningSuccess(bundle.getString("result"));
			}
			break;
		default:
			break;
		}
	}

	private void scanningSuccess(String url) {

		// The server maps the scanned URL to a type and a value. products opens product details
		// and subjects opens a topic, with value as the id, and other types do nothing. These type
		// names differ from the banner's Products and subject.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {

			params.addBodyParameter("url", url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// loading sits outside the try, so the dialog shows even if adding the parameter fails.
		// Both callbacks dismiss it.
		loading();
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/first!sweep.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						Toast.makeText(HomeActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("扫描成功" + arg0.result);
						complete();
						try {
							JSONObject object = new JSONObject(arg0.result);
							String status = object.getString("status").trim();
							if (status.equals("success")) {
								JSONObject message = object
										.getJSONObject("message");
								String value = message.getString("value")
										.trim();
								String type = message.getString("type").trim();

								if (type.equals("products")) {// 商品ID

									Intent intent = new Intent(
											HomeActivity.this,
											ProductDetailsTwoActivity.class);
									intent.putExtra("Details_key", value + "");
									startActivity(intent);
								}

								if (type.equals("subjects")) {// 专题

									Intent intent = new Intent(
											HomeActivity.this,
											SubjectActivityy.class);
									intent.putExtra("subject_key", value + "");
									startActivity(intent);
								}
							} else {
								String err = object.getString("message").trim();
								Toast.makeText(HomeActivity.this, err + "",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Touch state for the list's touch listener: distances summed since the last ACTION_DOWN, and
	 * the previous pointer position.
	 */
	private float xDistance, yDistance, xLast, yLast;

	private void loading() {
		// The dialog is created lazily because complete() drops the reference after dismissing, so
		// each request normally gets a new one. A second loading() while one is showing reuses it,
		// and the first complete() dismisses it for both.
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

	/**
	 * Time of the last back press that showed the exit hint, in milliseconds; 0 means there has
	 * been none yet.
	 */
	private long lastKeyTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long onKeyTime = System.currentTimeMillis();
			// Back needs two presses within 3000 ms. A first press at 10000 ms shows the hint and
			// is consumed. A second press at 11500 ms comes 1500 ms later, so every activity
			// tracked by AppManager is finished and the event passes on to the default handling.
			if ((onKeyTime - lastKeyTime) > 3000) {
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
				lastKeyTime = onKeyTime;
				return true;
			}
			AppManager.getAppManager().finishAllActivitys();
		}
		return super.onKeyDown(keyCode, event);
	}
}
