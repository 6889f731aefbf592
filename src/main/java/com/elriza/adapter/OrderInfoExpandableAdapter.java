package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.OrderInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.List;
import java.util.Map;

/**
 * 订单管理里面的分单列表的可展开adapter
 *
 */

public class OrderInfoExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Groups are orders, and children are keyed by getOrderid(). Every order id must map to a
	 * list, or getChildrenCount and getChild throw NullPointerException.
	 */
	private List<OrderInfo> groups;
	private Map<String, List<MerchandiseInfo>> children;
	private Context context;
	private BitmapUtils bitmapUtils;
	final private int TYPE_1 = 0;
	final private int TYPE_2 = 1;
	private GoPayInterface goPayInterface;

	public OrderInfoExpandableAdapter(List<OrderInfo> groups,
			Map<String, List<MerchandiseInfo>> children, Context context) {
		super();
		this.groups = groups;
		this.children = children;

		this.context = context;
	}
	//去支付
	public void setGoPayInterface(GoPayInterface goPayInterface) {
		this.goPayInterface = goPayInterface;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String groupId = groups.get(groupPosition).getOrderid();
		return children.get(groupId).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<MerchandiseInfo> childs = children.get(groups.get(groupPosition)
				.getOrderid());
		return childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Constant 0 ids are acceptable only because hasStableIds returns false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gholder;
		if (convertView == null) {
			gholder = new GroupHolder();
			convertView = View.inflate(context, R.layout.item_order_group, null);
			gholder.order_group_orderSn = (TextView) convertView.findViewById(R.id.order_group_orderSn);
			gholder.order_group_createDate = (TextView) convertView.findViewById(R.id.order_group_createDate);
			// 设置tag
			convertView.setTag(gholder);
		} else {
			gholder = (GroupHolder) convertView.getTag();
			
		}
		OrderInfo group = (OrderInfo) getGroup(groupPosition);
		if (group != null) {
			gholder.order_group_orderSn.setText("编号 : "+group.getOrderSn());
			
			
				    gholder.order_group_createDate.setText(group.getCreateDate());
				
				

			
		}
		return convertView;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {

		// Only an order's last item uses the TYPE_2 layout with the order total and payment
		// status; a one-item order shows only that layout.
		if (childPosition == this.getChildrenCount(groupPosition) - 1) {
			return TYPE_2;// 最后一个item
		} else {
			return TYPE_1;
		}
	}

	@Override
	public int getChildTypeCount() {
		// 决定了getChildType(groupPosition, childPosition)返回的int值要比它小
		return 2;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		bitmapUtils = new BitmapUtils(context);

		ChildHolder1 cholder1 = null;
		ChildHolder2 cholder2 = null;
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:

				cholder1 = new ChildHolder1();
				convertView = View.inflate(context, R.layout.item_order_child,
						null);
				cholder1.order_child_image = (ImageView) convertView.findViewById(R.id.order_child_image);

				cholder1.order_child_productname = (TextView) convertView .findViewById(R.id.order_child_productname);
				cholder1.order_child_quantity = (TextView) convertView.findViewById(R.id.order_child_quantity);

				convertView.setTag(cholder1);
				break;
			case TYPE_2:

				cholder2 = new ChildHolder2();
				convertView = View.inflate(context,
						R.layout.item_order_child_two, null);
				cholder2.order_child_image = (ImageView) convertView
						.findViewById(R.id.order_child_image);

				cholder2.order_child_productname = (TextView) convertView
						.findViewById(R.id.order_child_productname);
				cholder2.order_child_total = (TextView) convertView.findViewById(R.id.order_child_total);
				cholder2.order_child_paymentStatus = (TextView) convertView.findViewById(R.id.order_child_paymentStatus);
				cholder2.order_child_quantity = (TextView) convertView.findViewById(R.id.order_child_quantity);
				convertView.setTag(cholder2);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				cholder1 = (ChildHolder1) convertView.getTag();
				break;
			case TYPE_2:
				// The cast holds only because the list passes back a convertView created for the
				// same child type.
				cholder2 = (ChildHolder2) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			MerchandiseInfo merchandiseInfo1 = (MerchandiseInfo) getChild(
					groupPosition, childPosition);
			if (merchandiseInfo1 != null) {
				cholder1.order_child_productname.setText(ToDBC(merchandiseInfo1
						.getNameMerchandise()));
				bitmapUtils.display(cholder1.order_child_image,
						merchandiseInfo1.getImageMerchandise().trim());

				cholder1.order_child_quantity.setText("数量："+merchandiseInfo1
						.getNumberMerchandise() + "件");
			
			}
			break;
		case TYPE_2:

			final MerchandiseInfo merchandiseInfo2 = (MerchandiseInfo) getChild(
					groupPosition, childPosition);
			
			final OrderInfo order = (OrderInfo) getGroup(groupPosition);

			if (merchandiseInfo2 != null) {
				cholder2.order_child_quantity.setText("数量："+merchandiseInfo2
						.getNumberMerchandise() + "件");

				cholder2.order_child_productname.setText(ToDBC(merchandiseInfo2
						.getNameMerchandise().trim()));
				bitmapUtils.display(cholder2.order_child_image,
						merchandiseInfo2.getImageMerchandise());
				// The total comes from the order itself rather than from summing its items.
				cholder2.order_child_total.setText(order.getTotalAmount()+"元");
				
				// For "unpaid" orders the status text becomes a pay link that calls goPay with the
				// group position, so goPayInterface must be set before it is tapped. A null
				// payment status throws here.
				// A recycled row first drops the pay link and label of the order it showed before.
				cholder2.order_child_paymentStatus.setText("");
				cholder2.order_child_paymentStatus.setOnClickListener(null);
				cholder2.order_child_paymentStatus.setClickable(false);
				if(order.getPaymentStatus().equals("unpaid")){
					cholder2.order_child_paymentStatus.setText("[去支付]");
					cholder2.order_child_paymentStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goPayInterface.goPay(groupPosition);
						}
					});
				}
				
				// For "paid" orders the label follows orderStatus. A status matching none of the
				// listed values sets no text, so the label stays empty.
				if(order.getPaymentStatus().equals("paid")){
		
					if(order.getOrderStatus().equals("unprocessed")){
						cholder2.order_child_paymentStatus.setText("未处理");
					}
					if(order.getOrderStatus().equals("processed")){
						cholder2.order_child_paymentStatus.setText("已处理");
					}
					if(order.getOrderStatus().equals("completed")){
						cholder2.order_child_paymentStatus.setText("已完成");
					}
					
					if(order.getOrderStatus().equals("invalid")){
						cholder2.order_child_paymentStatus.setText("交易关闭");
					}
					
					if(order.getOrderStatus().equals("accepted")){
						cholder2.order_child_paymentStatus.setText("已受理");
					}
					
					if(order.getOrderStatus().equals("applyrefund")){
						cholder2.order_child_paymentStatus.setText("申请退款");
					}
					if(order.getOrderStatus().equals("refunded")){
						cholder2.order_child_paymentStatus.setText("退款成功");
					}
				
				
				}
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable here, so taps on a child row reach the list's child click
		// handling.
		return true;
	}

	/*
	 * 大类ViewHolder
	 */
	private class GroupHolder {
		TextView order_group_orderSn;// 订单编号；
		TextView order_group_createDate;// 创建日期；

	}

	/*
	 * 支持多布局的ViewHolder
	 */
	// 子选项普通栏的holder
	private class ChildHolder1 {
		ImageView order_child_image;// 商品图片;
		TextView order_child_productname;// 商品名称;
		TextView order_child_quantity;// 商品数量
		RelativeLayout order_child_relativeLayout;
		TextView tv_proname;
		TextView order_child_paymentStatus;
		TextView order_child_total;
	}

	// 子选项最后一栏的holder
	private class ChildHolder2 {
		ImageView order_child_image;// 商品图片;
		TextView order_child_productname;// 商品名称;
		TextView order_child_quantity;// 商品数量
		RelativeLayout order_child_relativeLayout;
		TextView tv_proname;
		TextView order_child_paymentStatus;
		TextView order_child_total;
	}

	// 全角转换为半角
	public static String ToDBC(String input) {
		// Maps the ideographic space (12288) to an ASCII space and shifts full-width forms
		// 65281..65374 down by 65248 into ASCII 33..126; for example full-width 'Ａ' (65313)
		// becomes 'A' (65). A null name throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	public interface GoPayInterface{
		/**
		 * Receives the group position of the order whose pay link was tapped.
		 */
		void goPay(int groupPotion);
	}
}
