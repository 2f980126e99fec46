/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a social platform; no network, no
 * account): share() keeps what was shared and reports onComplete to the listener on the main thread.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	/** 分享过的内容，按先后 */
	public final List<ShareParams> shared = new ArrayList<ShareParams>();
	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	// 替身不保存授权，无可移除
	public void removeAccount() {
	}

	public void share(ShareParams sp) {
		shared.add(sp);
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Nothing is sent, so the listener always gets onComplete with an empty map
					// and never onError or onCancel, whereas ShareSDK reports the platform's real
					// outcome.
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public static class ShareParams {
		private final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setText(String text) {
			map.put("text", text);
		}

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			map.put("titleUrl", titleUrl);
		}

		public void setImagePath(String imagePath) {
			map.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setShareType(int shareType) {
			map.put("shareType", shareType);
		}

		public HashMap<String, Object> toMap() {
			return map;
		}
	}
}
