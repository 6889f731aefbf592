/*
 * Builds an expandable order-confirmation list from a list of warehouses and the merchandise rows
 * under each one. Group rows show the warehouse name, the store name and a "保税" or "直邮" badge.
 * Children come from the children map under the warehouse id, and the last child of each group
 * adds the tax row, the total and a delivery spinner fed from deliveryMap under the same id.
 * Picking a delivery recomputes the total from the delivery price plus the warehouse price and
 * reports the choice through RadioGroupDeliveryInterface, which must be set before any selection
 * fires.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.Warehouse;
import com.elriza.tab.DeliveryInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 订单配送下拉列表单个仓库提交adapter
 *
 */
public class OrderExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Warehouses in display order; list position i is group position i.
	 */
	private List<Warehouse> groups;
	/**
	 * Merchandise per warehouse keyed by getIdWarehouse(); every warehouse in groups needs an
	 * entry, because getChildrenCount and getChild call methods on the lookup result and a missing
	 * key throws NullPointerException.
	 */
	private Map<String, List<MerchandiseInfo>> children;
	/**
	 * Delivery options per warehouse, keyed by the same id as children; read only when the last
	 * child row of a group is bound.
	 */
	private Map<String,List<DeliveryInfo>> deliveryMap;
	private Context context;
	/**
	 * Overwritten with a new BitmapUtils at the start of every getChildView call.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * The two values getChildType returns; they also decide which holder class a row's tag
	 * carries, so a recycled row is cast back by the same type.
	 */
	final private int TYPE_PRODUCT = 0;
	final private int TYPE_LAST_PRODUCT = 1;
	/**
	 * Stays null until setRadioGroupDeliveryInterface is called; the spinner listener calls it
	 * without a check.
	 */
	private RadioGroupDeliveryInterface radioGroupDeliveryInterface;

	public OrderExpandableListViewAdapter(List<Warehouse> groups,
			Map<String, List<MerchandiseInfo>> children,Map<String, List<DeliveryInfo>> deliveryMap,Context context) {
		super();
		this.groups = groups;
		this.children = children;
		this.deliveryMap = deliveryMap;
		this.context = context;
	}

	public void setRadioGroupDeliveryInterface(RadioGroupDeliveryInterface radioGroupDeliveryInterface){
		this.radioGroupDeliveryInterface = radioGroupDeliveryInterface;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: if groups[1] has id "W2" and children maps "W2" to three items, group 1 has 3
		// children.
		String groupId = groups.get(groupPosition).getIdWarehouse();
		return children.get(groupId).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<MerchandiseInfo> childs = children.get(groups.get(groupPosition)
				.getIdWarehouse());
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
		
		// A fresh row inflates the layout and caches its four text views in a GroupHolder stored
		// as the tag; a recycled row reuses that holder and skips the findViewById lookups.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = View.inflate(context,R.layout.item_order_warehouse, null);
			groupHolder.warehouse_name = (TextView) convertView.findViewById(R.id.warehouse_namee);
			groupHolder.warehouse_store_name = (TextView) convertView.findViewById(R.id.warehouse_store_namee);
			groupHolder.warehouse_isbaoshui = (TextView) convertView.findViewById(R.id.warehouse_isbaoshuie);
			groupHolder.warehouse_iszhiyou = (TextView) convertView.findViewById(R.id.warehouse_iszhiyoue);
		
			// 设置tag
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		
		Warehouse warehouse = (Warehouse) getGroup(groupPosition);
		
		if (warehouse != null) {
					groupHolder.warehouse_name.setText("("+warehouse.getNameWarehouse()+")");
					groupHolder.warehouse_store_name.setText(warehouse.getNameStoreWarehouse()+"");
					 // getTypeWarehouse() must not be null; trim lets a padded value such as " 保税
					 // " still match the literals below.
					 String  type = warehouse.getTypeWarehouse().trim();
				
					if(type.equals("保税")){
						// A type other than "保税" or "直邮"
						// leaves whatever visibility the recycled row already had.
						groupHolder.warehouse_isbaoshui.setVisibility(View.VISIBLE);
						groupHolder.warehouse_iszhiyou.setVisibility(View.GONE);
					}
					if(type.equals("直邮")){
						groupHolder.warehouse_isbaoshui.setVisibility(View.GONE);
						groupHolder.warehouse_iszhiyou.setVisibility(View.VISIBLE);
					}
			
		}

		return convertView;
	}
	/**
	 * Only the last child of each warehouse uses the TYPE_LAST_PRODUCT layout, which carries the tax row, the
	 * total and the delivery spinner; a group with a single child shows only that layout. Returned
	 * values must stay below getChildTypeCount() so the list recycles rows per type.
	 */
	public int getChildType(int groupPosition, int childPosition) {  
		// Example: with 3 children, positions 0 and 1 get TYPE_PRODUCT and position 2 gets
		// TYPE_LAST_PRODUCT.
		if(childPosition == this.getChildrenCount(groupPosition) - 1)  
        {  
            return TYPE_LAST_PRODUCT;  
        }else{  
             return TYPE_PRODUCT;  
        }  
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		System.out.println("进子子子子子视图");
		
		
		bitmapUtils = new BitmapUtils(context);
		ProductHolder productHolder = null;
		LastProductHolder lastHolder = null;
		int type = getChildType(groupPosition, childPosition);
		// A fresh row inflates the layout for its type and fills the matching holder. A recycled
		// row's tag is cast to the holder for the current type, which holds only while the list
		// hands back views of the type reported by getChildType.
		if(convertView==null){
			switch (type) {
			case TYPE_PRODUCT:
				System.out.println("1111111");
				productHolder = new ProductHolder();
				convertView = View.inflate(context, R.layout.item_order_product, null);
				productHolder.order_product_name = (TextView) convertView.findViewById(R.id.order_product_name);

				productHolder.order_product_pic = (ImageView) convertView.findViewById(R.id.order_product_pic);

				productHolder.order_product_number = (TextView) convertView.findViewById(R.id.order_product_number);
				productHolder.order_product_price = (TextView) convertView.findViewById(R.id.order_product_price);
				
				convertView.setTag(productHolder);
				break;
			case TYPE_LAST_PRODUCT:
				System.out.println("55555555");
				lastHolder = new LastProductHolder();
				convertView = View.inflate(context,R.layout.item_order_product_two, null);
				lastHolder.order_product_name = (TextView) convertView.findViewById(R.id.order_product_name);
				lastHolder.order_product_pic = (ImageView) convertView.findViewById(R.id.order_product_pic);
				lastHolder.order_product_number = (TextView) convertView.findViewById(R.id.order_product_number);
				lastHolder.order_product_price = (TextView) convertView.findViewById(R.id.order_product_price);
				lastHolder.order_waretariff = (TextView)convertView.findViewById(R.id.order_waretariff);
				lastHolder.order_warehouse_total = (TextView) convertView.findViewById(R.id.aaaaaaaaaaaaaaaaaaa);
				
				lastHolder.order_deliveryList_spinner = (Spinner) convertView.findViewById(R.id.order_deliveryList_spinner);
				
				lastHolder.order_tax_info =(TextView)convertView.findViewById(R.id.order_tax_info);
				lastHolder.ordertotal_tax_info =(TextView)convertView.findViewById(R.id.ordertotal_tax_info);
				lastHolder.item_order_product_two_taxprompting =(TextView)convertView.findViewById(R.id.item_order_product_two_taxprompting);
				lastHolder.order_product_two_taxinfo =(RelativeLayout)convertView.findViewById(R.id.order_product_two_taxinfoo);

				convertView.setTag(lastHolder);
				
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_PRODUCT:
				System.out.println("2222222");
				productHolder = (ProductHolder) convertView.getTag();
				break;
			case TYPE_LAST_PRODUCT:
				
				lastHolder = (LastProductHolder) convertView.getTag();
				System.out.println("666666666");
				break;
			default:
				break;
			}
		}
		switch (type) {
		case TYPE_PRODUCT:
			// Plain rows show the name trimmed and passed through ToDBC, the quantity, and the
			// price with a "￥" prefix.
			MerchandiseInfo product = (MerchandiseInfo) getChild(groupPosition, childPosition);
			if (product != null) {
				System.out.println("33333");
				productHolder.order_product_name
				.setText(ToDBC(product.getNameMerchandise().trim()));
				productHolder.order_product_number
				.setText(product.getNumberMerchandise()+"");
				productHolder.order_product_price
				.setText("￥"+product.getPriceMerchandise()+"");
				//图片二级缓存（xutils中的case）
				bitmapUtils.display(productHolder.order_product_pic,
						product.getImageMerchandise());
			}
			break;
		case TYPE_LAST_PRODUCT:
			
			final MerchandiseInfo lastProduct = (MerchandiseInfo) getChild(groupPosition, childPosition);
			 // Null when deliveryMap has no entry for this warehouse id, and then the
			 // deliveries.size() loop below throws.
			 final List<DeliveryInfo> deliveries = deliveryMap.get(groups.get(groupPosition).getIdWarehouse());
			if (lastProduct != null) {
				System.out.println("777777777777");
				
				lastHolder.order_product_name
				.setText(ToDBC(lastProduct.getNameMerchandise().trim()));
				lastHolder.order_product_number
				.setText(lastProduct.getNumberMerchandise()+"");
				lastHolder.order_product_price
				.setText("￥"+lastProduct.getPriceMerchandise()+"");
				
				
				
				// "直邮" hides the tax block, labels the total as including freight and shows the
				// prompt view; "保税" does the reverse and fills in the warehouse tariff.
				if(groups.get(groupPosition).getTypeWarehouse().trim().equals("直邮")){
					lastHolder.order_product_two_taxinfo.setVisibility(View.GONE);
					lastHolder.ordertotal_tax_info.setText("本单合计(含运费)：");
					lastHolder.item_order_product_two_taxprompting.setVisibility(View.VISIBLE);
				}	
				
				if(groups.get(groupPosition).getTypeWarehouse().trim().equals("保税")){
					
					 lastHolder.order_product_two_taxinfo.setVisibility(View.VISIBLE);
					lastHolder.order_tax_info.setText("综合税：");
					lastHolder.ordertotal_tax_info.setText("本单合计(含运费,综合税)：");
					lastHolder.item_order_product_two_taxprompting.setVisibility(View.GONE);
					lastHolder.order_waretariff.setText("￥ "+groups.get(groupPosition).getWaretariffWarehouse());
				}
		
				//图片二级缓存（xutils中的case）
				bitmapUtils.display(lastHolder.order_product_pic,
						lastProduct.getImageMerchandise());
				// Both prices arrive as strings: a null throws on trim, and a non-numeric value
				// throws NumberFormatException.
				double deliveryPrice = Double.parseDouble(groups.get(groupPosition).getDeliveryPriceWarehouse().trim());
				double warePrice = Double.parseDouble(groups.get(groupPosition).getPriceWarehouse().trim());
				
 	 		// Building each BigDecimal from Double.toString keeps the short decimal form, so 10.0
 	 		// plus 25.5 adds to exactly 35.5 and the label reads "￥ 35.5". Converting back with
 	 		// doubleValue drops trailing zeros.
 	 		BigDecimal deliveryAmount = new BigDecimal(Double.toString(deliveryPrice));
			BigDecimal wareAmount = new BigDecimal(Double.toString(warePrice));
			
			System.out.println(deliveryAmount.add(wareAmount).doubleValue());
				
				//计算本单合计初始值
			lastHolder.order_warehouse_total.setText("￥ "+deliveryAmount.add(wareAmount).doubleValue());
			
			// 默认选中最后一个标记为已选的快递
			int selectedIndex = 0;
			// All options are scanned and the last flagged one wins. Flags false, true, true give
			// index 2; with none flagged, or an empty list, index 0 is kept.
			for(int i=0;i<deliveries.size();i++){
				if(deliveries.get(i).getDeliveryChoose()){
					selectedIndex = i;
				}
			}
			// An anonymous listener can only capture final locals, and lastHolder is assigned in
			// several branches, so this final copy lets the listener update the total of the row
			// it was bound to.
			final LastProductHolder boundLastHolder= lastHolder;
			// Each bind installs a new adapter and listener, replacing those left on a recycled
			// row by the group it showed before.
			OrderDeliveryAdapter deliveryAdapter = new OrderDeliveryAdapter(deliveries, context);
			lastHolder.order_deliveryList_spinner.setAdapter(deliveryAdapter);
			lastHolder.order_deliveryList_spinner.setSelection(selectedIndex,true);
			lastHolder.order_deliveryList_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
				@Override  
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
					System.out.println("点击的快递的position==="+position+"==快递名称=="+deliveries.get(position).getDeliveryName()+"快递idd"+deliveries.get(position).getDeliveryId());
					
					// The total is recomputed from the chosen delivery's price and the same
					// warehouse price. For example, delivery "12" with warehouse "25.5" shows
					// 37.5. The parsing rules above apply.
					double selectedDeliveryPrice = Double.parseDouble(deliveries.get(position).getDeliveryPrice().trim());
					double currentWarePrice = Double.parseDouble(groups.get(groupPosition).getPriceWarehouse().trim());
					

					
			 	 	BigDecimal selectedDeliveryAmount = new BigDecimal(Double.toString(selectedDeliveryPrice));
					BigDecimal currentWareAmount = new BigDecimal(Double.toString(currentWarePrice));
			 	  
					boundLastHolder.order_warehouse_total.setText("￥  "+selectedDeliveryAmount.add(currentWareAmount).doubleValue());
					
					// Passes the chosen delivery's id and its index in deliveries; throws
					// NullPointerException if no RadioGroupDeliveryInterface was set.
					radioGroupDeliveryInterface.radioGroupDelivery(groupPosition,childPosition,deliveries.get(position).getDeliveryId(),position);

				}  
				  
				@Override  
				public void onNothingSelected(AdapterView<?> arg0) {  
					  
				} 
			});
		}
			break;
		default:
			break;
		}
	
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes child rows non-selectable as list items.
		return false;
	}

	/*
	 * 大类ViewHolder
	 */
	private class GroupHolder {
		TextView warehouse_name;
		TextView warehouse_store_name;
		TextView warehouse_iszhiyou;
		TextView warehouse_isbaoshui;
	}

	/*
	 * 支持多布局的ViewHolder
	 */
	// 子选项普通栏的holder
	private class ProductHolder {
		TextView order_product_name;

		ImageView order_product_pic;
		TextView order_product_number;
		TextView order_product_price;
		TextView order_waretariff;
		TextView order_warehouse_total;
		Spinner order_deliveryList_spinner;
		LinearLayout order_linearlayout;
		RadioGroup radiogroup;
	}

	// 子选项最后一栏的holder
	private class LastProductHolder {
		TextView order_product_name;

		ImageView order_product_pic;
		TextView order_product_number;
		TextView order_product_price;
		TextView order_waretariff;
		TextView order_warehouse_total;
		TextView order_tax_info;
		TextView ordertotal_tax_info;
		TextView item_order_product_two_taxprompting;
		RelativeLayout order_product_two_taxinfo;
		LinearLayout order_linearlayout;		
		Spinner order_deliveryList_spinner;
		RadioGroup radiogroup;
	}
	//全角转换为半角
	public static String ToDBC(String input) { 
		// Maps full-width characters to half-width: 12288 (U+3000) becomes a space (32), and
		// 65281–65374 drop by 65248 into 33–126, so 'Ａ' (65313) becomes 'A' (65). All other
		// characters pass through, and a null input throws.
		char[] c = input.toCharArray(); 
		for (int i = 0; i< c.length; i++) { 
		 if (c[i] == 12288) { 
		 c[i] = (char) 32; 
		continue;
		} 
		if (c[i]> 65280&& c[i]< 65375) 
		c[i] = (char) (c[i] - 65248); 
		} 
		return new String(c); 
	}
	/**
	 * Called on each spinner selection with the last row's group and child positions, the chosen
	 * delivery id and its position in the delivery list.
	 */
	public interface RadioGroupDeliveryInterface{
		void radioGroupDelivery(int groupPosition, int childPosition, String deliveryId,int selectedPosition);
	}
	 
	public interface TotalOrderInterface{
		void totalOrder();
	}
	

}
