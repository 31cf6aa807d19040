// Stand-in for the SDK manager's share request, part of the share stand-in (see SdkMgr).
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
	private String title;
	private String text;
	private String desc;
	private String link;
	private String image;
	private Bitmap shareBitmap;
	private Bitmap shareThumb;
	private String type;
	private int shareChannel;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
	}

	public void setShareThumb(Bitmap shareThumb) {
		this.shareThumb = shareThumb;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setShareChannel(int shareChannel) {
		this.shareChannel = shareChannel;
	}

	@Override
	public String toString() {
		return "channel=" + shareChannel + " type=" + type + " title=" + title + " text=" + text
				+ " desc=" + desc + " link=" + link + " image=" + image + " bitmap=" + size(shareBitmap)
				+ " thumb=" + size(shareThumb);
	}

	private static String size(Bitmap bitmap) {
		return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
