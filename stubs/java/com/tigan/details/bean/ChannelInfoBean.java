/*
 * Stand-in for the GridViewGallery's ChannelInfoBean: one item of the gallery (id, name, icon URL, price, a number
 * the caller passes along) and the listener told when the item is tapped.
 */
package com.tigan.details.bean;

public class ChannelInfoBean {

	/** Told the position of the tapped item in the list given to GridViewGallery. */
	public interface onGridViewItemClickListener {
		void ongvItemClickListener(int position);
	}

	private final String id;
	private final String name;
	private final String iconUrl;
	private final String price;
	private final int order;
	private onGridViewItemClickListener onClickListener;

	public ChannelInfoBean(String id, String name, String iconUrl, String price, int order) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.price = price;
		this.order = order;
	}

	public void setOnClickListener(onGridViewItemClickListener listener) {
		onClickListener = listener;
	}

	public onGridViewItemClickListener getOnClickListener() {
		return onClickListener;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPrice() {
		return price;
	}
}
