/*
 * Shows one product's detail page: it reads the stored login and the product id argument, posts
 * them to the product view endpoint, and parses the reply into string fields, lists of brand
 * products and comments, and poster image URLs. Only after a successful parse does it build the
 * poster carousel with its dots, the brand gallery and the text views, then send a local
 * broadcast. Before that, deliverPrices and deliverStock hand out the empty-string defaults. The
 * tax popup, the brand links and the comment link all read the same parsed fields, so they show
 * blanks until the reply has been handled.
 */
package com.elriza.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.ProductEvaluationAdapter;
import com.elriza.entity.Comment;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.utils.MyListView;
import com.fjl.widget.AutoScrollViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cyredex.DayangShop.CommodityListsActivity;
import com.cyredex.DayangShop.ProductEvaluationActivity;
import com.cyredex.DayangShop.R;
import com.stone.verticalslide.CustScrollView;
import com.tigan.details.bean.ChannelInfoBean;
import com.tigan.details.bean.ChannelInfoBean.onGridViewItemClickListener;
import com.tigan.details.bean.GridViewGallery;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalFragment1 extends Fragment {
	
	private CustScrollView custScrollView;
	
	private View rootView;
	private LoadingDialog progressDialog = null;
	private String username = "";
	private String pwd = "";
	/**
	 * Product id taken from the "id" argument; it is sent as the request body parameter and passed
	 * on to the evaluation page.
	 */
	private String id;
	private AutoScrollViewPager mPosterPager;
	private BitmapUtils bitmapUtils = null;
	private Context context;
	private List<String> posterImage = null; 	// 轮播图对应的字段
	private List<ImageView> points = null; 		// 多个点
	private int index = 0; 						// 当前所在位置
	/**
	 * Also the number of poster images, set from the reply; while it is zero the pager adapter
	 * reports no pages and initPoints adds no dots.
	 */
	private int count = 0; 						// 点的数量
	private int interval = 30000;
	private LinearLayout pointsLayout;
	
	private TextView detailTwo_price;
	private TextView detailTwo_marketPrice;
	private TextView detailTwo_activityType;
	
	private TextView detailTwo_name;
	private TextView detailTwo_info;
	private TextView detailTwo_summary;
	private TextView detailTwo_warehousename;
	
	private String arrive = "";
	private String name = "";
	private String info = "";
	private String productsn = "";
	private String marketPrice = "";
	private String price = "";
	private String summary = "";
	private String tariffPrice = "";
	private String taxes = "";
	private String added = "";
	private String type = "";
	private String warehousetype = "";
	private String isFreeShipping = "";
	private String brandname = "";
	private String introduction = "";
	private String brandid = "";
	private String collection = "";
	private String warehousename = "";
	private TextView detailsTwo_isbaoshui;
	private TextView detailsTwo_iszhiyou;
	private TextView detailsTwo_isbaoyou;
	private TextView detailTwo_arrive;
	private TextView detailTwo_warehousecustoms;
	private String warehousecustoms = "";
	private LinearLayout detailTwo_tax_explain;
	private TextView details_comment_bbssize;
	private MyListView detailTwo_bbslist_listview;
	private String bbssize = "";
	private ProductEvaluationAdapter adapter;
	private TextView detailTwo_brandproduct_brand;
	private TextView detailTwo_brandproduct_quantity;
	private ImageView brandproduct_image;
	private String brandimg = "";
	private String tariffInfo = "";
	private TextView detailTwo_brandproduct_introduction;
	private String totalCount = "";
	private LinearLayout mLayout;
	private GridViewGallery mGallery;
	private List<ChannelInfoBean> galleryItems;
	
	private List<MerchandiseInfo> brandproductList;
	
	private RelativeLayout brandproduct_relativeLayout;
	private RelativeLayout details_relativeLayout;
	private ArrayList<Comment> commentList;
	
	/**显示价格=======================*/
	public  interface PriceCallback {

		/**
		 * Called synchronously by deliverPrices with the raw price string, before onTariffPrice.
		 */
		void onPrice(String price);
		
		void onTariffPrice(String tariffPrice);

	}
	private TextView shuishuifei;
	private TextView detailTwo_locationcity;
	private View popwindowview;
	private ImageView popwindowtax_chachacha;
	private TextView popwindowtax_tax;
	private TextView popwindowtax_explanation;
	/**显示无货、有货、收藏=======================*/
	public  interface StockCallback {

		/**
		 * Called synchronously by deliverStock with the raw collection string, before onArrive.
		 */
		void onCollection(String collection);

		void onArrive(String arrive);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vertical_fragment1, null);
		
		// Must run before httpPost, which decides from username whether to add credentials.
		preferences();
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getString("id");
			System.out.println("传过来的id===="+id);
		}
		// initView and init must both come before httpPost, because the response handler uses the
		// views, context, points and bitmapUtils they create.
		initView();
		init();
		httpPost();
		
		return rootView;
	}
	

	private void initGallery() {
		// Wraps galleryItems, so buildGalleryItems must already have run. Each call adds another
		// gallery view to ll_gallery.
		mGallery=new GridViewGallery(getActivity(),galleryItems);
		mLayout=(LinearLayout)rootView.findViewById(R.id.ll_gallery);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLayout.addView(mGallery, params);
	}
	
	/**
	 * Precondition: brandproductList is non-null, which only holds after a successful response.
	 * The method rebuilds galleryItems from scratch, one entry per brand product in list order.
	 */
	public List<ChannelInfoBean> buildGalleryItems() { 
		
		galleryItems = new ArrayList<ChannelInfoBean>(); 
		for(int i=0;i<brandproductList.size();i++) {
		    ChannelInfoBean data = new ChannelInfoBean(brandproductList.get(i).getIdMerchandise(),brandproductList.get(i).getNameMerchandise(),
                    brandproductList.get(i).getImageMerchandise(),brandproductList.get(i).getPriceMerchandise(), i+100); 
		    galleryItems.add(data);
		    // The listener gets a position and uses it to index brandproductList again, so
		    // positions must match list order. The product id is trimmed before it is passed to
		    // the detail activity.
		    data.setOnClickListener(new onGridViewItemClickListener() {
				
				@Override
				public void ongvItemClickListener(int position) {
					//底部品牌推荐跳转-------------------------------------------
					Intent intent = new Intent(VerticalFragment1.this.getActivity(), ProductDetailsTwoActivity.class);
					intent.putExtra("Details_key", brandproductList.get(position).getIdMerchandise().trim());
					startActivity(intent);
										
				}
			});
		}
		
		return galleryItems; 
	} 
	
	private void initView() {
		custScrollView = (CustScrollView) rootView.findViewById(R.id.custScrollView);
		
		mPosterPager = (AutoScrollViewPager) rootView.findViewById(R.id.poster_pager_detailssss);
		pointsLayout = (LinearLayout) rootView.findViewById(R.id.pointsssss);
		
		detailTwo_price = (TextView) rootView.findViewById(R.id.detailTwo_price);
		detailTwo_marketPrice = (TextView) rootView.findViewById(R.id.detailTwo_marketPrice);
		detailTwo_activityType = (TextView) rootView.findViewById(R.id.detailTwo_activityType);
		detailTwo_name = (TextView) rootView.findViewById(R.id.detailTwo_name);
		
		detailTwo_info = (TextView) rootView.findViewById(R.id.detailTwo_info);
		detailTwo_summary = (TextView) rootView.findViewById(R.id.detailTwo_summary);
		detailTwo_warehousename = (TextView) rootView.findViewById(R.id.detailTwo_warehousename);
		detailTwo_tax_explain = (LinearLayout) rootView.findViewById(R.id.detailTwo_tax_explainn);
		shuishuifei = (TextView) rootView.findViewById(R.id.shuishuifei);
		// The underline marks the tax label as tappable; its parent detailTwo_tax_explain handles
		// the click.
		shuishuifei.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		detailTwo_bbslist_listview = (MyListView) rootView.findViewById(R.id.detailTwo_bbslist_listview);
		details_relativeLayout = (RelativeLayout) rootView.findViewById(R.id.details_relativeLayout);
		details_comment_bbssize = (TextView) rootView.findViewById(R.id.details_comment_bbssize);
		detailTwo_brandproduct_brand = (TextView) rootView.findViewById(R.id.detailTwo_brandproduct_brand);
		detailTwo_brandproduct_quantity = (TextView) rootView.findViewById(R.id.detailTwo_brandproduct_quantity);
		detailTwo_brandproduct_introduction = (TextView) rootView.findViewById(R.id.detailTwo_brandproduct_introduction);
		brandproduct_relativeLayout = (RelativeLayout) rootView.findViewById(R.id.brandproduct_relativeLayout);
		detailsTwo_isbaoshui = (TextView) rootView.findViewById(R.id.detailsTwo_isbaoshui);
		detailsTwo_iszhiyou = (TextView) rootView.findViewById(R.id.detailsTwo_iszhiyou);
		detailsTwo_isbaoyou = (TextView) rootView.findViewById(R.id.detailsTwo_isbaoyou);
		detailTwo_arrive = (TextView) rootView.findViewById(R.id.detailTwo_arrive);
		detailTwo_warehousecustoms = (TextView) rootView.findViewById(R.id.detailTwo_warehousecustoms);
		detailTwo_locationcity = (TextView) rootView.findViewById(R.id.detailTwo_locationcity);
		brandproduct_image = (ImageView) rootView.findViewById(R.id.brandproduct_image);
		/**加载popwindow的布局=======================*/
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated once here and reused by every PopupWindow that
		// showPopwindow creates.
		popwindowview = inflater.inflate(R.layout.popwindowlayout_tax, null);
		popwindowtax_chachacha = (ImageView) popwindowview.findViewById(R.id.popwindowtax_chachacha);
		popwindowtax_tax = (TextView) popwindowview.findViewById(R.id.popwindowtax_tax);
		popwindowtax_explanation = (TextView) popwindowview.findViewById(R.id.popwindowtax_explanation);
		
		brandproduct_relativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转进递交进品牌街的品牌列表页面===============================
				Intent intent = new Intent(VerticalFragment1.this.getActivity(), CommodityListsActivity.class);
				Bundle bundle = new Bundle();
				// brandid is "" until a reply is parsed, so a tap before then sends an empty id.
				bundle.putString("variousId",brandid+"");
				bundle.putString("infoo", "brand");
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		detailTwo_brandproduct_introduction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 品牌介绍===============================
				Intent intent = new Intent(VerticalFragment1.this.getActivity(), CommodityListsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("variousId",brandid+"");
				bundle.putString("infoo", "brand");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		details_relativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入商品评论页
				Intent evaluationIntent = new Intent(VerticalFragment1.this.getActivity(), ProductEvaluationActivity.class);
				// id can be null if the fragment had no arguments.
				evaluationIntent.putExtra("merchandise_id", id);
				startActivity(evaluationIntent);
				
			}
		});
		
		detailTwo_tax_explain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//税费说明的弹出框
				showPopwindow();
			}
		});
		
	}
	private void httpPost(){
		// The dialog is dismissed in both onFailure and onSuccess through complete().
		loading();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		if (!username.equals("")) {
			try {
				System.out.println("传了用户名");
				params.addBodyParameter("username", username);
				// The token is the DES encryption of "username&" followed by the MD5 of the stored
				// password. If encryption throws, the trace is printed and the request still goes
				// out, with username already added but no token.
				params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd)+"","LoginKey"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		httpUtils.send(HttpMethod.POST, Url.HTTP + "/app/product!view.action", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The callback can arrive after the fragment is detached; returning here avoids
				// using a null activity.
				if (getActivity() == null) return; // 页面已关闭
				Toast.makeText(getActivity(), "请先检查网络连接",Toast.LENGTH_LONG).show();
				complete();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) return; // 页面已关闭
				System.out.println("商品详情====="+responseInfo.result);
				// Runs before parsing, so the dialog closes even when the JSON is rejected below.
				complete();
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					if (root.getString("status").trim().equals("success")) {
						JSONObject jsonObject = root.getJSONObject("message");
						// "product" holds a JSON text inside the message object, so it is parsed a
						// second time.
						JSONObject object = new JSONObject(jsonObject.getString("product"));
						// getString throws JSONException for any missing key. The catch below then
						// abandons the whole parse, nothing is rendered, and no broadcast is sent.
						arrive = object.getString("arrive");
						name = object.getString("name");
						info = object.getString("info");
						productsn = object.getString("productsn");
						marketPrice = object.getString("marketPrice");
						price = object.getString("price");
						summary = object.getString("summary");
						tariffPrice = object.getString("taiffprice");
						type = object.getString("type");
						warehousetype = object.getString("warehousetype");
						isFreeShipping = object.getString("isFreeShipping");
						brandname = object.getString("brandname");
						introduction = object.getString("introduction").trim();
						brandid = object.getString("brandid");
						collection = object.getString("collection");
						warehousename = object.getString("warehousename");
						warehousecustoms = object.getString("warehousecustoms");
						bbssize = object.getString("bbssize");
						brandimg = object.getString("brandimg");
						tariffInfo = object.getString("taiffinfo");
						// totalCount sits on the message object, not on the product object.
						totalCount = jsonObject.getString("totalCount");
						//品牌推荐商品列表
						JSONArray brandproductArray = jsonObject.getJSONArray("brandproduct");
						brandproductList = new ArrayList<MerchandiseInfo>();
						for (int i = 0; i < brandproductArray.length(); i++) {
							JSONObject brandproductObject = brandproductArray.getJSONObject(i);
							MerchandiseInfo mi = new MerchandiseInfo();
							mi.setIdMerchandise(brandproductObject.getString("id"));
							mi.setPriceMerchandise(brandproductObject.getString("price"));
							mi.setNameMerchandise(brandproductObject.getString("name"));
							mi.setImageMerchandise(brandproductObject.getString("image"));
							brandproductList.add(mi);
							
						}
						// 用户评论解析==================================
						JSONArray commentArray = jsonObject.getJSONArray("bbslist");
						commentList = new ArrayList<Comment>();
						for (int i = 0; i < commentArray.length(); i++) {
							JSONObject commentObject = commentArray.getJSONObject(i);
							Comment c = new Comment();
							c.setContent(commentObject.getString("content"));
							c.setName(commentObject.getString("name"));
							c.setTime(commentObject.getString("time"));
							c.setSource(commentObject.getString("source"));
							commentList.add(c);
						}
						posterImage = new LinkedList<String>();
						JSONArray array = object.getJSONArray("image");
						for (int i = 0; i < array.length(); i++) {
						String imageUrl = array.getString(i);
						posterImage.add(imageUrl);
						}
						// Example: three image URLs give count = 3, which drives both the dot
						// count and the modulo in the pager adapter.
						count = posterImage.size();
						object.getString("collection").trim();
						// Order matters: initPoints fills points before initPoster installs the
						// page listener that indexes it, and initData needs brandproductList and
						// commentList filled above.
						initPoints();
						initPoster();
						initData();
						// Sent only after every field above is set, so code that reacts to it
						// reads parsed values rather than defaults.
						Intent intent = new Intent("ACTION_ITEMVIEWW");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
						localBroadcastManager.sendBroadcast(intent);
						
					}else{
						// On any non-success status, the server's message text is shown as a
						// toast.
						String err = root.getString("message").trim();
						Toast.makeText(VerticalFragment1.this.getActivity(), err + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {
		
		// Builds the brand-product gallery first, then fills the text views from the parsed
		// strings.
		galleryItems = buildGalleryItems();
		initGallery();
		
		// Each known activity type shows its label. A type matching none of these branches leaves
		// the label's visibility and text as the layout defines them.
		if (type.trim().equals("no"))
			detailTwo_activityType.setVisibility(View.GONE);
		if (type.trim().equals("tejia")) {
			detailTwo_activityType.setVisibility(View.VISIBLE);
			detailTwo_activityType.setText("特价");
		}
		if (type.trim().equals("miaosha")) {
			detailTwo_activityType.setVisibility(View.VISIBLE);
			detailTwo_activityType.setText("秒杀");
		}
		if (type.trim().equals("qianggou")) {
			detailTwo_activityType.setVisibility(View.VISIBLE);
			detailTwo_activityType.setText("抢购");
		}
		if (type.trim().equals("tuangou")) {
			detailTwo_activityType.setVisibility(View.VISIBLE);
			detailTwo_activityType.setText("团购");
		}
		if (type.trim().equals("pintuan")) {
			detailTwo_activityType.setVisibility(View.VISIBLE);
			detailTwo_activityType.setText("拼团");
		}
		// These tags are only ever made visible here, never hidden, so their hidden state must
		// come from the layout.
		if (warehousetype.equals("保税"))
			detailsTwo_isbaoshui.setVisibility(View.VISIBLE);
		if (warehousetype.equals("直邮"))
			detailsTwo_iszhiyou.setVisibility(View.VISIBLE);
		if (isFreeShipping.equals("true"))
			detailsTwo_isbaoyou.setVisibility(View.VISIBLE);
		// Only the exact strings "true" and "false" change the stock text.
		if (arrive.equals("false"))
			detailTwo_arrive.setText("无货");
		if (arrive.equals("true"))
			detailTwo_arrive.setText("有货");

		detailTwo_price.setText(price);
		detailTwo_marketPrice.setText("￥"+marketPrice);
		detailTwo_marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
		detailTwo_name.setText(ToDBC(name));
		detailTwo_warehousecustoms.setText(warehousecustoms);
		// The city is read from the "location" preferences file and is null if it was never
		// stored.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
		String locationcity = sharedPreferences.getString("locationcity", null);
		detailTwo_locationcity.setText(locationcity);
		details_comment_bbssize.setText("小伙伴们说("+bbssize+")");
		
		// The literal "null" is tested because org.json's getString turns a JSON null into the
		// string "null".
		if (!info.equals("")&&!info.equals("null")) {
			detailTwo_info.setVisibility(View.VISIBLE);
			detailTwo_info.setText(ToDBC(info));
		}

		if (!summary.equals("null")&&!summary.equals("")) {
			detailTwo_summary.setVisibility(View.VISIBLE);
			detailTwo_summary.setText(ToDBC(summary));
		}
		detailTwo_warehousename.setText(warehousename);
		// commentList comes from the same reply, so the comment list always matches the bbssize
		// count shown above only as far as the server keeps them consistent.
		adapter = new ProductEvaluationAdapter(getActivity(), commentList);
		detailTwo_bbslist_listview.setAdapter(adapter);
		custScrollView.smoothScrollTo(0, 5);
		detailTwo_brandproduct_brand.setText(brandname);
		detailTwo_brandproduct_quantity.setText("在售商品"+totalCount+"件");
		bitmapUtils.display(brandproduct_image, brandimg);
		if (!introduction.equals("")&&!introduction.equals("null")) {
			detailTwo_brandproduct_introduction.setVisibility(View.VISIBLE);
			detailTwo_brandproduct_introduction.setText(ToDBC(introduction));
		}
		
	}
	private void init() {
		// Injects annotated views into the host activity, not into this fragment's rootView.
		ViewUtils.inject(getActivity());
		context = getActivity();
		points = new LinkedList<ImageView>();
		// Images are cached under the app's cache directory; bitmapUtils is shared by the poster
		// pages and the brand image.
		bitmapUtils = new BitmapUtils(context, context.getCacheDir().getPath(), 1024, 1024);
		
	}
	
	/**
	 * Adds one dot per poster image and highlights the one at index % count. With index still 0
	 * the first dot is highlighted. Each call appends to both points and pointsLayout.
	 */
	private void initPoints() {

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(8, 15, 8, 15); // 小点之间的距离
		// 有多少个图片显示的就多少个点
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(context);
			// When count is zero the loop body never runs, so this modulo is never evaluated.
			if (i == index % count) {
				point.setBackgroundResource(R.drawable.aassdd);
			} else {
				point.setBackgroundResource(R.drawable.aassee);
			}
			point.setLayoutParams(lp);
			points.add(point);
			pointsLayout.addView(point);
		}
	}
	private void initPoster() {
		mPosterPager.setAdapter(new PosterPagerAdapter());
		// The adapter reports a huge page count, so starting at count * 500 allows swiping far in
		// both directions. Example: with count = 3 the pager starts at page 1500, and 1500 % 3 = 0
		// selects the first image.
		mPosterPager.setCurrentItem(count * 500);
		mPosterPager.setInterval(interval);
		mPosterPager.setOnPageChangeListener(new PosterPageChange());
		mPosterPager.setSlideBorderMode(1);
		
		// A press pauses auto scrolling, and moving or lifting the finger restarts it. Returning
		// false leaves the event to the pager so swipes still page.
		mPosterPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 当按钮被按下的时候发生该事件
					mPosterPager.stopAutoScroll();
					break;
				case MotionEvent.ACTION_MOVE:
					// 当在屏幕中滑动的时候发生该事件
					mPosterPager.startAutoScroll();
					break;
				case MotionEvent.ACTION_UP:
					// 当抬起的时候会产生的事件
					mPosterPager.startAutoScroll();
					break;
				}
				
				return false;
			}
		});
	}
	
	
	class PosterPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// With images, the count is Integer.MAX_VALUE so the carousel appears endless; each
			// page maps to an image by position % count.
			if (count == 0) return 0; // 没有图片时不建页
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			// Example: with count = 3, page 1501 shows posterImage.get(1), the second image.
			bitmapUtils.display(imageView, posterImage.get(position % count));
			container.addView(imageView);
			imageView.setOnClickListener(new PosterClickListener(position % count));
			return imageView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView added in instantiateItem, so the cast holds.
			container.removeView((ImageView) object);
		}
	}
	/*点击轮播图时停止自动轮播========================================*/
	class PosterClickListener implements OnClickListener {
		/**
		 * Kept for the clicked image's index, but onClick only stops auto scrolling.
		 */
		private int position;
		public PosterClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			mPosterPager.stopAutoScroll();
		}
	}
	class PosterPageChange implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// index keeps the raw page number; the dot to highlight is derived from it with %
			// count.
			index = position;
			// All dots are first reset to the unselected drawable, so exactly one dot stays
			// highlighted after each page change.
			for (int i = 0; i < count; i++) {
				points.get(i).setBackgroundResource(R.drawable.aassee);
			}
			points.get(position % count).setBackgroundResource(R.drawable.aassdd);
		}
	}
	
	/**
	 * Fills a DisplayMetrics from the given activity's default display and returns it.
	 */
	public DisplayMetrics getScreen(Activity context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto scrolling runs only while the fragment is resumed and pauses in onPause.
		mPosterPager.startAutoScroll();
	}
	@Override
	public void onPause() {
		super.onPause();
		mPosterPager.stopAutoScroll();
	}
	/**
	 * A new PopupWindow wraps the shared popwindowview on each call. The tax text is written after
	 * showing, from the last parsed tariffPrice and tariffInfo, so before a reply it shows only
	 * "￥" and an empty explanation.
	 */
	private void showPopwindow(){		
		
		final PopupWindow window = new PopupWindow(popwindowview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);		
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);	
		// 设置弹出窗体的背景
		window.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示位置
		window.showAtLocation((View) getActivity().findViewById(R.id.detailTwo_tax_explainn), Gravity.BOTTOM, 0, 0);
		popwindowtax_tax.setText("￥"+tariffPrice);
		popwindowtax_explanation.setText(ToDBC(tariffInfo.trim()));
		// The close listener is replaced on every show, so it always dismisses the most recently
		// created window.
		popwindowtax_chachacha.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
	}
	
	
	/**
	* Function:  显示加载进度
	* 
	*/
	private void loading(){
		// The dialog is created lazily. complete() clears it, so the next call builds a fresh one.
		if(progressDialog == null){
			progressDialog = LoadingDialog.createDialog(getActivity());
		}
		// Tapping outside does not cancel the dialog, so it stays up until the request ends.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	* Function:  加载完毕
	* 
	*/
	private void complete(){
		// The null check makes complete() harmless if it runs twice or before loading().
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	//获取用户信息
	private void preferences(){
		MySharedPreferences preferences = new MySharedPreferences(getActivity());
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this the pager is null, so no pager method can be used once the fragment is
		// destroyed.
		mPosterPager.removeAllViews();
		mPosterPager = null;
	}
	
	/**
	 * Passes the current price and tariff strings to the callback synchronously, price first.
	 * Before a reply they are both "".
	 */
	public  void deliverPrices(PriceCallback callback) {
		String msg = price;
		String msg2 = tariffPrice;
		callback.onPrice(msg);
		callback.onTariffPrice(msg2);
	}
	
	/**
	 * Passes collection and then arrive to the callback synchronously. Both are "" until a reply
	 * is parsed.
	 */
	public  void deliverStock(StockCallback callback) {
		String msg1 = collection;
		String msg2 = arrive;
		callback.onCollection(msg1);
		callback.onArrive(msg2);
	}

	 /**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) { 
		// Precondition: input is non-null, because toCharArray is called on it directly. The
		// method maps full-width characters to ASCII and leaves all other characters unchanged.
		char[] c = input.toCharArray(); 
		for (int i = 0; i< c.length; i++) { 
			// 12288 is the ideographic space, U+3000, and it becomes an ordinary space.
			if (c[i] == 12288) { 
				c[i] = (char) 32; 
				continue;
			} 
			// Full-width forms 65281 to 65374 shift down by 65248 to ASCII 33 to 126. Example: 'Ａ'
			// is 65313, and 65313 − 65248 = 65, which is 'A'.
			if (c[i]> 65280&& c[i]< 65375) 
				c[i] = (char) (c[i] - 65248); 
		} 
		return new String(c); 
	}
	
}
