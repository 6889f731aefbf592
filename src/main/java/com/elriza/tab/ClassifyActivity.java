/*
 * Shows a two-pane category browser: a left list of top-level categories and a right grid of
 * subcategories, both fetched by POST with the username and a token built from the stored
 * credentials. onCreate loads the credentials before leftPost, which fills the left list,
 * highlights row 0 and calls rightPost for that first category. Each later tap on the left calls
 * rightPost again to rebuild the grid. A grid tap or a keyword search opens
 * CommodityListsActivity, and a QR scan result is posted to the server, whose reply picks a
 * product or subject screen. All requests share one loading dialog that loading shows and complete
 * dismisses.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.MyGridViewAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.AppManager;
import com.elriza.entity.Classify;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.ShopEntity;
import com.elriza.entity.Url;
import com.elriza.zxing.OrCodeScanCaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.CommodityListsActivity;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.SubjectActivityy;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyActivity extends Activity implements View.OnClickListener {
	private String username;
	private String pwd;
	/**
	 * Top-level categories for the left list; created in onCreate before leftPost's callback
	 * appends to it, and read by row position in the left click handler.
	 */
	private ArrayList<Classify> list = null;
	/**
	 * Subcategories behind the grid; null until leftPost succeeds, then replaced on every
	 * rightPost success, so grid clicks read whichever list was bound last.
	 */
	private ArrayList<ShopEntity> subclassList = null;
	private ShopEntity shopEntity;
	private ListView listView;
	private GridView gridView;
	private  EditText classify_search;
	private ClassifyAdapter adapter;
	private Classify classify;// 存储上一级分类实例
	private String id;
	private LinearLayout classify_icon;
	/**
	 * Created lazily by loading and set back to null by complete, so each loading after a complete
	 * builds a new dialog.
	 */
	private LoadingDialog progressDialog = null;// 等待进度条对话框
	private static final int SCAN_REQUEST_CODE = 1;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always show it.
	 */
	private long lastKeyTime = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_classify);
		initView();
		// Must run before leftPost, because the request token is built from username and pwd.
		preferences();
		// The list must exist before leftPost's success callback appends categories to it.
		list = new ArrayList<Classify>();
	
		leftPost();
		
	}



	// 寻找控件
	private void initView() {
		classify_icon = (LinearLayout) findViewById(R.id.classify_iconn);
		classify_icon.setOnClickListener(this);
		classify_search = (EditText) findViewById(R.id.classify_searchh);
		classify_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
				// Only the search action launches a screen; returning false in every case leaves
				// further editor handling to the system.
				if (actionid==EditorInfo.IME_ACTION_SEARCH) {
					Intent intent = new Intent(ClassifyActivity.this,CommodityListsActivity.class);
					Bundle bundle = new Bundle();
					// The trimmed text goes under the same variousId key the grid uses for a
					// category id, and infoo tells the list screen to treat it as a keyword.
					bundle.putString("variousId",classify_search.getText().toString().trim());
					bundle.putString("infoo", "keyword");
					intent.putExtras(bundle);
					startActivity(intent);
					// The box is cleared after launching, so returning here shows an empty search
					// field.
					classify_search.setText("");
				}
					return false;
			}
		});
		listView = (ListView) findViewById(R.id.left_listView);
		gridView=(GridView) findViewById(R.id.right_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(ClassifyActivity.this,CommodityListsActivity.class);
				Bundle bundle = new Bundle();
				// position indexes subclassList, which holds the same items the current grid
				// adapter was built from.
				bundle.putString("variousId",subclassList.get(position).getId()+"");
				bundle.putString("infoo", "classcy");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// 从偏好设置中取出用户账号密码
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();

	}

	// 加载左边listveiw
	private void leftPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			// The token is the DES encryption of "username&" plus the MD5 of pwd; any exception
			// while building parameters is only printed, and the request is still sent.
			params.addBodyParameter("token",
					DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The dialog is shown before sending; both callbacks call complete to dismiss it.
		loading();
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!classfy.action",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ClassifyActivity.this, "请先检查网路", Toast.LENGTH_SHORT)
				.show();
				complete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				complete();
				System.out.println("左边的listView" + responseInfo.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// message holds the JSON array as a string, so it is read as a string and
					// parsed a second time.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("message"));
					// Worked example: with 6 entries the loop adds indexes 0 to 4; with one or
					// zero entries the bound is 0 or -1 and nothing is added.
					for (int i = 0; i < jsonArray.length()-1; i++) {// 不显示最后一条数据（其他）
						JSONObject object = jsonArray.getJSONObject(i);
						classify = new Classify();
						classify.setName(object.getString("name"));
						classify.setId(object.getString("id"));
						list.add(classify);
					}
						adapter = new ClassifyAdapter(
								ClassifyActivity.this, list);
						// Row 0 is highlighted because the grid is loaded for list.get(0) below,
						// so the highlight and the grid agree.
						adapter.setSelectedPosition(0);// 默认选中第一个
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long rowId) {
								// The id is taken before the highlight moves; the list is redrawn,
								// then the grid reloads for that category.
								String classifyId = list.get(position).getId();
								adapter.setSelectedPosition(position);
								adapter.notifyDataSetChanged();
								rightPost(classifyId);
							}

						});

						// An empty grid is bound first, so grid clicks have a non-null list and
						// nothing stale shows while the first category's items load.
						subclassList=new ArrayList<ShopEntity>();
					      MyGridViewAdapter subclassAdapter=new MyGridViewAdapter(subclassList, ClassifyActivity.this);
					      gridView.setAdapter(subclassAdapter);
					      if (list.isEmpty()) return;// 没有可显示的分类
					      // Only reached with at least one category, so list.get(0) cannot go out
					      // of range.
					      String classifyId=list.get(0).getId();
					      rightPost(classifyId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	// 加载右边内容
	private void rightPost(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token",
					DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			// id picks which category's subcategories the server returns.
			params.addBodyParameter("id", id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		loading();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/product!scendclassfy.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClassifyActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						complete();
						// The old list is cleared and then replaced by a new one, which the
						// adapter built below holds and the grid click handler reads through the
						// field.
						subclassList.clear();
						subclassList = new ArrayList<ShopEntity>();
						System.out.println(responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("message"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								shopEntity = new ShopEntity();
								shopEntity.setName(object.getString("name"));
								shopEntity.setId(object.getString("id"));
								// imagePath is stored as the image of each grid cell.
								shopEntity.setImg(object.getString("imagePath"));
								subclassList.add(shopEntity);
							}
							// A new adapter per response replaces the whole grid instead of
							// updating the old one.
							MyGridViewAdapter subclassAdapter=new MyGridViewAdapter(subclassList, 
									ClassifyActivity.this);
						      gridView.setAdapter(subclassAdapter);
					      
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	// 再按一次返回键退出，关闭所有的activity
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Stays true when only the hint is shown, so that back press is consumed and the screen stays
	// open.
	boolean res =true;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		 long keyTime = System.currentTimeMillis(); 
		// Worked example: with the hint shown at 10000 ms, a press at 12000 (gap 2000) exits,
		// while a press at 14000 (gap 4000) shows the hint again and restarts the window.
		if (keyTime -lastKeyTime>3000) {
			Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
			  lastKeyTime = keyTime;
		}else {
			 AppManager.getAppManager().finishAllActivitys();//关闭所有的activity释放系统资源
			// After all tracked activities are finished, default back handling runs for this one.
			res =super.onKeyDown(keyCode, event);
		}
	} else {
		res = super.onKeyDown(keyCode, event);
	}
	
		return res;
	}
	// onClick方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_iconn:
			Intent scanIntent = new Intent();
            scanIntent.setClass(this, OrCodeScanCaptureActivity.class);
            // CLEAR_TOP removes any activities above an existing scanner instance in the task, so
            // repeated scans reuse one scanner instead of stacking.
            scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code routes the scanner's answer to onActivityResult.
            startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
			break;
		
		default:
			break;
		}
	}
	/**
     *QR扫描结果回调方法
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_REQUEST_CODE:
                // Only a successful scan is handled; a cancelled scan does nothing. The scanned
                // text arrives under the result key.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    System.out.println("扫到的URL地址=="+bundle.getString("result"));
                    scanningSuccess(bundle.getString("result"));

                }
                break;
        }
    }

	/**
     * 扫描成功后把url连接地址传递到后台
     * @param url
     */
    private void scanningSuccess(String url){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            // The scanned text is sent as-is; the server decides what it points to.
            params.addBodyParameter("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loading();
        httpUtils.send(HttpRequest.HttpMethod.POST,Url.HTTP+"/app/first!sweep.action",params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ClassifyActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                complete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("扫描成功"+responseInfo.result);//json数据，message里面返回的是跳转的页面产品详情和专题分类的值,还有它们的类型
                complete();//dimiss
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");//判断是成功还是失败
                    // status is trimmed before comparing, so surrounding spaces still count as
                    // success.
                    if (status.trim().equals("success")) {//当等于success 表示成功了的
                        // On success message is an object with value and type; on any other status
                        // it is a plain string shown as a toast.
                        JSONObject message = jsonObject.getJSONObject("message");//提取出message的值
                        String value = message.getString("value").trim();
                        String type = message.getString("type").trim();//也是从message中获取的类型，有专题，产品等
                        //判断从哪个地方跳转的页面
                        if (type.equals("products")) {//产品类型
                            Intent intent = new Intent(ClassifyActivity.this, ProductDetailsTwoActivity.class);
                            intent.putExtra("Details_key",value);
                            startActivity(intent);
                        }
                        if (type.equals("subjects")) {//专题类型
                            Intent intent=new Intent(ClassifyActivity.this,SubjectActivityy.class);
                            intent.putExtra("subject_key",value);
                            startActivity(intent);

                        }

                    } else {
                        String msg = jsonObject.getString("message").trim();
                        Toast.makeText(ClassifyActivity.this,msg+"",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
	// 等待进度条:开始时的等待进度条
		private void loading() {
			if (progressDialog == null) {
				progressDialog = LoadingDialog
						.createDialog(this);
			}
			// Outside touches cannot close the dialog, so it stays until a callback calls
			// complete.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		// 对话框消失
		private void complete() {
			// With overlapping requests, the first complete dismisses the shared dialog and nulls
			// it, and later complete calls do nothing.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	// ////////// 左边listView适配器
	public class ClassifyAdapter extends BaseAdapter {
		List<Classify> list;
		/**
		 * -1 means no row is highlighted until setSelectedPosition is called.
		 */
		int selectedPosition = -1;
		Context context;

		public ClassifyAdapter(Context context, List<Classify> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, which the left click handler uses to index the
			// category list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Classify info = list.get(position);
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// holder is kept in the view tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_classifyactivity_listview, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_classifyactivity_listview_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Appending "" turns a null name into the text "null" instead of failing.
			holder.name.setText(info.getName() + "");
			// Both branches set color and background because a recycled row may still carry the
			// previous highlight.
			if (selectedPosition == position) {
				holder.name.setTextColor(Color.RED);
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				holder.name.setTextColor(Color.BLACK);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

		/**
		 * Only stores the position; callers must call notifyDataSetChanged for the change to show.
		 */
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
	}
}
