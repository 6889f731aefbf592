/*
 * Builds an expandable order-management list. Each group row shows an order's serial number and
 * creation date. Its children are that order's merchandise lines, taken from the children map
 * under getOrderid(). The last child of each order uses a second layout that adds the order total
 * and a payment-status label; for "unpaid" orders the label becomes a link that passes the group
 * position to GoPayInterface.
 */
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
	 * Orders in display order; list position i is group position i.
	 */
	private List<OrderInfo> groups;
	/**
	 * Merchandise per order keyed by getOrderid(); each order needs an entry, or getChildrenCount
	 * and getChild throw NullPointerException.
	 */
	private Map<String, List<MerchandiseInfo>> children;
	private Context context;
	private BitmapUtils bitmapUtils;
	final private int TYPE_PRODUCT = 0;
	final private int TYPE_LAST_PRODUCT = 1;
	/**
	 * Stays null until setGoPayInterface is called; the pay link calls it without a check.
	 */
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
		// Every group and child reports id 0, consistent with hasStableIds returning false.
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
		GroupHolder groupHolder;
		// A fresh row inflates the group layout and caches both text views in a GroupHolder kept
		// as the tag; recycled rows reuse it.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = View.inflate(context, R.layout.item_order_group, null);
			groupHolder.order_group_orderSn = (TextView) convertView.findViewById(R.id.order_group_orderSn);
			groupHolder.order_group_createDate = (TextView) convertView.findViewById(R.id.order_group_createDate);
			// 设置tag
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
			
		}
		OrderInfo group = (OrderInfo) getGroup(groupPosition);
		if (group != null) {
			groupHolder.order_group_orderSn.setText("编号 : "+group.getOrderSn());
			
			
				    groupHolder.order_group_createDate.setText(group.getCreateDate());
				
				

			
		}
		return convertView;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {

		// Only an order's last item uses the TYPE_LAST_PRODUCT layout with the order total and payment
		// status; a one-item order shows only that layout.
		if (childPosition == this.getChildrenCount(groupPosition) - 1) {
			return TYPE_LAST_PRODUCT;// 最后一个item
		} else {
			return TYPE_PRODUCT;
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
		// Overwritten with a new BitmapUtils on each call; each image load uses the instance made
		// for that call.
		bitmapUtils = new BitmapUtils(context);

		ProductHolder productHolder = null;
		LastProductHolder lastHolder = null;
		int type = getChildType(groupPosition, childPosition);
		// A fresh row inflates the layout for its type and fills the matching holder; a recycled
		// row's tag is cast to the holder for the current type.
		if (convertView == null) {
			switch (type) {
			case TYPE_PRODUCT:

				productHolder = new ProductHolder();
				convertView = View.inflate(context, R.layout.item_order_child,
						null);
				productHolder.order_child_image = (ImageView) convertView.findViewById(R.id.order_child_image);

				productHolder.order_child_productname = (TextView) convertView .findViewById(R.id.order_child_productname);
				productHolder.order_child_quantity = (TextView) convertView.findViewById(R.id.order_child_quantity);

				convertView.setTag(productHolder);
				break;
			case TYPE_LAST_PRODUCT:

				lastHolder = new LastProductHolder();
				convertView = View.inflate(context,
						R.layout.item_order_child_two, null);
				lastHolder.order_child_image = (ImageView) convertView
						.findViewById(R.id.order_child_image);

				lastHolder.order_child_productname = (TextView) convertView
						.findViewById(R.id.order_child_productname);
				lastHolder.order_child_total = (TextView) convertView.findViewById(R.id.order_child_total);
				lastHolder.order_child_paymentStatus = (TextView) convertView.findViewById(R.id.order_child_paymentStatus);
				lastHolder.order_child_quantity = (TextView) convertView.findViewById(R.id.order_child_quantity);
				convertView.setTag(lastHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_PRODUCT:
				productHolder = (ProductHolder) convertView.getTag();
				break;
			case TYPE_LAST_PRODUCT:
				lastHolder = (LastProductHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case TYPE_PRODUCT:
			MerchandiseInfo product = (MerchandiseInfo) getChild(
					groupPosition, childPosition);
			if (product != null) {
				// Here the name passes through ToDBC untrimmed while the image URL is trimmed. A
				// quantity of 3 reads "数量：3件".
				productHolder.order_child_productname.setText(ToDBC(product
						.getNameMerchandise()));
				bitmapUtils.display(productHolder.order_child_image,
						product.getImageMerchandise().trim());

				productHolder.order_child_quantity.setText("数量："+product
						.getNumberMerchandise() + "件");
			
			}
			break;
		case TYPE_LAST_PRODUCT:

			final MerchandiseInfo lastProduct = (MerchandiseInfo) getChild(
					groupPosition, childPosition);
			
			final OrderInfo order = (OrderInfo) getGroup(groupPosition);

			if (lastProduct != null) {
				lastHolder.order_child_quantity.setText("数量："+lastProduct
						.getNumberMerchandise() + "件");

				lastHolder.order_child_productname.setText(ToDBC(lastProduct
						.getNameMerchandise().trim()));
				bitmapUtils.display(lastHolder.order_child_image,
						lastProduct.getImageMerchandise());
				// The total is getTotalAmount() with "元" appended; for example, 99.9 shows as
				// "99.9元".
				lastHolder.order_child_total.setText(order.getTotalAmount()+"元");
				
				// For "unpaid" orders the status text becomes a pay link that calls goPay with the
				// group position, so goPayInterface must be set before it is tapped. A null
				// payment status throws here.
				// A recycled row first drops the pay link and label of the order it showed before.
				lastHolder.order_child_paymentStatus.setText("");
				lastHolder.order_child_paymentStatus.setOnClickListener(null);
				lastHolder.order_child_paymentStatus.setClickable(false);
				// A payment status other than "unpaid" or "paid" keeps the empty, non-clickable
				// label set by the reset above.
				if(order.getPaymentStatus().equals("unpaid")){
					lastHolder.order_child_paymentStatus.setText("[去支付]");
					lastHolder.order_child_paymentStatus.setOnClickListener(new View.OnClickListener() {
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
						lastHolder.order_child_paymentStatus.setText("未处理");
					}
					if(order.getOrderStatus().equals("processed")){
						lastHolder.order_child_paymentStatus.setText("已处理");
					}
					if(order.getOrderStatus().equals("completed")){
						lastHolder.order_child_paymentStatus.setText("已完成");
					}
					
					if(order.getOrderStatus().equals("invalid")){
						lastHolder.order_child_paymentStatus.setText("交易关闭");
					}
					
					if(order.getOrderStatus().equals("accepted")){
						lastHolder.order_child_paymentStatus.setText("已受理");
					}
					
					if(order.getOrderStatus().equals("applyrefund")){
						lastHolder.order_child_paymentStatus.setText("申请退款");
					}
					if(order.getOrderStatus().equals("refunded")){
						lastHolder.order_child_paymentStatus.setText("退款成功");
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
		// Returning true lets child rows be selected as list items.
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
	private class ProductHolder {
		ImageView order_child_image;// 商品图片;
		TextView order_child_productname;// 商品名称;
		TextView order_child_quantity;// 商品数量
		RelativeLayout order_child_relativeLayout;
		TextView tv_proname;
		TextView order_child_paymentStatus;
		TextView order_child_total;
	}

	// 子选项最后一栏的holder
	private class LastProductHolder {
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
		// Full-width to half-width: 12288 becomes 32, and 65281–65374 drop by 65248, so '！'
		// (65281) becomes '!' (33). Other characters are kept, and a null input throws.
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
	/**
	 * goPay receives the group position of the tapped unpaid order, which getGroup maps back to
	 * its OrderInfo.
	 */
	public interface GoPayInterface{
		void goPay(int groupPosition);
	}
}
