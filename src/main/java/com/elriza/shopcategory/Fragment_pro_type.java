/*
 * Shows the second-level categories of one shop category in a grid. onCreateView reads typename
 * and id from the fragment arguments, puts typename in the header and starts an asynchronous POST
 * with the id. When the reply arrives, each entry of its message array becomes a ShopEntity with a
 * name, an image path and an id. The progress bar is then hidden and a new Pro_type_adapter is
 * attached to the grid.
 */
package com.elriza.shopcategory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.Pro_type_adapter;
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

public class Fragment_pro_type extends Fragment {
	private ShopEntity shopEntity;
	private ArrayList<ShopEntity> list;
	private GridView gridView;
	private Pro_type_adapter adapter;
	private ProgressBar progressBar;
	private ImageView hint_img;
	private String typename;
	private String id;
	private static String s;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pro_type, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		hint_img = (ImageView) view.findViewById(R.id.hint_img);
		gridView = (GridView) view.findViewById(R.id.listView);
		//获取分类名称和分类id
		Bundle bundle=this.getArguments();
		// The arguments bundle must be set by whoever creates this fragment; a null bundle throws
		// here.
		typename=bundle.getString("typename");
		id=bundle.getString("id");
		
		getTypeList(id);//获取列表
		TextView topType=(TextView) view.findViewById(R.id.toptype);
		topType.setText(typename);
		return view;
	}
	private void getTypeList(String categoryId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("id",categoryId);
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/product!scendclassfy.action",
				param,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The reply can arrive after the fragment has left its activity;
						// getActivity then returns null, and since the toast needs that context,
						// the method returns early.
						if (getActivity() == null) return;// 页面已离开
						Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("二级分类图片加文字" + arg0.result);
						// Each reply replaces the list instead of appending to it, so a repeated
						// load never duplicates items.
						list = new ArrayList<ShopEntity>();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// message is read as a string and then reparsed, which accepts both a
							// real JSON array and a string holding one.
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("message"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								shopEntity = new ShopEntity();
								shopEntity.setName(object.getString("name"));
								shopEntity.setImg(object.getString("imagePath"));
								shopEntity.setId(object.getString("id"));
								list.add(shopEntity);
							}
							progressBar.setVisibility(View.GONE);
							adapter = new Pro_type_adapter(list, getActivity());
							
							gridView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
