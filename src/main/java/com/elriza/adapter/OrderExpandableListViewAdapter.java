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
	 * Groups are warehouses. children and deliveryMap are both keyed by each warehouse's
	 * getIdWarehouse(), and every group id must have an entry in both maps, or getChildrenCount
	 * and getChildView throw NullPointerException.
	 */
	private List<Warehouse> groups;
	private Map<String, List<MerchandiseInfo>> children;
	private Map<String,List<DeliveryInfo>> deliveryMap;
	private Context context;
	private BitmapUtils bitmapUtils;
	final private int TYPE_1 = 0;
	final private int TYPE_2 = 1;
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
			convertView = View.inflate(context,R.layout.item_order_warehouse, null);
			gholder.warehouse_name = (TextView) convertView.findViewById(R.id.warehouse_namee);
			gholder.warehouse_store_name = (TextView) convertView.findViewById(R.id.warehouse_store_namee);
			gholder.warehouse_isbaoshui = (TextView) convertView.findViewById(R.id.warehouse_isbaoshuie);
			gholder.warehouse_iszhiyou = (TextView) convertView.findViewById(R.id.warehouse_iszhiyoue);
		
			// 设置tag
			convertView.setTag(gholder);
		} else {
			gholder = (GroupHolder) convertView.getTag();
		}
		
		Warehouse warehouse = (Warehouse) getGroup(groupPosition);
		
		if (warehouse != null) {
					gholder.warehouse_name.setText("("+warehouse.getNameWarehouse()+")");
					int i = groupPosition + 1;
					gholder.warehouse_store_name.setText(warehouse.getNameStoreWarehouse()+"");
					 // trim() keeps surrounding whitespace from breaking the exact matches below;
					 // a null type throws NullPointerException.
					 String  typee = warehouse.getTypeWarehouse().trim();
				
					if(typee.equals("保税")){
						// 0 is View.VISIBLE and 8 is View.GONE. A type other than "保税" or "直邮"
						// leaves whatever visibility the recycled row already had.
						gholder.warehouse_isbaoshui.setVisibility(0);
						gholder.warehouse_iszhiyou.setVisibility(8);
					}
					if(typee.equals("直邮")){
						gholder.warehouse_isbaoshui.setVisibility(8);
						gholder.warehouse_iszhiyou.setVisibility(0);
					}
			
		}

		return convertView;
	}
	/**
	 * Only the last child of each warehouse uses the TYPE_2 layout, which carries the tax row, the
	 * total and the delivery spinner; a group with a single child shows only that layout. Returned
	 * values must stay below getChildTypeCount() so the list recycles rows per type.
	 */
	public int getChildType(int groupPosition, int childPosition) {  
		if(childPosition == this.getChildrenCount(groupPosition) - 1)  
        {  
            return TYPE_2;  
        }else{  
             return TYPE_1;  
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
		ChildHolder1 cholder1 = null;
		ChildHolder2 cholder2 = null;
		int type = getChildType(groupPosition, childPosition);
		if(convertView==null){
			switch (type) {
			case TYPE_1:
				System.out.println("1111111");
				cholder1 = new ChildHolder1();
				convertView = View.inflate(context, R.layout.item_order_product, null);
				cholder1.order_product_name = (TextView) convertView.findViewById(R.id.order_product_name);

				cholder1.order_product_pic = (ImageView) convertView.findViewById(R.id.order_product_pic);

				cholder1.order_product_number = (TextView) convertView.findViewById(R.id.order_product_number);
				cholder1.order_product_price = (TextView) convertView.findViewById(R.id.order_product_price);
				
				convertView.setTag(cholder1);
				break;
			case TYPE_2:
				System.out.println("55555555");
				cholder2 = new ChildHolder2();
				convertView = View.inflate(context,R.layout.item_order_product_two, null);
				cholder2.order_product_name = (TextView) convertView.findViewById(R.id.order_product_name);
				cholder2.order_product_pic = (ImageView) convertView.findViewById(R.id.order_product_pic);
				cholder2.order_product_number = (TextView) convertView.findViewById(R.id.order_product_number);
				cholder2.order_product_price = (TextView) convertView.findViewById(R.id.order_product_price);
				cholder2.order_waretariff = (TextView)convertView.findViewById(R.id.order_waretariff);
				cholder2.order_warehouse_total = (TextView) convertView.findViewById(R.id.aaaaaaaaaaaaaaaaaaa);
				
				cholder2.order_deliveryList_spinner = (Spinner) convertView.findViewById(R.id.order_deliveryList_spinner);
				
				cholder2.order_tax_info =(TextView)convertView.findViewById(R.id.order_tax_info);
				cholder2.ordertotal_tax_info =(TextView)convertView.findViewById(R.id.ordertotal_tax_info);
				cholder2.item_order_product_two_taxprompting =(TextView)convertView.findViewById(R.id.item_order_product_two_taxprompting);
				cholder2.order_product_two_taxinfo =(RelativeLayout)convertView.findViewById(R.id.order_product_two_taxinfoo);

				convertView.setTag(cholder2);
				
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_1:
				System.out.println("2222222");
				cholder1 = (ChildHolder1) convertView.getTag();
				break;
			case TYPE_2:
				
				// The cast holds only because the list passes back a convertView created for the
				// same child type.
				cholder2 = (ChildHolder2) convertView.getTag();
				System.out.println("666666666");
				break;
			default:
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			MerchandiseInfo merchandiseInfo1 = (MerchandiseInfo) getChild(groupPosition, childPosition);
			if (merchandiseInfo1 != null) {
				System.out.println("33333");
				cholder1.order_product_name
				.setText(ToDBC(merchandiseInfo1.getNameMerchandise().trim()));
				cholder1.order_product_number
				.setText(merchandiseInfo1.getNumberMerchandise()+"");
				cholder1.order_product_price
				.setText("￥"+merchandiseInfo1.getPriceMerchandise()+"");
				//图片二级缓存（xutils中的case）
				bitmapUtils.display(cholder1.order_product_pic,
						merchandiseInfo1.getImageMerchandise());
			}
			break;
		case TYPE_2:
			
			final MerchandiseInfo merchandiseInfo2 = (MerchandiseInfo) getChild(groupPosition, childPosition);
			 final List<DeliveryInfo> aaa = deliveryMap.get(groups.get(groupPosition).getIdWarehouse());
			if (merchandiseInfo2 != null) {
				System.out.println("777777777777");
				
				cholder2.order_product_name
				.setText(ToDBC(merchandiseInfo2.getNameMerchandise().trim()));
				cholder2.order_product_number
				.setText(merchandiseInfo2.getNumberMerchandise()+"");
				cholder2.order_product_price
				.setText("￥"+merchandiseInfo2.getPriceMerchandise()+"");
				
				
				
				// The tax row is hidden for "直邮" and shown with the warehouse tariff for "保税";
				// both checks compare the trimmed type exactly.
				if(groups.get(groupPosition).getTypeWarehouse().trim().equals("直邮")){
					cholder2.order_product_two_taxinfo.setVisibility(8);
					cholder2.ordertotal_tax_info.setText("本单合计(含运费)：");
					cholder2.item_order_product_two_taxprompting.setVisibility(0);
				}	
				
				if(groups.get(groupPosition).getTypeWarehouse().trim().equals("保税")){
					
					 cholder2.order_product_two_taxinfo.setVisibility(0);
					cholder2.order_tax_info.setText("综合税：");
					cholder2.ordertotal_tax_info.setText("本单合计(含运费,综合税)：");
					cholder2.item_order_product_two_taxprompting.setVisibility(8);
					cholder2.order_waretariff.setText("￥ "+groups.get(groupPosition).getWaretariffWarehouse());
				}
		
				//图片二级缓存（xutils中的case）
				bitmapUtils.display(cholder2.order_product_pic,
						merchandiseInfo2.getImageMerchandise());
				// Initial total is the warehouse's own delivery price plus the warehouse price,
				// shown before any spinner selection.
				double bbbb = Double.parseDouble(groups.get(groupPosition).getDeliveryPriceWarehouse().trim());
				double cccc = Double.parseDouble(groups.get(groupPosition).getPriceWarehouse().trim());
				
 	 		// Going through Double.toString into BigDecimal adds the short decimal forms, so 0.1
 	 		// and 0.2 give 0.3 rather than the binary sum 0.30000000000000004. A non-numeric price
 	 		// string throws NumberFormatException from parseDouble.
 	 		BigDecimal b2 = new BigDecimal(Double.toString(bbbb));
			BigDecimal b3 = new BigDecimal(Double.toString(cccc));
			
			System.out.println(b2.add(b3).doubleValue());
			double totalll =  b2.add(b3).doubleValue();
				
				//计算本单合计初始值
			cholder2.order_warehouse_total.setText("￥ "+totalll);
			
			// 默认选中最后一个标记为已选的快递
			int positionSelection = 0;
			// If several deliveries are flagged as chosen, the last flagged one wins; with none
			// flagged, index 0 is selected.
			for(int i=0;i<aaa.size();i++){
				if(aaa.get(i).getDeliveryChoose()){
					positionSelection = i;
				}
			}
			// An anonymous listener can only capture final locals, and cholder2 is assigned in
			// several branches, so this final copy lets the listener update the total of the row
			// it was bound to.
			final ChildHolder2 cholder3= cholder2;
			OrderDeliveryAdapter pAdapter = new OrderDeliveryAdapter(aaa, context);
			cholder2.order_deliveryList_spinner.setAdapter(pAdapter);
			cholder2.order_deliveryList_spinner.setSelection(positionSelection,true);
			// The listener is attached after setSelection, but Spinner may still report the
			// selection during layout, so radioGroupDeliveryInterface must be set before the list
			// is shown.
			cholder2.order_deliveryList_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
				@Override  
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
					System.out.println("点击的快递的position==="+position+"==快递名称=="+aaa.get(position).getDeliveryName()+"快递idd"+aaa.get(position).getDeliveryId());
					
					// On each selection the total is recomputed from the chosen delivery's price
					// plus the warehouse price, replacing the initial total; for example 12.5 and
					// 99.9 show "￥  112.4".
					double ee = Double.parseDouble(aaa.get(position).getDeliveryPrice().trim());
					double ff = Double.parseDouble(groups.get(groupPosition).getPriceWarehouse().trim());
					

					
			 	 	BigDecimal a2 = new BigDecimal(Double.toString(ee));
					BigDecimal a3 = new BigDecimal(Double.toString(ff));
			 	  
					BigDecimal tot =  a2.add(a3);
					
					double totalll =  tot.doubleValue();
					cholder3.order_warehouse_total.setText("￥  "+totalll);
					
					radioGroupDeliveryInterface.radioGroupDelivery(groupPosition,childPosition,aaa.get(position).getDeliveryId(),position);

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
		// Children are not selectable; the only interaction in a child row is the spinner in the
		// last one.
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
	private class ChildHolder1 {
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
	private class ChildHolder2 {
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
		// Maps the ideographic space (12288) to an ASCII space and shifts full-width forms
		// 65281..65374 down by 65248 into ASCII 33..126; for example full-width 'Ａ' (65313)
		// becomes 'A' (65). Other characters pass through unchanged, and null input throws.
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
	 * Called on every delivery selection with the group and child position, the chosen delivery's
	 * id, and its index in the spinner.
	 */
	public interface RadioGroupDeliveryInterface{
		void radioGroupDelivery(int groupPosition, int childPosition, String deliveryId,int selectedPosition);
	}
	 
	public interface TotalOrderInterface{
		void totalOrder();
	}
	

}
