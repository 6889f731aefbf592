/*
 * Lists the products in the user's own shop, showing image, name, price, commission, monthly sales
 * and stock, with two actions per row. Share reads the login data from MySharedPreferences and
 * copies the row's image, id and sn into static fields. It then calls showShare, which builds the
 * product links from those fields. Delist reads the same login data and posts the row's id to the
 * distribution delete endpoint, reporting the server's message in a toast. Both actions depend on
 * preferences() and the field writes happening before the call that reads them.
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

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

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
 * 我的小店适配器
 *   
 *
 */
public class MyStoresAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Stores> list;
	private BitmapUtils bitmapUtils;
	/**
	 * These fields are static, so they are shared by every instance and by the static showShare;
	 * the share listener fills them just before each share, so the last clicked row wins.
	 */
	private static String memberId, productId ,picUrl, sn;
	private String name ,pwd;
	
	/**
	 * Reloads the stored user on every click, so a login change made after the adapter was built
	 * is picked up; getUser() is called once per field.
	 */
	private void preferences(){
		MySharedPreferences preferences = new MySharedPreferences(context);
		memberId = preferences.getUser().getId();
		name = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	public MyStoresAdapter(Context context, ArrayList<Stores> list) {
		super();
		this.context = context;
		this.list = list;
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
		bitmapUtils = new BitmapUtils(context);
		viewHolder vh = null;
		if (convertView ==null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mystore_shop, null);
			vh.img = (ImageView) convertView.findViewById(R.id.my_img);//商品图片
			vh.name = (TextView) convertView.findViewById(R.id.my_name);//商品名称
			vh.price = (TextView) convertView.findViewById(R.id.my_price);//商品价格
			vh.delistButton = (TextView) convertView.findViewById(R.id.my_isshelves);//下架
			vh.commission = (TextView) convertView.findViewById(R.id.my_commission);//商品佣金
			vh.sales = (TextView) convertView.findViewById(R.id.my_sales);//本月销量
			vh.keepnum = (TextView) convertView.findViewById(R.id.my_keepnum);//库存
			vh.share = (TextView) convertView.findViewById(R.id.my_share_store);//分享
			
			convertView.setTag(vh);
		}else {
			vh = (viewHolder) convertView.getTag();
		}
		
		bitmapUtils.display(vh.img, info.getImg());
		vh.name.setText(info.getName());
		vh.price.setText(info.getPrice());
		vh.commission.setText(info.getCommission());
		vh.sales.setText(info.getSales());
		vh.keepnum.setText(info.getKeepnum());
		
		//分享
		vh.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// preferences() must run before showShare, because the share links are built from
				// the static memberId.
				preferences();
				picUrl = info.getImg();
				productId = info.getId();
				sn = info.getSn();
				showShare(context,
						null, true);
			}
		});
		//下架操作
		vh.delistButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preferences();
				// Only productId is set here; delistProduct also reads name and pwd, which
				// preferences() has just filled.
				productId = info.getId();
				delistProduct();
			}
		});
		return convertView;
	}
	/**
	 * 下架
	 */
	private void delistProduct() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The token joins name, "&" and MD5String32's result for pwd, then encrypts the whole
			// with DESUtil; if any of this throws, the trace is printed and the request is still
			// sent with whatever parameters were added before the failure.
			params.addBodyParameter("token", DESUtil.encrypt(name + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username",name);
			params.addBodyParameter("Id", productId);
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		// The callback runs once the request completes and never changes the list, so a delisted
		// row stays visible until the screen reloads, which is why the success toast asks for a
		// refresh.
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/distribution!delete.action",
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
							// Only the "warn" and "success" statuses produce a toast; other
							// statuses stay silent, and a reply missing message or status raises
							// JSONException, which only prints a trace.
							if (status.equals("warn")) {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
							if (status.equals("success")) {
								Toast.makeText(context, message + ",请刷新", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	class viewHolder {
		private ImageView img;
		private TextView name;
		private TextView price;
		private TextView id;
		private TextView delistButton;
		private TextView commission;
		private TextView sales;
		private TextView keepnum;
		private TextView share;
	}

	/**
	 * A null platformToShare lets the user pick the platform, and showContentEdit is inverted into
	 * silent mode; the adapter always passes null and true.
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
		System.out.println(sn+"sn+++++++++++++++id"+memberId);
		OnekeyShare oks = new OnekeyShare();
		// 不显示编辑页时直接分享
		oks.setSilent(!showContentEdit);
		// 指定分享平台
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		oks.setTitle("我发现了好的商品");
		// The title link, the WeChat url and the site url all embed the static sn and memberId
		// written by the most recent share click, and the image is the static picUrl from that
		// same click.
		oks.setTitleUrl("http://m.shop.example/m/products/"+sn+".html?appmid="+memberId);
		oks.setText("示例商城——品质生活跨境购物第一站");
		oks.setImageUrl(picUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://m.shop.example/m/products/"+sn+".html?appmid="+memberId);
		// 评论
		oks.setComment("分享");
		// 网站名称，在QQ空间使用
		oks.setSite("示例商城");
		// QQ空间出现的Url
		oks.setSiteUrl("m.shop.example/m/products/"+sn+".html?appmid="+memberId);
		//Venue _Name in Foursquare, optional
		oks.setVenueName("示例商城官方");
		//Venue _Description in Foursquare, optional
		oks.setVenueDescription("示例商城——品质生活跨境购物第一站");
		// 不使用QQ授权分享
		oks.setShareFromQQAuthSupport(false);
		// 启动分享
		oks.show(context);
	}
}
