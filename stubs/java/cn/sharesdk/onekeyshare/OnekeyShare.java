/*
 * Stand-in for ShareSDK's OnekeyShare. The share service is not part of this build: show(context) hands the title,
 * text and URL the caller set to Android's share chooser (an ACTION_SEND text/plain Intent in Intent.createChooser,
 * FLAG_ACTIVITY_NEW_TASK). The other settings are kept and not used.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title, titleUrl, text, imageUrl, url, comment, site, siteUrl, venueName, venueDescription, platform;
	private boolean silent, dialogMode, ssoDisabled, shareFromQQAuthSupport;
	private OnekeyShareTheme theme;

	/**
	 * Ignored here; in the library, true shares straight away without the edit page.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Ignored here; in the library, a set platform makes show() share straight to that platform
	 * instead of opening its share panel.
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setVenueDescription(String venueDescription) {
		this.venueDescription = venueDescription;
	}

	public void setShareFromQQAuthSupport(boolean support) {
		shareFromQQAuthSupport = support;
	}

	/** Opens the share chooser with the title (subject) and the text followed by the URL. */
	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		String link = url != null ? url : titleUrl;
		if (link != null) {
			body.append(body.length() > 0 ? "\n" : "").append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
