/*
 * Shows the signed-in user's shopping cart as an expandable list, or a login prompt when no
 * username is stored. Each group is a warehouse tagged with its store, and each child is a cart
 * item. init reads the account from MySharedPreferences and picks the layout; carPost then fetches
 * the cart, rebuilds the shared groups and children collections, and initEvents binds them to a
 * new adapter. Checkbox, quantity and delete callbacks from the adapter each post one request and
 * copy the server's totalPrice into the total label. Login, logout and refresh broadcasts rerun
 * init, and every request shows the loading dialog until its callback calls complete.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.ShopcartExpandableListViewAdapter;
import com.elriza.entity.AppManager;
import com.elriza.entity.DESUtil;
import com.elriza.entity.GroupInfo;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.ProductInfo;
import com.elriza.entity.Url;
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.WriteOrderActivity;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarActivity extends Activity implements ShopcartExpandableListViewAdapter.CheckInterface,
		ShopcartExpandableListViewAdapter.ModifyCountInterface, ShopcartExpandableListViewAdapter.DeleteInterface,
		View.OnClickListener {
	private ExpandableListView exListView;
	private CheckBox cb_check_all;
	private TextView tv_total_price;
	private Button checkoutButton;
	private ShopcartExpandableListViewAdapter cartAdapter;
	private Button login;
	private Button store;
	private String username;
	private String pwd;
	/**
	 * One loading dialog shared by every request: loading creates it when absent and complete
	 * dismisses it and sets it back to null.
	 */
	private LoadingDialog progressDialog = null;
	/**
	 * Warehouse groups in server order; the adapter finds group i's items in children under that
	 * group's warehouse id, so both collections are cleared and refilled together.
	 */
	private List<GroupInfo> groups = new ArrayList<GroupInfo>();
	private Map<String, List<ProductInfo>> children = new HashMap<String, List<ProductInfo>>();
	private double totalPrice = 0.00;
	private LinearLayout carline_visi;
	private View footerview;
	/**
	 * Registers the three receivers once, before init runs, so the later reruns of init on login,
	 * logout or refresh never register them again.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This layout is replaced almost at once, because init calls showViewForLoginState, which
		// sets either the cart layout or the login-prompt layout.
		setContentView(R.layout.activity_car);
		// 广播只注册一次（init()刷新时会再调用），onDestroy时注销
		IntentFilter logoutFilter = new IntentFilter("car_esc_username_pwd");  
		registerReceiver(logoutReceiver, logoutFilter);
		
		// The login action is handled exactly like logout: both reload the stored account and
		// redraw.
		IntentFilter loginFilter = new IntentFilter("shop_login_car_next");  
		registerReceiver(loginReceiver, loginFilter);
		// 刷新购物车的广播：下单界面在上时也要收到
		IntentFilter filter = new IntentFilter();
		filter.addAction("RefreshCar");
		registerReceiver(refreshReceiver, filter);
		init();
	}
	/**
	 * preferences must run first, since showViewForLoginState branches on the username it loads.
	 */
	private void init(){
		preferences();
		showViewForLoginState();
	}
	/**
	 * Wires the two buttons of the login-prompt layout; both answer through onClick by sending
	 * broadcasts that this activity does not handle itself.
	 */
	private void initLoginPromptView(){
		login=(Button) findViewById(R.id.shop_car_login);
		store=(Button) findViewById(R.id.shop_car_store);
		
		login.setOnClickListener(this);
		store.setOnClickListener(this);
	}
	/**
	 * Must run after setContentView(activity_car) and before carPost, whose callback writes to
	 * tv_total_price and, through initEvents, uses exListView, cb_check_all and footerview.
	 */
	private void initCartView(){
		footerview = getLayoutInflater().inflate(R.layout.item_shopcart_footerview, null);
		exListView = (ExpandableListView) findViewById(R.id.exListView);
		cb_check_all = (CheckBox) findViewById(R.id.ccb_check_all);
		tv_total_price = (TextView) findViewById(R.id.ctv_total_price);
		checkoutButton = (Button) findViewById(R.id.jjiesuan);
		checkoutButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The click listener is attached in initEvents; when it fires, the box already shows its
		// new state, which doCheckAll copies to every group and item.
		case R.id.ccb_check_all:
			doCheckAll();
			cartAdapter.notifyDataSetChanged();
			break;
		case R.id.jjiesuan:
			System.out.println("结算结算");
			// No cart data is put in the intent; the order screen is opened empty-handed.
			Intent checkoutIntent = new Intent(this,WriteOrderActivity.class);
			startActivity(checkoutIntent);
			break;
		case R.id.shop_car_login:
			Intent intent=new Intent("car_tab_four_login");
			sendBroadcast(intent);
			break;
		case R.id.shop_car_store:
			Intent classifyTabIntent=new Intent("classfytab");
			sendBroadcast(classifyTabIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Rereads username and password on every call, so login and logout broadcasts pick up the new
	 * account; an empty username is treated as logged out.
	 */
	private void preferences(){
		MySharedPreferences preferences =new MySharedPreferences(CarActivity.this);
		username=preferences.getUser().getUser();
		pwd=preferences.getUser().getPwd();
		carline_visi=(LinearLayout) findViewById(R.id.carline_visi);
	}
	/**
	 * Fetches the whole cart and rebuilds groups and children from message.store. Each store holds
	 * a warehore array, and each warehouse becomes one group keyed by warehouseid, whose
	 * productList becomes its child list.
	 */
	private void carPost(){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			// The dialog is shown before the request is sent; both the failure and the success
			// path call complete.
			loading();
			params.addBodyParameter("username", username);
			// The token is DESUtil.encrypt of the username, "&" and the MD5 of the password, under
			// a fixed key string; every request in this class builds it the same way.
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!list.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(
							HttpException arg0, String arg1) {
						Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						System.out.println("我的购物车页面"+responseInfo.result);
						complete();
						try {
							JSONObject json =new JSONObject(responseInfo.result);
							String status=json.getString("status").trim();
							// Only a success status replaces the cart; otherwise the message field
							// is shown as an error and the current lists stay.
							if(status.equals("success")){
							// Cleared here, after the status check, so error replies leave the
							// current cart on screen.
							groups.clear();
							children.clear();
							JSONObject message=json.getJSONObject("message");
							String total=message.getString("totalPrice");
							tv_total_price.setText("￥"+total+"元");
							JSONArray storearray =message.getJSONArray("store");
							for(int i=0;i<storearray.length();i++){
								JSONObject storeobject =storearray.getJSONObject(i);
								String storename=storeobject.getString("stname");
								String storeid=storeobject.getString("storeid");
								
								// The key spelling must match the server's field name exactly, or
								// getJSONArray throws and the rebuild stops in the catch.
								JSONArray warehouseArray=storeobject.getJSONArray("warehore");
								for(int j=0;j<warehouseArray.length();j++){
									JSONObject warehouseobject=warehouseArray.getJSONObject(j);
									// One group per warehouse, so a store with two warehouses
									// yields two groups sharing the same stname and storeid.
									GroupInfo groupInfo =new GroupInfo();
									String warehouseid=warehouseobject.getString("warehouseid");
									String warehousename=warehouseobject.getString("warehousename");
									String warehousetype=warehouseobject.getString("type");
									
									groupInfo.setStname(storename+"");
									groupInfo.setStoreid(storeid+"");
									groupInfo.setWarehouseid(warehouseid);
									groupInfo.setWarehousename(warehousename);
									groupInfo.setWarehousetype(warehousetype);
									groups.add(groupInfo);
									
									JSONArray productarray=warehouseobject.getJSONArray("productList");
									List<ProductInfo> products =new ArrayList<ProductInfo>();
									// A group starts chosen and turns unchosen as soon as one of
									// its items is unchecked; for example, items checked true,
									// false, true give an unchosen group.
									groupInfo.setChoosed(true);
									for(int k=0;k<productarray.length();k++){
									ProductInfo productInfo =new ProductInfo();
									JSONObject productobject=productarray.getJSONObject(k);
									productInfo.setId(productobject.getString("id"));
									// Price, quantity and checked arrive as strings and are parsed
									// here; Boolean.parseBoolean gives true only for "true" in any
									// letter case, false for anything else.
									productInfo.setPrice(new Double(productobject.getString("price")));
									productInfo.setImage(productobject.getString("image"));
									productInfo.setBrandname(productobject.getString("brandname"));
									productInfo.setProname(productobject.getString("proname"));
									productInfo.setProquantity(Integer.parseInt(productobject.getString("proquantity")));
									productInfo.setProductsn(productobject.getString("productsn"));
									productInfo.setPreferentialScale(productobject.getString("preferentialScale"));
									productInfo.setChecked(Boolean.parseBoolean(productobject.getString("checked")));
									productInfo.setDiscount(productobject.getString("discount"));
									
									productInfo.setI(productobject.getString("i"));
									if (!productInfo.getChecked())
										groupInfo.setChoosed(false);
										
										products.add(productInfo);
									}
										// Keyed by warehouseid, so if two warehouses carry the
										// same id the later list replaces the earlier one.
										children.put(warehouseid, products);
								}
						      }
							// The check-all box is on only when every group is chosen; an empty
							// cart gives true, because isAllCheck finds no unchosen group.
							cb_check_all.setChecked(isAllCheck());
							initEvents();
							}else{
								String err=json.getString("message").trim();
								Toast.makeText(CarActivity.this,err+"", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	/**
	 * Binds the rebuilt lists to a new adapter, registers this activity for its check, count and
	 * delete callbacks, and expands every group so items show without a tap.
	 */
	private void initEvents() {
		// With no groups, the empty-cart layout replaces the cart layout.
		if (groups.size() == 0) {
			System.out.println("groups.size()="+groups.size());
			
			footerview.setVisibility(View.GONE);
			setContentView(R.layout.car_notview);
		}
		cartAdapter = new ShopcartExpandableListViewAdapter(groups, children, this);
		cartAdapter.setCheckInterface(this);
		cartAdapter.setModifyCountInterface(this);
		cartAdapter.setDeleteInterface(this);
		exListView.addFooterView(footerview);
		exListView.setAdapter(cartAdapter);
		for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
			exListView.expandGroup(i);
		}
		cb_check_all.setOnClickListener(this);
	}
   /**
    * Both receivers reload the stored account and redraw, so a logout (empty username) swaps to
    * the login prompt and a login swaps to the cart and fetches it.
    */
   BroadcastReceiver logoutReceiver =new BroadcastReceiver() {
	
	   @Override
		public void onReceive(Context context, Intent intent) {
		   preferences();
		   showViewForLoginState();
		}
	};
   BroadcastReceiver loginReceiver =new BroadcastReceiver() {
	   
	   @Override
	   public void onReceive(Context context, Intent intent) {
		   preferences();
		   showViewForLoginState();
	   }
   };

   /**
    * An empty username selects the login-prompt layout; any other value selects the cart layout,
    * looks up its views again and fetches the cart. View lookups must follow setContentView, since
    * each layout inflates its own views.
    */
   private void showViewForLoginState(){
	
	   if(username.equals("")){
		   setContentView(R.layout.car_not_loginview);
		   initLoginPromptView();
	   }else if(!username.equals("")){
		   setContentView(R.layout.activity_car);
		   initCartView();
		   carPost();
	   }
   }


	/**
	 * 增加
	 */
	@Override
	public void doIncrease(final int groupPosition, final int childPosition,
			View showCountView, boolean isChecked) {
		// Sends the item's quantity plus one to the edit endpoint. The local count changes only
		// after a success reply, so a count of 3 stays 3 on screen until the server accepts 4.
		final ProductInfo product = (ProductInfo) cartAdapter.getChild(groupPosition,
				childPosition);
		final int currentCount = product.getProquantity();
		final int newCount = (currentCount + 1);
		
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id",product.getId());
			params.addBodyParameter("quantity", newCount+"");
			System.out.println("看数量增加quantity===="+newCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!Edit.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				complete();
				System.out.println("增加商品===="+responseInfo.result);
				try {
					JSONObject json =new JSONObject(responseInfo.result);
					// On success both the new count and the server's recomputed total are applied;
					// an error reply leaves the shown count as it was.
					if(json.getString("status").equals("success")){
						
						String newTotal=json.getJSONObject("message").getString("totalPrice");
						product.setProquantity(newCount);
						cartAdapter.notifyDataSetChanged();
						tv_total_price.setText("￥" + newTotal +"元");
					}else{
						String err=json.getString("message");
						Toast.makeText(CarActivity.this, err+"", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断减少数量
	 */
	@Override
	public void doDecrease(final int groupPosition, final int childPosition,
			View showCountView, boolean isChecked) {
		// Works like doIncrease, with the quantity minus one.
		final ProductInfo product = (ProductInfo) cartAdapter.getChild(groupPosition,
				childPosition);
		final int currentCount = product.getProquantity();
		
		// The quantity is never lowered below 1 here: at 1 the tap is ignored and no request is
		// sent; removing an item goes through deletecar.
		if (currentCount == 1){
			return;// 直接返回
		}
		final int newCount = (currentCount - 1);
		
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id",product.getId());
			params.addBodyParameter("quantity", newCount+"");
			System.out.println("看数量减少quantity===="+newCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!Edit.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				complete();
				System.out.println("减少商品-===="+responseInfo.result);
				try {
					JSONObject json =new JSONObject(responseInfo.result);
					if(json.getString("status").equals("success")){
						String newTotal=json.getJSONObject("message").getString("totalPrice");
						System.out.println("totalPrice==="+totalPrice);
						tv_total_price.setText("￥" + newTotal +"元");
						product.setProquantity(newCount);
						cartAdapter.notifyDataSetChanged();
					}else{
						String err=json.getString("message");
						Toast.makeText(CarActivity.this, err+"", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * 选择店铺
	 */
	@Override
	public void checkGroup(int groupPosition, boolean isChecked) {
		// Applies the group's new state to each item whose state differs, posting one check
		// request per changed item. For example, checking a group whose items are true, false,
		// false sends two requests.
		GroupInfo group = groups.get(groupPosition);
		List<ProductInfo> childs = children.get(group.getWarehouseid());
		for (int i = 0; i < childs.size(); i++) {
			if(childs.get(i).getChecked()!=isChecked){
			// The check endpoint receives only the item id, not the new state.
			updateCheckbox(childs.get(i).getId());
			childs.get(i).setChecked(isChecked);
			}
		}
		if (isAllCheck())
			cb_check_all.setChecked(true);
		else
			cb_check_all.setChecked(false);
		cartAdapter.notifyDataSetChanged();
	}

	/**
	 * 反选商品
	 */
	@Override
	public void checkChild(int groupPosition, int childPosition,
			boolean isChecked) {
		boolean allChildSameState = true;// 判断改组下面的所有子元素是否是同一种状态
		
		GroupInfo group = groups.get(groupPosition);
		List<ProductInfo> childs = children.get(group.getWarehouseid());
		childs.get(childPosition).setChecked(isChecked);
		
		// Posts the toggle for this item; a newly checked item also gets an edit request with its
		// current quantity, and that reply updates the total label again.
		updateCheckbox(childs.get(childPosition).getId());
		
		if(childs.get(childPosition).getChecked()) {
			setMerchandise(childs.get(childPosition).getId(),childs.get(childPosition).getProquantity()+""); 
		}
		
		// The scan stops at the first item whose state differs from the new one; for example,
		// unchecking one of three checked items finds a difference and leaves the group unchosen.
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).getChecked() != isChecked) {
				allChildSameState = false;
				break;
			}
		}
		if (allChildSameState)
			group.setChoosed(isChecked);// 如果所有子元素状态相同，那么对应的组元素被设为这种统一状态
		else
			group.setChoosed(false);
		if (isAllCheck())
			cb_check_all.setChecked(true);// 全选
		else
			cb_check_all.setChecked(false);// 反选
		cartAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Posts an item's current quantity to the edit endpoint; only the total label is updated from
	 * the reply, and item data is not touched.
	 */
	private void setMerchandise(String id,String quantity) {
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id",id);
			params.addBodyParameter("quantity",quantity+"");
			System.out.println("看数量增加quantity===="+quantity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!Edit.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				complete();
				System.out.println("增加商品===="+responseInfo.result);
				try {
					JSONObject json =new JSONObject(responseInfo.result);
					if(json.getString("status").equals("success")){
						
						String newTotal=json.getJSONObject("message").getString("totalPrice");
						tv_total_price.setText("￥" + newTotal +"元");
					}else{
						String err=json.getString("message");
						Toast.makeText(CarActivity.this, err+"", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
	}

	/**
	 * 判断是否全选
	 * 
	 * @return
	 */
	private boolean isAllCheck() {
		// Looks at group flags only, not items, so it depends on every path keeping each group's
		// choosed flag in step with its items.
		for (GroupInfo group : groups) {
			if (!group.isChoosed())
				return false;
		}
		return true;
	}

	/**
	 * 全选和反选
	 */
	private void doCheckAll() {
		// Sets every group and item locally to the check-all box's state first, then posts one
		// checkall request carrying that state as "true" or "false".
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).setChoosed(cb_check_all.isChecked());
			GroupInfo group = groups.get(i);
			List<ProductInfo> childs = children.get(group.getWarehouseid());
			for (int j = 0; j < childs.size(); j++) {
				childs.get(j).setChecked(cb_check_all.isChecked());
			}
		}
		
		cartAdapter.notifyDataSetChanged();
		httpCheckAll(cb_check_all.isChecked()+"");
	}
	/**
	 * Posts a check request with only the item id, then shows the total the server returns.
	 */
	private void updateCheckbox(String cartItemId){
		
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id", cartItemId);
			System.out.println("子选框状态改变id=="+cartItemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!Check.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				complete();
				System.out.println("选中状态改变===="+responseInfo.result);
				try {
					JSONObject json =new JSONObject(responseInfo.result);
					if(json.getString("status").equals("success")){
						String newTotal=json.getJSONObject("message").getString("totalPrice");
						System.out.println("totalPrice==888="+newTotal);
						tv_total_price.setText("￥" + newTotal +"元");
						System.out.println("子选框状态改变总价=="+newTotal);
					}else{
						String err=json.getString("message");
						Toast.makeText(CarActivity.this, ""+err, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Takes message.totalPrice from any reply; a reply without that field ends in the
	 * JSONException catch, and the label keeps its old value.
	 */
	private void httpCheckAll(String checked){
		HttpUtils httpUtils =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("checked",checked);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!checkall.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						complete();
						try {
							JSONObject json =new JSONObject(responseInfo.result);
							System.out.println(""+json);
							String newTotal=json.getJSONObject("message").getString("totalPrice");
							System.out.println("totalPric"+newTotal);
							tv_total_price.setText("￥" + newTotal +"元");
							} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	

	/**
	 * The adapter's delete callback only resolves the item id and asks for confirmation; the
	 * delete request runs from the dialog's positive button.
	 */
	@Override
	public void deletecar(final int groupPosition,final int childPosition) {
		final ProductInfo product = (ProductInfo) cartAdapter.getChild(groupPosition,
				childPosition);
		alertDeleteShopCar(product.getId(),groupPosition,childPosition);
	}
	private void alertDeleteShopCar(final String id,final int groupPosition,final int childPosition){
		CustomDialog.Builder builder =new CustomDialog.Builder(this);
		builder.setMessage("你要丢弃此宝贝吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteShopCarMerchandise(id,groupPosition,childPosition);
				System.out.println("购物车id=="+id);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Deletes by id, sent as the "ids" parameter. On success it removes the item at childPosition
	 * from its warehouse list, using the positions captured when the dialog opened.
	 */
	private void deleteShopCarMerchandise(String ids,final int groupPosition,final int childPosition){
		HttpUtils http =new HttpUtils();
		RequestParams params =new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			System.out.println("购物车id是============"+ids);
			params.addBodyParameter("ids",ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/cart_item!Delete.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				complete();
				System.out.println("删除购物车===="+responseInfo.result);
				try {
					JSONObject json =new JSONObject(responseInfo.result);
					String status=json.getString("status");
					if(status.equals("success")){
						String newTotal=json.getJSONObject("message").getString("totalPrice");
						List<ProductInfo> products=children.get(groups.get(groupPosition).getWarehouseid());
						products.remove(childPosition);
						// When the last item of a warehouse goes, the whole cart is cleared and
						// refetched through init, rather than dropping just that group.
						if(products.size()==0){
							groups.clear();
							children.clear();
							init();
						}
						cartAdapter.notifyDataSetChanged();
						tv_total_price.setText(newTotal+"");
					}else{
					   Toast.makeText(CarActivity.this, status+"", Toast.LENGTH_LONG).show();
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Clears both lists and reruns init, so the cart is reloaded from the server.
	 */
	protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("刷新购物车========================");
			groups.clear();
			children.clear();
			init();
		}
	};
	
	@Override
    public void onResume() {
        super.onResume();
        System.out.println("方法调用了");
    }
	/**
	 * Unregisters exactly the three receivers registered in onCreate; because init never registers
	 * them, each is unregistered once.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
		unregisterReceiver(loginReceiver);
		unregisterReceiver(refreshReceiver);
	}
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long lastKeyTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Press back twice to exit. A press more than 3000 ms after the last hint shows the hint
		// again and is consumed; a press within 3000 ms closes all activities through AppManager.
		// For example, presses at 10000 and 12000 exit, while presses at 10000 and 14000 only show
		// the hint twice.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			long onKeyTime = System.currentTimeMillis();
			if(onKeyTime - lastKeyTime > 3000) {
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
				lastKeyTime = onKeyTime;
				return true;
			}
			AppManager.getAppManager().finishAllActivitys();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Reuses the current dialog if there is one, otherwise creates it; a touch outside the dialog
	 * cannot dismiss it.
	 */
	private void loading(){
		if(progressDialog==null){
			progressDialog =LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * Dismisses the dialog and drops it, so the next loading call builds a new one; with no dialog
	 * this does nothing.
	 */
	private void complete(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog =null;
		}
	}
}
