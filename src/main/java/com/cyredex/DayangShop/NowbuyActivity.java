/*
 * Shows a one-product buy-now order screen, loads its data from the server and submits the order.
 * onCreate reads the stored credentials and the product id and quantity from the launching intent,
 * then postNowbuy fetches the default address, the store, the first warehouse, the first product
 * and that warehouse's carriers. showData and deliverySpinner put these on screen and compute the
 * total. Picking an address in AddressSelectActivity comes back through onActivityResult, which
 * refetches the carriers for that address. savePay posts the order from the fields these steps
 * filled and passes the created orders to OrderConfirmActivity.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.OrderDeliveryAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Orderconfirm;
import com.elriza.entity.Url;
import com.elriza.tab.DeliveryInfo;
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.BitmapUtils;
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

//立即购买页面
public class NowbuyActivity extends Activity implements View.OnClickListener {

    private BitmapUtils bitmapUtils;
    private Spinner nowbuy_deliveryList_spinner;
    private OrderDeliveryAdapter deliveryAdapter;//原快递
    private TextView nowbuy_address_name;// 原地址省市县名字
    private TextView nowbuy_address_mobile;// 原地址mobile
    private TextView nowbuy_address_details;//原地址详细
    private String deliveryPriceWarehouse = "";// 原保存选择的快递商
    /**
     * Keeps "" when the server sends no default address and the user picks none; savePay sends it
     * as receiverid either way.
     */
    private String addressId = "";//原保存的地址id
    private String addressAreaName = "";//原保存的地址ddd
    private String address = "";//原地址保存
    private String receiverName = "";//原地址保存
    private String receiverMobile = "";//原地址保存
    private ImageView nowbuy_product_pic;//商品图片
    private TextView nowbuy_product_name;//商品名字
    private TextView nowbuy_product_price;//商品单价
    private TextView nowbuy_product_number;//商品数量
    private EditText nowbuy_message; //给商家留言
    private TextView nowbuy_totalprice;//商品运费+货款总价
    private LinearLayout back_nowbuy;//返回
    private TextView nowbuy_store_name;//商家名称
    private TextView nowbuy_warehouse_name;//仓库名称
    private TextView nowbuy_warehouse_isbaoshui;//该仓库该商品是保税
    private TextView nowbuy_warehouse_iszhiyou;//该仓库该商品是直邮
    private TextView nowbuy_waretariff;//商品税率
    private TextView nowbuy_taxtotal_info;//综合税+运费
    private RelativeLayout nowbuy_taxinfo_ishide;//是否显示综合税
    private TextView nowbuy_tax_info;//综合税条目
    private TextView nowbuy_waretariff_prompting;//无税直邮提示
    private Button nowsave_pay;//保存付款
    private LinearLayout nowbuy_linear_add;//跳转地址
    /**
     * Holds at most one entry, keyed by warehouseid, and deliverySpinner reads it. postNowbuy
     * fills it and updatedPostDelivery clears and refills it.
     */
    private Map<String, List<DeliveryInfo>> deliveryMap = new HashMap<String, List<DeliveryInfo>>();//该仓库所有的运航商List
    private String pwd;
    private String username;
    /**
     * Product id from the launching intent, used only for the first request; productId below is
     * the one the server returns, and later requests send that one.
     */
    private String requestedProductId; //点击详情页面进来的商品id
    private String quantity;//点击详情页面进来的商品数量
    private String areaPath;//选择地址返回的areapath
    /**
     * Starts as the first carrier's id from postNowbuy, and the spinner listener replaces it with
     * the user's pick; savePay sends it as the delivery type.
     */
    private String selectdeliveryId;//选择的运航商id
    private String storeid;//店铺id
    private String storename;//店铺名字
    private String warehouseid;//仓库id
    private String waretariff;//商品税率
    private String warehousename;//仓库名字
    private String wareprice;//仓库运费
    private String warehousetype;//仓库类型
    private String productId;//商品id
    private String productprice;//商品单价
    private String productname;//商品名称
    private String productimage;//商品图片
    /**
     * Quantity as returned by the server; updatedPostDelivery and savePay send this instead of the
     * intent's quantity.
     */
    private String productnumber;//商品数量
    /**
     * Null whenever no loading dialog is showing, because complete() drops the reference after
     * dismissing it.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Setup order matters: credentials first, then views, then the network load whose callbacks
     * write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nowbuy);
        // Must come before postNowbuy, because the request token is built from username and pwd.
        preferences();
        Intent intent = getIntent();
        requestedProductId = intent.getStringExtra("productid");
        quantity = intent.getStringExtra("quantity");
        // Views must be bound before postNowbuy, since its success callback calls showData, which
        // writes to them.
        initView();
        postNowbuy();
    }

    /**
     * Finds every view this screen writes to and registers the activity as click listener on the
     * back, address and save controls; onClick tells them apart by id.
     */
    private void initView() {
        bitmapUtils = new BitmapUtils(this);
        nowbuy_deliveryList_spinner = (Spinner) findViewById(R.id.nowbuy_deliveryList_spinner);//原配送方式
        nowbuy_address_name = (TextView) findViewById(R.id.nowbuy_address_name);//原地址具体省市县
        nowbuy_address_mobile = (TextView) findViewById(R.id.nowbuy_address_mobile);//原地址的mobile具体
        nowbuy_address_details = (TextView) findViewById(R.id.nowbuy_address_details);//原地址详细具体
        nowbuy_product_pic = (ImageView) findViewById(R.id.nowbuy_product_pic);//商品图片
        nowbuy_product_name = (TextView) findViewById(R.id.nowbuy_product_name);//商品名称
        nowbuy_product_price = (TextView) findViewById(R.id.nowbuy_product_price);//商品单价
        nowbuy_product_number = (TextView) findViewById(R.id.nowbuy_product_number);//商品数量
        nowbuy_tax_info = (TextView) findViewById(R.id.nowbuy_tax_info);//税率条目
        nowbuy_waretariff = (TextView) findViewById(R.id.nowbuy_waretariff);//商品税率
        nowbuy_taxtotal_info = (TextView) findViewById(R.id.nowbuy_taxtotal_infooo);//综合税+运费
        nowbuy_totalprice = (TextView) findViewById(R.id.nowbuy_totalpriceee);//总货款+总运费
        nowbuy_linear_add = (LinearLayout) findViewById(R.id.nowbuy_linear_add);//跳转地址
        nowbuy_linear_add.setOnClickListener(this);
        nowbuy_message = (EditText) findViewById(R.id.nowbuy_message);//给商家留言
        nowsave_pay = (Button) findViewById(R.id.nowsave_payyy);//保存付款
        nowsave_pay.setOnClickListener(this);
        back_nowbuy = (LinearLayout) findViewById(R.id.back_nowbuy);//返回
        back_nowbuy.setOnClickListener(this);
        nowbuy_store_name = (TextView) findViewById(R.id.nowbuy_store_name);//店铺名称
        nowbuy_warehouse_name = (TextView) findViewById(R.id.nowbuy_warehouse_name);//仓库名称
        nowbuy_warehouse_isbaoshui = (TextView) findViewById(R.id.nowbuy_warehouse_isbaoshui);//保税
        nowbuy_warehouse_iszhiyou = (TextView) findViewById(R.id.nowbuy_warehouse_iszhiyou);//直邮
        nowbuy_taxinfo_ishide = (RelativeLayout) findViewById(R.id.nowbuy_taxinfo_ishide);//综合税
        nowbuy_waretariff_prompting = (TextView) findViewById(R.id.nowbuy_waretariff_prompting);//无税提示
    }

    /**
     * Reads the saved user's name and password; every request in this class builds its token from
     * them.
     */
    private void preferences() {
        MySharedPreferences preferences = new MySharedPreferences(NowbuyActivity.this);
        pwd = preferences.getUser().getPwd();
        username = preferences.getUser().getUser();
    }

    /**
     * Requests the buy-now details and fills the address, store, warehouse, product and carrier
     * fields, then renders them. A failed status shows a dialog that closes the screen.
     */
    private void postNowbuy() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            // Shown before the request is sent and dismissed by complete() in both the failure and
            // success callbacks.
            loading();
            System.out.println("传入的id" + requestedProductId + "传入的数量" + quantity + "用户名" + username);
            // Token is the DESUtil encryption, with the "LoginKey" argument, of the username, "&"
            // and the MD5String32 hash of the password; the other two requests build it the same
            // way.
            params.addBodyParameter("token", DESUtil.encrypt(username + "&"
                    + MD5String32.string2MD5(pwd), "LoginKey"));
            params.addBodyParameter("username", username);
            params.addBodyParameter("productid", requestedProductId);
            params.addBodyParameter("quantity", quantity);
            params.addBodyParameter("productextid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!nowbuyinfo.action", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(NowbuyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                // Without this the loading dialog would stay up after a network failure.
                complete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("直接购买===" + responseInfo.result);
                // Dismissed before parsing, so the dialog also goes away when the JSON below fails
                // to parse.
                complete();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String status = json.getString("status");
                    if (status.equals("success")) {
                        JSONObject object = json.getJSONObject("message");
                        String addressJson = object.getJSONObject("address").toString().trim();
                        // The server sends an empty object when there is no default address; the
                        // address fields then keep their "" defaults, and showData shows the
                        // choose-address prompt.
                        if (!addressJson.equals("{}")) {//如有默认地址
                            JSONObject objectaddress = object.getJSONObject("address");
                            addressId = objectaddress.getString("id");//原地址idddd
                            addressAreaName = objectaddress.getString("areaName");//原地址ddd
                            address = objectaddress.getString("address");//原地址
                            receiverName = objectaddress.getString("name");//原地址收货人
                            receiverMobile = objectaddress.getString("mobile");//原地址电话
                        }
                        // The value is not kept, but a missing "best" key throws JSONException and
                        // stops parsing before showData runs.
                        object.getString("best");
                        JSONArray storearry = object.getJSONArray("storeproduct");
                        // Only the first store is read; any further stores in the array are
                        // ignored.
                        JSONObject storeobject = storearry.getJSONObject(0);
                        storeid = storeobject.getString("id");
                        storename = storeobject.getString("name");
                        JSONArray arraywarehouse = storeobject.getJSONArray("warehouse");
                        // Only the first warehouse of that store is used, and its id becomes the
                        // key for deliveryMap.
                        JSONObject warehouseobject = arraywarehouse.getJSONObject(0);
                        warehouseid = warehouseobject.getString("id");//仓库id
                        waretariff = warehouseobject.getString("waretariff");//税率
                        warehousename = warehouseobject.getString("name");//仓库名字
                        wareprice = warehouseobject.getString("wareprice");//仓库运费
                        warehousetype = warehouseobject.getString("type");//仓库类型
                        JSONArray proarray = warehouseobject.getJSONArray("productList");
                        // Only the first product in the warehouse is used, which fits a
                        // single-product purchase.
                        JSONObject productobject = proarray.getJSONObject(0);
                        productId = productobject.getString("id");// 商品id
                        productprice = productobject.getString("price");//商品单价
                        productname = productobject.getString("name");//商品名称
                        productimage = productobject.getString("image");//商品图片
                        productnumber = productobject.getString("number");//商品数量
                        JSONArray deliveryarray = warehouseobject.getJSONArray("deliveryList");
                        List<DeliveryInfo> deliveryInfos = new ArrayList<DeliveryInfo>();//该仓库所有的运航商信息
                        // Builds one DeliveryInfo per carrier. An empty deliveryList leaves
                        // selectdeliveryId unset and stores an empty list.
                        for (int i = 0; i < deliveryarray.length(); i++) {
                            DeliveryInfo deliveryInfo = new DeliveryInfo();
                            JSONObject deliveryJsonObject = deliveryarray.getJSONObject(i);
                            String deliveryId = deliveryJsonObject.getString("id");//快递id
                            String deliveryPrice = deliveryJsonObject.getString("price");//快递价格
                            String deliveryName = deliveryJsonObject.getString("name");//快递名字
                            deliveryInfo.setDeliveryId(deliveryId);
                            deliveryInfo.setDeliveryName(deliveryName);
                            deliveryInfo.setDeliveryPrice(deliveryPrice);
                            // The first carrier starts as chosen, which matches deliverySpinner
                            // computing its first total from entry 0.
                            if (i == 0) { //默认选择第一个
                                deliveryInfo.setDeliveryChoose(true);
                                selectdeliveryId = deliveryId;//原选中的快递商默认是第一个
                            } else {
                                deliveryInfo.setDeliveryChoose(false);
                            }
                            deliveryInfos.add(deliveryInfo);
                        }
                        // Must be stored before showData, because deliverySpinner looks the list
                        // up by warehouseid.
                        deliveryMap.put(warehouseid, deliveryInfos);
                        showData();
                    } else {
                        String err = json.getString("message");
                        // A non-success status carries the error text in "message" instead of an
                        // object.
                        errAlert(err);
                    }
                } catch (JSONException e) {
                    // A parse error only prints, so the screen stays empty.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the server's error. Confirming also finishes the activity, because the screen cannot
     * work without the buy-now data.
     */
    private void errAlert(String err) {
        CustomDialog.Builder builder = new CustomDialog.Builder(NowbuyActivity.this);
        builder.setMessage(err);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the address, store, warehouse and product views from the fields postNowbuy parsed,
     * then builds the carrier spinner.
     */
    private void showData() {

        // An empty receiver name means no address is known yet, so a choose-address prompt is
        // shown instead.
        if (receiverName.equals("")) {
            nowbuy_address_name.setText("请选择收货地址！");
        } else {
            nowbuy_address_name.setText(receiverName);
        }
        nowbuy_address_mobile.setText(receiverMobile);
        // ToDBC turns full-width characters into half-width ones before display.
        nowbuy_address_details.setText(ToDBC(addressAreaName + address));
        nowbuy_store_name.setText(storename);//店铺名字
        nowbuy_warehouse_name.setText("(" + warehousename + ")");//仓库名字
        // Only the direct-mail or bonded badge is shown. A type matching neither leaves both
        // badges as the layout sets them.
        if (warehousetype.equals("直邮")) {//如果是直邮
            nowbuy_warehouse_iszhiyou.setVisibility(View.VISIBLE);
            nowbuy_warehouse_isbaoshui.setVisibility(View.GONE);
        }
        if (warehousetype.equals("保税")) {//如果为保税
            nowbuy_warehouse_isbaoshui.setVisibility(View.VISIBLE);
            nowbuy_warehouse_iszhiyou.setVisibility(View.GONE);
        }

        nowbuy_product_name.setText(ToDBC(productname.trim()));//商品名字
        nowbuy_product_price.setText("￥" + productprice);//商品单价
        nowbuy_product_number.setText(productnumber);//商品数量
        // Any type other than direct mail, after trimming, takes the bonded branch below. That
        // branch shows the tax row and waretariff as a ￥ amount.
        if (warehousetype.trim().equals("直邮")) {//如果是直邮
            nowbuy_taxinfo_ishide.setVisibility(View.GONE);//隐藏综合税
            nowbuy_taxtotal_info.setText("(含运费)");
            nowbuy_waretariff_prompting.setVisibility(View.VISIBLE);
        } else {//保税
            nowbuy_waretariff_prompting.setVisibility(View.GONE);//隐藏无税提示
            nowbuy_taxinfo_ishide.setVisibility(View.VISIBLE);//显示综合税
            nowbuy_tax_info.setText("综合税：");
            nowbuy_taxtotal_info.setText("(含运费,综合税)");
            nowbuy_waretariff.setText("￥" + waretariff);//保税显示综合税
        }
        bitmapUtils.display(nowbuy_product_pic, productimage);//商品图片

        // Runs last, since the spinner and total need deliveryMap and wareprice filled.
        deliverySpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nowbuy, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the three ids match the listeners set in initView.
        switch (v.getId()) {
            case R.id.back_nowbuy://返回
                finish();
                break;
            case R.id.nowbuy_linear_add://跳转地址
                Intent intent = new Intent(NowbuyActivity.this, AddressSelectActivity.class);
                // Request code 1003 is the one onActivityResult checks for.
                startActivityForResult(intent, 1003);
                break;
            case R.id.nowsave_payyy://保存订单
                savePay();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. Only a result with code 1008 is read, and it must carry the
        // "bundlee" bundle with the address keys below.
        if (requestCode == 1003 && resultCode == 1008) {
            Bundle bundle = data.getBundleExtra("bundlee");
            addressId = bundle.getString("aid");//idddd
            addressAreaName = bundle.getString("aareaName");//地址ddd
            address = bundle.getString("aaddress");//地址
            receiverName = bundle.getString("aname");//收货人
            receiverMobile = bundle.getString("amobile");//电话
            areaPath = bundle.getString("areaPath");
            initHeaderUpdated();
        }
    }

    /**
     * Shows the newly chosen address, then fetches carrier prices for it.
     */
    private void initHeaderUpdated() {
        nowbuy_address_name.setText(receiverName);
        nowbuy_address_mobile.setText(receiverMobile);
        nowbuy_address_details.setText(addressAreaName + address);
        updatedPostDelivery();
    }

    //    传递地址id刷新运费
    private void updatedPostDelivery() {
        // Re-asks the server for carrier options and prices for the chosen address, then rebuilds
        // the spinner. No loading dialog is used here.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            params.addBodyParameter("username", username);
            params.addBodyParameter("token", DESUtil.encrypt(username + "&"
                    + MD5String32.string2MD5(pwd), "LoginKey"));
            params.addBodyParameter("productid", productId);
            // The address id chosen in AddressSelectActivity, so that the prices reflect that
            // destination.
            params.addBodyParameter("id", addressId);
            params.addBodyParameter("productextid", "");
            // Sends the server-returned quantity, keeping the fee request in line with the order.
            params.addBodyParameter("quantity", productnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!nowbuyDeliveryfee.action", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Unlike postNowbuy, a failure only toasts: the old carriers and total stay on
                // screen.
                Toast.makeText(NowbuyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("改变地址改变运费====" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String status = json.getString("status");
                    if (status.equals("success")) {

                        // Cleared only after a success status, so a failed refresh keeps the
                        // previous carriers.
                        deliveryMap.clear();
                        JSONArray arr = json.getJSONArray("message");
                        // This response is shaped differently from postNowbuy's: "message" is an
                        // array of stores, each with a "warehouseList". Again only the first store
                        // and warehouse are read.
                        JSONObject jsonObject = arr.getJSONObject(0);//店铺第一个
                        JSONArray array = jsonObject.getJSONArray("warehouseList");//店铺仓库
                        JSONObject object = array.getJSONObject(0);
                        JSONArray delarray = object.getJSONArray("deliveryList");//该仓库下的运送方式
                        List<DeliveryInfo> deliveryInfos = new ArrayList<DeliveryInfo>();//该仓库所有的运航商信息
                        for (int i = 0; i < delarray.length(); i++) {
                            DeliveryInfo deliveryInfo = new DeliveryInfo();
                            JSONObject deliveryJsonObject = delarray.getJSONObject(i);
                            String deliveryId = deliveryJsonObject.getString("id");//快递id
                            String deliveryPrice = deliveryJsonObject.getString("price");//快递价格
                            String deliveryName = deliveryJsonObject.getString("name");//快递名字
                            deliveryInfo.setDeliveryId(deliveryId);
                            deliveryInfo.setDeliveryName(deliveryName);
                            deliveryInfo.setDeliveryPrice(deliveryPrice);
                            // The first carrier is preselected again, so an address change resets
                            // any earlier choice in the list.
                            if (i == 0) { //默认选择第一个
                                deliveryInfo.setDeliveryChoose(true);
                            } else {
                                deliveryInfo.setDeliveryChoose(false);
                            }
                            deliveryInfos.add(deliveryInfo);
                        }
                        // Stored under the warehouseid from the first load, not one from this
                        // response, so that deliverySpinner finds it.
                        deliveryMap.put(warehouseid, deliveryInfos);
                        deliverySpinner();

                    } else {
                        String err = json.getString("message");
                        // Errors here only toast and keep the screen open, unlike errAlert in the
                        // first load.
                        Toast.makeText(NowbuyActivity.this, "" + err, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Computes the total from the first carrier's price plus wareprice, fills the spinner from
     * deliveryMap and selects the entry marked as chosen. An entry must already exist under
     * warehouseid.
     */
    private void deliverySpinner() {
        // 没有可选的快递时不计运费
        double deliveryFee = deliveryMap.get(warehouseid).isEmpty() ? 0 : Double.parseDouble(deliveryMap.get(warehouseid).get(0).getDeliveryPrice().trim());
        // wareprice must parse as a number; a non-numeric value throws NumberFormatException here.
        double wareFee = Double.parseDouble(wareprice);
        // Adding as BigDecimal via Double.toString avoids binary rounding in the sum. For example
        // 0.1 and 0.2 give 0.3 rather than 0.30000000000000004; "12.5" and "3.2" show as ￥15.7.
        BigDecimal deliveryFeeDecimal = new BigDecimal(Double.toString(deliveryFee));
        BigDecimal wareFeeDecimal = new BigDecimal(Double.toString(wareFee));
        BigDecimal sum = deliveryFeeDecimal.add(wareFeeDecimal);
        double total = sum.doubleValue();
        nowbuy_totalprice.setText("￥" + total);
        // Stays 0 when no entry is marked chosen; with several marked, the last one wins.
        int positionSelection = 0;
        for (int r = 0; r < deliveryMap.get(warehouseid).size(); r++) {
            if (deliveryMap.get(warehouseid).get(r).getDeliveryChoose()) {
                positionSelection = r;
            }
            System.out.println(deliveryMap.get(warehouseid).get(r).getDeliveryName() + "");
        }
        // 创建适配器对象
        deliveryAdapter = new OrderDeliveryAdapter(deliveryMap.get(warehouseid), NowbuyActivity.this);
        // 将适配器添加到spinner组建中去
        nowbuy_deliveryList_spinner.setAdapter(deliveryAdapter);
        // The index comes from the chosen flags that the parsers and the listener below keep.
        nowbuy_deliveryList_spinner.setSelection(positionSelection, true);


        //spinner组建选中事件
        nowbuy_deliveryList_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Fires when the user picks a carrier. It recomputes the total for that carrier,
                // records its id and moves the chosen flag to it.
                System.out.println("点击的快递的position===" + position + "" + "==快递名称==" + deliveryMap.get(warehouseid).get(position).getDeliveryName() + "快递idd" + deliveryMap.get(warehouseid).get(position).getDeliveryId());
                // Same sum as in deliverySpinner, but with the selected entry's price instead of
                // entry 0's.
                double deliveryFee = Double.parseDouble(deliveryMap.get(warehouseid).get(position).getDeliveryPrice().trim());
                double wareFee = Double.parseDouble(wareprice);
                BigDecimal deliveryFeeDecimal = new BigDecimal(Double.toString(deliveryFee));
                BigDecimal wareFeeDecimal = new BigDecimal(Double.toString(wareFee));
                BigDecimal sum = deliveryFeeDecimal.add(wareFeeDecimal);
                double total = sum.doubleValue();
                nowbuy_totalprice.setText("￥" + total);

                // The id that savePay will send as the delivery type.
                selectdeliveryId = deliveryMap.get(warehouseid).get(position).getDeliveryId();//原选中的这一个


                // Leaves exactly one entry marked chosen, the one at position, so a later rebuild
                // can find it.
                for (int h = 0; h < deliveryMap.get(warehouseid).size(); h++) {

                    System.out.println("4444444");


                    if (h == position) {
                        deliveryMap.get(warehouseid).get(position).setDeliveryChoose(true);
                        System.out.println("55555");
                    } else {
                        deliveryMap.get(warehouseid).get(h).setDeliveryChoose(false);
                    }
                    System.out.println("777777");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //保存订单提交
    private void savePay() {
        // Submits the order with the chosen carrier, the buyer's message and the address. On
        // success it broadcasts a refresh, opens OrderConfirmActivity with the created orders and
        // closes this screen.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            params.addBodyParameter("username", username);
            params.addBodyParameter("token", DESUtil.encrypt(username + "&"
                    + MD5String32.string2MD5(pwd), "LoginKey"));
            // The key joins store id and warehouse id. For example, storeid "12" and warehouseid
            // "3" give storesDeliveryType['123'].
            params.addBodyParameter("storesDeliveryType['" + storeid.trim() + warehouseid.trim() + "']", selectdeliveryId.trim());
            params.addBodyParameter("storesCards['" + storeid.trim() + warehouseid.trim() + "']", "");
            // Sends whatever the buyer typed, which may be empty.
            params.addBodyParameter("storesMemo", nowbuy_message.getText().toString() + "");
            params.addBodyParameter("productid", productId);
            params.addBodyParameter("quantity", productnumber);
            params.addBodyParameter("productextid", "");
            // May be "" when no address was ever set; the server's reply then decides the outcome.
            params.addBodyParameter("receiverid", addressId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!nowbuysave.action", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(NowbuyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("保存订单====" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String status = json.getString("status");
                    if (status.equals("success")) {
                        Intent intent = new Intent();
                        // Broadcasts the "RefreshCar" action on the application context once the
                        // order is saved.
                        intent.setAction("RefreshCar");
                        getApplication().sendBroadcast(intent);
                        Toast.makeText(NowbuyActivity.this, "保存订单成功", Toast.LENGTH_LONG).show();
                        // On success "message" is an array of created orders, one Orderconfirm per
                        // element.
                        JSONArray array = json.getJSONArray("message");
                        List<Orderconfirm> orderList = new ArrayList<Orderconfirm>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonObject = array.getJSONObject(j);
                            Orderconfirm orderconfirm = new Orderconfirm();
                            orderconfirm.setOrdersn("" + jsonObject.getString("ordersn"));
                            orderconfirm.setOrderid(jsonObject.getString("orderid"));
                            orderconfirm.setWarehousename(jsonObject.getString("warehousename"));//仓库名字
                            orderconfirm.setStorename(jsonObject.getString("storename"));
                            orderconfirm.setOrdertotal(jsonObject.getString("ordertotal"));//传到确定订单的商品总价
                            orderconfirm.setPaymentConfig(jsonObject.getString("paymentConfig"));//付款方式
                            orderconfirm.setDelicerytypename(jsonObject.getString("delicerytypename"));//快递类型
                            orderList.add(orderconfirm);
                        }
                        Intent orderIntent = new Intent(NowbuyActivity.this, OrderConfirmActivity.class);
                        //传递生成的订单List
                        orderIntent.putExtra("keyorderconfirm", (Serializable) orderList);
                        // The list is passed as a Serializable extra under "keyorderconfirm".
                        startActivity(orderIntent);
                        // Finishing here means going back from the confirm screen skips this one.
                        finish();
                    } else {
                        String err = json.getString("message");
                        // A refused order keeps the screen open so the user can change the
                        // carrier, address or message and try again.
                        Toast.makeText(NowbuyActivity.this, "" + err, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Reuses the existing dialog if there is one, otherwise creates it; touching outside does not
     * dismiss it.
     */
    private void loading() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.createDialog(NowbuyActivity.this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * Dismisses and drops the dialog, so a second call does nothing and the next loading() creates
     * a new one.
     */
    private void complete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //可以把全角转化成半角字符
    public static String ToDBC(String input) {
        // Works on a copy of the characters and returns a new string; a null input throws
        // NullPointerException.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the full-width (ideographic) space, and it becomes an ordinary space, 32.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Characters from 65281 to 65374 are the full-width forms of printable ASCII and move
            // down by 65248. For example full-width 'Ａ' (65313) becomes 65, plain 'A'.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

}
