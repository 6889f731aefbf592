/*
 * Shows a pull-to-refresh grid of products fetched from the server's product list endpoint,
 * filtered by the category kind and id passed in the launching intent's extras and sorted by
 * popularity. The first page is loaded by popularityPost, which replaces the list and adapter;
 * pulling up calls postPullUp, which requests the page after the stored pagenumber and appends its
 * items to the same list. Both requests map infoo to one body parameter carrying variousId.
 * Broadcasts received while the screen is resumed flip the sort order and reload from page one, or
 * close the screen.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.elriza.adapter.GridViewAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.Url;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityListsPopularityActivity extends Activity {

	private GridViewAdapter adapter;
	/**
	 * Rebuilt from scratch on each first-page load and appended to by each pull-up; the adapter
	 * wraps this same list, so appends show once notifyDataSetChanged runs.
	 */
	private ArrayList<MerchandiseInfo> products;
	private PullToRefreshGridView gridview;
	/**
	 * Selects which request parameter carries variousId: brand, area, classcy, keyword,
	 * propertyName and type each map to one parameter, while all adds none.
	 */
	private String infoo;
	private String variousId;
	/**
	 * Last page number reported by the server, kept as a string; it stays null until a first-page
	 * response has been parsed.
	 */
	private String pagenumber;
	private String brandId;
	/**
	 * Sent as orderType; sortOrderReceiver toggles it between hotAsc and hotDesc.
	 */
	private String orderTypePopularity="hotAsc";
	/**
	 * Created lazily by loading and reset to null by complete, so each first-page load gets a new
	 * dialog.
	 */
	private LoadingDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commodity_lists_popularity);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The launching intent must carry extras, or bundle is null here.
		variousId=bundle.getString("variousId");
		infoo=bundle.getString("infoo");
		System.out.println("人气variousId ==="+variousId+"===infoo"+infoo);
		init();
	}
	/**
	 * Called from onCreate, from a pull-down and from a sort change; each call re-attaches the
	 * grid listeners and reloads page one.
	 */
	private void init(){
		initView();
		popularityPost();
	}
	private void initView(){
		gridview = (PullToRefreshGridView) findViewById(R.id.popularity_gridviewww);
		gridview.setOnRefreshListener(new OnRefreshListener2<GridView>(){
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				init();
				System.out.println("上拉==========");
				// Ends the pull-down indicator one second later through handler, separately from
				// the loading dialog that popularityPost dismisses.
				handler.sendEmptyMessageDelayed(100, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				System.out.println("上拉==========");
				postPullUp();
			}
		});
		// BOTH enables pull-down (reload page one) and pull-up (append the next page).
		gridview.setMode(Mode.BOTH);	
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(CommodityListsPopularityActivity.this,ProductDetailsTwoActivity.class);
				// position indexes products, which is the list the current adapter displays.
				intent.putExtra("Details_key", products.get(position).getIdMerchandise());
				startActivity(intent);
			}
		});
	}
	private void postPullUp(){
		// 首页尚未加载成功时无法加载下一页
		if (pagenumber == null) {
			gridview.onRefreshComplete();
			return;
		}
		// With pagenumber "2" the request below asks for page 3.
		int page=Integer.parseInt(pagenumber.trim());	
		int nextPage=page+1;
		System.out.println("加载第=="+nextPage+"==页");
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params = new RequestParams();
		if(infoo.equals("brand")){
			params.addBodyParameter("brandId", variousId);
		}
		if(infoo.equals("area")){
			params.addBodyParameter("areaId", variousId);
		}
		if(infoo.equals("classcy")){
			params.addBodyParameter("id", variousId);
		}
		if(infoo.equals("keyword")){
			params.addBodyParameter("keyword", variousId);
		}
		if(infoo.equals("propertyName")){
			params.addBodyParameter("propertyName", variousId);
		}
		// all leaves the request unfiltered apart from page and order.
		if(infoo.equals("all")){
									
		}
		if(infoo.equals("type")){	
			System.out.println("国际直邮=="+variousId);
			params.addBodyParameter("type", variousId);
		}
		
		params.addBodyParameter("pageNumber", nextPage+"");
		params.addBodyParameter("orderType", orderTypePopularity);
		httpUtils.send(HttpMethod.POST, Url.HTTP + "/app/product!list.action",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CommodityListsPopularityActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						gridview.onRefreshComplete();
					}
					

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("人气页面" + arg0.result);
						try {
							JSONObject response=new JSONObject(arg0.result);
							String status=response.getString("status").trim();
							if(status.equals("success")){
								System.out.println("111111111");	
								JSONArray messageArray=new JSONArray(response.getString("message"));
								// The last array element is the page marker, so a length of 1 or
								// less means no products came back and everything is loaded.
								if(messageArray.length()>1){											
									// Stops before the last element; an array of length 4 yields
									// products at indices 0 to 2 and the marker at index 3.
									for (int i = 0; i < messageArray.length()-1; i++) {
										System.out.println("7777777");	
										JSONObject productObject=messageArray.getJSONObject(i);
										MerchandiseInfo product=new MerchandiseInfo();
										product.setIdMerchandise(productObject.getString("id"));
										product.setPriceMerchandise(productObject.getString("price"));
										product.setNameMerchandise(productObject.getString("name"));
										product.setImageMerchandise(productObject.getString("image"));
										products.add(product);
									}
									JSONObject pageMarker=messageArray.getJSONObject(messageArray.length()-1);	
									// Advancing pagenumber here means the next pull-up asks for
									// the page after this one.
									pagenumber=pageMarker.getString("pagenumber");						
									adapter.notifyDataSetChanged();	
									Toast.makeText(CommodityListsPopularityActivity.this, "加载成功", Toast.LENGTH_SHORT).show();									
									gridview.onRefreshComplete();
								}else{
									Toast.makeText(CommodityListsPopularityActivity.this, "商品已全部加载完毕", Toast.LENGTH_SHORT).show();
									gridview.onRefreshComplete();
								}
							
							}else{
								String err=response.getString("message");
								Toast.makeText(CommodityListsPopularityActivity.this, err+"", Toast.LENGTH_SHORT).show();	
							}
							// Reached for every parsed status, so the pull-up indicator also stops
							// when the server reports an error.
							gridview.onRefreshComplete();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					});
	}
	private void popularityPost(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params = new RequestParams();
		if(infoo.equals("brand")){
			params.addBodyParameter("brandId", variousId);
		}
		if(infoo.equals("area")){
			params.addBodyParameter("areaId", variousId);
		}
		if(infoo.equals("classcy")){
			params.addBodyParameter("id", variousId);
		}
		if(infoo.equals("keyword")){
			params.addBodyParameter("keyword", variousId);
		}
		if(infoo.equals("propertyName")){
			params.addBodyParameter("propertyName", variousId);
		}
		if(infoo.equals("all")){
						
		}
		if(infoo.equals("type")){	
			System.out.println("国际直邮=="+variousId);
			params.addBodyParameter("type", variousId);
		}
		
		// The dialog is shown only for first-page loads; pull-up relies on the grid's own
		// indicator.
		loading();
		// Always page one, so a reload discards whatever pages were appended before.
		params.addBodyParameter("pageNumber", "1");
		params.addBodyParameter("orderType", orderTypePopularity);
		httpUtils.send(HttpMethod.POST, Url.HTTP + "/app/product!list.action",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CommodityListsPopularityActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}
					

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("人气页面" + arg0.result);
						// Dismissed before parsing so the dialog closes whether or not the JSON
						// parses.
						complete();
						try {
							JSONObject response=new JSONObject(arg0.result);
							String status=response.getString("status").trim();
							if(status.equals("success")){
								System.out.println("111111111");	
								JSONArray messageArray=new JSONArray(response.getString("message"));
								// A fresh list drops items from earlier pages or the previous sort
								// order.
								products=new ArrayList<MerchandiseInfo>();
								for (int i = 0; i < messageArray.length()-1; i++) {
									System.out.println("7777777");	
									JSONObject productObject=messageArray.getJSONObject(i);
									MerchandiseInfo product=new MerchandiseInfo();
									product.setIdMerchandise(productObject.getString("id"));
									product.setPriceMerchandise(productObject.getString("price"));
									product.setNameMerchandise(productObject.getString("name"));
									product.setImageMerchandise(productObject.getString("image"));
									products.add(product);
								}
								// The last element holds the page number; an empty array makes
								// index -1 throw, which the catch below handles.
								JSONObject pageMarker=messageArray.getJSONObject(messageArray.length()-1);	
								pagenumber=pageMarker.getString("pagenumber");						
								// A new adapter is bound to the new list, and postPullUp later
								// appends to that same list through products.
								adapter=new GridViewAdapter(products,CommodityListsPopularityActivity.this);
								gridview.setAdapter(adapter);
								System.out.println("333333333");	
								
							
							}else{
								// Shows the status text itself, whereas postPullUp shows the
								// message field on a non-success status.
								Toast.makeText(CommodityListsPopularityActivity.this, status+"", Toast.LENGTH_SHORT).show();	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					});
	}
	/**
	 * Each broadcast flips the order, so two taps return to hotAsc; init then reloads page one in
	 * the new order.
	 */
	protected BroadcastReceiver sortOrderReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("升序降序========================");
			if(orderTypePopularity.equals("hotAsc")){
				orderTypePopularity="hotDesc";
				init();
			}else{
				orderTypePopularity="hotAsc";
				init();
			}
			
		}
	};
	@Override
	public void onResume(){
		super.onResume();
		System.out.println("方法调");
		IntentFilter filter=new IntentFilter(); 
		filter.addAction("orderTypePopularity");   
		// Receivers are registered here and released in onPause.
		registerReceiver(sortOrderReceiver, filter);
		
		IntentFilter closeFilter=new IntentFilter(); 
		closeFilter.addAction("backcommoditylists");   
		registerReceiver(closeReceiver, closeFilter);
		
		
	}
	/**
	 * Lets another screen close this one by sending the backcommoditylists action.
	 */
	protected BroadcastReceiver closeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("关闭========================");
			finish();

			
		}
	};
	@Override
	protected void onPause(){
		super.onPause();
		// Registered again by onResume; sort taps reach only the tab shown, and the host's
		// finish closes the hidden tabs.
		unregisterReceiver(sortOrderReceiver);
		unregisterReceiver(closeReceiver);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.commodity_lists_popularity, menu);
		return true;
	}
	/**
	 * Messages 100 and 200 both just end the grid's refresh animation.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:	
					gridview.onRefreshComplete();
				break;
			case 200:	
				gridview.onRefreshComplete();
				break;

			default:
				break;
			}
			
		};
	};
	/**
	 * Reuses the existing dialog if one is still showing, and blocks touches outside it until
	 * complete runs.
	 */
	private void loading(){
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * Safe to call repeatedly: after the first dismiss the field is null and later calls do
	 * nothing.
	 */
	private void complete(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
