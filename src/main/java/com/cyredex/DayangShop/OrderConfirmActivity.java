/*
 * Shows the list of order confirmations passed in through the "keyorderconfirm" extra, with a pay
 * button in the list footer. The pay button opens OrderformActivity with type "0", and the
 * adapter's orderDetails callback opens OrderDetailsActivity for one order. Both paths finish this
 * screen, so Back does not return to it.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.elriza.adapter.OrderconfirmsAdapter;
import com.elriza.entity.Orderconfirm;
import com.elriza.orderform.OrderformActivity;

import java.util.List;

public class OrderConfirmActivity extends Activity implements View.OnClickListener,
		OrderconfirmsAdapter.QueryOrderDetailsInterface {

	private ListView listview;
	//一个footerView
	private View footview;
	//一个按钮
	private Button order_button_payy;
	/*
	 * 订单确认列表数据
	 */
	private List<Orderconfirm> orderconfirmsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_confirm);
		
		
		initView();
	}
	/** 初始化界面控件 **/
	private void initView() {
		listview = (ListView) findViewById(R.id.order_confirm_listview);
		//设置一个footView
		footview = getLayoutInflater().inflate(R.layout.item_orderconfirm_footview, null);
		order_button_payy = (Button) footview.findViewById(R.id.order_button_payy);
		order_button_payy.setOnClickListener(this);
		
		// Unchecked cast of the serialized extra; if the extra is absent, null is handed to the
		// adapter.
		orderconfirmsList = (List<Orderconfirm>) getIntent().getSerializableExtra("keyorderconfirm");
		OrderconfirmsAdapter adapter = new OrderconfirmsAdapter(orderconfirmsList, this);
	/*
	 * 订单确认详情回调
	 */
		adapter.setQueryOrderDetailsInterface(this);
		// Added before setAdapter, because on older Android versions addFooterView must be called
		// before an adapter is set.
		listview.addFooterView(footview);
		listview.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_button_payy:
			Intent intent = new Intent(OrderConfirmActivity.this,OrderformActivity.class);
			intent.putExtra("type","0");
			startActivity(intent);
			// Finishing removes the confirmation screen from the back stack once the order form
			// opens.
			finish();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void orderDetails(String orderid) {
		Intent intent = new Intent(OrderConfirmActivity.this,OrderDetailsActivity.class);
		intent.putExtra("orderId",orderid);
		startActivity(intent);
		// Same as the pay path: the details screen replaces this one instead of stacking on top of
		// it.
		finish();
	}

}
