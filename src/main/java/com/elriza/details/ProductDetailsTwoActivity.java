/*
 * Shows one product's detail page in two vertically dragged fragments and lets the user favourite
 * it, add it to the cart or buy it now. The product id from the launching intent goes to both
 * fragments, and login data read from preferences goes into each request token. Price, tariff,
 * stock and favourite state are pulled from VerticalFragment1 through callbacks; stock and
 * favourite are refreshed when a local "ACTION_ITEMVIEWW" broadcast arrives. Buying opens a reused
 * popup where quantity is edited and the tariff total is recomputed before NowbuyActivity starts.
 * The receiver registered in onCreate must be unregistered in onDestroy.
 */
package com.elriza.details;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.AppManager;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.dyr.custom.CustomDialog;
import com.dyr.custom.CustomDialog.Builder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cyredex.DayangShop.LoginRegisterActivity;
import com.cyredex.DayangShop.NowbuyActivity;
import com.cyredex.DayangShop.R;
import com.stone.verticalslide.DragLayout;
import com.stone.verticalslide.DragLayout.ShowNextPageNotifier;
import com.wqn.component.LoadingDialog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the bottom bar and back button; popup controls get their own
 * anonymous listeners in initListener.
 */
public class ProductDetailsTwoActivity extends FragmentActivity implements
		OnClickListener {

	private VerticalFragment1 fragment1;
	private VerticalFragment3 fragment3;
	private DragLayout draglayout;
	private LinearLayout back_product_details; //返回键
	private LinearLayout details_collect_linearlayout;
	private ImageView collect_product_details; //收藏
	private LinearLayout details_shoppingcar_linearlayout;
	private TextView details_addshpppingcar; //加入购物车
	private TextView details_nowbuy; //立即购买
	private LoadingDialog progressDialog = null;
	/**
	 * An empty string means not logged in; every protected action tests for exactly this before
	 * sending a request.
	 */
	private String username = "";
	private String pwd = "";
	/**
	 * Read from the "Details_key" extra and passed unchanged to both fragments, the cart request
	 * and the favourite requests.
	 */
	private String id; //商品id
	private AppManager appManager;
	/**
	 * Holds the trimmed value from VerticalFragment1's StockCallback; only the exact text "true"
	 * marks the item as favourited.
	 */
	private String collection = ""; //收藏状态
	
	/**
	 * Inflated once in initView and reused by every PopupWindow that showPopwindow creates, so
	 * quantity and tariff labels keep their text between openings until the dismiss listener
	 * resets them.
	 */
	private View popwindowview;
	private ImageView closeButton;
	private TextView productdetails_popwindow_price,productdetails_taiffprice;  //商品价格,商品关税
	private TextView productdetails_quantity; //购买数量
	private TextView productdetails_decrease; //减少购买数量
	private TextView productdetails_add; //增加购买数量
	private Button productdetails_confirmBuy; //确定(提交订单)
	private String price = "";
	/**
	 * Per-item tariff as text from VerticalFragment1; it stays empty until a PriceCallback
	 * delivers it, and the quantity buttons skip the tariff math while it is empty.
	 */
	private String tariffPrice = "";
	/**
	 * Only the value "true" lets the confirm button open NowbuyActivity; any other value,
	 * including the initial empty string, shows the out-of-stock toast.
	 */
	private String arrive = ""; //是否到货
	
	LocalBroadcastManager mBroadcastManager;
	private BroadcastReceiver itemViewReceiver; // 在onDestroy注销
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_details_two);
		
		Intent intent =getIntent();
		id = intent.getStringExtra("Details_key");
	
		// Login data must be loaded before any click can test username, so this runs before the
		// listeners are wired.
		preferences();
		initView();		
		appManager = AppManager.getAppManager();
        appManager.addActivity(this);
		
        // Registered last so fragment1 already exists when the first "ACTION_ITEMVIEWW" broadcast
        // calls deliverStock on it.
        initBroadcastListener();
        
	}
	
	private void initView() {
	
		// Each fragment gets its own Bundle with the same id, and both are added in one
		// transaction committed once.
		fragment1 = new VerticalFragment1();
		fragment3 = new VerticalFragment3();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		//传入id
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		fragment1.setArguments(bundle);
		transaction.add(R.id.firstt, fragment1);	
		
		Bundle bundle2 = new Bundle();
		bundle2.putString("id", id);
		fragment3.setArguments(bundle2);
		transaction.add(R.id.secondd, fragment3);
		transaction.commit();
		
		
		
		// fragment3 loads its details only when the user drags to the second page, not when it is
		// added.
		ShowNextPageNotifier nextPageNotifier = new ShowNextPageNotifier() {
			public void onDragNext() {
				fragment3.loadDetails();
			}
		};
		draglayout = (DragLayout)findViewById(R.id.draglayoutt);
		draglayout.setNextPageListener(nextPageNotifier);
		
		back_product_details = (LinearLayout) findViewById(R.id.back_product_details); //返回键
		details_collect_linearlayout = (LinearLayout) findViewById(R.id.details_collect_linearlayout); //收藏linearlayout
		collect_product_details = (ImageView)findViewById(R.id.collect_product_detailstwo); //收藏
		details_shoppingcar_linearlayout = (LinearLayout)findViewById(R.id.details_shoppingcar_linearlayout);
		details_addshpppingcar = (TextView)findViewById(R.id.details_addshpppingcar); //加入购物车
		details_nowbuy = (TextView)findViewById(R.id.detailsTwo_nowbuy);  //立即购买
		back_product_details.setOnClickListener(this);
		details_collect_linearlayout.setOnClickListener(this);
		collect_product_details.setOnClickListener(this);
		details_shoppingcar_linearlayout.setOnClickListener(this);
		details_addshpppingcar.setOnClickListener(this);
		details_nowbuy.setOnClickListener(this);
		
		
		// The popup layout is inflated without a parent because it is later handed to a
		// PopupWindow instead of the activity's view tree.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);				
		popwindowview = inflater.inflate(R.layout.popwindowlayout_nowbuy, null);
		closeButton = (ImageView) popwindowview.findViewById(R.id.productdetails_chacha);	
		productdetails_popwindow_price = (TextView) popwindowview.findViewById(R.id.productdetails_popwindow_price); //商品价格
		productdetails_decrease = (TextView) popwindowview.findViewById(R.id.productdetails_decreaseee);//减少购买数量
		productdetails_quantity = (TextView) popwindowview.findViewById(R.id.productdetails_quantityyyy); //购买数量
		productdetails_add = (TextView) popwindowview.findViewById(R.id.productdetails_add); //增加购买数量
		productdetails_taiffprice = (TextView) popwindowview.findViewById(R.id.productdetails_taiffprice); //商品关税
		productdetails_confirmBuy = (Button)popwindowview.findViewById(R.id.productdetails_confirmBuy); //确定（提交订单））
		initListener();
		
	}
	
	/**
	 * Wires the quantity and confirm controls of the popup; the quantity text is always parsed as
	 * an int, so it must hold digits.
	 */
	private void initListener() {
		productdetails_decrease.setOnClickListener(new OnClickListener() { //购买数量减
			public void onClick(View v) {	
				int amount = Integer.parseInt(productdetails_quantity.getText().toString()
						.trim());  //购买数量
				amount=amount-1;  //购买数量-1
				// Quantity never drops below 1: going from "1" gives 0, which resets the text to
				// "1" and leaves the tariff label unchanged; going from "3" shows "2" and
				// recomputes the tariff.
				if (amount <= 0) {	
					productdetails_quantity.setText("1");
				} else {
					productdetails_quantity.setText(amount + "");
					if (tariffPrice.trim().equals("")) return; // 商品没加载到，没有税费可算
				    double quantity = (double)amount;
					double tariffPerItem = Double.parseDouble(tariffPrice.trim());
					BigDecimal quantityDecimal = new BigDecimal(quantity);
					BigDecimal tariffDecimal = new BigDecimal(tariffPerItem);
					// The product passes through doubleValue and is then rounded half-up to 2
					// places, but the label uses doubleValue again, so 3 × "12.5" shows "￥37.5"
					// rather than "￥37.50".
					BigDecimal tariffTotal = new BigDecimal(quantityDecimal.multiply(tariffDecimal).doubleValue());
					productdetails_taiffprice.setText("￥"+tariffTotal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				}
		
			}	
			
		});
		
		productdetails_add.setOnClickListener(new OnClickListener() { //购买数量加	
			public void onClick(View v) {	
				int amount = Integer.parseInt(productdetails_quantity.getText().toString()
						.trim());
				// There is no upper limit here; each tap adds one and, once tariffPrice is known,
				// shows quantity × per-item tariff, e.g. 2 × "12.5" gives "￥25.0".
				amount=amount+1;
				productdetails_quantity.setText(amount+"");	
				if (tariffPrice.trim().equals("")) return; // 商品没加载到，没有税费可算
				
				double quantity = (double)amount;
				double tariffPerItem = Double.parseDouble(tariffPrice.trim());
				BigDecimal quantityDecimal = new BigDecimal(quantity);
				BigDecimal tariffDecimal = new BigDecimal(tariffPerItem);
				BigDecimal tariffTotal = new BigDecimal(quantityDecimal.multiply(tariffDecimal).doubleValue());
				productdetails_taiffprice.setText("￥"+ tariffTotal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			
			}
			
		});	
		
		productdetails_confirmBuy.setOnClickListener(new OnClickListener() { //确定（提交订单）	
			public void onClick(View arg0) {	
				System.out.println("aaaaa="+arrive);
				// An empty or non-positive quantity is reset to "1" before the intent reads the
				// label, so NowbuyActivity gets at least "1" in those cases.
				String quantityText = productdetails_quantity.getText().toString().trim();
				if(!quantityText.equals("")){
				int quantity = Integer.parseInt(quantityText);
				if(quantity<=0){
					productdetails_quantity.setText("1");
				}
				}else{
					productdetails_quantity.setText("1");
				}
		      	
		      	//判断是否登录
				if(username.equals("")){					
					alertLogin();
				}else{				
					// arrive comes from the stock broadcast, so buying stays blocked until
					// VerticalFragment1 reports the item as in stock.
					if(arrive.equals("true")){
					Intent buyIntent = new Intent(ProductDetailsTwoActivity.this, NowbuyActivity.class);
					buyIntent.putExtra("productid", id);
					buyIntent.putExtra("quantity", productdetails_quantity.getText().toString()+"");   //购买数量
					startActivity(buyIntent);		
					}else{
						Toast.makeText(ProductDetailsTwoActivity.this, "很抱歉，该商品暂时无货", Toast.LENGTH_LONG).show();
					}
				}
			}			
		});
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_product_details:  //返回键
			finish();
			break;
		case R.id.collect_product_detailstwo:  //是否收藏
			
			if (username.equals("")) {  //没登录
				alertLogin();
			} else {  //已登录
				
				// The selected state changes only inside the request callbacks, so within this
				// click the second check sees the same state as the first and only one of the two
				// requests is sent.
				if(collect_product_details.isSelected()){  //已收藏
					deleteCollectPost();  //取消收藏
				}
				if(!collect_product_details.isSelected()){  //未收藏
					collectPost();
				}
			}
			break;
		case R.id.details_shoppingcar_linearlayout: //购物车
			// Sends a global "test_test" broadcast and then finishes every activity tracked by
			// AppManager, which includes this one because onCreate added it.
			Intent cartTabIntent = new Intent("test_test");
			sendBroadcast(cartTabIntent);
			appManager.finishAllActivitys();
			
			break;
			
		case R.id.details_addshpppingcar: //加入进货单
			if(username.equals("")){
				alertLogin();
			}else{
				addShopcar();
			}
			break;
			
		case R.id.detailsTwo_nowbuy: //立即购买
		      if(username.equals("")){
		      	alertLogin();	
		      }else{
		      	showPopwindow();
		      }
			
			break;

		default:
			break;
		}
		
	}
	

	
	/**
	 * Asks fragment1 for price and tariff, then fills the popup labels from the price and
	 * tariffPrice fields as they stand once deliverPrices returns.
	 */
	private void showPopwindow() { //弹出dialog
		
		fragment1.deliverPrices(new VerticalFragment1.PriceCallback() { //获取关税和价格	
			public void onTariffPrice(String tariffPrice) {
				
				ProductDetailsTwoActivity.this.tariffPrice=tariffPrice;
				System.out.println("taiffprice=="+tariffPrice);
				
			}
			
			public void onPrice(String price) {
			    ProductDetailsTwoActivity.this.price = price;
			}
		});

		productdetails_popwindow_price.setText("￥"+price);
		productdetails_taiffprice.setText("￥"+tariffPrice);

		// A new PopupWindow is built on each call around the same popwindowview; focusable so it
		// takes touch and back-key input, anchored to the bottom of the screen.
		final PopupWindow window = new PopupWindow(popwindowview,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation((View) findViewById(R.id.detailsTwo_nowbuy),
				Gravity.BOTTOM, 0, 0);

		// The close listener is replaced on every opening so it always dismisses the window that
		// is currently shown.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
				// Every dismissal, by the close button or by touching outside, resets quantity to
				// "1" for the next opening.
				productdetails_quantity.setText("1");
			}
		});
		
	}
	

	/**
	 * Adds one unit of the product to the cart; the loading dialog opens before the request and
	 * complete() closes it on both failure and success.
	 */
	private void addShopcar() { //添加购物车
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			this.loading();
			params.addBodyParameter("username", username);
			// The token is the DES encryption, under the key string "LoginKey", of username joined
			// by "&" with the MD5 of the stored password; the favourite requests build it the same
			// way.
			params.addBodyParameter("token",
					DESUtil.encrypt(
							username + "&"
									+ MD5String32.string2MD5(pwd),
							"LoginKey"));
			params.addBodyParameter("id", id);
			params.addBodyParameter("quantity", "1");
			params.addBodyParameter("quickbuy", "false");
			params.addBodyParameter("extid", "");
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		httpUtils.send(HttpMethod.POST, Url.HTTP+ "/app/cart_item!add.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsTwoActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("呵呵呵呵呵额呵额额呵呵呵呵"+arg0.result);
						complete();
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							// The cart endpoint reports its result in "status", with the reason in
							// "message"; a missing key throws JSONException, which is only
							// printed.
							String status = json.getString("status");			
							if(status.equals("success")){  //发送广播
								Intent intent = new Intent();
					    		intent.setAction("RefreshCar");
					    		// Sends "RefreshCar" application-wide so cart screens can reload
					    		// before the confirmation dialog appears.
					    		getApplication().sendBroadcast(intent);
					    		alertShopCar(); //弹出dialog
							}else{
								String message = json.getString("message"); //错误信息
								Toast.makeText(ProductDetailsTwoActivity.this, message+"", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	
	
	/**
	 * Removes the product from favourites; unlike addShopcar it shows no loading dialog.
	 */
	private void deleteCollectPost() { //取消收藏post
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token",
					DESUtil.encrypt(
							username + "&"
									+ MD5String32.string2MD5(pwd),
							"LoginKey"));
			params.addBodyParameter("id", id);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		httpUtils.send(HttpMethod.POST, Url.HTTP+ "/app/center!delete.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsTwoActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("取消收藏商品"+arg0.result);
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							// These favourite endpoints return their result in "message", so
							// success means that field trims to "success", and any other text is
							// shown to the user as is.
							String status = json.getString("message").trim();	
							if(status.equals("success")){
							
								collect_product_details.setSelected(false); //设置取消收藏样式
								Toast.makeText(ProductDetailsTwoActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ProductDetailsTwoActivity.this, status+"", Toast.LENGTH_SHORT).show();
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	
	
	/**
	 * Adds the product to favourites; the star turns selected only after the server confirms.
	 */
	private void collectPost() { //收藏post
	
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token",
					DESUtil.encrypt(
							username + "&"
									+ MD5String32.string2MD5(pwd),
							"LoginKey"));
			params.addBodyParameter("id", id);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		httpUtils.send(HttpMethod.POST, Url.HTTP+ "/app/center!add.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductDetailsTwoActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("收藏商品"+arg0.result);
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							String status = json.getString("message").trim();	
							if(status.equals("success")){
							
								collect_product_details.setSelected(true); //设置收藏样式
								Toast.makeText(ProductDetailsTwoActivity.this, "收藏商品成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ProductDetailsTwoActivity.this, status+"", Toast.LENGTH_SHORT).show();
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * The positive button only closes the dialog; the negative one starts the login screen for a
	 * result so onActivityResult can reload credentials.
	 */
	private  void alertLogin(){ //手动登录dialog
		
		Builder builder = new CustomDialog.Builder(this);  
        builder.setMessage("您还没登录呢！");  
        builder.setPositiveButton("再看看", new Dialog.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {   
          	                  
                dialog.dismiss();
                
            }  
        });  
          
        builder.setNegativeButton("去登录", new Dialog.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {                   
                dialog.dismiss();
                Intent loginIntent = new Intent(ProductDetailsTwoActivity.this, LoginRegisterActivity.class);
                startActivityForResult(loginIntent, 123);                
             }  
        });  
        builder.create().show();
	}
	
	/**
	 * Shown after a successful cart add; "去购物车" repeats the cart-tab broadcast and finishes all
	 * tracked activities, like the cart button in onClick.
	 */
	private  void alertShopCar(){ //加入进货单dialog
		

		Builder builder = new CustomDialog.Builder(this);  
        builder.setMessage("已放入购物车！");  
        builder.setPositiveButton("继续购物", new Dialog.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {                 
                dialog.dismiss();
            }  
        });  
          
        builder.setNegativeButton("去购物车", new Dialog.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {                   
                dialog.dismiss();
                Intent cartTabIntent = new Intent("test_test");
    			sendBroadcast(cartTabIntent);
                appManager.finishAllActivitys();
            }  
        });  
        builder.create().show();
	}
	
	private void loading() {
		// A dialog is created only when none exists; complete() sets it back to null, so each
		// loading cycle gets a new dialog.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(ProductDetailsTwoActivity.this);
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
	 * Reads the stored user name and password into fields; username stays the login test for all
	 * actions.
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				ProductDetailsTwoActivity.this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}
	
	private void initBroadcastListener() {
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_ITEMVIEWW");		
	
		// On each item-view broadcast, fetches collection and arrive from fragment1, then selects
		// the star if collection is "true"; it never clears the selection, so only the favourite
		// requests turn it off.
		BroadcastReceiver receiver = new BroadcastReceiver() { 			
			@Override
			public void onReceive(Context context, Intent intent) {
					
				if (intent.getAction().equals("ACTION_ITEMVIEWW")) {	
					
				        fragment1.deliverStock(new VerticalFragment1.StockCallback() {   //获取收藏信息
						
						public void onCollection(String collection) {
							ProductDetailsTwoActivity.this.collection = collection.trim();
						}

						@Override
						public void onArrive(String arrive) {
							ProductDetailsTwoActivity.this.arrive = arrive.trim();
							System.out.println("bbbaaaaa="+arrive);	
						}
					});		        
				        // Reads collection right after deliverStock, so the star reflects whatever
				        // value the field holds at that moment.
				        if(collection.equals("true")){  //已收藏
				        	collect_product_details.setSelected(true);
				        }			        
				}							
			}};
		mBroadcastManager.registerReceiver(receiver,intentFilter);
		itemViewReceiver = receiver;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads credentials after any returned activity, whatever the request or result code, so
		// a login done there takes effect without restarting this page.
		preferences();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate so the local broadcast manager no longer holds
		// this activity.
		mBroadcastManager.unregisterReceiver(itemViewReceiver);
	}

}
