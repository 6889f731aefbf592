/*
 * Loads the signed-in user's orders from the order list endpoint and shows each order as an
 * always-expanded group whose children are its products. onCreateView runs preferences() to read
 * credentials and find the views, then init() posts the request. The success callback rebuilds
 * orderInfoList and merchandiseInfoMap, keyed by order id, and hands both to a new
 * OrderInfoExpandableAdapter. loading() and complete() wrap each request by showing and dismissing
 * one shared LoadingDialog, and tapping a product opens OrderDetailsActivity for its order.
 */
package com.elriza.orderform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.OrderInfoExpandableAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.OrderInfo;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.OrderDetailsActivity;
import com.cyredex.DayangShop.R;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderWaitReceiveFragment extends Fragment {

 
    /**
     * Inflated root layout; preferences() looks up the list and the empty-state text through it,
     * so it must be assigned before preferences() runs.
     */
    private View view;
    private String pwd;
    private String username;
    /**
     * Created lazily by loading() and set back to null by complete(), so each new request after a
     * finished one gets a fresh dialog.
     */
    private LoadingDialog  progressDialog = null;
    /**
     * One entry per order in response order; the adapter is built from this list, so group
     * position i always corresponds to orderInfoList.get(i).
     */
    private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
    /**
     * Maps each orderid string to that order's product list; the adapter looks up children here
     * for each group.
     */
    private Map<String, List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();
    private OrderInfoExpandableAdapter orderInfoAdapter;
    private ExpandableListView expand;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_waitreceive_fragment, container, false);
        
        // Must precede init(): orderPost() reads username and pwd, and the success callback uses
        // expand and emptyView.
        preferences();
        init();
        
        System.out.println("待收货===========" );
        
        return view;
    }
    
    
    private void init(){
        
        orderPost();
        
    }
    private void preferences(){

        MySharedPreferences preferences = new MySharedPreferences(
                getActivity());
        // Read once per view creation and reused to build the token for every request in this
        // fragment.
        pwd = preferences.getUser().getPwd();
        username = preferences.getUser().getUser();
        
        expand = (ExpandableListView) view.findViewById(R.id.orderfragment_paid_ListView);
        emptyView = (TextView) view.findViewById(R.id.orderfragmentPaid_visibi);
    }
    
    /**
     * Posts token, username and id "paid" to /app/order!list.action; if building the parameters
     * throws, the trace is printed and the request is still sent with whatever parameters were
     * already added.
     */
    private void orderPost(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            // Shown before the parameters are built; both callbacks call complete() to dismiss it.
            loading();
            // Token is DESUtil.encrypt of the username, "&" and the MD5String32 digest of the
            // password, e.g. user "amy" gives "amy&" followed by the digest before encryption.
            params.addBodyParameter("token", DESUtil.encrypt(username + "&"
                    + MD5String32.string2MD5(pwd), "LoginKey"));
            params.addBodyParameter("username", username);
            params.addBodyParameter("id","paid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
                + "/app/order!list.action", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A response can arrive after the fragment has been detached, when
                        // getActivity() is null and no Toast or list update can be made.
                        if (getActivity() == null) return;// 界面已离开
                        Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        complete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (getActivity() == null) return;// 界面已离开
                        System.out.println("我的已付款订单===" + arg0.result);
                        // Dismissed before parsing so a malformed body that throws JSONException
                        // does not leave the dialog on screen.
                        complete();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            
                                // A missing or non-array "message" throws here, before the clear
                                // below, so the previously loaded orders stay in place.
                                JSONArray jsonArray = jsonObject.getJSONArray("message");
                                orderInfoList.clear();// 界面重建后重新加载，先清空旧数据
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject orderObject = jsonArray.getJSONObject(i);
                                    String orderid = orderObject.getString("orderid");
                                    
                                    OrderInfo orderInfo = new OrderInfo();
                                    orderInfo.setOrderid(orderObject.getString("orderid"));
                                    orderInfo.setOrderSn(orderObject.getString("orderSn"));
                                    orderInfo.setOrderStatus(orderObject.getString("orderStatus"));
                                    orderInfo.setPaymentStatus(orderObject.getString("paymentStatus"));
                                    orderInfo.setTotalAmount(orderObject.getString("totalAmount"));
                                    orderInfo.setPaidAmount(orderObject.getString("paidAmount"));
                                    orderInfo.setCreateDate(orderObject.getString("createDate"));
                                    orderInfo.setProductTotalQuantity(orderObject.getString("productTotalQuantity"));
                                    orderInfoList.add(orderInfo);
                                    
                                    // Every order must carry a "products" array; an empty array
                                    // gives the order a group with no children.
                                    JSONArray jsonArray2 = orderObject.getJSONArray("products");
                                    List<MerchandiseInfo> merchandiseInfoList = new ArrayList<MerchandiseInfo>();
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        JSONObject productObject = jsonArray2.getJSONObject(j);
                                        MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
                                        merchandiseInfo.setIdMerchandise(productObject.getString("productid"));
                                        merchandiseInfo.setImageMerchandise(productObject.getString("image"));
                                        merchandiseInfo.setNameMerchandise(productObject.getString("productname"));
                                        merchandiseInfo.setBrandMerchandise(productObject.getString("brandname"));
                                        merchandiseInfo.setNumberMerchandise(productObject.getString("quantity"));
                                        merchandiseInfo.setPriceMerchandise(productObject.getString("price"));
                                        merchandiseInfoList.add(merchandiseInfo);
                                        
                                    }
                                    // Replaces any earlier entry for the same orderid, so a
                                    // duplicate id in one response keeps only the later product
                                    // list while both orders stay in orderInfoList.
                                    merchandiseInfoMap.put(orderid, merchandiseInfoList);
                                }
                                // Reached only if every order and product parsed; a JSONException
                                // mid-loop leaves the list partly refilled and the adapter
                                // untouched.
                                initExpandableListView();
    
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * Builds a fresh adapter from the current list and map on every successful load and reattaches
     * both listeners.
     */
    private void initExpandableListView(){
        
        // With zero orders the placeholder text is shown, and the list still receives an adapter
        // with zero groups.
        if (orderInfoList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        System.out.println("orderInfoList==" + orderInfoList.size());
        System.out.println("merchandiseInfoMap==" + merchandiseInfoMap.size());
        orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList,merchandiseInfoMap,getActivity());
        expand.setAdapter(orderInfoAdapter);
        // Expands every group so products are visible at once; the group click listener below
        // returns true to consume taps, which keeps groups from collapsing.
        for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
            expand.expandGroup(i);
        }
        
        expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition,
                    int arg3, long arg4) {
                // Only groupPosition is used, so any product row opens the same order's details;
                // returning false leaves the click unconsumed.
                String orderid = orderInfoList.get(groupPosition).getOrderid();
                Intent intent = new Intent(getActivity(),OrderDetailsActivity.class);
                intent.putExtra("orderId", orderid);
                startActivity(intent);
                return false;
            }
        });
        
        expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });
    }
    
    /**
     * 
     * 删除订单
     * 
     * @param orderId
     */
    private void deleteOrder(String orderId){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            loading();
            params.addBodyParameter("token", DESUtil.encrypt(username + "&"
                    + MD5String32.string2MD5(pwd), "LoginKey"));
            params.addBodyParameter("username", username);
            System.out.println("删除的订单id" + orderId);
            // The order id goes in the same "id" field that the list request uses for "paid".
            params.addBodyParameter("id",orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST,   Url.HTTP
                +"/app/order!deleteorder.action", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (getActivity() == null) return;// 界面已离开
                        Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        complete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (getActivity() == null) return;// 界面已离开
                        System.out.println("删除订单===" + arg0.result);
                        complete();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            
                            // Both outcomes toast the server's "message"; a missing "status" or
                            // "message" key throws JSONException, which is only printed.
                            if(jsonObject.getString("status").equals("success")){
                                String mess = jsonObject.getString("message");
                                Toast.makeText(getActivity(), "" + mess, Toast.LENGTH_SHORT).show();
                            }else {
                                String err = jsonObject.getString("message");
                                Toast.makeText(getActivity(), "" + err, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    
    /**
     * 接收方法执行成功后的广播
     */
    protected BroadcastReceiver paycompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("支付完了");
           // Re-runs the list request, and the clear in the success callback keeps reloaded orders
           // from being appended to the old ones.
           init();
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * If a dialog already exists it is reused, so two overlapping requests share one dialog and
     * the first to finish dismisses it.
     */
    private void loading() {
        if (progressDialog == null)
            progressDialog = LoadingDialog.createDialog(getActivity());

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    
    private void complete() {
        // The null check makes a second complete() call, or one without a prior loading(), do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
}
