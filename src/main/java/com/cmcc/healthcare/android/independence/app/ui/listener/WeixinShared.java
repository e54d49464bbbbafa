package com.cmcc.healthcare.android.independence.app.ui.listener;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 分享到微信：shareFlag为"1"时分享path处的图片，否则分享标题、链接和文字。
 * 交给系统的分享(装了微信时直接交给微信)。
 */
public class WeixinShared {

	private static final String WX_PACKAGE = "com.tencent.mm";

	private Context context;
	private String shareFlag;
	private String title;
	private String url;
	private String path;
	private String content;
	private boolean wxInstalled;

	public WeixinShared(Context context, String shareFlag, String title, String url, String path,
			String content) {
		this.context = context;
		this.shareFlag = shareFlag;
		this.title = title;
		this.url = url;
		this.path = path;
		this.content = content;
	}

	/** 查看是否装了微信 */
	public void regToWx() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			wxInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			wxInstalled = false;
		}
	}

	/** 分享给微信好友 */
	public void shareToFriend() {
		send("分享给好友");
	}

	/** 分享到朋友圈 */
	public void share() {
		send("分享到朋友圈");
	}

	private void send(String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if ("1".equals(shareFlag) && path != null && new File(path).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		} else {
			intent.setType("text/plain");
			StringBuilder text = new StringBuilder();
			if (content != null) {
				text.append(content);
			}
			if (url != null) {
				text.append(text.length() > 0 ? "\n" : "").append(url);
			}
			intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (wxInstalled) {
			intent.setPackage(WX_PACKAGE);
		} else {
			intent = Intent.createChooser(intent, chooserTitle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
