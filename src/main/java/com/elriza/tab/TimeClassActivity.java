/*
 * Time-sorted tab for a category. It reads the id from "myCifyfore_id", posts it to the product
 * endpoint and fills a grid with the returned products. Each item's name, price, image and id go
 * into a ShopEntity, and the list is handed to MyGridViewAdapter only after parsing succeeds.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.elriza.adapter.MyGridViewAdapter;
import com.elriza.entity.ShopEntity;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeClassActivity extends Activity {
    private String id;
    private ArrayList<ShopEntity> list;
    private ShopEntity shopEntity;
    private GridView gridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_class);
        gridView=(GridView)findViewById(R.id.Three_time_list);
        Intent intent = getIntent();
        // This is null when the tab was started without the extra; the value is still passed on as
        // the "id" body parameter.
        id = intent.getStringExtra("myCifyfore_id");
        loadProducts();

    }

    private void loadProducts() {
        Toast.makeText(this, "时间页面Toast:" + id, Toast.LENGTH_SHORT).show();
        System.out.println("时间页面Toast:" + id);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);

        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!threeclassfy.action", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(TimeClassActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("时间页面打印："+"======" + responseInfo.result);
                // A new list is made for each response, so a repeated load replaces the grid
                // contents instead of appending to them.
                list = new ArrayList<ShopEntity>();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);

                    // message is read as text and parsed again as an array. If message is not an
                    // array, a JSONException is thrown, and the grid never gets an adapter.
                    JSONArray jsonArray=new JSONArray(jsonObject.getString("message"));
                    for(int i=0;i<jsonArray.length()-1;i++){
                        shopEntity = new ShopEntity();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // getString throws if any of the four keys is missing, which abandons the
                        // whole response and leaves the grid empty.
                        shopEntity.setName(object.getString("name"));
                        shopEntity.setPrice(object.getString("price"));
                        shopEntity.setImg(object.getString("image"));
                        shopEntity.setId(object.getString("id"));
                        list.add(shopEntity);
                    }
                    // A new adapter is set each time; it is reached only when every parsed item
                    // succeeded.
                    gridView.setAdapter(new MyGridViewAdapter(list, TimeClassActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
