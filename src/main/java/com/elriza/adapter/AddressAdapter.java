/*
 * Binds a list of Address entries to rows that show the name, the mobile number, the area name
 * joined to the street address, and a default-address tag. Delete and edit taps go back to the
 * owner through two callback interfaces. The owner builds the adapter with its list and must
 * register both callbacks with the setters before any row is tapped, because each tap calls the
 * stored callback directly.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriza.entity.Address;
import com.cyredex.DayangShop.R;

import java.util.List;

/*
 * 收货地址的适配器
 */
public class AddressAdapter extends BaseAdapter {


	/**
	 * The adapter keeps the caller's list reference and reads it on every call, so the count and
	 * the rows follow whatever that list holds.
	 */
	private List<Address> list;
	private Context context;
	/*
	 * 传接口出去
	 */
	private EditorInterface editorInterface;
	/**
	 * Both callbacks stay null until their setters run, so a tap before that throws a
	 * NullPointerException.
	 */
	private DelInterface delInterface;
	
	public AddressAdapter(List<Address> list,Context context){
		this.list = list;
		this.context = context;
	}
	
	public void setDelInterface(DelInterface delInterface){
		this.delInterface = delInterface;
	}
	public void setEditorInterface(EditorInterface editorInterface){
		this.editorInterface = editorInterface;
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
	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		Address address = list.get(position);
		final viewHolder vh;
		// A null convertView means there is no recycled row. The layout is inflated, its views are
		// looked up once and kept in a holder stored as the tag, so later reuse skips
		// findViewById.
		if (convertView == null){
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_query, null);
			vh.address_name = (TextView) convertView.findViewById(R.id.address_name);
			vh.address_mobile =(TextView) convertView.findViewById(R.id.address_mobile);
			vh.address_details =(TextView) convertView.findViewById(R.id.address_details);
			vh.address_isDefault =(TextView) convertView.findViewById(R.id.address_isDefault);
			vh.address_delete=(LinearLayout) convertView.findViewById(R.id.address_delete);
			vh.address_editor=(LinearLayout) convertView.findViewById(R.id.address_editor);
			convertView.setTag(vh);
		}else{
			vh = (viewHolder) convertView.getTag();
		}
		// Concatenating with "" turns a null value into the text "null" instead of failing.
		vh.address_name.setText(address.getName()+"");//名字
		vh.address_mobile.setText(address.getMobile()+"");
		vh.address_details.setText(address.getAreaName()+""+address.getAddress());
		// Only the exact string "true" marks the default, so a value such as "TRUE" clears the
		// tag. A null flag throws here. The else branch blanks the label so a recycled row keeps
		// no stale text.
		if(address.getIsDefault().equals("true")){
			vh.address_isDefault.setText("默认地址");
		}else{
			vh.address_isDefault.setText("");
		}
		// The listeners are replaced on every bind, so a recycled row reports the position it now
		// shows, not the one it was first built for.
		vh.address_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delInterface.deleteAddress(position);
			}
		});
		vh.address_editor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editorInterface.editorAddress(position);
			}
		});
		return convertView;
	}

	class viewHolder{
		TextView address_name;
		TextView address_mobile;
		TextView address_details;
		TextView address_isDefault;
		LinearLayout address_delete;
		LinearLayout address_editor;
	}
	
	
	/*
	 * 接口回调
	 */
	public interface DelInterface{
		public void deleteAddress(int position);
	}
	public interface EditorInterface{
		public void editorAddress(int position);
	}

	
	
	
	
}
