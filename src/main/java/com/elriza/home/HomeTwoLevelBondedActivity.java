/*
 * Shows a pull-to-refresh product list for one home-page category, with a header above it holding
 * a banner and three featured tiles. On create it reads the stored login and then sends two
 * independent POSTs. One fills headerList for the header, and the other fills homeTwoList with the
 * first product page, placed behind a placeholder row. The replies can arrive in either order, so
 * the adapter is built only when the header reply comes; a product page that landed first is shown
 * at that point. Pull-down clears both lists and repeats both requests with refreshMode set to 2,
 * and pull-up appends the next page using the page number the server last returned.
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
 * @Description: 首页二级界面 保税直邮
 */
public class HomeTwoLevelBondedActivity extends Activity {

	/**
	 * Pull-to-refresh wrapper; listView below is the inner ListView it hosts, and the header view
	 * is attached to that inner list.
	 */
	private PullToRefreshListView bondedListView;
	private View headerView;

	private BitmapUtils bitmapUtils;
	private ImageView headerImage, recommend_image, hotImage, specialImage;
	private TextView recommend_text, hotText, specialText;
	private ListView listView;
	private LinearLayout recommend_linearlayout, hot_linearlayout, special_linearlayout;

	private LoadingDialog progressDialog = null;
	/**
	 * Page number the server reported in the last element of its most recent product reply.
	 * Pull-up requests this value plus one, and pull-down resets it to "0".
	 */
	private String pagenumber = "0";
	private String username = "", pwd = "";
	/**
	 * Sent as "type" to the header endpoint; the product requests pass the same literal directly,
	 * so changing one does not change the other.
	 */
	private String infoType = "S02";
	/**
	 * Backing list shared with the adapter. Index 0 is always the placeholder row added by
	 * postBelow, and products follow it in the order they were received.
	 */
	private List<MerchandiseInfo> homeTwoList = new ArrayList<MerchandiseInfo>();
	/**
	 * Stays null until the first successful header reply, and each later reply replaces it with a
	 * new list rather than refilling the old one.
	 */
	private List<MerchandiseInfo> headerList = null;
	private HomeListviewAdapter homelistadapter;
	int screenwidth, screenheight;
	/**
	 * 1 means first load, where a header reply builds the adapter and attaches the header view. 2
	 * means a pull-down, where the existing adapter is refreshed instead.
	 */
	private int refreshMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_two_level_bonded);
		// The order matters: the banner height in initView depends on screenwidth, and init builds
		// tokens from the username and pwd that preferences() loads.
		initScreenWidthHeight();
		preferences();
		initView();
		init();
	}

	private void initScreenWidthHeight() {
		WindowManager windowManager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenwidth = outMetrics.widthPixels;
		screenheight = outMetrics.heightPixels;

	}

	private void init() { // 网络请求获取数据

		// Both requests start at once without waiting for each other, so either callback may run
		// first.
		homeTwoPost();

		postBelow();
	}

	/**
	 * @Description:加载保税直邮头部信息
	 */
	private void homeTwoPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// For a logged-in user the token is the DES encryption, under the key "LoginKey", of
			// username + "&" + the MD5 of pwd. A blank username sends no token and no username.
			params.addBodyParameter("type", infoType);// 接口更改请注意
			if (!username.equals("")) {
				params.addBodyParameter("token", DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
				params.addBodyParameter("username", username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/first!type.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(HomeTwoLevelBondedActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				bondedListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("首页二级页面保税===" + arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					if (json.getString("status").trim().equals("success")) {
						JSONArray headerArray = json.getJSONArray("message");
						headerList = new ArrayList<MerchandiseInfo>();
						for (int i = 0; i < headerArray.length(); i++) {
							JSONObject headerObject = headerArray.getJSONObject(i);
							MerchandiseInfo mi = new MerchandiseInfo();
							mi.setHometext(headerObject.getString("text"));
							mi.setInfo(headerObject.getString("info"));
							mi.setImageMerchandise(headerObject.getString("image"));

							headerList.add(mi);
						}
						// The first header reply builds the adapter. A pull-down reply only
						// rebinds the header views, because adding the header view a second time
						// would show it twice.
						if (refreshMode == 1) {
							initAdapter();
						}
						if (refreshMode == 2) {
							refreshAdapter();
							// Message 100 makes the handler end the pull-down animation one second
							// after the header is redrawn.
							handler.sendEmptyMessageDelayed(100, 1 * 1000);
						}
					} else {
						Toast.makeText(HomeTwoLevelBondedActivity.this, json.getString("message") + "", Toast.LENGTH_SHORT).show();
						// Both the non-success branch and the parse-error branch stop the refresh
						// indicator, so a failed pull-down does not keep spinning.
						bondedListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bondedListView.onRefreshComplete();
				}

			}
		});
	}

	/**
	 * @Description:加载二级页面下半部分数据
	 */
	private void postBelow() {
		// Placeholder row at index 0 of homeTwoList, kept for the stock notice. It is added before
		// the request is sent, which is why a pull-down must clear the list before calling init.
		MerchandiseInfo headingItem = new MerchandiseInfo();
		headingItem.setPriceMerchandise("22");
		headingItem.setNameMerchandise("");
		headingItem.setImageMerchandise("");
		headingItem.setCollection("");
		homeTwoList.add(headingItem); // 无用数据 占一条 用于库存提示
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// Only the product request shows the loading dialog, and complete() in either callback
			// dismisses it.
			loading();

			if (!username.equals("")) {
				params.addBodyParameter("token", DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
				params.addBodyParameter("username", username);
			}
			params.addBodyParameter("type", "S02");// 接口更改请注意
			params.addBodyParameter("orderType", "hotAsc");
			params.addBodyParameter("pageNumber", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(HomeTwoLevelBondedActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("二级保税下半部===" + arg0.result);
				complete();
				try {
					JSONObject json = new JSONObject(arg0.result);
					if (json.getString("status").trim().equals("success")) {
						
							JSONArray jsonArray = json.getJSONArray("message");
							// The reply array holds N products followed by one page-number object.
							// For example, a length of 11 reads indexes 0 to 9 as products.
							for (int i = 0; i < jsonArray.length() - 1; i++) {// -1的原因是json的最后一个值存放的是最多加载页码
								JSONObject object = jsonArray.getJSONObject(i);
								MerchandiseInfo info = new MerchandiseInfo();
								info.setIdMerchandise(object.getString("id"));
								info.setPriceMerchandise(object.getString("price"));
								info.setNameMerchandise(object.getString("name"));
								info.setImageMerchandise(object.getString("image"));
								info.setBbsize(object.getString("bbsize"));
								info.setCollection(object.getString("collection"));
								info.setWarehousetype(object.getString("warehousetype"));
								info.setHits(object.getString("hits"));
								homeTwoList.add(info);
							}
							// With an empty array this index is -1, so getJSONObject throws and
							// the catch below handles it.
							JSONObject object = jsonArray.getJSONObject(jsonArray.length() - 1);
							pagenumber = object.getString("pagenumber");
							if (homelistadapter != null) {// 头部未到时适配器尚未建立，头部到后连同本页一起显示
								homelistadapter.notifyDataSetChanged();// 更新
							}

						
					} else {
						String err = json.getString("message").trim();
						Toast.makeText(HomeTwoLevelBondedActivity.this, err + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * @Description:上拉事件
	 */
	private void postPullUp() {
		// Next page = last reported page + 1. For example, if the server reported "3", page 4 is
		// requested.
		int page = Integer.parseInt(pagenumber.trim());
		page = page + 1;
		System.out.println("加载页码==" + page);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();

			if (!username.equals("")) {
				params.addBodyParameter("token", DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
				params.addBodyParameter("username", username);
			}
			params.addBodyParameter("type", "S02");// 接口更改请注意
			params.addBodyParameter("orderType", "hotAsc");
			params.addBodyParameter("pageNumber", page + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(HomeTwoLevelBondedActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
				bondedListView.onRefreshComplete();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("上拉加载===" + arg0.result);
				complete();
				try {
					JSONObject json = new JSONObject(arg0.result);
					if (json.getString("status").trim().equals("success")) {
						JSONArray jsonArray = json.getJSONArray("message");
						// A length of 1 means the array holds only the page-number object, which
						// is treated as having no further items.
						if (jsonArray.length() > 1) {
							for (int i = 0; i < jsonArray.length() - 1; i++) {// -1的原因是json的最后一个值存放的是最多加载页码
								JSONObject object = jsonArray.getJSONObject(i);
								MerchandiseInfo info = new MerchandiseInfo();
								info.setIdMerchandise(object.getString("id"));
								info.setPriceMerchandise(object.getString("price"));
								info.setNameMerchandise(object.getString("name"));
								info.setImageMerchandise(object.getString("image"));
								info.setBbsize(object.getString("bbsize"));
								info.setCollection(object.getString("collection"));
								info.setWarehousetype(object.getString("warehousetype"));
								info.setHits(object.getString("hits"));
								homeTwoList.add(info);
							}
							JSONObject object = jsonArray.getJSONObject(jsonArray.length() - 1);
							pagenumber = object.getString("pagenumber");
							if (homelistadapter != null) {// 头部未曾加载成功时适配器尚未建立
								homelistadapter.notifyDataSetChanged();// 更新
							}
							bondedListView.onRefreshComplete();
							Toast.makeText(HomeTwoLevelBondedActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(HomeTwoLevelBondedActivity.this, "已全部加载完毕", Toast.LENGTH_SHORT).show();
							bondedListView.onRefreshComplete();
						}
					} else {
						String err = json.getString("message").trim();
						Toast.makeText(HomeTwoLevelBondedActivity.this, err + "", Toast.LENGTH_SHORT).show();
						bondedListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bondedListView.onRefreshComplete();
				}

			}
		});

	}

	
	private void initAdapter() {
		initData();
		// Creating a new adapter here is the only place the header view is added. refreshAdapter
		// comes here only when no adapter exists yet, so the header is attached once.
		homelistadapter = new HomeListviewAdapter(homeTwoList, this);
		listView.addHeaderView(headerView);
		bondedListView.setAdapter(homelistadapter);

	}

	/**
	 * Handles message 100 from the header callback and ends the refresh animation after a short
	 * delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				bondedListView.onRefreshComplete();// 停止刷新
				break;
			}
		}
	};

	private void refreshAdapter() {
		// If the first header reply failed, the adapter and header view were never set up, so a
		// later pull-down builds them here instead.
		if (homelistadapter == null) {// 首次头部请求失败，适配器尚未建立
			initAdapter();
			return;
		}
		initData();
		homelistadapter.notifyDataSetChanged();// 更新
	}

	private void initView() {
		bitmapUtils = new BitmapUtils(this);
		bondedListView = (PullToRefreshListView) findViewById(R.id.home_twoLevel_bonded_listView);
		listView = bondedListView.getRefreshableView();// 获得listview

		headerView = getLayoutInflater().inflate(R.layout.item_home_twolevel_direct_mail_head, null);
		headerImage = (ImageView) headerView.findViewById(R.id.twoLevel_directMail_head_image);
		ViewGroup.LayoutParams para = headerImage.getLayoutParams();
		// The banner fills the screen width at a 25:13 ratio using integer division. For example,
		// a width of 1080 gives 1080*13/25 = 561.
		para.height = screenwidth * 13 / 25;
		para.width = screenwidth;
		headerImage.setLayoutParams(para);

		recommend_text = (TextView) headerView.findViewById(R.id.twoLevel_directMail_recommend_text);
		recommend_image = (ImageView) headerView.findViewById(R.id.twoLevel_directMail_recommend_image);
		hotText = (TextView) headerView.findViewById(R.id.twoLevel_directMail_hotText);
		hotImage = (ImageView) headerView.findViewById(R.id.twoLevel_directMail_hotImage);
		specialText = (TextView) headerView.findViewById(R.id.twoLevel_directMail_specialText);
		specialImage = (ImageView) headerView.findViewById(R.id.twoLevel_directMail_specialImage);

		recommend_linearlayout = (LinearLayout) headerView.findViewById(R.id.recommend_linearlayout);
		hot_linearlayout = (LinearLayout) headerView.findViewById(R.id.hot_linearlayout);
		special_linearlayout = (LinearLayout) headerView.findViewById(R.id.special_linearlayout);

		initListener();

	}

	private void initListener() {
		bondedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 刷新监听事件

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						System.out.println("下拉刷新");
						// The list is cleared before init() because postBelow re-adds the
						// placeholder row right away. Clearing afterwards would remove that row.
						if (headerList != null) {// 头部未曾加载成功时为 null
							headerList.clear();
						}
						homeTwoList.clear();
						refreshMode = 2;
						init();
						// The adapter is told about the empty list right away, so the ListView
						// does not keep showing rows that are no longer in the data.
						if (homelistadapter != null) {// 列表数据已清空，告知列表
							homelistadapter.notifyDataSetChanged();
						}
						// This is set after init() has only started the requests. The product
						// reply that arrives later overwrites it with the server's page.
						pagenumber = "0";

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						System.out.println("上拉");
						postPullUp();

					}
				});
		bondedListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		bondedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 前两项为刷新头和头部视图
				if (position >= 3) {
					Intent intent = new Intent(HomeTwoLevelBondedActivity.this, ProductDetailsTwoActivity.class);
					intent.putExtra("Details_key", homeTwoList.get(position - 2).getIdMerchandise().trim());
					startActivity(intent);// 把值传过去 产品详情
				}
			}
		});
		headerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headerList.isEmpty()) {// 下拉刷新失败后头部数据已清空
					return;
				}
				// For entry 0, "info" holds the link type and "text" holds the target id. Types
				// that match none of the branches below do nothing.
				String targetType = headerList.get(0).getInfo().trim();
				String targetId = headerList.get(0).getHometext().trim();
				System.out.println("点击大图");
				if (targetType.equals("Products")) {
					Intent intent = new Intent(HomeTwoLevelBondedActivity.this, ProductDetailsTwoActivity.class);
					intent.putExtra("Details_key", targetId + "");
					startActivity(intent);
				}
				if (targetType.equals("subject")) {
					Intent intent = new Intent(HomeTwoLevelBondedActivity.this, SubjectActivityy.class);
					intent.putExtra("subject_key", targetId);
					startActivity(intent);
				}
				if (targetType.equals("draw")) {
					Toast.makeText(HomeTwoLevelBondedActivity.this, "抽奖页面", Toast.LENGTH_SHORT).show();
				}
				if (targetType.equals("area")) {
					Intent intent = new Intent(HomeTwoLevelBondedActivity.this, CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "area");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if (targetType.equals("brand")) {
					Intent intent = new Intent(HomeTwoLevelBondedActivity.this, CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "brand");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if (targetType.equals("classcy")) {
					Intent intent = new Intent(HomeTwoLevelBondedActivity.this, CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("variousId", targetId + "");
					bundle.putString("infoo", "classcy");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		recommend_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headerList.isEmpty()) {// 下拉刷新失败后头部数据已清空
					return;
				}
				// Header entries 1 to 3 back the recommend, hot and special tiles. Each entry's
				// "text" is treated as a product id.
				String targetId = headerList.get(1).getHometext().trim();
				Intent intent = new Intent(HomeTwoLevelBondedActivity.this, ProductDetailsTwoActivity.class);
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
				String targetId = headerList.get(2).getHometext().trim();
				Intent intent = new Intent(HomeTwoLevelBondedActivity.this, ProductDetailsTwoActivity.class);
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
				String targetId = headerList.get(3).getHometext().trim();
				Intent intent = new Intent(HomeTwoLevelBondedActivity.this, ProductDetailsTwoActivity.class);
				intent.putExtra("Details_key", targetId + "");
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Reads header entries 0 through 3, so the header reply must contain at least four items.
		// Entry 0 gives only the banner image. For entries 1 to 3, "info" is the caption, shown
		// after width conversion.
		bitmapUtils.display(headerImage, headerList.get(0).getImageMerchandise().trim());
		bitmapUtils.display(recommend_image, headerList.get(1).getImageMerchandise().trim());
		recommend_text.setText(ToDBC(headerList.get(1).getInfo().trim()));
		hotText.setText(ToDBC(headerList.get(2).getInfo().trim()));
		bitmapUtils.display(hotImage, headerList.get(2).getImageMerchandise().trim());
		specialText.setText(ToDBC(headerList.get(3).getInfo().trim()));
		bitmapUtils.display(specialImage, headerList.get(3).getImageMerchandise().trim());

	}

	private void preferences() {
		// Runs before init() so that requests can include the saved credentials. An empty username
		// means no token is sent.
		MySharedPreferences preferences = new MySharedPreferences(this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
	}

	// 加载进度条
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		// The dialog cannot be closed by tapping outside it, so it stays until complete()
		// dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	// 加载结束
	private void complete() {
		// The reference is set to null after dismissing, so the next loading() creates a new
		// dialog, and a second call to complete() does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	// 全角字符转半角
	public static String ToDBC(String input) {
		// Converts the characters in place on a copy of the string and leaves all other characters
		// unchanged.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
		// The ideographic space 12288 becomes an ASCII space. Characters from 65281 to 65374 are
		// the full-width forms of printable ASCII and move down by 65248; for example, full-width
		// 'A' (65313) becomes 65.
		if (c[i] == 12288) {
		c[i] = (char) 32;
		} else if (c[i] > 65280 && c[i] < 65375) {
		c[i] = (char) (c[i] - 65248);
		}
		}
		return new String(c);
		}

}
