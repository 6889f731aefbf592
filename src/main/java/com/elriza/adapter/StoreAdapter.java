/*
 * Lists distributable products with image, name, price, commission, monthly sales and stock, plus
 * a button that puts the product in the user's own shop. A tap reads the stored user name and
 * password, builds a token, and posts the product id to the distribution add endpoint. On a
 * success status the item is marked shelved and the list is redrawn, so its button turns into a
 * disabled 已上架.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Stores;
import com.elriza.entity.Url;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可分销商品适配器：上架到我的小店
 *
 */
public class StoreAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Stores> list;
	private BitmapUtils bitmapUtils;
	/**
	 * Filled from stored preferences on each shelve tap, so every request uses the user saved at
	 * that moment.
	 */
	private String name, pwd;

	/**
	 * Must run right before addToMyStore, because the token and username parameters are built from
	 * these two fields.
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(context);
		name = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	public StoreAdapter(Context context, ArrayList<Stores> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Stores info = list.get(position);
		viewHolder vh = null;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_shop, null);
			vh.img = (ImageView) convertView.findViewById(R.id.img);//商品图片
			vh.name = (TextView) convertView.findViewById(R.id.name);//商品名称
			vh.price = (TextView) convertView.findViewById(R.id.price);//商品价格
			vh.commission = (TextView) convertView.findViewById(R.id.commission);//商品佣金
			vh.sales = (TextView) convertView.findViewById(R.id.sales);//本月销量
			vh.keepnum = (TextView) convertView.findViewById(R.id.keepnum);//库存
			vh.shelveButton = (TextView) convertView.findViewById(R.id.isshelves);//上架
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}

		bitmapUtils.display(vh.img, info.getImg());
		vh.name.setText(info.getName());
		vh.price.setText(info.getPrice());
		vh.commission.setText(info.getCommission());
		vh.sales.setText(info.getSales());
		vh.keepnum.setText(info.getKeepnum());

		//上架操作，已上架的不能再上架
		if ("true".equals(info.getIsshelves())) {
			vh.shelveButton.setText("已上架");
			vh.shelveButton.setEnabled(false);
		} else {
			vh.shelveButton.setText("上架");
			vh.shelveButton.setEnabled(true);
		}
		// Reattached on every bind so the listener captures the Stores item this row now shows.
		vh.shelveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preferences();
				addToMyStore(info);
			}
		});
		return convertView;
	}

	/**
	 * 上架到我的小店
	 */
	private void addToMyStore(final Stores info) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The token is the DESUtil encryption, with the key string LoginKey, of the user name,
			// an ampersand and the MD5 of the password. If this throws, the two parameters after
			// it are skipped as well, since they are in the same try block, and the request is
			// still sent.
			params.addBodyParameter("token", DESUtil.encrypt(name + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", name);
			params.addBodyParameter("id", info.getId());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/distribution!add.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String message = object.getString("message");
							String status = object.getString("status");
							// The local item changes only on success. notifyDataSetChanged then
							// reruns getView, which now takes the shelved branch. The server
							// message is shown on success and failure alike.
							if (status.equals("success")) {
								info.setIsshelves("true");
								notifyDataSetChanged();
							}
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A reply that is not JSON, or that lacks message or status, ends here
							// without a toast.
							e.printStackTrace();
						}
					}
				});
	}

	class viewHolder {
		private ImageView img;
		private TextView name;
		private TextView price;
		private TextView commission;
		private TextView sales;
		private TextView keepnum;
		private TextView shelveButton;
	}
}
