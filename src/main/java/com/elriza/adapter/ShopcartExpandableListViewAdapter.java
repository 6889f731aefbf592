/*
 * Drives the shopping-cart expandable list. Each group is a GroupInfo, one warehouse of a store,
 * and its children are the ProductInfo items stored in the children map under that group's
 * warehouse id. Binding writes names, prices, counts, badges and checked states from the model
 * objects. A checkbox tap updates the model flag and then reports to CheckInterface; plus, minus
 * and delete taps go straight to ModifyCountInterface and DeleteInterface. The adapter never
 * changes lists or counts itself, so the owner must update the data and call notifyDataSetChanged
 * after handling a callback.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriza.entity.GroupInfo;
import com.elriza.entity.ProductInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.List;
import java.util.Map;

/**
 * 购物车列表适配器：组为店铺的一个仓库，子项为其中的商品。
 * children 以每组的 getWarehouseid() 为键。勾选、数量加减和删除都交给回调处理。
 */
public class ShopcartExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<GroupInfo> groups;
	/**
	 * Keyed by warehouse id. Every group's id must have an entry here, or the child lookups get
	 * null and fail on size() or get().
	 */
	private Map<String, List<ProductInfo>> children;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * The three callbacks are called without null checks, so each must be set before its matching
	 * control can be tapped.
	 */
	private CheckInterface checkInterface;
	private ModifyCountInterface modifyCountInterface;
	private DeleteInterface deleteInterface;

	public ShopcartExpandableListViewAdapter(List<GroupInfo> groups,
			Map<String, List<ProductInfo>> children, Context context) {
		super();
		this.groups = groups;
		this.children = children;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}

	public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
		this.modifyCountInterface = modifyCountInterface;
	}

	public void setDeleteInterface(DeleteInterface deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Finds the children by the group's warehouse id. For example, a group whose id is w1,
		// with a two-item list stored under w1, has two children.
		return children.get(groups.get(groupPosition).getWarehouseid()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition).getWarehouseid()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups and hasStableIds is false, so the list does not rely on
		// these ids to track rows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = View.inflate(context, R.layout.item_shopcart_group, null);
			groupHolder.cb_check = (CheckBox) convertView.findViewById(R.id.determine_chekbox);
			groupHolder.tv_source_name = (TextView) convertView.findViewById(R.id.tv_source_name);
			groupHolder.isbaoshui = (TextView) convertView.findViewById(R.id.shopcart_isbaoshui);
			groupHolder.iszhiyou = (TextView) convertView.findViewById(R.id.shopcart_iszhiyou);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		final GroupInfo group = (GroupInfo) getGroup(groupPosition);
		groupHolder.tv_source_name.setText(group.getStname() + " (" + group.getWarehousename() + ")");
		// String.valueOf turns a null type into the text null, and trim drops surrounding spaces
		// before the comparisons below.
		String type = String.valueOf(group.getWarehousetype()).trim();
		// At most one badge shows, and only for the two known warehouse types; any other value
		// hides both. Visibility is set both ways because group views are recycled.
		groupHolder.isbaoshui.setVisibility(type.equals("保税") ? View.VISIBLE : View.GONE);
		groupHolder.iszhiyou.setVisibility(type.equals("直邮") ? View.VISIBLE : View.GONE);
		// The checked state comes from the model on each bind, because a recycled checkbox still
		// shows the state of the group it last displayed.
		groupHolder.cb_check.setChecked(group.isChoosed());
		// A click listener rather than a checked-change listener, so the setChecked call above
		// does not report anything. The model is updated before the callback so the callback reads
		// the new state.
		groupHolder.cb_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				group.setChoosed(checked);
				checkInterface.checkGroup(groupPosition, checked);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Final so the listeners below can capture it and read the row's current count view and
		// checkbox state.
		final ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = View.inflate(context, R.layout.item_shopcart_product, null);
			childHolder.cb_check = (CheckBox) convertView.findViewById(R.id.check_box);
			childHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_adapter_list_pic);
			childHolder.tv_proname = (TextView) convertView.findViewById(R.id.tv_proname);
			childHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			childHolder.tv_reduce = (TextView) convertView.findViewById(R.id.tv_reduce);
			childHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			childHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			childHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		final ProductInfo product = (ProductInfo) getChild(groupPosition, childPosition);
		bitmapUtils.display(childHolder.iv_pic, product.getImage());
		childHolder.tv_proname.setText(product.getBrandname() + " " + product.getProname());
		childHolder.tv_price.setText("￥" + product.getPrice());
		// Appending an empty string makes setText receive text whatever type the quantity has.
		childHolder.tv_num.setText(product.getProquantity() + "");
		childHolder.cb_check.setChecked(product.getChecked());
		childHolder.cb_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				product.setChecked(checked);
				checkInterface.checkChild(groupPosition, childPosition, checked);
			}
		});
		// The row's count view is handed to the callback so it can write the new quantity straight
		// into it, together with whether the product is currently ticked.
		childHolder.tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyCountInterface.doIncrease(groupPosition, childPosition,
						childHolder.tv_num, childHolder.cb_check.isChecked());
			}
		});
		childHolder.tv_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyCountInterface.doDecrease(groupPosition, childPosition,
						childHolder.tv_num, childHolder.cb_check.isChecked());
			}
		});
		// Delete reports only positions, and these were captured at bind time, so the owner must
		// rebind after removing an item.
		childHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteInterface.deletecar(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; all interaction goes through the controls inside each
		// row.
		return false;
	}

	private class GroupHolder {
		CheckBox cb_check;
		TextView tv_source_name;
		TextView isbaoshui;
		TextView iszhiyou;
	}

	private class ChildHolder {
		CheckBox cb_check;
		ImageView iv_pic;
		TextView tv_proname;
		TextView tv_price;
		TextView tv_reduce;
		TextView tv_num;
		TextView tv_add;
		TextView tv_delete;
	}

	/**
	 * 勾选回调：组(仓库)和子项(商品)
	 */
	public interface CheckInterface {
		void checkGroup(int groupPosition, boolean isChecked);

		void checkChild(int groupPosition, int childPosition, boolean isChecked);
	}

	/**
	 * 数量加减回调；showCountView 为显示数量的控件
	 */
	public interface ModifyCountInterface {
		/**
		 * showCountView is the row's tv_num TextView.
		 */
		void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

		void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);
	}

	/**
	 * 删除商品回调
	 */
	public interface DeleteInterface {
		void deletecar(int groupPosition, int childPosition);
	}
}
