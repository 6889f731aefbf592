/*
 * Shows one subject page: the subject number from the launching intent is posted to the server,
 * and the reply supplies a header image URL and a product list for a grid. onCreate runs initView
 * first, so the grid and the detached header view exist before subjectPost starts the asynchronous
 * request. A loading dialog stays up until the reply or the failure arrives. On success,
 * initAdapter attaches the header, binds the products and sends taps to the product details screen
 * with the tapped product's id.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elriza.adapter.ProductSketchyAdapter;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.Url;
import com.elriza.tab.ProductDetailsActivity;
import com.elriza.utils.GridViewWithHeaderAndFooter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivityy extends Activity implements View.OnClickListener {

	private GridViewWithHeaderAndFooter gridview;
	private LinearLayout back_linear_subject;
	/**
	 * Rebuilt on each successful reply; the click listener reads product ids from it by grid
	 * position.
	 */
	private ArrayList<MerchandiseInfo> subjectGrid;
	/**
	 * Null whenever no dialog is showing, because complete() drops the reference and the next
	 * loading() builds a new dialog.
	 */
	private LoadingDialog progressDialog = null;
	private String headerImageUrl;
	private String subjectNo;
	private BitmapUtils bitmapUtil;
	private ImageView subject_image;
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subject_activityy);
		// Null if the launcher left out the "subject_key" extra; the value is sent unchanged as
		// the "no" parameter.
		subjectNo = getIntent().getStringExtra("subject_key");
		initView();
		subjectPost();
	}

	private void initView() {
		gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.subject_gridview);

		// Inflated with no parent, so it is not on screen until initAdapter adds it as the grid
		// header.
		headerView = LayoutInflater.from(SubjectActivityy.this).inflate(
				R.layout.item_subject, null);
		subject_image = (ImageView) headerView
				.findViewById(R.id.item_subject_image);

		back_linear_subject = (LinearLayout) findViewById(R.id.back_linear_subject);
		back_linear_subject.setOnClickListener(this);
	}

	private void subjectPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			params.addBodyParameter("no", subjectNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/act.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(SubjectActivityy.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println("专题页===" + result.result);
						// The dialog is dismissed before parsing, so it closes even when the JSON
						// is malformed and the exception below is only printed.
						complete();

						try {
							JSONObject json = new JSONObject(result.result);
							String status = json.getString("status").trim();
							if (status.equals("success")) {
								JSONObject jo = json.getJSONObject("message");

								headerImageUrl = jo.getString("img");

								JSONArray productArray = jo.getJSONArray("productList");
								subjectGrid = new ArrayList<MerchandiseInfo>();
								for (int i = 0; i < productArray.length(); i++) {
									// Reuses jo for each array element; the header URL was already
									// read from the outer message object above.
									jo = productArray.getJSONObject(i);
									MerchandiseInfo product = new MerchandiseInfo();
									product.setProductSn(jo.getString("productSn"));
									product.setIdMerchandise(jo.getString("id"));
									product.setMarketPrice(jo
											.getString("marketPrice"));
									product.setPriceMerchandise(jo.getString("price"));
									product.setNameMerchandise(jo.getString("name"));
									product.setImageMerchandise(jo
											.getString("image"));
									subjectGrid.add(product);
								}
								initAdapter();
							} else {
								Toast.makeText(SubjectActivityy.this, status,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initAdapter() {

		bitmapUtil = new BitmapUtils(SubjectActivityy.this);
		System.out.println("im" + headerImageUrl);
		// headerImageUrl is set only in onSuccess, which is the only caller of this method, so the
		// URL is always loaded into the header image view.
		bitmapUtil.display(subject_image, headerImageUrl);

		ProductSketchyAdapter subjectGridAdapter = new ProductSketchyAdapter(
				subjectGrid, SubjectActivityy.this);
		gridview.addHeaderView(headerView);
		gridview.setAdapter(subjectGridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(SubjectActivityy.this,
						ProductDetailsActivity.class);
				intent.putExtra("Details_key",
						subjectGrid.get(position).getIdMerchandise());
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.subject_activityy, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear_subject:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reuses the existing dialog if there is one. "." is the only message text, and touches
	 * outside the dialog do not dismiss it.
	 */
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
			progressDialog.setMessage(".");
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
