/*
 * Lists the orders produced by an order confirmation, one per store warehouse. Each row shows the
 * order number, store and warehouse name, total, payment method and delivery type. Tapping a row's
 * details view passes that order's id to a QueryOrderDetailsInterface set from outside; the
 * adapter does nothing else with the click.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriza.entity.Orderconfirm;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 订单确认列表适配器：每个仓库一张订单，点"查看详情"回调订单id
 */
public class OrderconfirmsAdapter extends BaseAdapter {
	private List<Orderconfirm> list;
	private Context context;
	private QueryOrderDetailsInterface queryOrderDetailsInterface;

	public OrderconfirmsAdapter(List<Orderconfirm> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * This must be set before any details view can be tapped, because the click handler calls it
	 * without a null check.
	 */
	public void setQueryOrderDetailsInterface(QueryOrderDetailsInterface queryOrderDetailsInterface) {
		this.queryOrderDetailsInterface = queryOrderDetailsInterface;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Orderconfirm order = list.get(position);
		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_confirm, null);
			vh.ordersn = (TextView) convertView.findViewById(R.id.orderConfirm_ordersn);
			vh.storename = (TextView) convertView.findViewById(R.id.orderConfirm_storename);
			vh.ordertotal = (TextView) convertView.findViewById(R.id.orderConfirm_ordertotal);
			vh.paymentConfig = (TextView) convertView.findViewById(R.id.orderConfirm_paymentConfig);
			vh.delicerytypename = (TextView) convertView.findViewById(R.id.orderConfirm_delicerytypename);
			vh.details = (TextView) convertView.findViewById(R.id.query_order_details);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		vh.ordersn.setText(order.getOrdersn());
		// Shows the store name followed by the warehouse name in parentheses.
		vh.storename.setText(order.getStorename() + "(" + order.getWarehousename() + ")");
		vh.ordertotal.setText("￥" + order.getOrdertotal());
		vh.paymentConfig.setText(order.getPaymentConfig());
		vh.delicerytypename.setText(order.getDelicerytypename());
		// A new listener is attached on every bind, so a recycled row reports the id of the order
		// it now shows, not the one it was first created for.
		vh.details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryOrderDetailsInterface.orderDetails(order.getOrderid());
			}
		});
		return convertView;
	}

	class viewHolder {
		TextView ordersn;
		TextView storename;
		TextView ordertotal;
		TextView paymentConfig;
		TextView delicerytypename;
		TextView details;
	}

	/**
	 * 查看订单详情的回调
	 */
	public interface QueryOrderDetailsInterface {
		/**
		 * Receives the order id of the tapped row.
		 */
		void orderDetails(String orderid);
	}
}
