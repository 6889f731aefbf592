/*
 * Loads the discover feed once on create and lists it. Each entry's info field selects where a tap
 * leads, and its text field carries the id that is passed on. postDiscover posts with no
 * parameters, builds discoverList from the message array, and only then calls initAdapter, so the
 * click listener exists only after a successful response. Product entries open product details and
 * subject entries a subject screen. Area, brand or classcy entries open the product list with that
 * filter, while draw only shows a toast.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elriza.adapter.DiscoverAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverActivity extends Activity{
	private ListView listView_discover;
	private List<MerchandiseInfo> discoverList;
	private LoadingDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		listView_discover=(ListView)findViewById(R.id.listView_discover);
		postDiscover();
	}
	private void postDiscover(){
		HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The dialog is opened inside a try, so a failure to show it does not stop the request
        // below.
        try{
        	loading();
        }catch(Exception e){
        	e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/first!discover.action",
            params,
            new RequestCallBack<String>(){
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                	Toast.makeText(DiscoverActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                	complete();
                }
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    System.out.println("发现==="+arg0.result);
                    // Dismissed before parsing, so the dialog closes even if the JSON is
                    // malformed.
                    complete();
                    try {
    					JSONObject jsonObject = new JSONObject(arg0.result);
    					String status = jsonObject.getString("status").trim();
    					if (status.equals("success")) {
    						discoverList=new ArrayList<MerchandiseInfo>();
    						// On success, message is read as a JSON array directly; on a
    						// non-success status it is read as a plain string instead.
    						JSONArray discoverArray = jsonObject.getJSONArray("message");
    						for (int i = 0; i < discoverArray.length(); i++) {
    							JSONObject discoverObject = discoverArray.getJSONObject(i);
    							MerchandiseInfo item=new MerchandiseInfo();
    							// The text value is stored as hometext and info as info; the click
    							// handler reads them back as the target id and the target type.
    							item.setHometext(discoverObject.getString("text"));
    							item.setImageMerchandise(discoverObject.getString("image"));
    							item.setInfo(discoverObject.getString("info"));
    							discoverList.add(item);
    						}
    						initAdapter();
    					} else {
    						String message = jsonObject.getString("message");
    						Toast.makeText(DiscoverActivity.this, message + "", Toast.LENGTH_SHORT).show();
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                }
            }
        );
	}
	/**
	 * Runs only after discoverList is filled, so a click position always indexes the same list the
	 * adapter was given.
	 */
	private void initAdapter(){
		DiscoverAdapter adapter=new DiscoverAdapter(discoverList,this);
		listView_discover.setAdapter(adapter);
		listView_discover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String targetType = discoverList.get(position).getInfo();
				String targetId = discoverList.get(position).getHometext();
				// Type names are compared exactly and case-sensitively ("Products" is capitalized,
				// the others are lowercase); a type that matches none of the branches does
				// nothing.
				if(targetType.equals("Products")){
					Intent intent=new Intent(DiscoverActivity.this,ProductDetailsTwoActivity.class);
					intent.putExtra("Details_key", targetId+"");
					startActivity(intent);
				}
				if(targetType.equals("subject")){
					Intent intent=new Intent(DiscoverActivity.this,SubjectActivityy.class);
					intent.putExtra("subject_key", targetId+"");
					startActivity(intent);
				}
				if(targetType.equals("draw")){
					Toast.makeText(DiscoverActivity.this, "抽奖页面", Toast.LENGTH_SHORT).show();
				}
				if(targetType.equals("area")){
					// infoo names the filter kind and variousId its value, the same pair that
					// CommodityListsTimeActivity reads from its intent.
					Intent intent=new Intent(DiscoverActivity.this,CommodityListsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("variousId", targetId+"");
					bundle.putString("infoo", "area");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if(targetType.equals("brand")){
					Intent intent=new Intent(DiscoverActivity.this,CommodityListsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("variousId", targetId+"");
					bundle.putString("infoo", "brand");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				if(targetType.equals("classcy")){
					Intent intent=new Intent(DiscoverActivity.this,CommodityListsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("variousId", targetId+"");
					bundle.putString("infoo", "classcy");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Reuses an existing dialog; complete sets the field to null, so the next call creates a new
	 * one.
	 */
	private void loading() {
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
}
