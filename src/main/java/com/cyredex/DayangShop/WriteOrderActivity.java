/*
 * Runs the order-writing screen: it loads the user's pending goods from the server as stores, then
 * warehouses, then products and delivery options, and shows them in an expandable list with an
 * address header and a message footer. Credentials from shared preferences are read first, because
 * every request sends the username and a token built from them. The first load fills
 * warehouseList, merchandiseInfoMap and deliveryMap, and the adapter reads these same collections,
 * so later edits show after the adapter is notified. Picking a delivery option or a new address
 * updates each warehouse's delivery price and id and recomputes the total. Saving posts those ids
 * and opens the confirmation screen.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.OrderExpandableListViewAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Orderconfirm;
import com.elriza.entity.ShopInfo;
import com.elriza.entity.Url;
import com.elriza.entity.Warehouse;
import com.elriza.tab.DeliveryInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单

public class WriteOrderActivity extends Activity implements OrderExpandableListViewAdapter.RadioGroupDeliveryInterface,
		View.OnClickListener {

	/**
	 * Read once in preferences(); every request sends username and a token encrypted from username
	 * plus the MD5 of pwd, so both must be set before any request starts.
	 */
	private String username;
	private String pwd;
	private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();// 店铺
	/**
	 * Flat list of warehouses from all stores, in response order; the adapter's group position is
	 * an index into this list, and totalOrder and savePay walk it.
	 */
	private List<Warehouse> warehouseList = new ArrayList<Warehouse>();// 仓库
	private Map<String, List<Warehouse>> warehouseMap = new HashMap<String, List<Warehouse>>();// 存放仓库Map键值对
	/**
	 * Products keyed by warehouse id; a later warehouse with the same id replaces the earlier
	 * entry.
	 */
	private Map<String, List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();
	private ExpandableListView order_ListView;
	private TextView order_address_details, order_address_name, order_address_mobile;//地址详细信息，名字，电话
	private TextView order_totalPrice;// 合计
	private OrderExpandableListViewAdapter orderAdapter;
	private Button save_pay;
	/**
	 * Delivery options keyed by warehouse id; in each list at most one entry is marked chosen, and
	 * on load that is the first.
	 */
	private Map<String, List<DeliveryInfo>> deliveryMap = new HashMap<String, List<DeliveryInfo>>(); // 配送名字-价格
	private View headerview, footerview;
	/**
	 * All start as "" so the header and the save check work before any address is known; onClick
	 * treats an empty idAddress as no address chosen.
	 */
	private String idAddress = "", name = "", mobile = "", address = "", areaName = "", areaPath = "";
	private EditText message_a;//给卖家留言
	private LinearLayout addressHeader, lin_writeorder_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// preferences() must run before orderHttp(), because the request reads username and pwd.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_order);
		preferences();
		initView();
		// The list is not built here; initEvents runs only after the order data arrives.
		orderHttp();
	}

	private void initView() {
		order_ListView = (ExpandableListView) findViewById(R.id.order_ListView);
		// Header and footer are inflated without a parent, because the list later adds them as its
		// own header and footer rows.
		headerview = getLayoutInflater().inflate(R.layout.item_writeorder_headerview, null);
		order_address_name = (TextView) headerview.findViewById(R.id.order_address_namee);//收件人名字
		order_address_mobile = (TextView) headerview.findViewById(R.id.order_address_mobilee);//联系方式
		order_address_details = (TextView) headerview.findViewById(R.id.order_address_detailss);//地址详细信息

		footerview = getLayoutInflater().inflate(R.layout.item_writeorder_footview, null);
		// The pay button and the total view are looked up on the activity layout, not on the
		// footer, so they stay fixed outside the scrolling list.
		save_pay = (Button) findViewById(R.id.writesave_payyyyyyy);
		save_pay.setOnClickListener(this);
		message_a = (EditText) footerview.findViewById(R.id.message_a);
		order_totalPrice = (TextView) findViewById(R.id.write_totalpricerrrr);
		addressHeader = (LinearLayout) headerview.findViewById(R.id.headdddd);
		addressHeader.setOnClickListener(this);
		lin_writeorder_back = (LinearLayout) findViewById(R.id.lin_writeorder_back);
		lin_writeorder_back.setOnClickListener(this);

	}

	private void preferences() {
		MySharedPreferences msp = new MySharedPreferences(WriteOrderActivity.this);
		username = msp.getUser().getUser();
		pwd = msp.getUser().getPwd();
	}

	/**
	 * Called from the success callback of orderHttp, after warehouseList and both maps are filled;
	 * the adapter keeps references to these collections instead of copies of their contents.
	 */
	private void initEvents() {
		orderAdapter = new OrderExpandableListViewAdapter(warehouseList, merchandiseInfoMap, deliveryMap, this);
		orderAdapter.setRadioGroupDeliveryInterface(this);
		// Header and footer are added before setAdapter, which older platform versions require for
		// list headers.
		order_ListView.addHeaderView(headerview);
		order_ListView.addFooterView(footerview);
		order_ListView.setAdapter(orderAdapter);
		initHeader();
		// The starting total uses the first delivery option of each warehouse, which orderHttp has
		// already stored on the warehouses.
		totalOrder();
		// Every group is expanded at once so all products and delivery choices show without
		// tapping.
		for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
			order_ListView.expandGroup(i);
			System.out.println("进33333");
		}

		order_ListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so a tap can never collapse a group.
				return true;
			}
		});
	}

	private void initHeader() {
		// With no saved address, name is still "", and the name line shows a prompt to choose one.
		if (name.equals("")) {
			order_address_name.setText("请选择收货地址");
		} else {
			order_address_name.setText(name + "");
		}
		order_address_mobile.setText(mobile + "");
		order_address_details.setText(areaName + "  " + address);
	}

	/**
	 * Used after an address is picked; the new address can change shipping fees, so delivery
	 * options are fetched again.
	 */
	private void initHeaderUpdated() {
		order_address_name.setText(name + "");
		order_address_mobile.setText(mobile + "");
		order_address_details.setText(areaName + "  " + address);
		updatedPostDelivery();
	}

	private void updatedPostDelivery() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			// The fee is asked for the typed address text and its id; the trimmed address goes as
			// areaadress.
			params.addBodyParameter("areaadress", address.trim());
			params.addBodyParameter("id", idAddress);
			System.out.println("用户名==" + username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!ajaxDeliveryfee.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(WriteOrderActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("改变地址改变运费====" + arg0.result);
						complete();
						try {
							JSONObject json = new JSONObject(arg0.result);
							String status = json.getString("status");
							// On any status but success the old delivery options and prices are
							// kept, with no message to the user.
							if (status.equals("success")) {
								// Each warehouse's current list is emptied in place first, so a
								// warehouse missing from the reply ends with no options instead of
								// the old ones.
								for (int p = 0; p < warehouseList.size(); p++) {
									deliveryMap.get(warehouseList.get(p).getIdWarehouse()).clear();
								}

								JSONArray storeArray = json.getJSONArray("message");
								for (int i = 0; i < storeArray.length(); i++) {
									JSONObject object = storeArray.getJSONObject(i);

									JSONArray wareArray = object.getJSONArray("warehouseList");
									for (int j = 0; j < wareArray.length(); j++) {
										JSONObject warehouseObject = wareArray.getJSONObject(j);
										String wareid = warehouseObject.getString("id");
										System.out.println("仓库id" + wareid);
										List<DeliveryInfo> deliveries = new ArrayList<DeliveryInfo>();
										JSONArray deliveryjsonArray = warehouseObject.getJSONArray("deliveryList");
										for (int k = 0; k < deliveryjsonArray.length(); k++) {
											DeliveryInfo delivery = new DeliveryInfo();
											JSONObject deliveryJsonObject = deliveryjsonArray.getJSONObject(k);
											String deliveryId = deliveryJsonObject.getString("id");
											String deliveryPrice = deliveryJsonObject.getString("price");
											String deliveryName = deliveryJsonObject.getString("name");
											delivery.setDeliveryId(deliveryId);
											delivery.setDeliveryName(deliveryName);
											delivery.setDeliveryPrice(deliveryPrice);
											if (k == 0) {
												delivery.setDeliveryChoose(true);
											} else {
												delivery.setDeliveryChoose(false);
											}
											deliveries.add(delivery);
										}
										// The reply's list replaces the emptied one; the adapter
										// sees it because it reads through the same map.
										deliveryMap.put(wareid, deliveries);
									}
								}
								// 新地址的运费：各仓库回到第一个配送方式（没有可选的快递时不计运费）
								for (int y = 0; y < warehouseList.size(); y++) {
									List<DeliveryInfo> deliveries = deliveryMap.get(warehouseList.get(y).getIdWarehouse());
									// Selection goes back to the first option; with an empty list
									// the fee is "0" and the id "", so the total still parses.
									// Example: options priced "10" and "15" give a fee of 10.
									warehouseList.get(y).setDeliveryPriceWarehouse(deliveries.isEmpty() ? "0" : deliveries.get(0).getDeliveryPrice());
									warehouseList.get(y).setDeliveryIdWarehouse(deliveries.isEmpty() ? "" : deliveries.get(0).getDeliveryId());
								}
								// The total is recomputed before the list is redrawn, so the new
								// fees and the selection marks appear together.
								totalOrder();
								orderAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void orderHttp() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!info.action", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(WriteOrderActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("订单页面" + arg0.result);
				complete();
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.getString("status");
					if (status.equals("success")) {
						JSONObject jsonObject = json.getJSONObject("message");
						// --解析地址--
						String addressJson = jsonObject.getJSONObject("address").toString().trim();
						System.out.println(addressJson + "");
						if (!addressJson.equals("{}")) {
							JSONObject jsonAddress = jsonObject.getJSONObject("address");
							idAddress = jsonAddress.getString("id") + "";
							name = jsonAddress.getString("name") + "";
							mobile = jsonAddress.getString("mobile") + "";
							address = jsonAddress.getString("address") + "";
							areaName = jsonAddress.getString("areaName") + "";
							System.out.println("解析的地址===" + idAddress + address + mobile + address);
						}

						// --解析地址结束--
						jsonObject.getString("best");
						// --解析店铺商品--
						JSONArray jsonArrayStoreproduct = jsonObject.getJSONArray("storeproduct");
						for (int i = 0; i < jsonArrayStoreproduct.length(); i++) {
							ShopInfo shopInfo = new ShopInfo();
							JSONObject jsonObjectStore = jsonArrayStoreproduct.getJSONObject(i);
							String nameStore = jsonObjectStore.getString("name") + "";
							String idStore = jsonObjectStore.getString("id") + "";
							System.out.println("店铺名解析====" + nameStore);
							shopInfo.setName(nameStore + "");
							shopInfo.setStoresId(idStore);
							shopInfoList.add(shopInfo);

							// Collects this store's warehouses for warehouseMap, while each
							// warehouse also goes into the flat warehouseList further down.
							List<Warehouse> storeWarehouses = new ArrayList<Warehouse>();
							JSONArray jsonArrayWarehouse = jsonObjectStore.getJSONArray("warehouse");
							for (int j = 0; j < jsonArrayWarehouse.length(); j++) {
								Warehouse warehouse = new Warehouse();
								JSONObject warehouseObject = jsonArrayWarehouse.getJSONObject(j);
								String idWarehouse = warehouseObject.getString("id");
								String waretariffWarehouse = warehouseObject.getString("waretariff");
								String nameWarehouse = warehouseObject.getString("name");
								String warepriceWarehouse = warehouseObject.getString("wareprice");
								String typeWarehouse = warehouseObject.getString("type");
								warehouse.setWaretariffWarehouse(waretariffWarehouse);
								warehouse.setNameStoreWarehouse(nameStore + "");
								warehouse.setIdStoreWarehouse(idStore + "");
								warehouse.setIdWarehouse(idWarehouse);
								warehouse.setNameWarehouse(nameWarehouse);
								warehouse.setPriceWarehouse(warepriceWarehouse);
								warehouse.setTypeWarehouse(typeWarehouse);
								System.out.println("仓库解析====" + idWarehouse + waretariffWarehouse);
								storeWarehouses.add(warehouse);

								// The products and delivery options of a warehouse are stored in
								// the maps under its id, which is how the adapter finds a group's
								// children.
								List<MerchandiseInfo> warehouseProducts = new ArrayList<MerchandiseInfo>();
								JSONArray productjsonArray = warehouseObject.getJSONArray("productList");
								for (int k = 0; k < productjsonArray.length(); k++) {
									MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
									JSONObject productJsonObject = productjsonArray.getJSONObject(k);
									String idProduct = productJsonObject.getString("id");
									String priceProduct = productJsonObject.getString("price");
									String nameProduct = productJsonObject.getString("name");
									String imageProduct = productJsonObject.getString("image");
									String numberProduct = productJsonObject.getString("number");
									System.out.println("商品解析====" + idProduct + priceProduct + nameProduct);
									merchandiseInfo.setIdMerchandise(idProduct);
									merchandiseInfo.setNameMerchandise(nameProduct);
									merchandiseInfo.setImageMerchandise(imageProduct);
									merchandiseInfo.setPriceMerchandise(priceProduct);
									merchandiseInfo.setNumberMerchandise(numberProduct);
									warehouseProducts.add(merchandiseInfo);

								}
								merchandiseInfoMap.put(idWarehouse, warehouseProducts);

								List<DeliveryInfo> deliveries = new ArrayList<DeliveryInfo>();
								JSONArray deliveryjsonArray = warehouseObject.getJSONArray("deliveryList");
								for (int k = 0; k < deliveryjsonArray.length(); k++) {
									DeliveryInfo delivery = new DeliveryInfo();
									JSONObject deliveryJsonObject = deliveryjsonArray.getJSONObject(k);
									String deliveryId = deliveryJsonObject.getString("id");
									String deliveryPrice = deliveryJsonObject.getString("price");
									String deliveryName = deliveryJsonObject.getString("name");
									delivery.setDeliveryId(deliveryId);
									delivery.setDeliveryName(deliveryName);
									delivery.setDeliveryPrice(deliveryPrice);
									// The first option of each warehouse starts out as the chosen
									// one; the loop below sets the fee from the same entry.
									if (k == 0) {
										delivery.setDeliveryChoose(true);
									} else {
										delivery.setDeliveryChoose(false);
									}
									deliveries.add(delivery);
								}
								deliveryMap.put(idWarehouse, deliveries);
								// The warehouse is added to warehouseList only after its map
								// entries exist, so every group index has products and deliveries.
								warehouseList.add(warehouse);
							}
							warehouseMap.put(shopInfoList.get(i).getStoresId() + "", storeWarehouses);
						}
						// Sets each warehouse's starting fee and delivery id from its first
						// option. Example: options priced "8" and "12" store "8"; with no options
						// the fee is "0" and the id "".
						for (int y = 0; y < warehouseList.size(); y++) {
							List<DeliveryInfo> deliveries = deliveryMap.get(warehouseList.get(y).getIdWarehouse());
							warehouseList.get(y).setDeliveryPriceWarehouse("0");// 没有可选的快递时不计运费
							warehouseList.get(y).setDeliveryIdWarehouse("");
							for (int w = 0; w < deliveries.size(); w++) {
								if (w == 0) {
									String price = deliveries.get(w).getDeliveryPrice();
									warehouseList.get(y).setDeliveryPriceWarehouse(price + "");
									String deliveryId = deliveries.get(w).getDeliveryId();
									warehouseList.get(y).setDeliveryIdWarehouse(deliveryId);
								}
							}
						}
						initEvents();
					} else {
						// On a failed status the reply's message is shown and the list is never
						// built.
						String errorMessage = json.getString("message");
						Toast.makeText(WriteOrderActivity.this, errorMessage + "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void radioGroupDelivery(int groupPosition, int childPosition, String deliveryId, int deliveryPosition) {
		System.out.println("111111111");
		List<DeliveryInfo> deliveries = deliveryMap.get(warehouseList.get(groupPosition).getIdWarehouse());
		String deliveryPrice = deliveries.get(deliveryPosition).getDeliveryPrice();
		String chosenDeliveryId = deliveries.get(deliveryPosition).getDeliveryId();
		System.out.println("2222222");
		warehouseList.get(groupPosition).setDeliveryPriceWarehouse(deliveryPrice + "");
		warehouseList.get(groupPosition).setDeliveryIdWarehouse(chosenDeliveryId + "");
		System.out.println("333333333");
		// Marks only the option at deliveryPosition as chosen and clears the rest, so each
		// warehouse keeps a single selection.
		for (int h = 0; h < deliveries.size(); h++) {
			System.out.println("4444444");

			if (h == deliveryPosition) {
				System.out.println("deliveryPosition==" + deliveryPosition + "h===" + h);
				deliveryMap.get(warehouseList.get(groupPosition).getIdWarehouse()).get(deliveryPosition)
						.setDeliveryChoose(true);
				System.out.println("55555");
			} else {
				System.out.println("deliveryPosition==" + deliveryPosition + "h===" + h);
				System.out.println("666666");
				deliveryMap.get(warehouseList.get(groupPosition).getIdWarehouse()).get(h).setDeliveryChoose(false);
			}
			System.out.println("777777");
		}
		totalOrder();// 改变配送计算总价

	}

	// 计算总价
	private void totalOrder() {
		BigDecimal total = new BigDecimal(Double.toString(0.0));
		for (int z = 0; z < warehouseList.size(); z++) {
			System.out.println("999999");
			// Both values are kept as strings; a text that does not parse as a number throws
			// NumberFormatException, so fees default to "0" instead of "".
			Double delivery = Double.parseDouble(warehouseList.get(z).getDeliveryPriceWarehouse().trim());
			Double wareprice = Double.parseDouble(warehouseList.get(z).getPriceWarehouse().trim());
			// Going through Double.toString into BigDecimal adds the decimal text, not the binary
			// double, to avoid float drift. Example: a warehouse at 12.5 with fee 8 gives 20.5,
			// plus another at 10.0 with fee 0, total 30.5.
			BigDecimal deliveryDecimal = new BigDecimal(Double.toString(delivery.doubleValue()));
			BigDecimal wareDecimal = new BigDecimal(Double.toString(wareprice.doubleValue()));
			BigDecimal warehouseTotal = deliveryDecimal.add(wareDecimal);
			total = total.add(warehouseTotal);
		}
		System.out.println("aaaaaaaaaaaaa");
		System.out.println("bbbbbbbbbbbbb");
		// Shown through doubleValue, so a whole sum appears with one decimal, such as 30.0.
		order_totalPrice.setText(" ￥ " + total.doubleValue() + " 元");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lin_writeorder_back:
			finish();
			break;
		case R.id.writesave_payyyyyyy:// 生成订单
			// The null check covers an address picker that returned no id in its bundle.
			if (idAddress == null || idAddress.equals("")) {
				Toast.makeText(WriteOrderActivity.this, "请选择收货地址", Toast.LENGTH_LONG).show();
			} else {
				savePay();
			}
			break;
		case R.id.headdddd:// 选择地址
			Intent addressIntent = new Intent(WriteOrderActivity.this, AddressSelectActivity.class);
			// 1003 is the request code that onActivityResult checks for the picker's result.
			startActivityForResult(addressIntent, 1003);// 放回数据
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply to request 1003 with result 1008 carries an address; any other result
		// leaves the current address.
		if (requestCode == 1003 && resultCode == 1008) {
			Bundle bundlee = data.getBundleExtra("bundlee");
			idAddress = bundlee.getString("aid");
			areaName = bundlee.getString("aareaName");
			address = bundlee.getString("aaddress");
			name = bundlee.getString("aname");
			mobile = bundlee.getString("amobile");
			areaPath = bundlee.getString("areaPath");
			// Redraws the header and fetches the delivery fees for the new address.
			initHeaderUpdated();
		}

	}

	/**
	 * 存配送信息
	 */
	private void savePay() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		loading();
		try {
			// One pair of fields per warehouse, keyed by trimmed store id then warehouse id, with
			// nothing in between. Example: store "5" and warehouse "12" send
			// storesDeliveryType['512'] with the chosen delivery id.
			for (int i = 0; i < warehouseList.size(); i++) {
				params.addBodyParameter("storesDeliveryType['" + warehouseList.get(i).getIdStoreWarehouse().trim()
						+ warehouseList.get(i).getIdWarehouse().trim() + "']",
						warehouseList.get(i).getDeliveryIdWarehouse());
				// Same key as above with an empty value for every warehouse.
				params.addBodyParameter(
						"storesCards['" + warehouseList.get(i).getIdStoreWarehouse().trim()
								+ warehouseList.get(i).getIdWarehouse().trim() + "']",
						"");

			}
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("receiverid", idAddress);
			// The seller message is taken from the footer text as typed, and may be empty.
			params.addBodyParameter("memo", message_a.getText() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!save.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(WriteOrderActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("保存订单====" + arg0.result);
				complete();
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.getString("status");
					if (status.equals("success")) {
						Intent intentrefresh = new Intent();
						// Broadcast through the application context, so a listener for RefreshCar
						// can reload cart data after the order is placed.
						intentrefresh.setAction("RefreshCar");
						getApplication().sendBroadcast(intentrefresh);

						Toast.makeText(WriteOrderActivity.this, "保存订单成功", Toast.LENGTH_LONG).show();
						// The reply holds one entry per created order; each is copied into an
						// Orderconfirm for the confirmation screen.
						JSONArray array = json.getJSONArray("message");
						List<Orderconfirm> orderList = new ArrayList<Orderconfirm>();
						for (int j = 0; j < array.length(); j++) {
							JSONObject jsonObject = array.getJSONObject(j);
							Orderconfirm orderconfirm = new Orderconfirm();
							orderconfirm.setOrdersn(jsonObject.getString("ordersn") + "");
							orderconfirm.setOrderid(jsonObject.getString("orderid"));
							orderconfirm.setWarehousename(jsonObject.getString("warehousename"));
							orderconfirm.setStorename(jsonObject.getString("storename"));
							orderconfirm.setOrdertotal(jsonObject.getString("ordertotal"));
							orderconfirm.setPaymentConfig(jsonObject.getString("paymentConfig"));
							orderconfirm.setDelicerytypename(jsonObject.getString("delicerytypename"));
							orderList.add(orderconfirm);
						}

						Intent confirmIntent = new Intent(WriteOrderActivity.this, OrderConfirmActivity.class);
						// The list goes as a Serializable extra; an ArrayList of Orderconfirm can
						// only be put this way if Orderconfirm is serializable.
						confirmIntent.putExtra("keyorderconfirm", (Serializable) orderList);
						startActivity(confirmIntent);

						// Closing this screen after the order is placed takes it off the back
						// stack.
						finish();
					} else {
						String err = json.getString("message");
						Toast.makeText(WriteOrderActivity.this, err + "", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * One dialog shared by all requests; it is created lazily and set back to null when dismissed.
	 */
	private LoadingDialog progressDialog = null;

	/**
	 * If a dialog is already showing, the same one is shown again instead of a second one being
	 * created.
	 */
	private void loading() {
		if (progressDialog == null)
			progressDialog = LoadingDialog.createDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Each request callback calls this on success and on failure, so the dialog closes either way;
	 * the next loading() builds a new one.
	 */
	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the write_order menu resource to the options menu; returning true lets the menu be
		// shown.
		getMenuInflater().inflate(R.menu.write_order, menu);
		return true;
	}

}
